/*
 * Shows one event handed in through the launching Intent: its title in a collapsing toolbar, its
 * description, start and end dates, a picture, and a list of its members fetched from the server.
 * onCreate sets up the toolbar and reads the event, then bindActivity wires the views, decides
 * which buttons the current member sees, attaches the member adapter and starts
 * getEventMemberList. The invite button opens SelectMemberActivity for a result, and
 * onActivityResult passes the chosen members to inviteMember. The delete button calls deleteEvent,
 * which on success also removes the event from the local database and closes the screen. All three
 * server calls share one Volley queue and send the stored access token and member id as query
 * parameters.
 */
package com.ralnerix.wave52.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.squareup.picasso.Picasso;
import com.ralnerix.wave52.Adapter.EventMemberListAdapter;
import com.ralnerix.wave52.DBUtils.SQLController;
import com.ralnerix.wave52.LazyLoader.ImageLoader;
import com.ralnerix.wave52.Model.SessionManager;
import com.ralnerix.wave52.Model.Util;
import com.ralnerix.wave52.NetworkUtils.NwRequest;
import com.ralnerix.wave52.R;
import com.ralnerix.wave52.SignalRModels.Event;
import com.ralnerix.wave52.SignalRModels.EventMember;
import com.ralnerix.wave52.SignalRModels.LoginResponse;
import com.ralnerix.wave52.SignalRModels.Member;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One click listener serves both the invite and the delete button, and onClick tells them apart by
 * reference.
 */
public class EventDetailsActivity extends AppCompatActivity implements View.OnClickListener {

