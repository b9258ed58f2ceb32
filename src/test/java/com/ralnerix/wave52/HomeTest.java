/*
 * Robolectric tests drive the home screen and the status and feedback screens against the server
 * from TestSupport, signing in two members and starting the messaging service before each test.
 * Setup writes the session for the first member and registers Bob as a known contact, so every
 * screen opens as the first member with Bob in its lists. Some tests seed the local database
 * through SQLController before building an activity, because the home pages read from it when they
 * are created. Others trigger a server round trip and then poll with waitFor, since the answer
 * arrives asynchronously.
 */
package com.ralnerix.wave52;

import static com.ralnerix.wave52.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralnerix.wave52.Activity.FeedbackActivity;
import com.ralnerix.wave52.Activity.FragmentContact;
import com.ralnerix.wave52.Activity.HomeActivity;
import com.ralnerix.wave52.Activity.StatusActivity;
import com.ralnerix.wave52.DBUtils.SQLController;
import com.ralnerix.wave52.Model.SessionManager;
import com.ralnerix.wave52.SignalRModels.Event;
import com.ralnerix.wave52.SignalRModels.FriendGroup;
import com.ralnerix.wave52.SignalRModels.Member;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private Member me;
    private Member bob;
    private SQLController sqlController;
    private com.ralnerix.wave52.Service.SignalRService service;

    @Before
    public void signIn() throws Exception {
        // The server starts first because both sign-ins use it, and the session and known contact
        // are set before startService so that the service starts as the first member.
        startServer();
        me = TestSupport.signIn("15550000001");
        bob = TestSupport.signIn("15550000002");
        bob.setFirstName("Bob");
        useSession(me);
        knowMember(bob);
        sqlController = new SQLController(RuntimeEnvironment.getApplication());
        service = startService();
    }

    @After
    public void stop() {
        // The service is destroyed before the server stops, so it is not left connected to a
        // server that has gone away.
        service.onDestroy();
        stopServer();
    }

    @Test
    public void homeShowsTheFourPagesFromTheDatabase() throws Exception {
        sqlController.insertMessages(SignalRServiceTest.text(bob, me.getId(), "3001", "hello"));
        // A group owned by Bob is parsed from JSON shaped as the server would send it, so these
        // field names must match FriendGroup's mapping.
        FriendGroup group = new ObjectMapper().readValue("{\"Id\":7,\"GroupName\":\"Trip\",\"OwnerID\":" + bob.getId() + ",\"CreatedOn\":\"2026-12-01T10:00:00\",\"ProfilePic\":\"\"}", FriendGroup.class);
        sqlController.insertGroups(group);
        Event event = new Event();
        event.setId(5);
        event.setTitle("Party");
        event.setStartDate("2026-12-20T00:00:00");
        event.setEndDate("2026-12-21T00:00:00");
        event.setProfilePic("");
        // insertEvents takes an ArrayList, which is why the singleton list is copied.
        sqlController.insertEvents(new ArrayList<>(Collections.singletonList(event)));

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // setup() runs the activity through create, start and resume, so the pages are filled from
        // the rows seeded above before any count is read.
        assertEquals(4, ((ViewPager) home.findViewById(R.id.viewpager)).getAdapter().getCount());
        assertEquals(2, page(home, 0).getAdapter().getItemCount()); // Bob's chat and the group
        // Page 1 is the contacts page holding Bob, and pages 2 and 3 each expect a single row from
        // the seeded data.
        assertEquals(1, page(home, 1).getAdapter().getItemCount());
        assertEquals(1, page(home, 2).getAdapter().getItemCount());
        assertEquals(1, page(home, 3).getAdapter().getItemCount());
    }

    @Test
    public void searchFiltersTheContactsByName() throws Exception {
        Member carol = TestSupport.signIn("15550000003");
        carol.setFirstName("Carol");
        knowMember(carol);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        FragmentContact contacts = (FragmentContact) ((android.support.v4.app.FragmentPagerAdapter)
                ((ViewPager) home.findViewById(R.id.viewpager)).getAdapter()).getItem(1);
        // The contacts are Bob and Carol. The upper-case query is expected to keep only Carol, so
        // matching must ignore case, and an empty query must bring both back.
        contacts.onQueryTextChange("CAR");
        assertEquals(1, page(home, 1).getAdapter().getItemCount());
        contacts.onQueryTextChange("");
        assertEquals(2, page(home, 1).getAdapter().getItemCount());
    }

    @Test
    public void pullToRefreshEndsItsSpinnerWhenTheServerRefuses() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The refresh layout is found through the parent view of the contacts list.
        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) ((View) page(home, 1).getParent()).findViewById(R.id.swipeRefreshLayout);
        // SwipeRefreshLayout has no public getter for its listener, so the private field is read
        // in order to call onRefresh directly, as a pull would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        TestSupport.signIn("15550000001"); // signed in again elsewhere: this phone's token is refused
        // Turning the spinner on first means the wait below passes only once the refused refresh
        // has turned it off again.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        waitFor("the refresh to end", () -> !swipe.isRefreshing());
        // The toast is expected to start with the server's refusal.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Refused"));
    }

    @Test
    public void deletingAConversationRemovesItFromTheListAndTheDatabase() throws Exception {
        sqlController.insertMessages(SignalRServiceTest.text(bob, me.getId(), "3001", "hello"));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView chats = page(home, 0);
        // Opens the confirmation dialog for the first conversation; its positive button then
        // confirms the delete.
        touch(chats, 0, true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the button, so that the database and the adapter are checked
        // after the delete.
        ShadowLooper.idleMainLooper();
        assertEquals(0, sqlController.getChatHistory(bob.getId(), 1).size());
        assertEquals(0, chats.getAdapter().getItemCount());
    }

    @Test
    public void aNewStatusReachesTheServerAndTheSavedMember() throws Exception {
        StatusActivity status = Robolectric.buildActivity(StatusActivity.class).setup().get();
        ListView list = (ListView) status.findViewById(R.id.status_list);
        // Clicks the second status row, which the wait and the final check expect to be Busy.
        list.performItemClick(list.getChildAt(1), 1, 1);
        final SessionManager session = new SessionManager(status);
        // Waiting for the saved member to hold the new status keeps the server query below from
        // racing the update.
        waitFor("the saved member", () -> session.getStringPref("loginUser").contains("\"Busy\""));
        // Asking as Bob checks the status as another member sees it, not only the local copy.
        String members = call(bob, "members", "{\"idList\":[" + me.getId() + "]}").getScalarResult();
        assertTrue(members, members.contains("\"TagLine\":\"Busy\""));
    }

    @Test
    public void feedbackThatPassesItsChecksReachesTheServer() throws Exception {
        final FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) feedback.findViewById(R.id.email_txt)).setText("me@example.com");
        ((EditText) feedback.findViewById(R.id.comment_txt)).setText("Works well");
        // Both fields hold values meant to pass the form's checks, so the click sends the
        // feedback.
        feedback.findViewById(R.id.submit_btn).performClick();
        // The activity finishing marks the arrival of the server's answer, and the thank-you toast
        // is read after it.
        waitFor("the server's answer", feedback::isFinishing);
        assertEquals("Thank you for your feedback", ShadowToast.getTextOfLatestToast());
    }
}
