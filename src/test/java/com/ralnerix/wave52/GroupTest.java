/*
 * Exercises group features end to end under Robolectric: real activities are built and clicked,
 * and results of started activities are handed back by hand. Each outcome is checked in up to
 * three places: the local database through SQLController, the server's answers to other members'
 * own calls, and events their hub connections receive. Every test begins with four fresh sign-ins,
 * with this app's session set to the first; teardown stops each hub connection and any started
 * service, and always the server. Server replies and hub events arrive off the test thread, so
 * checks on them poll with waitFor, and the shared heard list is synchronized. Screen flows follow
 * the request-result chain: next reads the started intent, the child activity is built from it,
 * and deliver passes its result back.
 */
package com.ralnerix.wave52;

import static com.ralnerix.wave52.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralnerix.wave52.Activity.AddMemberActivity;
import com.ralnerix.wave52.Activity.EditGroupActivity;
import com.ralnerix.wave52.Activity.FragmentContact;
import com.ralnerix.wave52.Activity.FragmentGroup;
import com.ralnerix.wave52.Activity.HomeActivity;
import com.ralnerix.wave52.Activity.NewGroupActivity;
import com.ralnerix.wave52.Activity.SelectMemberActivity;
import com.ralnerix.wave52.Activity.SelectNewMemberActivity;
import com.ralnerix.wave52.Activity.ViewProfileActivity;
import com.ralnerix.wave52.DBUtils.SQLController;
import com.ralnerix.wave52.Service.SignalRService;
import com.ralnerix.wave52.SignalRModels.FriendGroup;
import com.ralnerix.wave52.SignalRModels.GroupMember;
import com.ralnerix.wave52.SignalRModels.GroupResponse;
import com.ralnerix.wave52.SignalRModels.LoginResponse;
import com.ralnerix.wave52.SignalRModels.Member;
import com.ralnerix.wave52.SignalRModels.MessageEntity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import microsoft.aspnet.signalr.client.hubs.HubConnection;
import microsoft.aspnet.signalr.client.hubs.HubProxy;
import microsoft.aspnet.signalr.client.hubs.SubscriptionHandler1;
import microsoft.aspnet.signalr.client.hubs.SubscriptionHandler2;
import microsoft.aspnet.signalr.client.hubs.SubscriptionHandler3;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Groups from this app's screens against the server stand-in: "me" is this app's member, a, b and
 * c are other signed-in members (contacts here) whose side is seen through their own calls and hub
 * connections.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupTest {

    /**
     * Shared Jackson mapper that turns the JSON strings the server returns as scalar results into
     * GroupResponse objects or GroupMember arrays.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();
    /**
     * me is the session the app runs as; a, b and c are made known to it, which is what lets them
     * show up in the member pickers.
     */
    private Member me, a, b, c;
    /**
     * Opened on the test application's context, so it reads the rows the activities and the
     * service write during a test.
     */
    private SQLController sqlController;
    /**
     * Set only by tests that start the SignalR service; stop destroys it when it is non-null.
     */
    private SignalRService service;
    /**
     * Every hub connection opened for another member, kept so that stop can close them all.
     */
    private final List<HubConnection> connections = new ArrayList<>();
    /** What the other members' hub connections got: "event member-id args". */
    private final List<String> heard = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void signInFourMembers() throws Exception {
        // The server starts before any sign-in, since each signIn is a call to it.
        startServer();
        me = signIn("15550000001");
        a = signIn("15550000002");
        b = signIn("15550000003");
        c = signIn("15550000004");
        // Only me's session is used by the app; the other three are then made known to it one by
        // one.
        useSession(me);
        knowMember(a);
        knowMember(b);
        knowMember(c);
        sqlController = new SQLController(RuntimeEnvironment.getApplication());
    }

    @After
    public void stop() {
        // The finally keeps stopServer running even when stopping a connection or destroying the
        // service throws, so the next test starts its own server.
        try {
            for (HubConnection connection : connections) {
                connection.stop();
            }
            if (service != null) {
                service.onDestroy();
            }
        } finally {
            stopServer();
        }
    }

    // ---- creating

    @Test
    public void newGroupWithTwoChosenMembersIsStoredHereAndReachesBoth() throws Exception {
        // Opened before the group exists, so the GroupCreated push to a and b can be heard.
        listen(a);
        listen(b);
        service = startService(); // HomeActivity's chat page binds to it
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Finds the contacts fragment among those HomeActivity added; if several matched, the last
        // one would be kept.
        Fragment contacts = null;
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FragmentContact) {
                contacts = fragment;
            }
        }
        // The contacts page's add button starts NewGroupActivity for a result; next checks the
        // class and returns the intent used later to deliver its result.
        contacts.getView().findViewById(R.id.add_layout).performClick();
        Intent newGroupIntent = next(home, NewGroupActivity.class);

        NewGroupActivity newGroup = Robolectric.buildActivity(NewGroupActivity.class, newGroupIntent).setup().get();
        // Tapping the picture starts a chooser, which pickPicture answers with an 8x8 PNG.
        newGroup.findViewById(R.id.group_img).performClick();
        pickPicture(newGroup);
        ((EditText) newGroup.findViewById(R.id.group_name_edt)).setText("Trip");
        newGroup.findViewById(R.id.next_btn).performClick();
        Intent addMemberIntent = next(newGroup, AddMemberActivity.class);
        assertEquals("Trip", addMemberIntent.getStringExtra("name"));

        AddMemberActivity addMember = Robolectric.buildActivity(AddMemberActivity.class, addMemberIntent).setup().get();
        addMember.findViewById(R.id.add_member_btn).performClick();
        Intent selectIntent = next(addMember, SelectMemberActivity.class);
        SelectMemberActivity select = Robolectric.buildActivity(SelectMemberActivity.class, selectIntent).setup().get();
        // The picker is titled New Group when AddMemberActivity starts it.
        assertEquals("New Group", String.valueOf(select.getTitle()));
        RecyclerView list = (RecyclerView) select.findViewById(R.id.member_list);
        // All three known members are offered, in the order a, b, c.
        assertEquals(Arrays.asList(a.getFirstName(), b.getFirstName(), c.getFirstName()), names(list));
        // a tap toggles: c is tapped twice and so left out
        row(list, 0).performClick();
        row(list, 1).performClick();
        row(list, 2).performClick();
        row(list, 2).performClick();
        select.findViewById(R.id.done_btn).performClick();
        // The selection only reaches AddMemberActivity through deliver, which also idles the
        // looper so its list shows the new rows.
        deliver(addMember, selectIntent, select);

        // a second pick offers only those not chosen yet
        addMember.findViewById(R.id.add_member_btn).performClick();
        Intent againIntent = next(addMember, SelectMemberActivity.class);
        SelectMemberActivity again = Robolectric.buildActivity(SelectMemberActivity.class, againIntent).setup().get();
        // Only c is offered because a and b already sit in the chosen list.
        assertEquals(Arrays.asList(c.getFirstName()), names((RecyclerView) again.findViewById(R.id.member_list)));
        row((RecyclerView) again.findViewById(R.id.member_list), 0).performClick();
        again.findViewById(R.id.done_btn).performClick();
        deliver(addMember, againIntent, again);
        // c taken off again with a quick double tap on the row's remove button
        View remove = row((RecyclerView) addMember.findViewById(R.id.contact_view_list), 2).findViewById(R.id.remove_btn);
        // The second click lands on a view whose row has already been removed; the check below
        // shows it takes away nobody else.
        remove.performClick();
        remove.performClick();
        assertEquals(Arrays.asList(a.getFirstName(), b.getFirstName()), names((RecyclerView) addMember.findViewById(R.id.contact_view_list)));

        // Create sends the group to the server in the background, so the activity finishes later
        // and waitForFinish polls for it.
        addMember.findViewById(R.id.create_btn).performClick();
        waitForFinish(addMember);
        // AddMemberActivity's result goes to NewGroupActivity, which must then finish itself; its
        // own result is handed on to home in turn.
        deliver(newGroup, addMemberIntent, addMember);
        assertTrue(newGroup.isFinishing());
        shadowOf(home).receiveResult(newGroupIntent, shadowOf(newGroup).getResultCode(), shadowOf(newGroup).getResultIntent());

        // Exactly one group is stored for me, with the typed name, a picture path ending in .jpg,
        // and a member set of me, a and b, the creator included.
        List<FriendGroup> stored = sqlController.getGroupRecentChat(me.getId());
        assertEquals(1, stored.size());
        FriendGroup group = stored.get(0);
        assertEquals("Trip", group.getGroupName());
        assertTrue(group.getProfilePic().endsWith(".jpg"));
        assertEquals(set(me, a, b), set(sqlController.getGroupMembersID(group.getId())));
        // For each chosen member, both the hub push and the server's own group list must show the
        // group, with the same picture path as stored here.
        for (Member other : new Member[]{a, b}) {
            waitFor("GroupCreated for " + other.getFirstName(), () -> heard.contains("GroupCreated " + other.getId() + " Trip"));
            GroupResponse theirs = MAPPER.readValue(call(other, "groups", "{\"lastGroupID\":0}").getScalarResult(), GroupResponse.class);
            assertEquals("Trip", theirs.Groups.get(0).getGroupName());
            assertEquals(group.getProfilePic(), theirs.Groups.get(0).getProfilePic());
        }
        // c was removed before create, so the server lists no groups for c.
        assertTrue(MAPPER.readValue(call(c, "groups", "{\"lastGroupID\":0}").getScalarResult(), GroupResponse.class).Groups.isEmpty());
    }

    @Test
    public void emptyGroupNameIsRefusedOnTheField() {
        // A name of only spaces counts as empty: the field shows the error and nothing is started.
        NewGroupActivity newGroup = Robolectric.buildActivity(NewGroupActivity.class).setup().get();
        EditText name = (EditText) newGroup.findViewById(R.id.group_name_edt);
        name.setText("  ");
        newGroup.findViewById(R.id.next_btn).performClick();
        assertEquals("Enter the group's name", String.valueOf(name.getError()));
        assertNull(shadowOf(newGroup).getNextStartedActivityForResult());
    }

    // ---- the group's profile

    @Test
    public void ownerAddsThenRemovesAMemberOnBothSides() throws Exception {
        listen(a);
        // Created through the server and stored locally, so the profile opens on a group that me
        // owns.
        int group = groupOfMine("Trip", a, b);
        ViewProfileActivity profile = profile(group, "Trip");
        assertEquals(View.VISIBLE, profile.findViewById(R.id.add_member_lay).getVisibility());

        profile.findViewById(R.id.add_member_lay).performClick();
        Intent pickIntent = next(profile, SelectNewMemberActivity.class);
        SelectNewMemberActivity pick = Robolectric.buildActivity(SelectNewMemberActivity.class, pickIntent).setup().get();
        RecyclerView choices = (RecyclerView) pick.findViewById(R.id.member_list);
        // Only c is offered, being the only known member outside the group.
        assertEquals(Arrays.asList(c.getFirstName()), names(choices));
        row(choices, 0).performClick();
        assertTrue(pick.isFinishing());
        assertEquals(c.getId(), shadowOf(pick).getResultIntent().getIntExtra("id", 0));
        deliver(profile, pickIntent, pick);

        // The add reaches the local store and a's connection asynchronously, so both are polled
        // for before the server's member list is read.
        waitFor("c among the members here", () -> sqlController.getGroupMembersID(group).contains(c.getId()));
        waitFor("membersAddedToGroup for a", () -> heard.contains("membersAddedToGroup " + a.getId() + " Trip"));
        assertEquals(set(me, a, b, c), serverMembers(a, group));
        RecyclerView members = (RecyclerView) profile.findViewById(R.id.memberList);
        assertTrue(names(members).contains(c.getFirstName()));

        // Looks up b's row by its shown name rather than a fixed position; touch on it brings up
        // the confirm dialog read next.
        touch(members, names(members).indexOf(b.getFirstName()), false);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming removes b; the event a hears carries 0 as the new owner because the owner
        // stayed.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("b gone here", () -> !sqlController.getGroupMembersID(group).contains(b.getId()));
        assertFalse(names(members).contains(b.getFirstName()));
        assertEquals(set(me, a, c), serverMembers(a, group));
        waitFor("groupMemberLeft for a", () -> heard.contains("groupMemberLeft " + a.getId() + " " + group + " " + b.getId() + " 0"));
    }

    @Test
    public void leavingRemovesTheGroupHereAndTheOwnersLeavingPassesOwnership() throws Exception {
        listen(a);
        int group = groupOfMine("Trip", a, b);
        ViewProfileActivity profile = profile(group, "Trip");
        // Leaving finishes the profile once the server answers; afterwards the group row, its
        // members and its owner field are all gone here.
        profile.findViewById(R.id.leave_btn).performClick();
        waitForFinish(profile);
        assertFalse(sqlController.isGroupAvailable(group));
        assertTrue(sqlController.getGroupMembersID(group).isEmpty());
        assertEquals("", sqlController.getGroupData("OwnerID", group));
        // the server passed the group to a, the first member after me, and told a so
        assertEquals(set(a, b), serverMembers(a, group));
        waitFor("groupMemberLeft for a", () -> heard.contains("groupMemberLeft " + a.getId() + " " + group + " " + me.getId() + " " + a.getId()));

        // here: the owner of another group leaves, and this app takes over as its next member
        service = startService();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        final RecyclerView groups = page(home, 2);
        assertEquals(0, groups.getAdapter().getItemCount());
        // b creates Band inviting me and a, with an empty picture; the server pushes it to this
        // app's running service, which stores it.
        int theirs = groupId(call(b, "creategroup", "{\"group\":{\"GroupName\":\"Band\"},\"invitedMembers\":[" + me.getId() + "," + a.getId() + "],\"profilePicBinary\":\"\"}"));
        waitFor("their group here", () -> sqlController.isGroupAvailable(theirs));
        waitFor("their group on the open Groups page", () -> groups.getAdapter().getItemCount() == 1);
        call(b, "removefromgroup", "{\"groupID\":" + theirs + ",\"memberID\":" + b.getId() + "}");
        // b removing itself is the owner leaving, so the server names me as owner and the service
        // records it here.
        waitFor("me as the owner here", () -> sqlController.getGroupData("OwnerID", theirs).equals("" + me.getId()));
        assertEquals(set(me, a), set(sqlController.getGroupMembersID(theirs)));
        // As the new owner, this app's profile for Band shows the add-member row.
        assertEquals(View.VISIBLE, profile(theirs, "Band").findViewById(R.id.add_member_lay).getVisibility());
    }

    // ---- the Groups page

    @Test
    public void groupsPageTakesMessagesAfterAPauseAndDuringASearch() throws Exception {
        groupOfMine("Old", a); // the page's query passes over a group whose id is this member's (1)
        // Trip and Band get the messages; a sends them over a plain hub connection with no
        // handlers from listen.
        final int trip = groupOfMine("Trip", a);
        final int band = groupOfMine("Band", a);
        service = startService();
        HubConnection connection = hubConnection(a);
        connections.add(connection);
        HubProxy proxy = connection.createHubProxy("socketServer");
        start(connection);
        ActivityController<HomeActivity> screen = Robolectric.buildActivity(HomeActivity.class).setup();
        ((ViewPager) screen.get().findViewById(R.id.viewpager)).setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        screen.pause().resume(); // a screen that only paused this one came and went
        final RecyclerView groups = page(screen.get(), 2);
        // the service stores a message in the background and tells the page at once; here the
        // store comes first, so the page finds the message in the database
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        // a sends a group message to Trip; the page puts the group with the newest message first,
        // so Trip must reach row 0.
        proxy.invoke("SendMessage", groupText(trip, "5001", "hello"), a);
        waitFor("Trip's message on the first row", () -> lastMessage(groups).equals("Trip hello"));
        ((FragmentGroup) ((FragmentPagerAdapter) ((ViewPager) screen.get().findViewById(R.id.viewpager)).getAdapter()).getItem(2)).onQueryTextChange("trip");
        // Sent while the page is filtered on trip, yet Band is still expected on row 0, so the
        // filter must not hold back incoming group messages.
        proxy.invoke("SendMessage", groupText(band, "5002", "hi"), a);
        waitFor("Band's message on the first row", () -> lastMessage(groups).equals("Band hi"));
    }

    /**
     * Builds a's text message through SignalRServiceTest.text, then sets its type to 2, the same
     * value the profile intent below uses for a group.
     */
    private MessageEntity groupText(int group, String clientId, String content) {
        MessageEntity message = SignalRServiceTest.text(a, group, clientId, content);
        message.setMessageType(2);
        return message;
    }

    /** The first row's name and last message. */
    private static String lastMessage(RecyclerView list) {
        // row lays the list out first; the name and the status text are read from the holder at
        // position 0 and joined with a space, e.g. Trip hello.
        View row = row(list, 0);
        return ((TextView) row.findViewById(R.id.contact_name_txt)).getText() + " " + ((TextView) row.findViewById(R.id.contact_status_txt)).getText();
    }

    // ---- editing

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // pictures decoded for real: no file, no picture
    public void renamedGroupShowsItsNewNameToTheOtherMembers() throws Exception {
        listen(a);
        int group = groupOfMine("Trip", a, b);
        ViewProfileActivity profile = profile(group, "Trip");
        // Tapping the backdrop opens EditGroupActivity for a result.
        profile.findViewById(R.id.backdrop).performClick();
        Intent editIntent = next(profile, EditGroupActivity.class);
        EditGroupActivity edit = Robolectric.buildActivity(EditGroupActivity.class, editIntent).setup().get();
        // a picture from a picker that gives no file path, as a cloud one does, goes on to the crop
        Robolectric.buildContentProvider(NoPathPictures.class).create("media");
        edit.findViewById(R.id.profile_edt_btn).performClick();
        pickPicture(edit);
        // Instead of stopping, the edit screen starts a crop intent for the picked picture; the
        // crop is never answered, so only the name changes.
        assertEquals("com.android.camera.action.CROP", shadowOf(edit).getNextStartedActivityForResult().intent.getAction());
        edit.findViewById(R.id.name_edit_btn).performClick();
        ((EditText) edit.findViewById(R.id.name_edit_txt)).setText("Road trip");
        edit.findViewById(R.id.name_edit_ok).performClick();
        // Save sends the change to the server and finishes once it answers; deliver then hands the
        // profile the result that updates its title.
        edit.findViewById(R.id.save_btn).performClick();
        waitForFinish(edit);
        deliver(profile, editIntent, edit);

        // Both the stored name and the profile's toolbar title must show the new name.
        assertEquals("Road trip", sqlController.getGroupData("GroupName", group));
        assertEquals("Road trip", String.valueOf(((CollapsingToolbarLayout) profile.findViewById(R.id.collapsing_toolbar)).getTitle()));
        waitFor("groupUpdated for a", () -> heard.contains("groupUpdated " + a.getId() + " Road trip"));
        for (Member other : new Member[]{a, b}) {
            GroupResponse theirs = MAPPER.readValue(call(other, "groups", "{\"lastGroupID\":0}").getScalarResult(), GroupResponse.class);
            assertEquals("Road trip", theirs.Groups.get(0).getGroupName());
        }
    }

    // ---- helpers

    /** Another member's hub connection, noting the group events it gets. */
    private void listen(final Member member) throws Exception {
        // Each handler appends a line of the form event, member id, args to heard; the id is read
        // once and captured by the handlers.
        HubConnection connection = hubConnection(member);
        connections.add(connection);
        HubProxy proxy = connection.createHubProxy("socketServer");
        final int id = member.getId();
        // GroupCreated and membersAddedToGroup carry the group and its members; only the group's
        // name is noted.
        proxy.on("GroupCreated", new SubscriptionHandler2<FriendGroup, Object>() {
            @Override
            public void run(FriendGroup group, Object members) {
                heard.add("GroupCreated " + id + " " + group.getGroupName());
            }
        }, FriendGroup.class, Object.class);
        proxy.on("membersAddedToGroup", new SubscriptionHandler2<FriendGroup, Object>() {
            @Override
            public void run(FriendGroup group, Object members) {
                heard.add("membersAddedToGroup " + id + " " + group.getGroupName());
            }
        }, FriendGroup.class, Object.class);
        proxy.on("groupUpdated", new SubscriptionHandler1<FriendGroup>() {
            @Override
            public void run(FriendGroup group) {
                heard.add("groupUpdated " + id + " " + group.getGroupName());
            }
        }, FriendGroup.class);
        // groupMemberLeft gives the group id, the member who left and the new owner, which the
        // tests expect to be 0 when the owner stayed.
        proxy.on("groupMemberLeft", new SubscriptionHandler3<Integer, Integer, Integer>() {
            @Override
            public void run(Integer group, Integer gone, Integer newOwner) {
                heard.add("groupMemberLeft " + id + " " + group + " " + gone + " " + newOwner);
            }
        }, Integer.class, Integer.class, Integer.class);
        // The handlers are registered before the connection starts, so they are in place for
        // events that follow it.
        start(connection);
    }

    /** A group that this app's member created with the given members, stored here as FragmentContact stores it. */
    private int groupOfMine(String name, Member... others) throws Exception {
        // Joins ids with commas, so others with ids 7 and 9 give 7,9 in the invitedMembers array.
        StringBuilder ids = new StringBuilder();
        for (Member other : others) {
            ids.append(ids.length() == 0 ? "" : ",").append(other.getId());
        }
        // An empty profilePicBinary sends no picture; the reply's frndGroup and grpMembers are
        // then written here.
        String created = call(me, "creategroup", "{\"group\":{\"GroupName\":\"" + name + "\"},\"invitedMembers\":[" + ids + "],\"profilePicBinary\":\"\"}").getScalarResult();
        GroupResponse response = MAPPER.readValue(created, GroupResponse.class);
        sqlController.insertGroups(response.frndGroup);
        sqlController.insertGroupMembers(response.grpMembers);
        return response.frndGroup.getId();
    }

    private static int groupId(LoginResponse created) throws Exception {
        return MAPPER.readValue(created.getScalarResult(), GroupResponse.class).frndGroup.getId();
    }

    /** The group's profile as ChatScreenActivity opens it, its member list filled in. */
    private ViewProfileActivity profile(int group, String name) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewProfileActivity.class);
        intent.putExtra("name", name);
        intent.putExtra("type", 2);
        intent.putExtra("id", group);
        intent.putExtra("userProfile", "");
        final ViewProfileActivity profile = Robolectric.buildActivity(ViewProfileActivity.class, intent).setup().get();
        // set drops duplicate ids, so count is the number of distinct members stored; the helper
        // waits until the list shows that many names.
        final int count = set(sqlController.getGroupMembersID(group)).size();
        waitFor("the member list", () -> names((RecyclerView) profile.findViewById(R.id.memberList)).size() == count);
        return profile;
    }

    /** The members of a group as the server tells another member. */
    private static List<Integer> serverMembers(Member as, int group) throws Exception {
        String answer = call(as, "groupmembers", "{\"groupID\":" + group + ",\"getConnections\":false}").getScalarResult();
        List<Integer> ids = new ArrayList<>();
        for (GroupMember member : MAPPER.readValue(answer, GroupMember[].class)) {
            ids.add(member.getMemberID());
        }
        // Sorted so the result compares equal to the output of either set helper.
        Collections.sort(ids);
        return ids;
    }

    /**
     * Sorted ids of the given members, comparable with serverMembers and the other set.
     */
    private static List<Integer> set(Member... members) {
        List<Integer> ids = new ArrayList<>();
        for (Member member : members) {
            ids.add(member.getId());
        }
        Collections.sort(ids);
        return ids;
    }

    private static List<Integer> set(List<Integer> ids) {
        // TreeSet drops duplicates and sorts, so 3, 2, 3 becomes 2, 3.
        return new ArrayList<>(new TreeSet<>(ids));
    }

    /** The activity that was started for a result, checked to be of the given class. */
    private static Intent next(Activity from, Class<?> expected) {
        // Each call takes the next started-for-result request off the shadow's queue, so calls
        // must follow the order the activities were started.
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Hands what a finished activity set as its result to the activity that started it. */
    private static void deliver(Activity to, Intent request, Activity finished) {
        // The child must have finished; its result code and intent go to the parent with the
        // original request, then posted work runs.
        assertTrue(finished.isFinishing());
        ShadowActivity done = shadowOf(finished);
        shadowOf(to).receiveResult(request, done.getResultCode(), done.getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    private static void waitForFinish(final Activity activity) throws Exception {
        // Polls rather than asserts, because finishing follows a background server call.
        waitFor(activity.getClass().getSimpleName() + " to finish", activity::isFinishing);
    }

    /** A photo picker whose pictures have no file path. */
    public static class NoPathPictures extends RowsProvider {
        @Override
        protected Object[][] rows(Uri uri) {
            // One row whose only column is null, so a query for the picture's file path finds a
            // row but no path.
            return new Object[][]{{null}};
        }
    }

    /** The gallery's answer to the picture chooser: a small picture. */
    private static void pickPicture(Activity activity) {
        // Takes the chooser request off the queue, then answers it with a content uri whose stream
        // is a real 8x8 PNG.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Same media authority the rename test registers NoPathPictures under, so there that
        // provider answers queries for this uri.
        Uri uri = Uri.parse("content://media/external/images/media/1");
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
    }

    private static View row(RecyclerView list, int position) {
        // Lays the list out first so that visible positions have a holder.
        laidOut();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The names the list shows, in adapter order. */
    private static List<String> names(RecyclerView list) {
        laidOut();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            // Positions with no holder, such as rows not laid out, are left out of the result.
            if (holder != null) {
                TextView name = (TextView) holder.itemView.findViewById(R.id.contact_name_txt);
                // Contact rows and member rows use different name views; the second is tried when
                // the first is absent.
                if (name == null) {
                    name = (TextView) holder.itemView.findViewById(R.id.member_name);
                }
                names.add(String.valueOf(name.getText()));
            }
        }
        return names;
    }

    /** Lets a frame pass, so that lists lay out their changed rows. */
    private static void laidOut() {
        // Runs the main looper over 20 ms of clock time so queued layout and adapter updates take
        // effect.
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
    }
}