    private Context context = this;
    CollapsingToolbarLayout collapsingToolbar;
    private ImageView imageViewEventPic;
    private TextView textViewDescription;
    private TextView textViewStartDate;
    private TextView textViewEndDate;
    private Button buttonInvite;
    private Event event;
    private RequestQueue queue;
    private SessionManager sessionManager;
    /**
     * The same list instance is handed to the adapter in bindActivity, so getEventMemberList fills
     * it in place and then notifies the adapter; replacing the list object would leave the adapter
     * showing the old one.
     */
    private ArrayList<EventMember> mMemberList;
    private EventMemberListAdapter mMemberListAdapter;
    private RecyclerView mRecyclerViewEventList;
    /**
     * Request code that onActivityResult matches to recognise the result coming back from
     * SelectMemberActivity.
     */
    private static final int GET_LIST = 0x101;
    private ImageLoader imageLoader;
    private Button deleteBtn;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_detail);

        Toolbar toolbar = (Toolbar) findViewById(R.id.event_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        collapsingToolbar = (CollapsingToolbarLayout)
                findViewById(R.id.event_collapsing);

        // The stock back arrow is tinted grey with SRC_ATOP, which keeps the arrow's shape and
        // alpha and replaces only its colour.
        Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);

        upArrow.setColorFilter(getResources().getColor(R.color.grey), PorterDuff.Mode.SRC_ATOP);

        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        // Every later method reads this event, so the launching Intent must carry a serializable
        // Event under the "Event" key; without it event is null and the next line that uses it
        // throws.
        event = (Event) getIntent().getSerializableExtra("Event");
        imageLoader = new ImageLoader(context);
        collapsingToolbar.setTitle(event.getTitle());
        collapsingToolbar.setExpandedTitleColor(Color.WHITE);
        collapsingToolbar.setCollapsedTitleTextColor(Color.WHITE);
        // This must come after event is assigned, because bindActivity compares the owner id and
        // builds requests from the event id.
        bindActivity();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home id is the toolbar's up arrow enabled above, handled the same as the back
            // button.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(View v) {

        if (v == buttonInvite) {

            // Collects the ids of the members listed so far, so the picker knows who is already in
            // the event; for example, members with ids 4, 9 and 12 give {4, 9, 12}. If the member
            // fetch has not returned yet, the array is empty.
            int[] members = new int[mMemberList.size()];
            for (int i = 0; i < mMemberList.size(); i++) {
                members[i] = mMemberList.get(i).getId();
            }


            Intent contact = new Intent(context, SelectMemberActivity.class);
            contact.putExtra("title", "Invite Contact");
            contact.putExtra("list", members);
            startActivityForResult(contact, GET_LIST);

        } else if (v == deleteBtn) {
            deleteEvent();
        }
    }

    private void bindActivity() {
        queue = Volley.newRequestQueue(this);

        sessionManager = new SessionManager(this);

        textViewDescription = (TextView) findViewById(R.id.text_view_description);
        textViewStartDate = (TextView) findViewById(R.id.text_view_start_date);
        textViewEndDate = (TextView) findViewById(R.id.text_view_end_date);
        imageViewEventPic = (ImageView) findViewById(R.id.image_event);
        buttonInvite = (Button) findViewById(R.id.button_invite);
        buttonInvite.setOnClickListener(this);

        deleteBtn = (Button) findViewById(R.id.button_delete);
        deleteBtn.setOnClickListener(this);

        // The delete button is made visible only when the event's owner id matches the stored
        // member id; otherwise it keeps the visibility set in the layout.
        if (event.getOwnerID() == sessionManager.getIntPref("memberId")) {
            deleteBtn.setVisibility(View.VISIBLE);
        }

        // Invite is hidden only when the event disallows invites by others and the current member
        // is not the owner, so the owner always keeps it.
        if (!event.isAllowOtherToInvite() && event.getOwnerID() != sessionManager.getIntPref("memberId"))
            buttonInvite.setVisibility(View.GONE);

        mRecyclerViewEventList = (RecyclerView) findViewById(R.id.recycler_view_event_member_list);
        // The list starts empty and is filled asynchronously by getEventMemberList, called below.
        mMemberList = new ArrayList<>();
        mMemberListAdapter = new EventMemberListAdapter(context, mMemberList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        mRecyclerViewEventList.setLayoutManager(linearLayoutManager);
        mRecyclerViewEventList.setAdapter(mMemberListAdapter);

        getEventMemberList();

        textViewDescription.setText(event.getDescription());
        // Both dates are reformatted by Util to day, abbreviated month and four-digit year.
        textViewStartDate.setText(Util.convertStringToDate(event.getStartDate(), "d-MMM-yyyy"));
        textViewEndDate.setText(Util.convertStringToDate(event.getEndDate(), "d-MMM-yyyy"));

        // Requests the larger variant of the picture by inserting "_large" before ".jpg", so
        // "party.jpg" becomes "party_large.jpg". A name without ".jpg" is used unchanged, and the
        // placeholder shows while the image loads.
        String img = event.getProfilePic().replace(".jpg", "_large.jpg");
        Picasso.with(this).load(getString(R.string.server_url) + "/upload/profile/" + img).placeholder(R.drawable.user).into(imageViewEventPic);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case GET_LIST:
                // Nothing happens unless the picker returned RESULT_OK with data, and an empty
                // selection sends no request. When the device is offline, an alert is shown
                // instead.
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        ArrayList<Member> list = (ArrayList<Member>) data.getSerializableExtra("selected");
                        if (Util.isConnectingToInternet(this)) {
                            if (list.size() > 0)
                                inviteMember(list);
                        } else {
                            Util.showAlertDialog(this, "No Internet Connection", "You don't have internet connection.");
                        }
                    }
                }
                break;


        }


    }


    /**
     * Posts {"eventID": id, "invitedMembers": [ids]}; for example, selected members 7 and 8 give
     * [7, 8]. Only a successful response produces feedback, as a toast, and the member list on
     * screen is not reloaded.
     */
    void inviteMember(ArrayList<Member> members) {
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try {
            jsonObject.put("eventID", event.getId());

            for (Member member : members) {
                jsonArray.put(member.getId());
            }

            jsonObject.put("invitedMembers", jsonArray);

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(context, "Some thing wrong with building json ", Toast.LENGTH_SHORT).show();
            return;
        }
        String params = "AccessToken=" + sessionManager.getIntPref("accessToken") + "&MemberID=" + sessionManager.getIntPref("memberId");

        String url = getString(R.string.server_url) + "api.svc/eventinvite?" + params;
        // LoginResponse is used as the general reply wrapper for all of these calls: getIsSuccess
        // gives the outcome and, for the member list, getScalarResult carries the data.
        NwRequest<LoginResponse> LoginRequest = new NwRequest<>(context, queue, LoginResponse.class);
        LoginRequest.loadData(Request.Method.POST, jsonObject, url, new NwRequest.NatworkTaskResult() {
            @Override
            public void onTaskCompleted(Object response, String error) {
                if (response != null) {
                    LoginResponse loginResponse = (LoginResponse) response;
                    if (loginResponse.getIsSuccess()) {
                        Toast.makeText(context, "Invited Successfully..", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Posts only the event id. The local database copy is deleted and the screen is closed only
     * after the server reports success.
     */
    void deleteEvent() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("eventID", event.getId());

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(context, "Some thing wrong with building json ", Toast.LENGTH_SHORT).show();
            return;
        }
        String params = "AccessToken=" + sessionManager.getIntPref("accessToken") + "&MemberID=" + sessionManager.getIntPref("memberId");

        String url = getString(R.string.server_url) + "api.svc/eventdelete?" + params;
        NwRequest<LoginResponse> LoginRequest = new NwRequest<>(context, queue, LoginResponse.class);
        LoginRequest.loadData(Request.Method.POST, jsonObject, url, new NwRequest.NatworkTaskResult() {
            @Override
            public void onTaskCompleted(Object response, String error) {
                if (response != null) {

                    LoginResponse loginResponse = (LoginResponse) response;
                    if (loginResponse.getIsSuccess()) {

                        Toast.makeText(context, "Event Deleted", Toast.LENGTH_SHORT).show();
                        SQLController sqLiteController = new SQLController(context);
                        // The local row is removed before finish, so the screen the user returns
                        // to can no longer load the deleted event from the database.
                        sqLiteController.deleteEvet(event.getId());
                        finish();

                    }
                }
            }
        });
    }

    /**
     * Builds the request body first, then posts it only when a connection is available. On success
     * it parses the member array out of the response and appends it to the adapter's list.
     */
    void getEventMemberList() {

        JSONObject jsonObject;
        try {
            jsonObject = buildEventMembersJson();
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(context, "Some thing wrong with building json ", Toast.LENGTH_SHORT).show();
            return;
        }
        String params = "AccessToken=" + sessionManager.getIntPref("accessToken") + "&MemberID=" + sessionManager.getIntPref("memberId");

        String url = getString(R.string.server_url) + "api.svc/eventmembers?" + params;

        if (Util.isConnectingToInternet(this)) {
            NwRequest<LoginResponse> LoginRequest = new NwRequest<>(context, queue, LoginResponse.class);
            LoginRequest.loadData(Request.Method.POST, jsonObject, url, new NwRequest.NatworkTaskResult() {
                @Override
                public void onTaskCompleted(Object response, String error) {
                    if (response != null) {
                        LoginResponse loginResponse = (LoginResponse) response;
                        if (loginResponse.getIsSuccess()) {

                            ObjectMapper mapper = new ObjectMapper();
                            // The anonymous TypeReference subclass keeps the generic element type,
                            // so Jackson builds EventMember objects rather than plain maps.
                            TypeReference<ArrayList<EventMember>> typeRef = new TypeReference<ArrayList<EventMember>>() {
                            };

                            ArrayList<EventMember> eventMembers;
                            try {
                                // The scalar result is expected to be a JSON array of members. A
                                // parse failure is only logged and leaves the list as it was.
                                eventMembers = mapper.readValue(loginResponse.getScalarResult(), typeRef);
                                mMemberList.addAll(eventMembers);
                                mMemberListAdapter.notifyDataSetChanged();
                            } catch (IOException e) {
                                e.printStackTrace();

                            }
                        }
                    }
                }
            });
        } else {
            Util.showAlertDialog(this, "No Internet Connection", "You don't have internet connection.");
        }
    }

    private JSONObject buildEventMembersJson() throws JSONException {

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("eventID", event.getId());
        // Asks for the first page with at most 100 members, so any members beyond the first 100
        // are not requested.
        jsonObject.put("pageIndex", 1);
        jsonObject.put("pageSize", 100);

        Log.e(this.getClass().getSimpleName(), "Request : " + jsonObject.toString());
        return jsonObject;
    }

}
