/*
 * Tests the event flow end to end against a test server. The owner creates an event through
 * CreateEventDialog on HomeActivity's events page and invites members through
 * SelectMemberActivity; the invitee accepts or declines from the list; and the owner's details
 * screen invites, shows the answers and deletes. Each test runs the app as one of the two members
 * with SignalRService and watches the other member through a separate hub connection or direct
 * server calls. Actions go through clicks and faked activity results, and checks read the list
 * rows, the local SQLController tables and the server's view.
 */
package com.ralnerix.wave52;

import static com.ralnerix.wave52.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralnerix.wave52.Activity.EventDetailsActivity;
import com.ralnerix.wave52.Activity.FragmentEvent;
import com.ralnerix.wave52.Activity.HomeActivity;
import com.ralnerix.wave52.Activity.SelectMemberActivity;
import com.ralnerix.wave52.DBUtils.SQLController;
import com.ralnerix.wave52.Dialog.CreateEventDialog;
import com.ralnerix.wave52.Service.SignalRService;
import com.ralnerix.wave52.SignalRModels.Event;
import com.ralnerix.wave52.SignalRModels.EventMember;
import com.ralnerix.wave52.SignalRModels.Member;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import microsoft.aspnet.signalr.client.hubs.HubConnection;
import microsoft.aspnet.signalr.client.hubs.SubscriptionHandler1;
import microsoft.aspnet.signalr.client.hubs.SubscriptionHandler3;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EventTest {

    /**
     * One Jackson mapper serves every test, parsing the server's scalar results into Event
     * objects.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();
    private Member owner;
    private Member invitee;
    private SignalRService service;
    private HubConnection otherConnection;
    private SQLController sqlController;

    @Before
    public void signInOwnerAndInvitee() throws Exception {
        // Each test gets a fresh server and fresh sign-ins, and each test chooses with useSession
        // which member the app runs as.
        startServer();
        owner = signIn("15550000001");
        invitee = signIn("15550000002");
        sqlController = new SQLController(RuntimeEnvironment.getApplication());
    }

    @After
    public void stop() {
        // Only some tests start the service or the extra connection, so teardown checks each for
        // null.
        if (service != null) {
            service.onDestroy();
        }
        if (otherConnection != null) {
            otherConnection.stop();
        }
        stopServer();
    }

    // ---- the owner creates an event in the dialog and invites from the list

    @Test
    public void createdEventShowsInTheOwnersListAndOnceInvitedInTheInviteesList() throws Exception {
        // The owner runs the app, the invitee is made known to it, and the invitee's own
        // connection records every eventInvitation pushed to it.
        useSession(owner);
        knowMember(invitee);
        service = startService();
        final List<Event> invitations = Collections.synchronizedList(new ArrayList<Event>());
        otherConnection = hubConnection(invitee);
        otherConnection.createHubProxy("socketServer").on("eventInvitation", new SubscriptionHandler1<Event>() {
            @Override
            public void run(Event event) {
                invitations.add(event);
            }
        }, Event.class);
        start(otherConnection);
        // setup() takes the activity through create, start and resume, so its view pager and
        // fragments exist.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        final FragmentEvent page = eventPage(home);

        // add_layout opens the create dialog; createDialog idles the looper so the fragment is
        // attached before the test looks it up.
        page.getView().findViewById(R.id.add_layout).performClick();
        CreateEventDialog dialog = createDialog(home);
        Calendar start = daysFromNow(2);
        Calendar end = daysFromNow(4);
        fill(home, dialog, "Picnic", "By the lake", "Lake park", start, end);
        dialog.getView().findViewById(R.id.event_image).performClick();
        // The picture tap starts a pick for result. Answering it with a content URI makes the
        // dialog start a crop, whose result carries a 4 by 4 bitmap under "data".
        Intent image = shadowOf(home).getNextStartedActivityForResult().intent;
        shadowOf(home).receiveResult(image, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        Intent crop = shadowOf(home).getNextStartedActivityForResult().intent;
        shadowOf(home).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
        ImageView picture = (ImageView) dialog.getView().findViewById(R.id.event_image);
        assertEquals(4, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth()); // the cropped picture
        dialog.getView().findViewById(R.id.button_create_event).performClick();
        dialog.getView().findViewById(R.id.btnDismiss).performClick(); // closed before the answer comes

        // The row appears only once the server's answer is handled on another thread, so the test
        // polls for it.
        waitFor("the event in the owner's list", () -> eventList(page).getAdapter().getItemCount() == 1);
        View row = row(eventList(page), 0);
        assertEquals("Picnic", text(row, R.id.text_view_title));
        // The list shows both dates in the short d-MMM-yyyy form, joined by " To ".
        assertEquals(day(start) + " To " + day(end), text(row, R.id.text_view_start_date));
        // layout_owner shows on rows the signed-in member owns; the invitee's rows use
        // layout_friend, as the accept test checks.
        assertEquals(View.VISIBLE, row.findViewById(R.id.layout_owner).getVisibility());
        assertEquals("Lake park", sqlController.getEventList().get(0).getLocation());

        // The invite button opens SelectMemberActivity for result; selectAll runs that screen and
        // hands its result back to the home activity.
        row.findViewById(R.id.button_invite).performClick();
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(SelectMemberActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, selectAll(pick));

        waitFor("the invitee's invitation", () -> invitations.size() == 1);
        List<Event> theirs = eventsOf(invitee);
        assertEquals(1, theirs.size());
        assertEquals("Picnic", theirs.get(0).getTitle());
        assertEquals("Lake park", theirs.get(0).getLocation());
        // The dialog sent the dates as dd-MMM-yyyy, and the server answers with the same days at
        // midnight in the 'T' form.
        assertEquals(wire(start), theirs.get(0).getStartDate());
        assertEquals(wire(end), theirs.get(0).getEndDate());
        // A fresh invitation reads status 1 on the server.
        assertEquals(1, theirs.get(0).getStatus());
    }

    @Test
    public void dialogRefusesAnEmptyTitleAndAnEndDateBeforeTheStartDate() throws Exception {
        useSession(owner);
        service = startService();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        eventPage(home).getView().findViewById(R.id.add_layout).performClick();
        CreateEventDialog dialog = createDialog(home);
        View create = dialog.getView().findViewById(R.id.button_create_event);

        // An end date two days before the start is refused at once: a toast appears, the start
        // stays in dd-MMM-yyyy form and the end field is left empty.
        fill(home, dialog, "Picnic", "By the lake", "Lake park", daysFromNow(4), daysFromNow(2));
        assertEquals("End date should be greater than start date", ShadowToast.getTextOfLatestToast());
        assertEquals(field(daysFromNow(4)), text(dialog.getView(), R.id.edit_text_start_date));
        assertEquals("", text(dialog.getView(), R.id.edit_text_end_date));
        // With the end still empty, create sets an error on the end field instead of sending.
        create.performClick();
        assertEquals("Enter EndDate", String.valueOf(((TextView) dialog.getView().findViewById(R.id.edit_text_end_date)).getError()));

        ((TextView) dialog.getView().findViewById(R.id.edit_text_title)).setText("");
        // Now the dates are valid, with the start in 4 days and the end in 6, so only the cleared
        // title stops the send.
        pick(home, dialog.getView().findViewById(R.id.edit_text_end_date), daysFromNow(6));
        create.performClick();
        assertEquals("Enter Title", String.valueOf(((TextView) dialog.getView().findViewById(R.id.edit_text_title)).getError()));

        // Idling runs any queued main-thread work, so a send that had been posted would have shown
        // its progress dialog by now.
        ShadowLooper.idleMainLooper();
        // nothing was sent: no progress dialog came up, and the server has no event
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertTrue(eventsOf(owner).isEmpty());
    }

    // ---- the invitee answers

    @Test
    public void acceptingSetsTheInviteesStatusAndTellsTheOwner() throws Exception {
        // The invitee runs the app here, and the owner listens for eventInvitationChanged on its
        // own connection.
        useSession(invitee);
        knowMember(owner);
        service = startService();
        final List<String> changes = Collections.synchronizedList(new ArrayList<String>());
        otherConnection = hubConnection(owner);
        otherConnection.createHubProxy("socketServer").on("eventInvitationChanged", new SubscriptionHandler3<EventMember, Integer, Integer>() {
            @Override
            public void run(EventMember member, Integer eventId, Integer status) {
                changes.add(member.getId() + " " + eventId + " " + status);
            }
        }, EventMember.class, Integer.class, Integer.class);
        start(otherConnection);
        // Both events are created on the server directly as the owner, each inviting the invitee;
        // the wait below confirms that both reached the invitee's database.
        final Event event = createAsOwner(invitee.getId());
        createAsOwner("Dinner", invitee.getId()); // the newer event: listed first
        waitFor("the invitations in the invitee's database", () -> sqlController.getEventList().size() == 2);

        // The controller is kept so the screen can be closed later, while a request is still in
        // flight.
        ActivityController<HomeActivity> screen = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = screen.get();
        FragmentEvent page = eventPage(home);
        page.onQueryTextChange("pic"); // the search leaves the picnic as the first row
        View row = row(eventList(page), 0);
        // Rows for events the member was invited to show layout_friend, which holds the accept and
        // decline buttons.
        assertEquals(View.VISIBLE, row.findViewById(R.id.layout_friend).getVisibility());
        row.findViewById(R.id.button_accept).performClick();

        waitFor("the owner to be told", () -> changes.size() == 1);
        assertEquals(invitee.getId() + " " + event.getId() + " 3", changes.get(0)); // member, event, accepted
        // Unfiltered, the database lists the newer Dinner at index 0, so the accepted picnic sits
        // at index 1.
        waitFor("the accepted status stored", () -> sqlController.getEventList().get(1).getStatus() == 3);
        // The row is fetched again after idling, so the status text reflects the update.
        row = row(eventList(page), 0);
        assertEquals("Accepted", text(row, R.id.text_view_status));
        assertEquals(3, eventsOf(invitee).get(0).getStatus());

        // a decline whose answer comes after the screen has closed is stored all the same
        page.onQueryTextChange("");
        // With the search cleared, row 0 is the Dinner event, which is the one declined here.
        row(eventList(page), 0).findViewById(R.id.button_decline).performClick();
        // The activity is destroyed before the server answers; the stored status 2 shows the reply
        // is still handled.
        screen.pause().stop().destroy();
        waitFor("the declined status stored", () -> sqlController.getEventList().get(0).getStatus() == 2);
    }

    // ---- the owner's details screen

    @Test
    public void detailsScreenInvitesAndShowsTheMemberWithTheirAnswer() throws Exception {
        // The owner runs the app, and the invitee is first given a 3 by 2 profile picture on the
        // server so that the member row can show it later.
        useSession(owner);
        knowMember(invitee);
        service = startService();
        call(invitee, "editprofile", "{\"member\":{},\"profilePicBinary\":\"" + png(3, 2) + "\"}");
        final Event event = createAsOwner();
        sqlController.insertEvents(eventsOf(owner)); // as the owner's sync leaves it
        EventDetailsActivity details = details();

        // Inviting from the details screen makes the same for-result round trip through
        // SelectMemberActivity as inviting from the list.
        details.findViewById(R.id.button_invite).performClick();
        Intent pick = shadowOf(details).getNextStartedActivityForResult().intent;
        shadowOf(details).receiveResult(pick, Activity.RESULT_OK, selectAll(pick));
        waitFor("the invitation", () -> eventsOf(invitee).size() == 1);

        // The invitee accepts straight on the server, and the owner's service turns that change
        // into a notification titled after the event.
        call(invitee, "updateinvitation", "{\"eventID\":" + event.getId() + ",\"status\":3}");
        final NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor("the owner's notification", () -> shadowOf(notifications).size() == 1);
        Notification told = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Event - Picnic", String.valueOf(told.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals(invitee.getFirstName() + " has accepted your invitaion.", String.valueOf(told.extras.getCharSequence(Notification.EXTRA_TEXT)));

        // A second details screen loads the member list after the answer, so its one row carries
        // the Accepted status.
        final EventDetailsActivity again = details();
        final RecyclerView members = (RecyclerView) again.findViewById(R.id.recycler_view_event_member_list);
        waitFor("the member list", () -> members.getAdapter().getItemCount() == 1);
        final View member = row(members, 0);
        assertEquals(invitee.getFirstName(), text(member, R.id.member_name));
        assertEquals("Accepted", text(member, R.id.member_status));
        // the member's own picture (3 pixels wide) in place of the placeholder
        final ImageView picture = (ImageView) member.findViewById(R.id.member_img);
        // The loop keeps idling until Picasso's 3-pixel-wide bitmap replaces the placeholder.
        waitFor("the member's picture", () -> {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS); // Picasso hands pictures over in batches, 200 ms apart
            return picture.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 3;
        });
    }

    @Test
    public void deletingRemovesTheEventOnBothSides() throws Exception {
        // No service runs in this test; the owner's event is created on the server and copied into
        // the database by hand.
        useSession(owner);
        final List<Integer> deleted = Collections.synchronizedList(new ArrayList<Integer>());
        otherConnection = hubConnection(invitee);
        otherConnection.createHubProxy("socketServer").on("eventDeleted", new SubscriptionHandler1<Integer>() {
            @Override
            public void run(Integer eventId) {
                deleted.add(eventId);
            }
        }, Integer.class);
        start(otherConnection);
        Event event = createAsOwner(invitee.getId());
        sqlController.insertEvents(eventsOf(owner)); // as the owner's sync leaves it
        final EventDetailsActivity details = details();

        View delete = details.findViewById(R.id.button_delete);
        // The delete button shows for the owner; pressing it removes the event locally, closes the
        // screen and tells the invitee through eventDeleted.
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();

        waitFor("the details screen to close", details::isFinishing);
        assertTrue(sqlController.getEventList().isEmpty());
        waitFor("the invitee to be told", () -> deleted.size() == 1);
        // The list holds Integer values, so the cast unboxes the element and assertEquals compares
        // two numbers rather than an int with an object.
        assertEquals(event.getId(), (int) deleted.get(0));
        // The server no longer lists the event for the invitee either.
        assertTrue(eventsOf(invitee).isEmpty());
    }

    // ---- helpers

    private static FragmentEvent eventPage(HomeActivity home) {
        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(3);
        // Index 3 of the view pager is the events page; idling lets the pager create and attach
        // that fragment before the fragment list is searched.
        ShadowLooper.idleMainLooper();
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FragmentEvent) {
                return (FragmentEvent) fragment;
            }
        }
        throw new AssertionError("no events page");
    }

    private static RecyclerView eventList(FragmentEvent page) {
        return (RecyclerView) page.getView().findViewById(R.id.chatList);
    }

    /** The row at a position, once the main looper has run the list's layout. */
    private static View row(RecyclerView list, int position) {
        ShadowLooper.idleMainLooper();
        // findViewHolderForAdapterPosition answers null for a position that is not laid out, so
        // only rows on screen can be fetched.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View parent, int id) {
        return String.valueOf(((TextView) parent.findViewById(id)).getText());
    }

    private static CreateEventDialog createDialog(FragmentActivity activity) {
        // Idling first lets a pending fragment transaction commit the dialog.
        ShadowLooper.idleMainLooper();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CreateEventDialog) {
                return (CreateEventDialog) fragment;
            }
        }
        throw new AssertionError("no create event dialog");
    }

    /** Types the texts and picks both dates as the user does, through the date picker. */
    private static void fill(FragmentActivity activity, CreateEventDialog dialog, String title, String description, String location, Calendar start, Calendar end) {
        // The texts are set directly, while the dates go through the picker, because the dialog
        // fills its date fields from the picker's answer.
        View view = dialog.getView();
        ((TextView) view.findViewById(R.id.edit_text_title)).setText(title);
        ((TextView) view.findViewById(R.id.edit_text_description)).setText(description);
        ((TextView) view.findViewById(R.id.edit_text_location)).setText(location);
        pick(activity, view.findViewById(R.id.edit_text_start_date), start);
        pick(activity, view.findViewById(R.id.edit_text_end_date), end);
    }

    private static void pick(FragmentActivity activity, View field, Calendar date) {
        field.performClick();
        ShadowLooper.idleMainLooper();
        // Each date field shows its picker as a DialogFragment tagged "datePicker"; the idle
        // before this lets it attach and create its dialog.
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("datePicker");
        DatePickerDialog dialog = (DatePickerDialog) picker.getDialog();
        // Calendar.MONTH and DatePicker both count months from 0, so the value is passed on
        // unchanged.
        dialog.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        // Pressing the positive button fires the dialog's date-set callback, just as a user's OK
        // would.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling again puts that callback's effects, such as a toast or a cleared field, in place
        // before the caller checks them.
        ShadowLooper.idleMainLooper();
    }

    /** A small picture, base64, as the app sends one. */
    private static String png(int width, int height) throws Exception {
        // A black image written by ImageIO as PNG and then base64-encoded, for the
        // profilePicBinary field.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    private static Calendar daysFromNow(int days) {
        // Calendar.getInstance keeps the current time of day; only the day moves, rolling over
        // month and year ends as needed.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar;
    }

    /** As the dialog's date fields show a date and send it. */
    private static String field(Calendar date) {
        // dd pads the day to two digits and MMM gives the English short month, so a single-digit
        // day reads 07 here but 7 in day().
        return new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH).format(date.getTime());
    }

    /** As the list shows a date. */
    private static String day(Calendar date) {
        return new SimpleDateFormat("d-MMM-yyyy", Locale.ENGLISH).format(date.getTime());
    }

    /** As the server answers with a date. */
    private static String wire(Calendar date) {
        // The time part is literal text, so every date comes out at midnight, matching the dates
        // the server answers with.
        return new SimpleDateFormat("yyyy-MM-dd'T'00:00:00", Locale.ENGLISH).format(date.getTime());
    }

    /** Ticks every member SelectMemberActivity offers and presses done; answers its result. */
    private static Intent selectAll(Intent pick) {
        SelectMemberActivity select = Robolectric.buildActivity(SelectMemberActivity.class, pick).setup().get();
        RecyclerView list = (RecyclerView) select.findViewById(R.id.member_list);
        // Each tap on a row's relative_layout ticks that member, so every offered member ends up
        // invited.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            row(list, i).findViewById(R.id.relative_layout).performClick();
        }
        select.findViewById(R.id.done_btn).performClick();
        // The test passes this result intent back to the calling screen through receiveResult.
        return shadowOf(select).getResultIntent();
    }

    /** An event the owner made on the server (from another device), inviting the given members. */
    private Event createAsOwner(int... invited) throws Exception {
        // The title defaults to Picnic, and passing no ids creates an event with nobody invited.
        return createAsOwner("Picnic", invited);
    }

    private Event createAsOwner(String title, int... invited) throws Exception {
        StringBuilder ids = new StringBuilder();
        for (int id : invited) {
            // Joins the ids with commas: 12 followed by 15 gives "12,15", and no ids leave the
            // JSON array empty.
            ids.append(ids.length() == 0 ? "" : ",").append(id);
        }
        // The dates go as strStartDate and strEndDate in the dialog's dd-MMM-yyyy form, 2 and 4
        // days ahead.
        String json = "{\"evnt\":{\"Title\":\"" + title + "\",\"Description\":\"By the lake\",\"Location\":\"Lake park\",\"strStartDate\":\""
                + field(daysFromNow(2)) + "\",\"strEndDate\":\"" + field(daysFromNow(4))
                + "\",\"AllowOtherToInvite\":false},\"invitedMembers\":[" + ids + "],\"profilePicBinary\":\"\"}";
        // The server's scalar result is the created event as JSON, including its new id.
        return MAPPER.readValue(call(owner, "createvent", json).getScalarResult(), Event.class);
    }

    private static ArrayList<Event> eventsOf(Member member) throws Exception {
        // TypeReference keeps the ArrayList<Event> element type, which a plain class literal would
        // lose to erasure.
        return MAPPER.readValue(call(member, "events", "{\"lastEventID\":0}").getScalarResult(), new TypeReference<ArrayList<Event>>() {
        });
    }

    /** The details screen of the owner's only event, as a tap on its row in the list opens it. */
    private EventDetailsActivity details() throws Exception {
        Event stored = sqlController.getEventList().get(0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EventDetailsActivity.class);
        // The screen gets both the id and the whole Serializable event as extras.
        intent.putExtra("EventId", stored.getId());
        intent.putExtra("Event", stored);
        EventDetailsActivity details = Robolectric.buildActivity(EventDetailsActivity.class, intent).setup().get();
        // Idling lets the screen's posted work run before the test touches it.
        ShadowLooper.idleMainLooper();
        return details;
    }
}
