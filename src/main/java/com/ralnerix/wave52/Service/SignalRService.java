/*
 * Runs a long-lived Android service that keeps one SignalR hub connection to the chat server,
 * copies pushed events into the local database through SQLController, and passes them on to one
 * OnMessageReceive listener and to system notifications. startSignalR builds the connection once,
 * registers a handler for each hub event and starts the connection off the main thread, and each
 * handler posts its work onto the main looper. Reconnects come from two paths: a closed-connection
 * callback that retries after five seconds, and a local "networkConnection" broadcast that
 * restarts a disconnected hub and then pulls missed chats, resends pending messages and refreshes
 * blocked members and groups. A timer that repeats every minute turns due reminders into received
 * messages.
 */
package com.ralnerix.wave52.Service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.internal.StringMap;
import com.ralnerix.wave52.Activity.ChatScreenActivity;
import com.ralnerix.wave52.Activity.HomeActivity;
import com.ralnerix.wave52.Classes.BackgroundTask;
import com.ralnerix.wave52.DBUtils.SQLController;
import com.ralnerix.wave52.Model.NetworkChangeReceiver;
import com.ralnerix.wave52.Model.SessionManager;
import com.ralnerix.wave52.Model.Util;
import com.ralnerix.wave52.NetworkUtils.DownloadAsync;
import com.ralnerix.wave52.NetworkUtils.NwRequest;
import com.ralnerix.wave52.R;
import com.ralnerix.wave52.SignalRModels.BlockedMember;
import com.ralnerix.wave52.SignalRModels.Event;
import com.ralnerix.wave52.SignalRModels.EventMember;
import com.ralnerix.wave52.SignalRModels.FriendGroup;
import com.ralnerix.wave52.SignalRModels.LoginResponse;
import com.ralnerix.wave52.SignalRModels.Member;
import com.ralnerix.wave52.SignalRModels.MessageEntity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import microsoft.aspnet.signalr.client.Action;
import microsoft.aspnet.signalr.client.ConnectionState;
import microsoft.aspnet.signalr.client.ErrorCallback;
import microsoft.aspnet.signalr.client.LogLevel;
import microsoft.aspnet.signalr.client.Logger;
import microsoft.aspnet.signalr.client.Platform;
import microsoft.aspnet.signalr.client.SignalRFuture;
import microsoft.aspnet.signalr.client.http.android.AndroidPlatformComponent;
import microsoft.aspnet.signalr.client.hubs.HubConnection;
import microsoft.aspnet.signalr.client.hubs.HubProxy;
import microsoft.aspnet.signalr.client.hubs.SubscriptionHandler1;
import microsoft.aspnet.signalr.client.hubs.SubscriptionHandler2;
import microsoft.aspnet.signalr.client.hubs.SubscriptionHandler3;
import microsoft.aspnet.signalr.client.transport.ClientTransport;
import microsoft.aspnet.signalr.client.transport.ServerSentEventsTransport;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Works as a started service, which opens the hub in onStartCommand, and as a bound one, whose
 * LocalBinder hands the same instance to screens so they can call the send methods and register
 * their listener.
 */
public class SignalRService extends Service {


