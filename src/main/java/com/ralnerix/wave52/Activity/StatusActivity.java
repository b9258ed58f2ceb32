/*
 * Lets the signed-in member view and change their status line, the member's tag line. The member
 * is read from the JSON stored under "loginUser" in SessionManager, and its tag line fills the
 * text field. A new status comes from one of two places: tapping one of six preset list entries,
 * or typing after the edit button and confirming with OK. Both paths end in updateStatus, which
 * posts the profile edit. On success it replaces the stored "loginUser" JSON with the copy the
 * server returns.
 */
package com.ralnerix.wave52.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralnerix.wave52.Model.SessionManager;
import com.ralnerix.wave52.Model.Util;
import com.ralnerix.wave52.NetworkUtils.NwRequest;
import com.ralnerix.wave52.R;
import com.ralnerix.wave52.SignalRModels.LoginResponse;
import com.ralnerix.wave52.SignalRModels.Member;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class StatusActivity extends AppCompatActivity implements View.OnClickListener{
    private Member member;
    private ObjectMapper objectmapper;
    /**
     * Last status taken as saved; the text field falls back to it when input is blank or the
     * server rejects a change.
     */
    private String currentStatus;
    private EditText statusTxt;
    private SessionManager sessionManager;
    private ImageButton editBtn;
    private Button okBtn;
    private View backBtn;
    private ListView statusList;
    /**
     * Preset statuses for the list; a clicked row's position indexes straight into this list.
     */
    ArrayList<String> listItems=new ArrayList<String>();
    ArrayAdapter<String> adapter;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_status );
        initialization();
    }

    private void initialization(){
        sessionManager = new SessionManager(this);
        objectmapper = new ObjectMapper();
        try {
            // A parse failure is only printed, so member keeps its default null value.
            member = objectmapper.readValue(sessionManager.getStringPref("loginUser"), Member.class);
            // A null tag line becomes "" so the field is filled only when there is real text.
            currentStatus = member.getTagLine() == null ? "" : member.getTagLine();
        } catch (IOException e) {
            e.printStackTrace();
        }

        backBtn = findViewById(R.id.back_arrow);
        backBtn.setOnClickListener(this);

        editBtn = (ImageButton) findViewById(R.id.name_edit_btn);
        editBtn.setOnClickListener(this);

        okBtn = (Button) findViewById(R.id.name_edit_ok);
        okBtn.setOnClickListener(this);

        statusList = (ListView) findViewById(R.id.status_list);
        listItems.add("Available");
        listItems.add("Busy");
        listItems.add("At Work");
        listItems.add("In a Meeting");
        listItems.add("Sleeping");
        listItems.add("Away");

        // Rows use the spinner_item layout and read directly from listItems.
        adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item, listItems);
        statusList.setAdapter(adapter);

        // Tapping a preset fills the text field and saves it at once. statusTxt is looked up
        // further down, but it is assigned before any click can arrive because this listener only
        // runs after onCreate returns.
        statusList.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
                statusTxt.setText( listItems.get( position ) );
                updateStatus(statusTxt.getText().toString());
            }
        } );

        statusTxt = (EditText) findViewById(R.id.status_edit);
        // A blank status leaves the layout's own field content in place.
        if (currentStatus.trim().length()>0){
            statusTxt.setText(currentStatus);
        }
    }


    @Override
    public void onClick( View v ) {
        if( v == okBtn ){
            // OK always locks the field and swaps the buttons back before deciding what to send.
            statusTxt.setEnabled(false);
            okBtn.setVisibility(View.INVISIBLE);
            editBtn.setVisibility(View.VISIBLE);
            // Example: "  Busy " is sent as "Busy", while an all-space entry sends nothing and
            // restores currentStatus.
            if (statusTxt.getText().toString().trim().length()>0){
                if (Util.isConnectingToInternet(StatusActivity.this)) {
                    updateStatus(statusTxt.getText().toString().trim());
                }else {
                    Util.showAlertDialog(
                            StatusActivity.this,
                            "No Internet Connection",
                            "You don't have internet connection.");
                }
            }else {
                statusTxt.setText(currentStatus);
            }
        }else if( v == editBtn ){
            // Edit only unlocks the field and shows OK; nothing is sent until OK is pressed.
            statusTxt.setEnabled(true);
            okBtn.setVisibility(View.VISIBLE);
            editBtn.setVisibility(View.INVISIBLE);
        }else if( v == backBtn ){
            finish();
        }
    }

    /**
     * Sends the new tag line together with the member's id and first name. Success is handled in
     * the callback below, which also keeps currentStatus in step.
     */
    public void updateStatus(String status) {
        // Example: accessToken 42 and memberId 7 give "AccessToken=42&MemberID=7", appended after
        // "editprofile?".
        String token = "AccessToken=" + sessionManager.getIntPref("accessToken") + "&MemberID=" + sessionManager.getIntPref("memberId");
        String url = getString(R.string.server_url) + "api.svc/" + "editprofile?" + token;
        JSONObject mem = new JSONObject();
        try {
            mem.put("Id", member.getId());
            mem.put("FirstName", member.getFirstName());
            mem.put("TagLine", status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Body shape: {"member":{"Id","FirstName","TagLine"},"profilePicBinary":""}.
        JSONObject object = new JSONObject();
        try {
            object.put("member", mem);
            object.put("profilePicBinary", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This check also covers calls from the list tap, which reaches here without checking
        // connectivity first.
        if (Util.isConnectingToInternet(StatusActivity.this)) {
            RequestQueue queue = Volley.newRequestQueue(this);
            NwRequest<LoginResponse> LoginRequest = new NwRequest<LoginResponse>(this, queue, LoginResponse.class);
            LoginRequest.loadData(Request.Method.POST, object, url, new NwRequest.NatworkTaskResult() {
                @Override
                public void onTaskCompleted(Object result, String status) {
                    Log.e("proile update response", "message " + result);
                    if (result != null) {
                        LoginResponse serviceResponse = (LoginResponse) result;
                        ObjectMapper objectMapper = new ObjectMapper();
                        try {
                            // Success needs both a non-null scalar result and the success flag.
                            // The scalar result is the updated member JSON and becomes the new
                            // "loginUser"; currentStatus then follows the text field.
                            if (serviceResponse.getScalarResult() != null && serviceResponse.getIsSuccess()) {
                                sessionManager.setStringPref("loginUser", serviceResponse.getScalarResult());
                                Member member = objectMapper.readValue(serviceResponse.getScalarResult(), Member.class);
                                currentStatus = statusTxt.getText().toString();
                            } else {
                                // On a rejected change the field reverts to the last saved status
                                // and the server's message is shown.
                                statusTxt.setText(currentStatus);
                                Toast.makeText(getApplicationContext(), serviceResponse.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        } catch (UnsupportedEncodingException e) {
                            Log.i("Jackson Error", e.getMessage());
                        } catch (JsonMappingException e) {
                            Log.i("Jackson Error", e.getMessage());
                        } catch (JsonParseException e) {
                            Log.i("Jackson Error", e.getMessage());
                        } catch (IOException e) {
                            Log.i("Jackson Error", e.getMessage());
                        }
                    }
                }
            });
        }
    }
}
