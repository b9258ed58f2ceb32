package com.ralnerix.wave52;

import static com.ralnerix.wave52.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.ralnerix.wave52.DBUtils.SQLController;
import com.ralnerix.wave52.Model.NetworkChangeReceiver;
import com.ralnerix.wave52.Model.Util;
import com.ralnerix.wave52.Service.SignalRService;
import com.ralnerix.wave52.SignalRModels.FriendGroup;
import com.ralnerix.wave52.SignalRModels.Member;
import com.ralnerix.wave52.SignalRModels.MessageEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import microsoft.aspnet.signalr.client.hubs.HubConnection;
import microsoft.aspnet.signalr.client.hubs.HubProxy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SignalRServiceTest {

    private Member me;
    private Member other;
    private SignalRService service;
    /**
     * Created in setup but started by each test, after its handlers are attached.
     */
    private HubConnection otherConnection;
    private SQLController sqlController;

    @Before
    public void signInTwoMembers() throws Exception {
        startServer();
        me = signIn("15550000001");
        other = signIn("15550000002");
        useSession(me);
        // Stores other in the app's database, so its messages and groups involve a known member.
        knowMember(other);
        sqlController = new SQLController(RuntimeEnvironment.getApplication());
        // Returns only once the service's hub connection reports Connected, so tests can send
        // right away.
        service = startService();
        otherConnection = hubConnection(other);
    }

    @After
    public void stop() {
        // The service and other's connection are closed before the server they talk to.
        service.onDestroy();
        otherConnection.stop();
        stopServer();
    }

    /**
     * Builds a message as the tests send it: message and content types set to 1, dated now and
     * named after its sender; the caller picks the client id.
     */
    static MessageEntity text(Member from, int to, String clientId, String content) {
        MessageEntity message = new MessageEntity();
        message.setFromMemberID(from.getId());
        message.setToMemberID(to);
        message.setMessageClientID(clientId);
        message.setContent(content);
        message.setMessageType(1);
        message.setContentType(1);
        message.setMessageDate(Util.getDate());
        message.setSenderName(from.getFirstName());
        return message;
    }

    @Test
    public void sentMessageReachesTheOtherMemberAndItsStatusMovesToDelivered() throws Exception {
        // Subscribing before start means no message reaching other is missed.
        final List<MessageEntity> received = received(otherConnection.createHubProxy("socketServer"));
        start(otherConnection);
        // Statuses arrive on a callback thread while the test thread reads them, hence the
        // synchronized list.
        final List<Integer> statuses = Collections.synchronizedList(new ArrayList<Integer>());
        service.setOnMessageReceive(new ListenerAdapter() {
            @Override
            public void messageStatus(int msgId, String clientMessageId, int status) {
                statuses.add(status);
            }
        });

        MessageEntity message = text(me, other.getId(), "1001", "hello");
        // Stored first, as the app does, so the status changes have a row to land in; the last
        // assertion reads status 2 back from it.
        sqlController.insertMessages(message);
        service.sendMessage(message, me);

        waitFor("the other member to get it", () -> received.size() == 1);
        assertEquals("hello", received.get(0).getContent());
        // Waits for status 2, then checks that the first status recorded was 1.
        waitFor("status 2", () -> statuses.contains(2));
        assertEquals(1, (int) statuses.get(0));
        assertEquals(2, sqlController.getChatHistory(other.getId(), 1).get(0).getMessageStatus());
    }

    @Test
    public void messageFromTheOtherMemberLandsInTheDatabase() throws Exception {
        HubProxy proxy = otherConnection.createHubProxy("socketServer");
        start(otherConnection);
        // Other sends straight to me through the hub, with itself as the sender, matching the
        // handler's message-and-member pair.
        proxy.invoke("SendMessage", text(other, me.getId(), "2002", "hi there"), other);

        waitFor("the message in the database", () -> sqlController.getChatHistory(other.getId(), 1).size() == 1);
        MessageEntity stored = sqlController.getChatHistory(other.getId(), 1).get(0);
        assertEquals("hi there", stored.getContent());
        // A message received from the hub is stored at status 2.
        assertEquals(2, stored.getMessageStatus());
    }

    @Test
    public void groupCreatedByAnotherMemberLandsWithItsMembers() throws Exception {
        // The group is made over HTTP as other, inviting me, so the service can only learn of it
        // from the server.
        call(other, "creategroup", "{\"group\":{\"GroupName\":\"Trip\"},\"invitedMembers\":[" + me.getId() + "],\"profilePicBinary\":\"\"}");

        waitFor("the group", () -> sqlController.getGroupRecentChat(me.getId()).size() == 1);
        FriendGroup group = sqlController.getGroupRecentChat(me.getId()).get(0);
        assertEquals("Trip", group.getGroupName());
        ArrayList<Integer> memberIds = sqlController.getGroupMembersID(group.getId());
        // The stored group lists both the inviter and the invited member.
        assertTrue(memberIds.contains(me.getId()) && memberIds.contains(other.getId()));
    }

    @Test
    public void aConnectivityBroadcastResendsPendingMessagesAndFetchesMissedChats() throws Exception {
        HubProxy proxy = otherConnection.createHubProxy("socketServer");
        final List<MessageEntity> received = received(proxy);
        start(otherConnection);
        // one message of mine never went out; one of the other member's came while I was away
        sqlController.insertMessages(text(me, other.getId(), "1003", "pending"));
        service.onDestroy();
        proxy.invoke("SendMessage", text(other, me.getId(), "2003", "while you were away"), other).get();
        // The restarted service is connected, but the resend and the fetch come from the broadcast
        // below.
        service = startService();

        // Delivers a connectivity change straight to the receiver, as the system would on a
        // network change.
        new NetworkChangeReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor("the pending message to go out", () -> received.size() == 1);
        assertEquals("pending", received.get(0).getContent());
        // Two messages with other: the resent one and the missed one.
        waitFor("the missed message", () -> sqlController.getChatHistory(other.getId(), 1).size() == 2);
        assertTrue(sqlController.getChatHistory(other.getId(), 1).get(0).getMessageStatus() > 0);
    }
}
