/*
 * Keeps a local database in step with a chat server's REST API and records incoming messages
 * locally. Each network method builds a URL from the server_url string resource plus an endpoint,
 * with the session's access token and member id in the query string. It POSTs a JSON body through
 * NwRequest without a progress dialog and casts the reply to LoginResponse. When the reply's
 * scalar result is non-null and it reports success, the method parses that JSON text with Jackson
 * into model objects and writes them through the shared SQLController; otherwise most methods show
 * the server's message in a Toast. Some syncs then signal the optional OnTaskComplete callback,
 * and two AsyncTasks do purely local database writes off the caller's thread.
 */
package com.ralnerix.wave52.Classes;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralnerix.wave52.DBUtils.SQLController;
import com.ralnerix.wave52.Model.SessionManager;
import com.ralnerix.wave52.R;
import com.ralnerix.wave52.Model.Util;
import com.ralnerix.wave52.NetworkUtils.NwRequest;
import com.ralnerix.wave52.SignalRModels.BlockedMember;
import com.ralnerix.wave52.SignalRModels.Event;
import com.ralnerix.wave52.SignalRModels.FriendGroup;
import com.ralnerix.wave52.SignalRModels.GroupMember;
import com.ralnerix.wave52.SignalRModels.GroupResponse;
import com.ralnerix.wave52.SignalRModels.LoginResponse;
import com.ralnerix.wave52.SignalRModels.Member;
import com.ralnerix.wave52.SignalRModels.MessageEntity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackgroundTask {
    Context context;
    private SQLController sqlController;
    private SessionManager sessionManager;
    /**
     * Optional completion listener; it may be null, so each caller checks before invoking it. It
     * is fired only by getGroupMembers, getOldChat, getGroups and syncEvents, and only on their
     * successful parse path after the database writes.
     */
    public OnTaskComplete onTaskComplete;

    /**
     * Leaves onTaskComplete null, so completion signals are skipped unless the public field is
     * assigned afterwards.
     */
    public BackgroundTask(Context context) {
        this.context = context;
        sessionManager = new SessionManager(context);
        sqlController = new SQLController(context);
    }
    public BackgroundTask(Context context, OnTaskComplete onTaskComplete) {
        this.onTaskComplete = onTaskComplete;
        this.context = context;
        sessionManager = new SessionManager(context);
        sqlController = new SQLController(context);
    }
    /**
     * The entity goes to the task through its constructor, so execute() is called with no
     * arguments and doInBackground ignores its params.
     */
    public void receiveMessage(MessageEntity messageEntity) {
        new receiveMessageAsync(messageEntity).execute();
    }
    public void allChatRead(int readerId){
        new allChatReadAsync(readerId).execute();
    }
    /**
     * Downloads the current member's blocked contacts and stores them. The body is an empty JSON
     * object because the endpoint reads everything it needs from the query string. A null response
     * is ignored silently.
     */
    public void getBlockedMemberList() {
        RequestQueue MyRequestQueue = Volley.newRequestQueue(context);
        String CustomURL = context.getString(R.string.server_url) + "api.svc/myblockedcontacts?AccessToken=" + sessionManager.getIntPref("accessToken") + "&MemberID=" + sessionManager.getIntPref("memberId");
        NwRequest<LoginResponse> LoginRequest = new NwRequest<>(context, MyRequestQueue, LoginResponse.class);
        LoginRequest.loadDataWithoutDialog(Request.Method.POST, new JSONObject(), CustomURL, new NwRequest.NatworkTaskResult() {
            @Override
            public void onTaskCompleted(Object response, String error) {
                if (response != null) {
                    ObjectMapper mapper = new ObjectMapper();
                    LoginResponse loginResponse = (LoginResponse) response;
                    Log.e("block response", "" + loginResponse.getScalarResult());
                    // Both checks are needed: a successful reply with no scalar result would have
                    // nothing to parse. When either check fails, the server's message is shown
                    // instead.
                    if (loginResponse.getScalarResult() != null && loginResponse.getIsSuccess()) {
                        TypeReference<ArrayList<BlockedMember>> typeReference = new TypeReference<ArrayList<BlockedMember>>() {
                        };
                        try {
                            ArrayList<BlockedMember> list = mapper.readValue(loginResponse.getScalarResult(), typeReference);
                            // An empty list makes no database call, so the blocked rows already
                            // stored are left untouched.
                            if (list.size() > 0) {
                                sqlController.insertBlockedMembers(list);
                            }
                            Log.e("block response", "size " + list.size());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(context, "" + loginResponse.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

    }

    /**
     * Fetches member records for the given ids and inserts them locally. The ids are sent as a
     * JSON array, so ids 4 and 7 become the body {"idList":[4,7]}. When there is no connection,
     * nothing is sent and nothing is shown.
     */
    public void getMemberDetail(List<Integer> memberId){
        String CustomURL = context.getString(R.string.server_url) + "api.svc/members?AccessToken=" + sessionManager.getIntPref("accessToken") + "&MemberID=" + sessionManager.getIntPref("memberId");
        JSONArray ids=new JSONArray();
        for(int i=0;i<memberId.size();i++){
            ids.put(memberId.get(i));
        }
        JSONObject param = new JSONObject();
        try {
            param.put("idList", ids);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (Util.isConnectingToInternet(context)) {
            RequestQueue MyRequestQueue = Volley.newRequestQueue(context);
            NwRequest<LoginResponse> LoginRequest = new NwRequest<>(context, MyRequestQueue, LoginResponse.class);
            LoginRequest.loadDataWithoutDialog(Request.Method.POST, param, CustomURL, new NwRequest.NatworkTaskResult() {
                @Override
                public void onTaskCompleted(Object response, String msg) {
                    Log.e("result", " " + response);
                    if (response != null) {
                        ObjectMapper mapper = new ObjectMapper();
                        LoginResponse loginResponse = (LoginResponse) response;
                        if (loginResponse.getScalarResult() != null && loginResponse.getIsSuccess()) {
                            Log.e("memebers list", "sucess " + loginResponse.getIsSuccess());
                            TypeReference<ArrayList<Member>> typeReference = new TypeReference<ArrayList<Member>>() {};
                            try {
                                ArrayList<Member> list = mapper.readValue(loginResponse.getScalarResult(), typeReference);
                                // A parse failure is only logged, so a bad payload leaves the
                                // database unchanged and raises no Toast.
                                sqlController.insertMembers(list);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                        } else {
                            Toast.makeText(context, loginResponse.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });

        }
    }

    /**
     * Refreshes existing groups by id. Only their name and profile picture are written, through
     * updateGroup rather than an insert.
     */
    public void getGroupDetail(List<Integer> groupId){
        String CustomURL = context.getString(R.string.server_url) + "api.svc/grouplist?AccessToken=" + sessionManager.getIntPref("accessToken") + "&MemberID=" + sessionManager.getIntPref("memberId");
        JSONArray ids=new JSONArray();
        for(int i=0;i<groupId.size();i++){
            ids.put(groupId.get(i));
        }
        JSONObject param = new JSONObject();
        try {
            param.put("idList", ids);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (Util.isConnectingToInternet(context)) {
            RequestQueue MyRequestQueue = Volley.newRequestQueue(context);
            NwRequest<LoginResponse> LoginRequest = new NwRequest<>(context, MyRequestQueue, LoginResponse.class);
            LoginRequest.loadDataWithoutDialog(Request.Method.POST, param, CustomURL, new NwRequest.NatworkTaskResult() {
                @Override
                public void onTaskCompleted(Object response, String msg) {
                    Log.e("result", " " + response);
                    if (response != null) {
                        ObjectMapper mapper = new ObjectMapper();
                        LoginResponse loginResponse = (LoginResponse) response;
                        if (loginResponse.getScalarResult() != null && loginResponse.getIsSuccess()) {
                            Log.e("memebers list", "sucess " + loginResponse.getIsSuccess());
                            TypeReference<ArrayList<FriendGroup>> typeReference = new TypeReference<ArrayList<FriendGroup>>() {
                            };
                            try {
                                ArrayList<FriendGroup> list = mapper.readValue(loginResponse.getScalarResult(), typeReference);
                                for (FriendGroup mFriendGroup:list){
                                    // A fresh ContentValues is built for each group, so columns
                                    // from one group cannot leak into the update of the next.
                                    ContentValues updategroup = new ContentValues();
                                    updategroup.put("GroupName",mFriendGroup.getGroupName());
                                    updategroup.put("ProfilePic",mFriendGroup.getProfilePic());
                                    sqlController.updateGroup(mFriendGroup.getId(),updategroup);
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                        } else {
                            Toast.makeText(context, loginResponse.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });

        }
    }

    /**
     * groupId is final because the anonymous callback reads it later, when the response arrives.
     * getConnections is always sent as false.
     */
    public void getGroupMembers(final int groupId){
        String CustomURL = context.getString(R.string.server_url) + "api.svc/groupmembers?AccessToken=" + sessionManager.getIntPref("accessToken") + "&MemberID=" + sessionManager.getIntPref("memberId");
        JSONObject param = new JSONObject();
        try {
            param.put("groupID", groupId);
            param.put("getConnections",false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (Util.isConnectingToInternet(context)) {
            RequestQueue MyRequestQueue = Volley.newRequestQueue(context);
            NwRequest<LoginResponse> LoginRequest = new NwRequest<>(context, MyRequestQueue, LoginResponse.class);
            LoginRequest.loadDataWithoutDialog(Request.Method.POST, param, CustomURL, new NwRequest.NatworkTaskResult() {
                @Override
                public void onTaskCompleted(Object response, String msg) {
                    Log.e("result", " " + response);
                    if (response != null) {
                        ObjectMapper mapper = new ObjectMapper();
                        LoginResponse loginResponse = (LoginResponse) response;

                        if (loginResponse.getScalarResult() != null && loginResponse.getIsSuccess()) {
                            Log.e("memebers list", "sucess " + loginResponse.getIsSuccess());
                            TypeReference<ArrayList<GroupMember>> typeReference = new TypeReference<ArrayList<GroupMember>>() {
                            };
                            try {
                                ArrayList<GroupMember> list = mapper.readValue(loginResponse.getScalarResult(), typeReference);
                                // The delete of members missing from the reply is gated by the
                                // size check. An empty reply therefore removes no one, although
                                // the completion callback below still fires.
                                if (list.size() > 0) {
                                    sqlController.insertGroupMembers(list);
                                    // delete removed members from group
                                    sqlController.deleteExtraGrpMember(groupId,list);
                                }
                                if (onTaskComplete != null) {
                                    onTaskComplete.complete();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                        } else {
                            Toast.makeText(context, loginResponse.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });

        }
    }

    /**
     * Downloads chat history page by page, starting after messageId as sent in lastMessageID. Each
     * page of 50 or more triggers another request, so one call can produce a chain of requests
     * that ends in a single completion signal.
     */
    public void getOldChat(final int messageId) {
        Log.e(getClass().getSimpleName(), "getold chat");
        String CustomURL = context.getString(R.string.server_url) + "api.svc/chats?AccessToken=" + sessionManager.getIntPref("accessToken") + "&MemberID=" + sessionManager.getIntPref("memberId");
        JSONObject param = new JSONObject();
        try {
            param.put("fromMemberID", sessionManager.getIntPref("memberId"));
            param.put("lastMessageID", messageId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (Util.isConnectingToInternet(context)) {
            RequestQueue MyRequestQueue = Volley.newRequestQueue(context);
            NwRequest<LoginResponse> LoginRequest = new NwRequest<>(context, MyRequestQueue, LoginResponse.class);
            LoginRequest.loadDataWithoutDialog(Request.Method.POST, param, CustomURL, new NwRequest.NatworkTaskResult() {
                @Override
                public void onTaskCompleted(Object response, String msg) {
                    if (response != null) {
                        ObjectMapper mapper = new ObjectMapper();
                        LoginResponse loginResponse = (LoginResponse) response;
                        if (loginResponse.getScalarResult() != null && loginResponse.getIsSuccess()) {
                            // The list is declared outside the try so it can be used after
                            // parsing. It stays null only when parsing throws, which returns
                            // below.
                            ArrayList<MessageEntity> list = null;
                            try {
                                TypeReference<ArrayList<MessageEntity>> typeReference = new TypeReference<ArrayList<MessageEntity>>() {
                                };
                                list = mapper.readValue(loginResponse.getScalarResult(), typeReference);
                            } catch (IOException e) {
                                e.printStackTrace();
                                // The return prevents list.size() from running on a null list. A
                                // parse failure therefore also ends the paging chain without
                                // calling onTaskComplete.
                                return;
                            }
                            if (list.size() > 0) {
                                ArrayList<MessageEntity> newList = new ArrayList<MessageEntity>();
                                for (MessageEntity messageEntity : list) {
                                    // Messages sent by the current member are kept only when their
                                    // content type is 1; every message from another sender is
                                    // kept. For example, an own message of type 2 is dropped,
                                    // while another member's type 2 message is stored.
                                    if (messageEntity.getFromMemberID() == sessionManager.getIntPref("memberId") && messageEntity.getContentType() != 1) {
                                        //skip
                                    } else {
                                        newList.add(messageEntity);
                                    }
                                }
                                // The filtered list is inserted even if filtering emptied it; only
                                // an empty page from the server skips the insert.
                                sqlController.insertMessages(newList);
                            }
                            // a page of fewer than 50 messages is the last one
                            if (list.size() < 50) {
                                if (onTaskComplete != null) {
                                    onTaskComplete.complete();
                                }
                            } else {
                                // The next page starts from the newest id now stored in the
                                // database, not from the page itself. This relies on
                                // insertMessages having stored the rows just received.
                                getOldChat(sqlController.getLastMessageId());
                            }
                        } else {
                            Toast.makeText(context, "" + loginResponse.getMessage(), Toast.LENGTH_LONG).show();
                        }

                    }
                }
            });
        } else {
            // Unlike the sync methods above, this user-triggered fetch reports the missing
            // connection with a dialog.
            Util.showAlertDialog(context, "No Internet Connection",
                    "You don't have internet connection.");
        }
    }
    /**
     * Asks the server to delete a whole conversation. id is a member id or a group id depending on
     * isgroup. Whatever the outcome, the server's message is shown; nothing is removed from the
     * local database here.
     */
    public void deleteAllChat(int id,Boolean isgroup) {
        String CustomURL = context.getString(R.string.server_url) + "api.svc/deletefullchat?AccessToken=" + sessionManager.getIntPref("accessToken") + "&MemberID=" + sessionManager.getIntPref("memberId");
        JSONArray contact_ids = new JSONArray();
        JSONObject param = new JSONObject();
        try {
            param.put("toMemberID",id);
            param.put("isGroup",isgroup);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (Util.isConnectingToInternet(context)) {
            RequestQueue MyRequestQueue = Volley.newRequestQueue(context);
            NwRequest<LoginResponse> LoginRequest = new NwRequest<>(context, MyRequestQueue, LoginResponse.class);
            LoginRequest.loadDataWithoutDialog(Request.Method.POST, param, CustomURL, new NwRequest.NatworkTaskResult() {
                @Override
                public void onTaskCompleted(Object response, String msg) {
                    Log.e("unblock result", " " + response);
                    if (response != null) {
                        LoginResponse loginResponse = (LoginResponse) response;
                        Toast.makeText(context, loginResponse.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            });

        } else {
            Util.showAlertDialog(context, "No Internet Connection",
                    "You don't have internet connection.");
        }
    }

    /**
     * Callers implement this to learn that a sync has finished writing to the database. It is
     * invoked from the network callback.
     */
    public interface OnTaskComplete{
        void complete();
    }

    /**
     * Stores one received message, plus any reminders it schedules, in the background.
     */
    private class receiveMessageAsync extends AsyncTask<MessageEntity, Void,Void>{
        MessageEntity messageEntity;
        public receiveMessageAsync(MessageEntity messageEntity){
            this.messageEntity=messageEntity;
        }

        @Override
        protected Void doInBackground(MessageEntity... params) {
            Log.e("receive message","inserted");
            // This replaces the outer class's shared sqlController field from the background
            // thread, so later calls on this BackgroundTask use the new instance.
            sqlController = new SQLController(context);
            // The date is normalised with Util.getDate before storing, and status 2 is set on
            // receipt. allChatRead later raises it to 3.
            messageEntity.setMessageDate(Util.getDate(messageEntity.getMessageDate()));
            messageEntity.setMessageStatus(2);
            sqlController.insertMessages(messageEntity);

            // A reminder is stored only when there is a schedule date and the offset is not -1.
            // For any positive offset, for example 3, a second reminder is also stored one day
            // before the schedule date.
            if (messageEntity.getScheduleDate() != null && messageEntity.getScheduleOffsetDays() != -1) {
                sqlController.insertReminder(messageEntity);
                if (messageEntity.getScheduleOffsetDays() > 0) {
                    // Parsing and formatting use the same pattern, so the shifted date keeps the
                    // stored format. Because the entity itself is mutated, the second
                    // insertReminder sees the earlier date.
                    Date mDate = Util.addDays(Util.convertToDate(messageEntity.getScheduleDate(), "yyyy-MM-dd'T'HH:mm:ss"), -1);
                    messageEntity.setScheduleDate(Util.convertDateToString(mDate,"yyyy-MM-dd'T'HH:mm:ss"));
                    sqlController.insertReminder(messageEntity);
                }
            }
            return null;
        }
    }
    /**
     * Marks the stored messages matched by updateAllMessages for the given id with MessageStatus
     * 3. The constructor unboxes an Integer, so a null argument would throw; allChatRead always
     * passes a primitive int.
     */
    private class allChatReadAsync extends AsyncTask<Integer,Void,Void>{
        int id;
        public allChatReadAsync(Integer memberId){
            this.id=memberId;
        }
        @Override
        protected Void doInBackground(Integer... params) {
            sqlController = new SQLController(context);
            ContentValues values=new ContentValues();
            values.put("MessageStatus",3);
            sqlController.updateAllMessages(id,values);
            return null;
        }
    }

    /**
     * Fetches groups newer than the highest group id already stored, together with their members.
     * The last id is read from the database on the calling thread before the request is built.
     */
    public void getGroups(){
        final int lastGroupId=sqlController.getLastGroupId();
        String CustomURL = context.getString(R.string.server_url) + "api.svc/groups?AccessToken=" + sessionManager.getIntPref("accessToken") + "&MemberID=" + sessionManager.getIntPref("memberId");
        JSONObject param = new JSONObject();
        try {
            param.put("lastGroupID",lastGroupId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (Util.isConnectingToInternet(context)) {
            RequestQueue MyRequestQueue = Volley.newRequestQueue(context);
            NwRequest<LoginResponse> LoginRequest = new NwRequest<>(context, MyRequestQueue, LoginResponse.class);
            LoginRequest.loadDataWithoutDialog(Request.Method.POST, param, CustomURL, new NwRequest.NatworkTaskResult() {
                @Override
                public void onTaskCompleted(Object response, String msg) {
                    if (response != null) {
                        ObjectMapper mapper = new ObjectMapper();
                        LoginResponse loginResponse = (LoginResponse) response;
                        Log.e("group response", "" + loginResponse.getScalarResult());

                        if (loginResponse.getScalarResult() != null && loginResponse.getIsSuccess()) {
                            try {
                                // Unlike the other calls, the scalar result here is one object
                                // holding both the groups and their members. Groups are inserted
                                // before members.
                                GroupResponse groupResponse = mapper.readValue(loginResponse.getScalarResult(), GroupResponse.class);
                                sqlController.insertGroups(groupResponse.Groups);
                                sqlController.insertGroupMembers(groupResponse.GroupMembers);
                                if(onTaskComplete!=null){
                                    onTaskComplete.complete();
                                }

                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(context, "" + loginResponse.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });
        }
    }

    /**
     * Downloads events and inserts them. lastEventID is always 0, so every call asks from the
     * start rather than from a stored id. There is no connectivity check here, and a failed reply
     * raises no Toast.
     */
    public void syncEvents(){
        JSONObject param = new JSONObject();
        try {
            param.put("lastEventID",0);
        } catch (JSONException e) {
            e.printStackTrace();
            // If building the body fails, no request is sent.
            return;
        }
        String CustomURL = context.getString(R.string.server_url) + "api.svc/events?AccessToken=" + sessionManager.getIntPref("accessToken") + "&MemberID=" + sessionManager.getIntPref("memberId");
        RequestQueue MyRequestQueue = Volley.newRequestQueue(context);
        NwRequest<LoginResponse> LoginRequest = new NwRequest<>(context, MyRequestQueue, LoginResponse.class);
        LoginRequest.loadDataWithoutDialog(Request.Method.POST, param, CustomURL, new NwRequest.NatworkTaskResult() {
            @Override
            public void onTaskCompleted(Object response, String msg) {
                if(response!=null){
                    LoginResponse loginResponse= (LoginResponse) response;
                    if(loginResponse.getScalarResult() != null && loginResponse.getIsSuccess()){
                        ObjectMapper mapper = new ObjectMapper();
                        TypeReference<ArrayList<Event>> typeReference = new TypeReference<ArrayList<Event>>() {
                        };
                        try {
                            ArrayList<Event> list=mapper.readValue(loginResponse.getScalarResult(), typeReference);
                            // This local variable shadows the shared field, so event inserts use a
                            // fresh controller and leave the field as it is.
                            SQLController sqlController=new SQLController(context);
                            sqlController.insertEvents(list);
                            if (onTaskComplete != null) {
                                onTaskComplete.complete();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }
}
