/*
 * Runs the first data sync after login and then lets the user go on to HomeActivity. contactSync
 * chains the steps through completion callbacks, so each one starts only after the previous one
 * reports done. The order is phone-book contacts, then old chats, then groups, then the friends
 * list from the server. The blocked-member list is requested alongside the chain, which does not
 * wait for it. The isRetry flag decides what the single continue/retry text does: rerun the whole
 * chain after a failure, or move on once friends are stored.
 */
package com.ralnerix.wave52.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralnerix.wave52.Classes.BackgroundTask;
import com.ralnerix.wave52.Classes.ContactClass;
import com.ralnerix.wave52.DBUtils.SQLController;
import com.ralnerix.wave52.Model.SessionManager;
import com.ralnerix.wave52.NetworkUtils.NwRequest;
import com.ralnerix.wave52.R;
import com.ralnerix.wave52.SignalRModels.FriendResponse;
import com.ralnerix.wave52.SignalRModels.LoginResponse;

import java.io.IOException;

import org.json.JSONObject;

public class SyncActivity extends AppCompatActivity {
    private Context context;
    private TextView appBar;
    private TextView txt_continue;
    private ProgressBar progressbarInitialization;
    private LinearLayout progressContinue;
    private LinearLayout progressComplete;
    private RequestQueue requestQueue;
    /**
     * True after a failure; makes the continue text rerun contactSync instead of opening
     * HomeActivity.
     */
    private boolean isRetry;
    SQLController sqlController;
    SessionManager sessionManager;
    /**
     * context is the activity itself, captured so the nested anonymous callbacks can use it.
     */
    public SyncActivity(){
        this.context = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sync);
        // One request queue is kept for the activity and reused by every retry.
        requestQueue= Volley.newRequestQueue(context);
        sqlController = new SQLController(this);
        sessionManager = new SessionManager(this);
        isRetry = false;
        initlization();
    }

    /**
     * Intial View XML
     */
    public void initlization(){
        appBar = (TextView) findViewById(R.id.appbar);
        txt_continue= (TextView) findViewById(R.id.txt_continue);
        progressbarInitialization= (ProgressBar) findViewById(R.id.progressbar_initlization);
        // The spinner is shown while the first sync runs.
        progressbarInitialization.setVisibility(View.VISIBLE);

        progressContinue= (LinearLayout) findViewById(R.id.progresscontinue);
        progressComplete= (LinearLayout) findViewById(R.id.progresscomplete);
        // Sync starts before the click listener is attached; this is harmless because the listener
        // only fires on a later tap.
        contactSync();


        txt_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label and isRetry are set together in retry() and in the success path, so
                // the tap matches the text shown.
                if(isRetry)
                    contactSync();
                else {
                    startActivity(new Intent(context, HomeActivity.class));
                    finish();
                }
            }
        });


    }


    /**
     * Sync all friends from phone book
     */
    private void contactSync(){
        // Nesting enforces the order contacts → old chats (from offset 0) → groups → friends.
        // getBlockedMemberList runs on its own BackgroundTask with no callback, so the chain does
        // not wait for it.
        new ContactClass(this, new ContactClass.OnTaskComplete() {
                    @Override
                    public void complete() {
                        BackgroundTask backgroundTask = new BackgroundTask(context);
                        backgroundTask.getBlockedMemberList();
                        new BackgroundTask(context, new BackgroundTask.OnTaskComplete() {
                            @Override
                            public void complete() {
                                new BackgroundTask(context, new BackgroundTask.OnTaskComplete() {
                                    @Override
                                    public void complete() {
                                        // Example: memberId 7 gives
                                        // "<server_url>api.svc/friends/7"; the token query is
                                        // added in getFriendsList.
                                        getFriendsList(requestQueue,context,getString(R.string.server_url) + "api.svc/"+"friends/"+sessionManager.getIntPref("memberId"));
                                    }
                                }).getGroups();
                            }
                        }).getOldChat(0);

                    }
                });

    }

    /** Get freinds list from server when successfully sync.
     */
    private void getFriendsList(RequestQueue requestQueue,Context context,String baseUrl){
        // Example: accessToken 42 and memberId 7 give "?AccessToken=42&MemberID=7".
        String token="?"+"AccessToken"+ "=" + sessionManager.getIntPref("accessToken") + "&"+"MemberID"+"="+sessionManager.getIntPref("memberId");
        String url=baseUrl+token;
        NwRequest<LoginResponse> friendRequest=new NwRequest<>(context,requestQueue, LoginResponse.class);
        friendRequest.loadDataWithoutDialog(Request.Method.GET, new JSONObject(), url, new NwRequest.NatworkTaskResult() {
            @Override
            public void onTaskCompleted(Object result, String message) {
                if(result!=null){
                    ObjectMapper objectMapper=new ObjectMapper();
                    LoginResponse serviceResponse=(LoginResponse)result;
                    // The raw scalar result is stored under "ContactList" before the success
                    // check, so an unsuccessful reply overwrites it too.
                    sessionManager.setStringPref("ContactList", serviceResponse.getScalarResult());
                    if(serviceResponse.getScalarResult()!= null && serviceResponse.getIsSuccess()){
                        FriendResponse friendResponse = null;
                        try {
                            friendResponse =objectMapper.readValue(serviceResponse.getScalarResult(), FriendResponse.class);
                        } catch (IOException e) {
                            e.printStackTrace();
                            retry();
                            showError(e.getMessage());
                            return;
                        }
                        // Friends are inserted first, then updateName runs, and only then is the
                        // screen switched to continue mode.
                        sqlController.insertMembers(friendResponse.Friends);
                        sqlController.updateName();
                        txt_continue.setText(R.string.btn_continue);
                        isRetry=false;
                        showProgress(false);

                    }else {
                        // A server-reported failure offers retry and shows the server's message.
                        retry();
                        showError(serviceResponse.getMessage());
                    }
                }

            }
        });


    }


    private void showError(String message){
        Toast.makeText(context,message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Hides the progress layout, relabels the button as retry, and makes the next tap rerun the
     * whole chain.
     */
    public void retry(){
        showProgress(false);
        txt_continue.setText(R.string.btn_retry);
        isRetry=true;
    }

    /**
     * true shows the in-progress layout and hides the button; false shows the completed layout and
     * the button.
     */
    public void showProgress(boolean isDisplay){
        if(isDisplay){
            progressContinue.setVisibility(View.VISIBLE);
            progressComplete.setVisibility(View.GONE);
            txt_continue.setVisibility(View.GONE);
        }else {
            progressContinue.setVisibility(View.GONE);
            progressComplete.setVisibility(View.VISIBLE);
            txt_continue.setVisibility(View.VISIBLE);
        }
    }

}