    /**
     * Returned from every onBind call, so all bound clients get this same service instance.
     */
    private final IBinder mBinder = new LocalBinder();
    /**
     * Stays null until startSignalR first runs, and that null check is what stops repeat start
     * commands from building a second connection; onDestroy sets it back to null.
     */
    private HubConnection mHubConnection;
    /**
     * Null until startSignalR runs, so sendMessage, messageRead and markAllRead do nothing if they
     * are called before the service has started.
     */
    private HubProxy mHubProxy;
    private Handler mHandler; // posts hub callbacks onto the main thread
    private SessionManager sessionManager;
    private SQLController sqlController;
    /**
     * Reassigned to a fresh BackgroundTask each time it is used, so it holds nothing between
     * calls.
     */
    private BackgroundTask backgroundTask;
    /**
     * The single listener for every callback in this service; each call site checks it for null
     * first, so no screen has to be attached.
     */
    private OnMessageReceive onMessageReceive;
    private ClientTransport clientTransport;
    /**
     * network broadcast
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Only the local broadcast action this receiver is registered for in onCreate gets any
            // further; a null action is ignored.
            if (action != null && action.equals("networkConnection")) {
                // The reconnect runs only while NetworkChangeReceiver.firstConnect is set, and
                // clearing it here makes later broadcasts skip the work until that flag is set
                // again.
                if (NetworkChangeReceiver.firstConnect) {

                    NetworkChangeReceiver.firstConnect = false;

                    if (mHubConnection != null) {

                        // Captured in a final local so the background task keeps using this
                        // connection even if the field changes while it runs.
                        final HubConnection hubConnection = mHubConnection;
                        new AsyncTask<String, String, String>() {

                            @Override
                            protected String doInBackground(String... strings) {
                                ConnectionState connectionState = hubConnection.getState();
                                // Compares the enum names, which gives the same result as
                                // comparing the constants; a hub that is connecting or already
                                // connected is left alone.
                                if (connectionState.toString().equals(ConnectionState.Disconnected.toString())) {
                                    // startConnection blocks until the start attempt finishes, and
                                    // that is why it runs in doInBackground and not on the main
                                    // thread.
                                    startConnection(hubConnection);
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(String s) {
                                // Runs on the main thread only after the start attempt has
                                // returned, so the chat fetch, the resend and the refreshes come
                                // after the hub has had its chance to connect.
                                getOldChat();
                                resend();
                                BackgroundTask cn = new BackgroundTask(getApplicationContext());
                                cn.getBlockedMemberList();
                                cn.getGroups();
                            }

                        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");


                    }

                }
            }
        }
    };
    /**
     * Receives the delayed empty message that the hub's closed callback sends and, if the
     * connection still exists and is Disconnected, restarts it on a background AsyncTask because
     * startConnection blocks.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // onDestroy nulls the field, so a retry message that is still queued after the
                // service is destroyed does nothing.
                if (mHubConnection != null) {
                    if (mHubConnection.getState() == ConnectionState.Disconnected) {
                        new AsyncTask<String, String, String>() {

                            @Override
                            protected String doInBackground(String... strings) {
                                Log.e("startConnection2", mHubConnection.getState().toString());
                                startConnection(mHubConnection);
                                return null;
                            }

                        }.execute("");
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        // Registered with LocalBroadcastManager, so only broadcasts sent inside this app reach
        // networkReceiver; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(networkReceiver, new IntentFilter("networkConnection"));

        mHandler = new Handler(Looper.getMainLooper());
        // The session and database helpers must exist before any hub callback or reminder tick
        // runs, because all of them read from both.
        sessionManager = new SessionManager(this);
        sqlController = new SQLController(this);
        // Starts the reminder loop right away; the runnable then schedules itself every 60 seconds
        // until onDestroy removes it.
        mHandler.post(reminderCheck);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        // Called on every start command, but startSignalR builds and starts the hub only while
        // mHubConnection is null, so repeated starts reuse the existing connection.
        startSignalR();


        return START_STICKY; // run until explicitly stopped.
    }

    @Override
    public void onDestroy() {

        LocalBroadcastManager.getInstance(this).unregisterReceiver(networkReceiver);
        // Stops the reminder loop; without this line the runnable would keep rescheduling itself
        // on the main looper after the service is gone.
        mHandler.removeCallbacks(reminderCheck);
        if (mHubConnection != null) {
            mHubConnection.stop();
        }

        // Clearing the field makes a later retry in handler, and a later startSignalR in a new
        // lifecycle, see no live connection.
        mHubConnection = null;
        super.onDestroy();

    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Fire-and-forget: the future returned by invoke is dropped, and without a hub proxy the
     * message is silently not sent.
     */
    public void sendMessage(MessageEntity messageEntity, Member member) {

        String SERVER_METHOD_SEND = "SendMessage";
        if (mHubProxy != null) {
            mHubProxy.invoke(SERVER_METHOD_SEND, messageEntity, member);

        }
    }

    /**
     * Tells the server that one message has been read, naming it by both the server id and the
     * client id together with the sender's member id; nothing is sent without a proxy.
     */
    public void messageRead(int msgID, String clientId, int fromMemberID) {
        Log.e("message read data", "msgId " + msgID + " messageClientId " + clientId + " fromMemberId " + fromMemberID);
        String SERVER_METHOD_SEND = "MessageRead";
        if (mHubProxy != null) {
            mHubProxy.invoke(SERVER_METHOD_SEND, msgID, clientId, fromMemberID);
        }
    }

    /**
     * Asks the server to mark every message of the chat with memberId as read; the call is dropped
     * when there is no proxy.
     */
    public void markAllRead(int memberId) {

        String SERVER_METHOD_SEND = "MarkAllRead";
        if (mHubProxy != null) {
            mHubProxy.invoke(SERVER_METHOD_SEND, memberId);
        }
    }


