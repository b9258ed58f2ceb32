/*
 * Drives ChatScreenActivity against a test server. The app's SignalRService runs signed in as me,
 * and a second hub connection, signed in as bob, acts as the other side. Setup starts the server,
 * signs both members in and starts the service, then subscribes bob's proxy to messages, status
 * changes and block notices before his connection starts; teardown stops them in reverse order.
 * Each test acts on the screen or through bob's proxy, then checks the list, the history stored by
 * SQLController and what bob heard.
 */
package com.ralnerix.wave52;

import static com.ralnerix.wave52.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnerix.wave52.Activity.ChatScreenActivity;
import com.ralnerix.wave52.Adapter.ConversationAdapter;
import com.ralnerix.wave52.DBUtils.SQLController;
import com.ralnerix.wave52.Service.SignalRService;
import com.ralnerix.wave52.SignalRModels.Member;
import com.ralnerix.wave52.SignalRModels.MessageEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import microsoft.aspnet.signalr.client.hubs.HubConnection;
import microsoft.aspnet.signalr.client.hubs.HubProxy;
import microsoft.aspnet.signalr.client.hubs.SubscriptionHandler1;
import microsoft.aspnet.signalr.client.hubs.SubscriptionHandler3;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChatScreenTest {

    private Member me;
    private Member bob;
    private SignalRService service;
    private HubConnection bobConnection;
    private HubProxy bobProxy;
    private SQLController sqlController;
    private List<MessageEntity> bobGot;
    /**
     * Hub callbacks arrive on the SignalR client's threads while the test reads the lists on its
     * own thread, hence the synchronized lists.
     */
    private final List<Integer> bobStatuses = Collections.synchronizedList(new ArrayList<Integer>());
    private final List<Integer> bobBlockedBy = Collections.synchronizedList(new ArrayList<Integer>());

    @Before
    public void signIn() throws Exception {
        startServer();
        me = TestSupport.signIn("15550000001");
        bob = TestSupport.signIn("15550000002");
        // The app runs as me, and bob is made known to it before the service starts.
        useSession(me);
        knowMember(bob);
        sqlController = new SQLController(RuntimeEnvironment.getApplication());
        service = startService();
        bobConnection = hubConnection(bob);
        // The proxy is created before start, because the Java SignalR client refuses new hub
        // proxies on a connection that has already started.
        bobProxy = bobConnection.createHubProxy("socketServer");
        bobGot = received(bobProxy);
        bobProxy.on("MessageStatus", new SubscriptionHandler3<Integer, String, Integer>() {
            @Override
            public void run(Integer id, String clientId, Integer status) {
                bobStatuses.add(status);
            }
        }, Integer.class, String.class, Integer.class);
        bobProxy.on("iamBlocked", new SubscriptionHandler1<Integer>() {
            @Override
            public void run(Integer by) {
                bobBlockedBy.add(by);
            }
        }, Integer.class);
        start(bobConnection);
    }

    @After
    public void stop() {
        // The service stops first, so it stops using the server before the server shuts down.
        service.onDestroy();
        bobConnection.stop();
        stopServer();
    }

    /**
     * Sends the way a user does: fill the edit text, then tap send.
     */
    private void type(ChatScreenActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.message_edt)).setText(text);
        chat.findViewById(R.id.send_btn).performClick();
    }

    @Test
    public void aTypedMessageIsStoredSentAndItsTickMovesOn() throws Exception {
        ChatScreenActivity chat = openChat(bob);
        assertEquals("Bob", String.valueOf(chat.getSupportActionBar().getTitle()));
        type(chat, "hello Bob");
        // The message is stored locally right away, before the server has passed it on.
        assertEquals(1, sqlController.getChatHistory(bob.getId(), 1).size());
        waitFor("Bob to get it", () -> bobGot.size() == 1);
        assertEquals("hello Bob", bobGot.get(0).getContent());
        final RecyclerView list = (RecyclerView) chat.findViewById(R.id.chat_list);
        // The tick icon changes only after the server reports delivery, so the test polls until it
        // does.
        waitFor("the delivered tick", () -> shadowOf(((ImageView) list.getChildAt(0).findViewById(R.id.right_status_img)).getDrawable())
                .getCreatedFromResId() == R.drawable.delivered_icon);
        // Delivery leaves status 2 in the database, the value behind the delivered tick.
        assertEquals(2, sqlController.getChatHistory(bob.getId(), 1).get(0).getMessageStatus());
    }

    @Test
    public void aMessageFromBobAppearsAndIsAcknowledged() throws Exception {
        final ChatScreenActivity chat = openChat(bob);
        bobProxy.invoke("SendMessage", SignalRServiceTest.text(bob, me.getId(), "4001", "hi you"), bob);
        final RecyclerView list = (RecyclerView) chat.findViewById(R.id.chat_list);
        waitFor("the message on screen", () -> list.getAdapter().getItemCount() == 1);
        // Showing bob's message in an open chat sends back status 3, which bob's MessageStatus
        // handler records.
        waitFor("Bob's read receipt", () -> bobStatuses.contains(3));
    }

    @Test
    public void aPoofTextIsDeletedAfterItsTime() throws Exception {
        ChatScreenActivity chat = openChat(bob);
        MessageEntity poof = SignalRServiceTest.text(bob, me.getId(), "4002", "secret");
        poof.setIsSnapChat(true);
        poof.setChatExpiryTime(5);
        bobProxy.invoke("SendMessage", poof, bob);
        final RecyclerView list = (RecyclerView) chat.findViewById(R.id.chat_list);
        waitFor("the poof on screen", () -> list.getAdapter().getItemCount() == 1);
        // a text poof has nothing to download: the service's attempt ends and clears its progress
        waitFor("the poof ready", () -> !((ConversationAdapter) list.getAdapter()).getItemList().get(0).isProgress());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        touch(list, 0, false);
        ShadowLooper.idleMainLooper(3500, TimeUnit.MILLISECONDS);
        // a message arriving mid-count redraws the rows; the poof counts on from where it was
        bobProxy.invoke("SendMessage", SignalRServiceTest.text(bob, me.getId(), "4005", "still there?"), bob);
        waitFor("the next message", () -> list.getAdapter().getItemCount() == 2);
        // After 1 s plus 3.5 s of idle time, the five-second poof shows 1, not a fresh 5, even
        // though the second message redrew the rows.
        assertEquals("1", ((TextView) list.getLayoutManager().findViewByPosition(0).findViewById(R.id.expire_time_txt)).getText().toString());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // Two more seconds take the poof past its five, so only the second message is left, both
        // on screen and in the database.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(1, sqlController.getChatHistory(bob.getId(), 1).size());
        assertEquals("still there?", sqlController.getChatHistory(bob.getId(), 1).get(0).getContent());
    }

    @Test
    public void aBlockedChatRefusesToSend() throws Exception {
        ChatScreenActivity chat = openChat(bob);
        shadowOf(chat).clickMenuItem(R.id.action_block);
        // The block is stored locally and also sent to bob, whose iamBlocked handler receives my
        // id.
        waitFor("the block to be kept", () -> sqlController.isUserBLocked(me.getId(), bob.getId()));
        waitFor("Bob to hear of it", () -> bobBlockedBy.contains(me.getId()));
        type(chat, "still there?");
        // Sending in a blocked chat only shows a toast; nothing reaches the history.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("blocked"));
        assertEquals(0, sqlController.getChatHistory(bob.getId(), 1).size());
    }

    @Test
    public void selectedMessagesAreDeleted() throws Exception {
        // Both messages are in the database before the screen opens, so the list loads them as
        // history.
        sqlController.insertMessages(SignalRServiceTest.text(bob, me.getId(), "4003", "one"));
        sqlController.insertMessages(SignalRServiceTest.text(bob, me.getId(), "4004", "two"));
        ChatScreenActivity chat = openChat(bob);
        RecyclerView list = (RecyclerView) chat.findViewById(R.id.chat_list);
        // Touching row 0 with the flag set selects it; delete then removes "one" from the screen
        // and the database, which leaves "two" first in the history.
        touch(list, 0, true);
        shadowOf(chat).clickMenuItem(R.id.action_delete);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("two", sqlController.getChatHistory(bob.getId(), 1).get(0).getContent());
    }
}