    private void startSignalR() {
        // Registers the Android HTTP platform component with the SignalR client; this runs on each
        // call, even when the connection already exists.
        Platform.loadPlatformComponent(new AndroidPlatformComponent());
        if (mHubConnection == null) {
            // Builds the query string the hub sees on connect; for example, an access token of 7
            // and a member id of 42 give "AccessToken=7&MemberID=42".
            String token = "AccessToken=" + sessionManager.getIntPref("accessToken") + "&MemberID=" + sessionManager.getIntPref("memberId");
            mHubConnection = new HubConnection(getString(R.string.server_url), token, true, new Logger() {
                @Override
                public void log(String s, LogLevel logLevel) {
                    System.out.println(s);
                }
            });
            // Every server method this class invokes and every event it listens for goes through
            // this one proxy to the hub named "socketServer".
            mHubProxy = mHubConnection.createHubProxy("socketServer");


            mHubProxy.on("MessageReceived", new SubscriptionHandler2<MessageEntity, Member>() {
                @Override
                public void run(final MessageEntity messageEntity, final Member member) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {


                            // A message from a sender who is not in the local member table starts
                            // a detail fetch for that id, while the message is still handed on
                            // right away.
                            boolean isMember = sqlController.isMemberAvailable(messageEntity.getFromMemberID());
                            if (!isMember) {
                                ArrayList<Integer> data = new ArrayList<>();
                                data.add(messageEntity.getFromMemberID());
                                BackgroundTask cn = new BackgroundTask(getApplicationContext());
                                cn.getMemberDetail(data);
                            }

                            receiveMessage(messageEntity, member);

                        }
                    });
                }
            }, MessageEntity.class, Member.class);

            mHubProxy.on("MessageStatus", new SubscriptionHandler3<Integer, String, Integer>() {
                @Override
                public void run(final Integer msgId, final String msgClientId, final Integer messageStatus) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Updates the locally stored row by its client id with the
                            // server-assigned MessageID and the new status, which ties a message
                            // sent offline to its server record.
                            ContentValues values = new ContentValues();
                            values.put("MessageID", msgId);
                            values.put("MessageStatus", messageStatus);
                            sqlController.updateMessages(msgClientId, values);
                            if (onMessageReceive != null) {
                                onMessageReceive.messageStatus(msgId, msgClientId, messageStatus);
                            }

                        }
                    });


                }
            }, Integer.class, String.class, Integer.class);

            mHubProxy.on("AllChatRead", new SubscriptionHandler1<Integer>() {
                @Override
                public void run(final Integer chatMemberId) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Records locally that every message in the chat with chatMemberId has
                            // been read, then tells the listener so an open chat can update its
                            // ticks.
                            backgroundTask = new BackgroundTask(getApplicationContext());
                            backgroundTask.allChatRead(chatMemberId);
                            if (onMessageReceive != null) {
                                onMessageReceive.allChatRead(chatMemberId);
                            }

                        }
                    });
                }
            }, Integer.class);


            mHubProxy.on("iamBlocked", new SubscriptionHandler1<Integer>() {
                @Override
                public void run(final Integer memberId) {

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            // Stores a block row with the blocker as FromMemberID and the current
                            // user as ToMemberID, dated now.
                            BlockedMember member = new BlockedMember();
                            member.setFromMemberID(memberId);
                            member.setBlockDate(Util.getDate());
                            member.setToMemberID(sessionManager.getIntPref("memberId"));
                            sqlController.insertBlockedMember(member);

                        }
                    });

                }
            }, Integer.class);

            mHubProxy.on("iamUnBlocked", new SubscriptionHandler1<Integer>() {
                @Override
                public void run(final Integer memberId) {

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            // Removes the block row for this pair, with the unblocking member
                            // first and the current user second, the same order used when it was
                            // inserted.
                            sqlController.deleteBlockMember(memberId, sessionManager.getIntPref("memberId"));

                        }
                    });

                }
            }, Integer.class);


            mHubProxy.on("groupMemberLeft", new SubscriptionHandler3<Integer, Integer, Integer>() {
                @Override
                public void run(final Integer groupId, final Integer memberId, final Integer newOwnerID) {

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            // When the member who left is the current user, the whole group and
                            // its member list are dropped and the list is refreshed; otherwise
                            // only that member's row goes.
                            if (memberId == sessionManager.getIntPref("memberId")) {
                                sqlController.deleteGroup(groupId);
                                sqlController.deleteAllMember(groupId);
                                if (onMessageReceive != null) {
                                    onMessageReceive.refreshList(0);
                                }
                            } else {
                                sqlController.deleteGroupMember(memberId, groupId);
                            }

                            // A positive newOwnerID means ownership moved: the group's OwnerID is
                            // updated and the new owner's membership row is flagged as both owner
                            // and moderator. Zero or less leaves the owner unchanged.
                            if (newOwnerID > 0) {
                                ContentValues values = new ContentValues();
                                values.put("OwnerID", newOwnerID);
                                sqlController.updateGroup(groupId, values);

                                ContentValues val = new ContentValues();
                                val.put("IsOwner", 1);
                                val.put("IsModerator", 1);
                                sqlController.updateGroupMember(groupId, newOwnerID, val);

                            }


                        }
                    });


                }
            }, Integer.class, Integer.class, Integer.class);


            mHubProxy.on("GroupCreated", new SubscriptionHandler2<FriendGroup, Object>() {
                @Override
                public void run(final FriendGroup group, final Object groupMembers) {

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            // Events for a group the current user owns are skipped entirely, with
                            // no insert, no notification and no refresh.
                            if (group.getOwnerID() != sessionManager.getIntPref("memberId")) {

                                // The members arrive as an untyped Object; the cast expects the
                                // SignalR client to have parsed the JSON array into a list of Gson
                                // StringMap entries.
                                ArrayList<StringMap> stringMap = (ArrayList<StringMap>) groupMembers;
                                sqlController.insertGroups(group);
                                sqlController.insertGroupMemberMaps(stringMap);
                                // Compares the group's member ids with the local member table and
                                // fetches details only for the ids that are missing, so an empty
                                // result makes no request.
                                ArrayList<Integer> arrayList = sqlController.getMissingMemberIds(sqlController.getGroupMembersID(group.getId()));
                                if (arrayList.size() > 0) {
                                    BackgroundTask cn = new BackgroundTask(getApplicationContext());
                                    cn.getMemberDetail(arrayList);
                                }
                                boolean grpNotf = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("key_grp_off", false);
                                if (!grpNotf) {
                                    // Type 2 with id 0 makes notification open HomeActivity and
                                    // not a chat screen.
                                    notification("You are added in the group.", group.getGroupName(), 2, 0);
                                }
                                if (onMessageReceive != null) {
                                    onMessageReceive.refreshList(0);
                                }

                            }


                        }
                    });

                }
            }, FriendGroup.class, Object.class);


            mHubProxy.on("groupUpdated", new SubscriptionHandler1<FriendGroup>() {
                @Override
                public void run(final FriendGroup group) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            ContentValues val = new ContentValues();
                            val.put("GroupName", group.getGroupName());
                            val.put("ProfilePic", group.getProfilePic());
                            sqlController.updateGroup(group.getId(), val);
                            if (onMessageReceive != null) {
                                onMessageReceive.refreshList(0);
                            }
                        }
                    });
                }
            }, FriendGroup.class);


            mHubProxy.on("membersAddedToGroup", new SubscriptionHandler2<FriendGroup, Object>() {
                @Override
                public void run(final FriendGroup group, final Object groupMembers) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            if (group.getOwnerID() != sessionManager.getIntPref("memberId")) {
                                // A group that is already known only has its total updated and the
                                // new member rows added; an unknown group is inserted and its full
                                // member list is requested from the server, and only that path
                                // refreshes the list.
                                if (sqlController.isGroupAvailable(group.getId())) {
                                    ContentValues val = new ContentValues();
                                    val.put("TotalMembers", group.getTotalMembers());
                                    sqlController.updateGroup(group.getId(), val);
                                    ArrayList<StringMap> stringMap = (ArrayList<StringMap>) groupMembers;
                                    sqlController.insertGroupMemberMaps(stringMap);

                                } else {
                                    sqlController.insertGroups(group);
                                    BackgroundTask cn = new BackgroundTask(getApplicationContext());
                                    cn.getGroupMembers(group.getId());
                                    if (onMessageReceive != null) {
                                        onMessageReceive.refreshList(0);
                                    }

                                }


                            }

                        }
                    });
                }
            }, FriendGroup.class, Object.class);

            mHubProxy.on("eventInvitation", new SubscriptionHandler1<Event>() {
                @Override
                public void run(final Event event) {


                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            // Invitations to events the current user owns are ignored; for the
                            // others the event is stored, a notification is shown unless messages
                            // are muted, and list 3 is refreshed.
                            if (sessionManager.getIntPref("memberId") != event.getOwnerID()) {
                                sqlController.insertEvent(event);
                                boolean msgNotf = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("key_msg_off", false);
                                if (!msgNotf) {
                                    notification("You have received an event invitaion.", "Event - " + event.getTitle(), 1, 0);
                                }
                                if (onMessageReceive != null) {
                                    onMessageReceive.refreshList(3);
                                }

                            }

                        }
                    });
                }
            }, Event.class);


            mHubProxy.on("eventUpdated", new SubscriptionHandler1<Event>() {
                @Override
                public void run(final Event event) {

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            ContentValues val = new ContentValues();
                            val.put("eventTitle", event.getTitle());
                            val.put("eventDescription", event.getDescription());
                            val.put("eventLocation", event.getLocation());
                            // The end date passes through Util.getDate before storage, so the
                            // stored column uses that helper's format and not the raw value from
                            // the server.
                            val.put("eventEndDate", Util.getDate(event.getEndDate()));
                            val.put("eventProfilePic", event.getProfilePic());
                            sqlController.updateEvent(event.getId(), val);

                        }
                    });

                }
            }, Event.class);


            mHubProxy.on("eventInvitationChanged", new SubscriptionHandler3<EventMember, Integer, Integer>() {
                @Override
                public void run(final EventMember eventMember, final Integer eventId, final Integer status) {

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Only status 3 leads to anything, the "has accepted" notification
                            // whose title is taken from the event title already stored for
                            // eventId; other statuses are dropped.
                            if (status == 3) {
                                boolean msgNotf = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("key_msg_off", false);
                                if (!msgNotf) {
                                    notification(eventMember.getFirstName() + " has accepted your invitaion.", "Event - " + sqlController.getEventData("eventTitle", eventId), 1, 0);
                                }
                            }
                        }
                    });

                }
            }, EventMember.class, Integer.class, Integer.class);


            mHubProxy.on("eventDeleted", new SubscriptionHandler1<Integer>() {
                @Override
                public void run(final Integer eventId) {


                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Deletes the event locally and refreshes list 3, the same list code
                            // used for new invitations.
                            sqlController.deleteEvet(eventId);
                            if (onMessageReceive != null) {
                                onMessageReceive.refreshList(3);
                            }


                        }
                    });

                }
            }, Integer.class);


            mHubProxy.on("reminders", new SubscriptionHandler1<Object>() {
                @Override
                public void run(final Object msgList) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            }, Object.class);


            mHubProxy.on("profileEdit", new SubscriptionHandler1<Member>() {
                @Override
                public void run(final Member member) {

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            // Only the tag line and the profile picture are copied from the pushed
                            // member; other fields in the payload are not stored.
                            ContentValues values = new ContentValues();
                            values.put("TagLine", member.getTagLine());
                            values.put("ProfilePic", member.getProfilePic());

                            sqlController.updateMember(member.getId(), values);
                            if (onMessageReceive != null) {
                                onMessageReceive.refreshList(0);
                            }
                        }
                    });
                }
            }, Member.class);


            mHubConnection.connected(new Runnable() {
                @Override
                public void run() {
                    Log.e(getClass().getSimpleName(), "sinalRConnected");
                }
            });
            mHubConnection.reconnected(new Runnable() {
                @Override
                public void run() {
                    Log.e("connection.reconnected", "reconnected");
                }
            });


            // Each time the connection closes, a retry is queued on handler 5000 ms later, and
            // handler restarts the hub only if it is still Disconnected by then.
            mHubConnection.closed(new Runnable() {
                @Override
                public void run() {
                    try {

                        handler.sendEmptyMessageDelayed(0, 5000);

                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }
            });

            // The first start runs on the thread pool because startConnection blocks until the
            // connect attempt completes.
            new AsyncTask<String, String, String>() {

                @Override
                protected String doInBackground(String... strings) {
                    startConnection(mHubConnection);
                    return null;
                }

            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");


        }
    }

    /**
     * Shared by live hub pushes, the old-chat fetch and the reminder loop (the last two pass a
     * null member), so everything it does here happens for each of those sources.
     */
    public void receiveMessage(MessageEntity messageEntity, Member member) {

        if (messageEntity.isTyping()) {
            if (onMessageReceive != null) {
                onMessageReceive.isTyping(messageEntity);
            }
        } else {
            String content = "";
            // Builds the notification preview: type 1 shows the text itself, types 2 to 4 show a
            // media label, and any other type, for example 5, shows "Document".
            switch (messageEntity.getContentType()) {
                case 1:
                    content = messageEntity.getContent();
                    break;
                case 2:
                    content = "Image";
                    break;
                case 3:
                    content = "Audio";
                    break;
                case 4:
                    content = "Video";
                    break;
                default:
                    content = "Document";
                    break;

            }

            // Type 1 is handled as a one-to-one chat and type 2 as a group chat whose ToMemberID
            // is the group id; any other type is neither stored nor notified but still reaches the
            // listener below.
            switch (messageEntity.getMessageType()) {
                case 1:
                    backgroundTask = new BackgroundTask(getApplicationContext());
                    backgroundTask.receiveMessage(messageEntity);

                    // No notification is raised while the chat with this sender is the one
                    // currently open, as recorded in the "currentChatUser" preference.
                    if (sessionManager.getIntPref("currentChatUser") != messageEntity.getFromMemberID()) {
                        boolean msgNotf = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("key_msg_off", false);
                        if (!msgNotf) {
                            notification(content, messageEntity.getSenderName(), 1, messageEntity.getFromMemberID());
                        }
                    }
                    break;
                case 2:
                    // A group message that echoes the current user's own send is neither stored
                    // again nor notified.
                    if (sessionManager.getIntPref("memberId") != messageEntity.getFromMemberID()) {
                        backgroundTask = new BackgroundTask(getApplicationContext());
                        backgroundTask.receiveMessage(messageEntity);
                    }

                    if (sessionManager.getIntPref("memberId") != messageEntity.getFromMemberID()) {
                        // Suppresses the group notification while that group's chat is the open
                        // one; here currentChatUser is compared with the group id.
                        if (sessionManager.getIntPref("currentChatUser") != messageEntity.getToMemberID()) {
                            boolean grpNotf = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("key_grp_off", false);
                            if (!grpNotf) {
                                notification(content, messageEntity.getGroupName(), 2, messageEntity.getToMemberID());
                            }

                        }
                    }


                    break;


            }

            // A message with a chat expiry is flagged as in progress before the listener sees it,
            // so the UI can show it as loading until downloadInBackground reports back.
            if (messageEntity.getChatExpiryTime() > 0) {
                messageEntity.setIsProgress(true);
            }

            if (onMessageReceive != null) {
                onMessageReceive.onMessageReceive(messageEntity, member);
            }

            if (messageEntity.getChatExpiryTime() > 0) {
                downloadInBackground(messageEntity, member);

            }
        }

    }

    /**
     * Once a minute: each due reminder becomes a new message of its conversation, announced as a
     * received one, and the due reminders leave the Remind table.
     */
    private final Runnable reminderCheck = new Runnable() {
        @Override
        public void run() {
            // Runs on the main looper; each due reminder's date is reset to now before it is
            // passed through receiveMessage, so it shows the time it fired.
            for (MessageEntity reminder : sqlController.getRemindMessages()) {
                reminder.setMessageDate(Util.getDate());
                receiveMessage(reminder, null);
            }
            // Clears the due reminders after the loop so the same ones are not delivered again on
            // the next tick a minute later.
            sqlController.deleteRemindMessages();
            mHandler.postDelayed(this, 60 * 1000);
        }
    };

    /**
     * Replaces any earlier listener, since only one is kept; passing null detaches it, and every
     * callback skips a null listener.
     */
    public void setOnMessageReceive(OnMessageReceive onMessageReceive) {
        this.onMessageReceive = onMessageReceive;
    }

    /**
     * Plays a tone, then posts a notification whose tap target depends on type and id: id 0 opens
     * HomeActivity, type 1 with an id opens a member chat, and type 2 with an id opens a group
     * chat.
     */
    void notification(String message, String title, int type, int id) {


        boolean msgtone = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("key_msg_tones", true);
        boolean grptone = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("key_grp_tones", true);
        // Type 1 follows the "key_msg_tones" setting and type 2 follows "key_grp_tones", and both
        // default to on.
        if ((type == 1 && msgtone) || (type == 2 && grptone)) {
            MediaPlayer mp = MediaPlayer.create(getApplicationContext(), R.raw.a);
            // The player is released when playback finishes, so each notification's short-lived
            // MediaPlayer frees itself.
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    player.release();
                }
            });
            mp.start();
        }
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setAutoCancel(true);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        Intent resultIntent = new Intent(this, HomeActivity.class);
        if (id != 0 && type == 1) {
            stackBuilder.addParentStack(ChatScreenActivity.class);
            resultIntent = new Intent(this, ChatScreenActivity.class);
            String name = sqlController.getUserData("FirstName", id);
            // When no first name is stored locally for the member, for example a sender whose
            // details are still being fetched, the notification title is used as the chat name.
            if (name.trim().length() == 0) {
                name = title;
            }
            resultIntent.putExtra("name", name);
            resultIntent.putExtra("id", id);
            resultIntent.putExtra("tagLine", sqlController.getUserData("TagLine", id));
            resultIntent.putExtra("profile", sqlController.getUserData("ProfilePic", id));
            resultIntent.putExtra("type", 1);
            resultIntent.putExtra("mobile", sqlController.getUserData("MobileNo", id));

        } else if (id != 0 && type == 2) {
            stackBuilder.addParentStack(ChatScreenActivity.class);
            resultIntent = new Intent(this, ChatScreenActivity.class);

            // For a group the title passed in is the group name, and the tag line and mobile
            // number are left empty.
            resultIntent.putExtra("name", title);
            resultIntent.putExtra("id", id);
            resultIntent.putExtra("tagLine", "");
            resultIntent.putExtra("profile", sqlController.getGroupData("ProfilePic", id));
            resultIntent.putExtra("type", 2);
            resultIntent.putExtra("mobile", "");
        }
        stackBuilder.addNextIntent(resultIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT means every notification reuses one
        // PendingIntent whose extras are overwritten by the latest call.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // A fixed id of 111 makes each new notification replace the one already shown, so at most
        // one of these is visible at a time.
        mNotificationManager.notify(111, mBuilder.build());
    }

    private void resend() {
        Log.e(getClass().getSimpleName(), "resend chat");

        ObjectMapper mapper = new ObjectMapper();
        Member logindata = null;
        try {
            // If the stored login JSON cannot be parsed, logindata stays null and the pending
            // messages are still sent with a null member.
            logindata = mapper.readValue(sessionManager.getStringPref("loginUser"), Member.class);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Sends every pending message stored for the current member, in the order the database
        // returns them.
        ArrayList<MessageEntity> pendingList = sqlController.getPendingMessages(sessionManager.getIntPref("memberId"));
        for (MessageEntity messageEntity : pendingList) {
            Log.e("pending message", "message " + messageEntity.getContent());
            sendMessage(messageEntity, logindata);
        }

        // Pending rows are updated in bulk only when the hub reports Connected at this point; the
        // invoke calls above are not awaited, so this relies on the state and not on each send's
        // result.
        if (mHubConnection != null && mHubConnection.getState() == ConnectionState.Connected) {
            sqlController.updateAllPendingMessages(sessionManager.getIntPref("memberId"));
        }
    }

    private void getOldChat() {
        // Fetches only messages newer than the highest id stored locally, so repeated calls do not
        // download the same history again.
        int lastMassageId = sqlController.getLastMessageId();
        Log.e(getClass().getSimpleName(), "getold chat");
        String token = "AccessToken=" + sessionManager.getIntPref("accessToken") + "&MemberID=" + sessionManager.getIntPref("memberId");
        // Appends the path straight onto server_url, for example server_url +
        // "api.svc/chats?AccessToken=7&MemberID=42".
        String url = getString(R.string.server_url) + "api.svc/chats?" + token;

        JSONObject object = new JSONObject();

        try {
            object.put("fromMemberID", sessionManager.getIntPref("memberId"));
            object.put("lastMessageID", lastMassageId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (Util.isConnectingToInternet(getApplicationContext())) {
            final RequestQueue queue = Volley.newRequestQueue(getApplicationContext());
            // A new Volley queue is created for each fetch; the response is parsed as
            // LoginResponse, whose scalar result holds the message list as a JSON string.
            final NwRequest<LoginResponse> LoginRequest = new NwRequest<>(getApplicationContext(), queue, LoginResponse.class);
            LoginRequest.loadDataWithoutDialog(

                    Request.Method.POST,
                    object,
                    url,
                    (new NwRequest.NatworkTaskResult() {

                        @Override
                        public void onTaskCompleted(Object response, String errorTitle) {
                            if (response != null) {
                                ObjectMapper objectMapper = new ObjectMapper();
                                LoginResponse serviceResponse = (LoginResponse) response;
                                Log.e("friend response", "" + serviceResponse.getScalarResult());

                                if (serviceResponse.getScalarResult() != null && serviceResponse.getIsSuccess()) {
                                    ArrayList<MessageEntity> result = null;
                                    try {
                                        TypeReference<ArrayList<MessageEntity>> typeRef = new TypeReference<ArrayList<MessageEntity>>() {
                                        };
                                        // Turns the scalar string into MessageEntity objects; a
                                        // parse failure logs the error and returns without
                                        // handling any message.
                                        result = objectMapper.readValue(
                                                serviceResponse.getScalarResult(), typeRef);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        return;
                                    }

                                    if (result.size() > 0) {
                                        for (MessageEntity messageEntity : result) {
                                            // Each fetched message goes through the same path as a
                                            // live push, with no member object, so it is stored,
                                            // notified and passed on the same way.
                                            receiveMessage(messageEntity, null);

                                        }
                                    }


                                } else {
                                    // A response that is not successful, or that has no scalar
                                    // result, is reported with a long toast of the server's
                                    // message.
                                    Toast.makeText(getApplicationContext(), serviceResponse.getMessage() + "", Toast.LENGTH_LONG).show();
                                }


                            }
                        }
                    }));
        } else {
            Util.showAlertDialog(getApplicationContext(), "No Internet Connection", "You don't have internet connection.");
        }
    }

    /**
     * Chooses the server folder and the local cache folder by content type (4 video, 2 image, 5
     * document, 3 audio) and downloads the media for a message that has an expiry time.
     */
    void downloadInBackground(final MessageEntity messageEntity, final Member member) {
        String url = "";
        final String fileStorePath;
        if (messageEntity.getContentType() == 4) {
            url = getString(R.string.server_url) + "/upload/Videos/" + messageEntity.getMediaFileName();
            fileStorePath = Util.getCatchDir(getApplicationContext(), "Wave52/Video/");
        } else if (messageEntity.getContentType() == 2) {
            url = getString(R.string.server_url) + "/upload/Images/" + messageEntity.getMediaFileName();
            fileStorePath = Util.getCatchDir(getApplicationContext(), "Wave52/Images/");
        } else if (messageEntity.getContentType() == 5) {
            url = getString(R.string.server_url) + "/upload/Documents/" + messageEntity.getMediaFileName();
            fileStorePath = Util.getCatchDir(getApplicationContext(), "Wave52/Files/");
        } else if (messageEntity.getContentType() == 3) {
            url = getString(R.string.server_url) + "/upload/Audios/" + messageEntity.getMediaFileName();
            fileStorePath = Util.getCatchDir(getApplicationContext(), "Wave52/Audio/");

        } else {
            // Any other content type gets an empty store path, so the folder check below does not
            // apply to it.
            fileStorePath = "";
        }

        String fileName = messageEntity.getMediaFileName();
        // When a folder was chosen but the file name is null or resolves outside that folder, no
        // download starts and the listener still gets the message in its in-progress state.
        if (fileStorePath != null && fileStorePath.length() > 0
                && (fileName == null || !isInsideFolder(fileStorePath, fileName))) {
            if (onMessageReceive != null) {
                onMessageReceive.onSnapMsgDownload(messageEntity, member);
            }
            return;
        }
        DownloadAsync downloadAsync = new DownloadAsync(url, fileStorePath, fileName, new DownloadAsync.DownloadProgressListener() {
            @Override
            public void onProgress(int progress) {


            }
        }, new DownloadAsync.ResponseListener() {
            @Override
            public void onResponse(String result) {
                ContentValues values = new ContentValues();
                // A download result of "Error" leaves the row as it was; any other result is taken
                // as the local file path and stored with IsDownloaded set, keyed by the message's
                // client id.
                if (result.equals("Error")) {

                    values.put("IsDownloaded", false);
                } else {
                    messageEntity.setIsDownloaded(true);
                    messageEntity.setLocalFilePath(result);
                    values.put("LocalFilePath", result);
                    values.put("IsDownloaded", true);
                    sqlController.updateMessages(messageEntity.MessageClientID, values);

                }
                // The listener is called after both success and failure, so the UI can clear its
                // progress state either way.
                if (onMessageReceive != null) {
                    onMessageReceive.onSnapMsgDownload(messageEntity, member);
                }
            }
        });
        downloadAsync.execute();

    }

    /**
     * Resolves both paths to canonical form and requires the target to start with the base
     * followed by a separator. Folder "/c/Images" with "a.jpg" gives "/c/Images/a.jpg", which
     * passes; with "../x" it gives "/c/x", which fails; an IOException also returns false.
     */
    private static boolean isInsideFolder(String folder, String name) {
        try {
            String base = new File(folder).getCanonicalPath();
            String target = new File(folder, name).getCanonicalPath();
            // Adding the separator stops a sibling such as "/c/ImagesOld/a.jpg" from matching the
            // base "/c/Images".
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private void startConnection(HubConnection hubConnection) {
        try {

            // Starts the hub over Server-Sent Events and registers done and error callbacks on the
            // returned future; the transport logger discards its output.
            SignalRFuture<Void> awaitConnection = hubConnection.start(new ServerSentEventsTransport(new Logger() {
                @Override
                public void log(String message, LogLevel level) {
                }
            })).done(new Action<Void>() {
                @Override
                public void run(Void obj) throws Exception {
                }
            }).onError(new ErrorCallback() {
                @Override
                public void onError(Throwable throwable) {
                    try {
                        Log.d("Chat", "" + throwable.getMessage());
                    } catch (Exception ex) {
                    }
                }
            });

            // Logs connection-level errors that occur after start, apart from the future's own
            // onError above.
            hubConnection.error(new ErrorCallback() {
                @Override
                public void onError(Throwable throwable) {
                    try {
                        Log.d("Chat", "" + throwable.getMessage());
                    } catch (Exception ex) {
                    }
                }
            });

            try {
                // Blocks the calling thread until the start attempt finishes or fails, which is
                // why every caller runs this inside an AsyncTask; failures are only printed.
                awaitConnection.get();
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            } catch (ExecutionException ex) {
                ex.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Callbacks from this service to its one registered screen; every one of them is called on the
     * main thread by the code shown, as they come from mHandler posts or from its own runnables.
     */
    public interface OnMessageReceive {
        void onMessageReceive(MessageEntity messageEntity, Member member);

        void isTyping(MessageEntity messageEntity);

        void messageStatus(int msgId, String clientMessageId, int status);

        void allChatRead(int memberId);

        /**
         * Called here with 0 after group, member or profile changes and with 3 after event
         * changes.
         */
        void refreshList(int type);

        /**
         * Called once for each expiring media message, either after its download attempt or right
         * away when the file name is rejected.
         */
        void onSnapMsgDownload(MessageEntity messageEntity, Member member);

    }

    public class LocalBinder extends Binder {
        /**
         * Gives bound clients the running service so they can call the send methods and
         * setOnMessageReceive directly.
         */
        public SignalRService getService() {
            return SignalRService.this;
        }
    }


}
