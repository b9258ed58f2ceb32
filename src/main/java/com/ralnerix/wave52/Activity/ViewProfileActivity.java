/*
 * Shows a profile screen for either a group (intent "type" 2) or a single member, putting the name
 * and a large profile image in a collapsing toolbar and showing the tagline and mobile cards only
 * when they hold text. For a group, the member list is read from sqlController into the
 * membersList field, which MemberAdapter reads directly, and BackgroundTask calls then refresh it.
 * The group owner can add members through SelectNewMemberActivity and remove others by tapping
 * them, and any member can leave. Each change posts JSON through NwRequest and, on success,
 * updates sqlController and the adapter so the screen and local store agree. Results sent to the
 * caller carry "type" 1 after leaving and 2 after a group edit.
 */
package com.ralnerix.wave52.Activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.squareup.picasso.Picasso;
import com.ralnerix.wave52.Adapter.SimpleDividerItemDecoration;
import com.ralnerix.wave52.Classes.BackgroundTask;
import com.ralnerix.wave52.Classes.MyLinearLayoutManager;
import com.ralnerix.wave52.DBUtils.SQLController;
import com.ralnerix.wave52.LazyLoader.ImageLoader;
import com.ralnerix.wave52.Model.SessionManager;
import com.ralnerix.wave52.Model.Util;
import com.ralnerix.wave52.NetworkUtils.NwRequest;
import com.ralnerix.wave52.R;
import com.ralnerix.wave52.SignalRModels.GroupResponse;
import com.ralnerix.wave52.SignalRModels.LoginResponse;
import com.ralnerix.wave52.SignalRModels.Member;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewProfileActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Values from the launching intent; username and userProfile are replaced in onActivityResult
     * after a group edit.
     */
    String username, tagline, mobile, userProfile;
    TextView detail_status_txt, detail_mobile_txt;
    CardView statusView, phoneView, grpView;
    /**
     * msgtype 2 selects the group layout and any other value the single-member one; id is the
     * group id or the member id to match.
     */
    int msgtype, id;
    /**
     * Backing list for MemberAdapter. The adapter reads this field on every call, so reassigning
     * it is seen as soon as the adapter is notified.
     */
    ArrayList<Member> membersList = new ArrayList<>();
    private SQLController sqlController;
    SessionManager sessionManager;
    private RecyclerView mRecyclerDrawer;
    MemberAdapter mAdapter;
    Button leaveBtn, addMemberBtn;
    RelativeLayout addMemLay;
    CollapsingToolbarLayout collapsingToolbar;
    ImageView imageView;
    /**
     * Request codes that onActivityResult matches to tell an add-member result from a group-edit
     * result.
     */
    private static final int ADD_MEM = 257;
    private static final int EDIT_GRP = 258;

    /**
     * Binds views and reads intent extras first, because loadDetails and loadBackdp both use these
     * fields. The backdrop, leave button and add-member row all route their clicks to onClick.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_viewprofile);
        sessionManager = new SessionManager(this);
        sqlController = new SQLController(this);
        username = getIntent().getStringExtra("name");
        msgtype = getIntent().getIntExtra("type", 0);
        id = getIntent().getIntExtra("id", 0);
        tagline = getIntent().getStringExtra("tagline");
        mobile = getIntent().getStringExtra("mobileno");
        userProfile = getIntent().getStringExtra("userProfile");
        statusView = (CardView) findViewById(R.id.status_view);
        phoneView = (CardView) findViewById(R.id.phone_view);
        grpView = (CardView) findViewById(R.id.member_view);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar1);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        addMemLay = (RelativeLayout) findViewById(R.id.add_member_lay);
        addMemLay.setOnClickListener(this);

        collapsingToolbar.setExpandedTitleColor(getResources().getColor(android.R.color.white));
        collapsingToolbar.setCollapsedTitleTextColor(getResources().getColor(android.R.color.white));
        // The back arrow is tinted grey; SRC_ATOP keeps the arrow's shape and replaces its colour.
        Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(getResources().getColor(R.color.grey), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        detail_status_txt = (TextView) findViewById(R.id.detail_status_txt);
        detail_mobile_txt = (TextView) findViewById(R.id.detail_mobile_txt);
        imageView = (ImageView) findViewById(R.id.backdrop);
        imageView.setOnClickListener(this);
        leaveBtn = (Button) findViewById(R.id.leave_btn);
        leaveBtn.setOnClickListener(this);
        loadDetails();
        loadBackdp();

    }

    /**
     * Groups show cached members at once and then refresh them through BackgroundTask; a single
     * member only triggers a detail fetch for its id.
     */
    private void loadDetails() {
        if (msgtype == 2) {
            grpView.setVisibility(View.VISIBLE);
            String admin = sqlController.getGroupData("OwnerID", id);
            // The owner check compares strings: OwnerID " 42 " trims to "42", and memberId 42
            // becomes "42", so they match.
            if (admin.trim().equals("" + sessionManager.getIntPref("memberId"))) {
                addMemLay.setVisibility(View.VISIBLE);
            }
            // The list is filled before setDrawer so the first layout already shows the cached
            // rows.
            membersList = sqlController.getGroupMembers(id);
            setDrawer();
            final BackgroundTask grpMember = new BackgroundTask(this, new BackgroundTask.OnTaskComplete() {
                @Override
                public void complete() {
                    // Runs once the group-member task reports completion; the list is re-queried
                    // only if the cached read was empty, and the adapter is then told the whole
                    // data set changed.
                    if (membersList.size() == 0) {
                        membersList = sqlController
                                .getGroupMembers(id);
                        mAdapter.notifyDataSetChanged();
                    }
                    // Collects the group's member ids and asks sqlController which lack details; a
                    // detail fetch starts only when at least one id is missing.
                    ArrayList<Integer> memberIdsStr = sqlController.getGroupMembersID(id);
                    ArrayList<Integer> list = sqlController.getMissingMemberIds(memberIdsStr);
                    if (list.size() > 0) {
                        BackgroundTask cn = new BackgroundTask(getApplicationContext());
                        cn.getMemberDetail(list);
                    }
                }
            });
            // Starts the task whose complete callback is above; the group detail request that
            // follows does not wait for it.
            grpMember.getGroupMembers(id);
            ArrayList<Integer> grpId = new ArrayList<>();
            grpId.add(id);
            BackgroundTask conv = new BackgroundTask(this);
            conv.getGroupDetail(grpId);
        } else {
            ArrayList<Integer> list = new ArrayList<>();
            list.add(id);
            BackgroundTask conv = new BackgroundTask(this);
            conv.getMemberDetail(list);
        }
    }

    /**
     * Sets up the member list with a divider and a tap handler; long presses do nothing.
     */
    private void setDrawer() {
        mRecyclerDrawer = (RecyclerView) findViewById(R.id.memberList);
        mAdapter = new MemberAdapter(this);
        mRecyclerDrawer.setAdapter(mAdapter);

        mRecyclerDrawer.setLayoutManager(new MyLinearLayoutManager(this, LinearLayoutManager.VERTICAL, true));
        mRecyclerDrawer.addItemDecoration(new SimpleDividerItemDecoration(this, R.drawable.line_divider_gray));
        // With nested scrolling off, the list does not feed its scroll events to the surrounding
        // scrolling parent.
        mRecyclerDrawer.setNestedScrollingEnabled(false);
        mRecyclerDrawer.addOnItemTouchListener(new Util.RecyclerTouchListener(this, mRecyclerDrawer, new Util.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                String admin = sqlController.getGroupData("OwnerID", id);
                // A removal dialog appears only when the current user owns the group and the
                // tapped row is not their own; ownership is read again on every tap.
                if (admin.trim().equals("" + sessionManager.getIntPref("memberId")) && membersList.get(position).getId() != sessionManager.getIntPref("memberId")) {
                    new AlertDialog.Builder(ViewProfileActivity.this)
                            .setTitle("Remove Member")
                            .setMessage("Do you really want to remove?")
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // position is the row tapped when the dialog opened; the list
                                    // may have changed by the time the server answers.
                                    removeMember(membersList.get(position).getId(), position);
                                }
                            })
                            .setNegativeButton(android.R.string.no, null).show();
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
    }

    /**
     * Example: userProfile "pic.jpg" loads server_url + "/upload/profile/pic_large.jpg". replace
     * changes every ".jpg" occurrence, and the user drawable shows while the image loads.
     */
    private void loadBackdp() {
        collapsingToolbar.setTitle(username);
        String newUrl = userProfile.replace(".jpg", "_large.jpg");
        Picasso.with(this).load(getString(R.string.server_url) + "/upload/profile/" + newUrl).placeholder(R.drawable.user).into(imageView);
        // A null or whitespace-only tagline hides its card instead of showing an empty one; the
        // mobile card below follows the same rule.
        if (tagline != null && tagline.trim().length() > 0) {
            detail_status_txt.setText(tagline);
        } else statusView.setVisibility(View.GONE);

        if (mobile != null && mobile.trim().length() > 0) {
            detail_mobile_txt.setText(mobile);
        } else phoneView.setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Dispatches by view identity among the leave button, add-member row and backdrop image.
     */
    @Override
    public void onClick(View v) {
        if (v == leaveBtn) {
            leaveGroup();
        } else if (v == addMemLay) {
            // Copies the ids of the current members, in list order, into an int array passed as
            // "list" to the picker.
            int[] list = new int[membersList.size()];
            for (int i = 0; i < membersList.size(); i++) {
                list[i] = membersList.get(i).getId();
            }
            Intent contact = new Intent(this, SelectNewMemberActivity.class);
            contact.putExtra("list", list);
            startActivityForResult(contact, ADD_MEM);
        } else if (v == imageView) {
            // Tapping the image opens group editing only for groups; for a single member it does
            // nothing.
            if (msgtype == 2) {
                Intent profileIntent = new Intent(this, EditGroupActivity.class);
                profileIntent.putExtra("id", id);
                profileIntent.putExtra("name", username);
                profileIntent.putExtra("profile", userProfile);
                startActivityForResult(profileIntent, EDIT_GRP);
            }
        }
    }

    /**
     * Calls the same removefromgroup endpoint as removeMember, but with the current user's own id
     * as memberID. Credentials go in the query string and the ids in the JSON body.
     */
    private void leaveGroup() {

        String param = "AccessToken=" + sessionManager.getIntPref("accessToken") +
                "&MemberID=" + sessionManager.getIntPref("memberId");

        String postUrl = getString(R.string.server_url) + "api.svc/removefromgroup?" + param;
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("groupID", id);
            jsonObject.put("memberID", sessionManager.getIntPref("memberId"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (Util.isConnectingToInternet(this)) {
            // Each call builds its own Volley request queue.
            RequestQueue mRequestQueue = Volley.newRequestQueue(this);
            NwRequest<LoginResponse> LoginRequest = new NwRequest<>(this, mRequestQueue, LoginResponse.class);
            LoginRequest.loadData(Request.Method.POST, jsonObject, postUrl, new NwRequest.NatworkTaskResult() {
                @Override
                public void onTaskCompleted(Object responseData, String jsonString) {
                    // A null response ends the callback silently, with no message to the user.
                    if (responseData != null) {
                        LoginResponse serviceResponse = (LoginResponse) responseData;
                        if (serviceResponse.getIsSuccess()) {
                            Toast.makeText(getApplicationContext(), serviceResponse.getMessage(), Toast.LENGTH_LONG).show();
                            // On success the group and its member rows are deleted locally, the
                            // caller is sent type 1, and the screen closes.
                            sqlController.deleteAllMember(id);
                            sqlController.deleteGroup(id);
                            Intent starter = new Intent();
                            starter.putExtra("type", 1);
                            setResult(Activity.RESULT_OK, starter);
                            finish();
                        } else {
                            Toast.makeText(getApplicationContext(), serviceResponse.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });
        } else {
            Util.showAlertDialog(this, "No Internet Connection", "You don't have internet connection.");
        }
    }

    /**
     * Asks the server to drop memberId from this group, with the same body shape as leaveGroup; on
     * success it updates the local store and removes the adapter row.
     */
    private void removeMember(final int memberId, final int position) {

        String param = "AccessToken=" + sessionManager.getIntPref("accessToken") +
                "&MemberID=" + sessionManager.getIntPref("memberId");

        String postUrl = getString(R.string.server_url) + "api.svc/removefromgroup?" + param;
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("groupID", id);
            jsonObject.put("memberID", memberId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (Util.isConnectingToInternet(this)) {
            RequestQueue mRequestQueue = Volley.newRequestQueue(this);
            NwRequest<LoginResponse> LoginRequest = new NwRequest<>(this, mRequestQueue, LoginResponse.class);
            LoginRequest.loadData(Request.Method.POST, jsonObject, postUrl, new NwRequest.NatworkTaskResult() {
                @Override
                public void onTaskCompleted(Object responseData, String jsonString) {
                    if (responseData != null) {
                        LoginResponse serviceResponse = (LoginResponse) responseData;
                        if (serviceResponse.getIsSuccess()) {
                            Toast.makeText(getApplicationContext(), serviceResponse.getMessage(), Toast.LENGTH_LONG).show();
                            // The local store is updated before the on-screen row, so a later
                            // re-query does not bring the member back.
                            sqlController.deleteGroupMember(memberId, id);
                            // the member's row now: an earlier removal may have moved it up
                            Member removed = new Member();
                            removed.setId(memberId);
                            mAdapter.remove(membersList.indexOf(removed));
                        } else {
                            Toast.makeText(getApplicationContext(), serviceResponse.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });
        } else {
            Util.showAlertDialog(this, "No Internet Connection", "You don't have internet connection.");
        }
    }

    /**
     * Sends one invited id as a JSON array. Success here is judged by a non-null scalarResult
     * rather than by isSuccess.
     */
    private void addMember(final int memberId) {

        String param = "AccessToken=" + sessionManager.getIntPref("accessToken") +
                "&MemberID=" + sessionManager.getIntPref("memberId");

        String postUrl = getString(R.string.server_url) + "api.svc/addtogroup?" + param;
        JSONObject jsonObject = new JSONObject();
        JSONArray array = new JSONArray();
        array.put(memberId);
        try {
            jsonObject.put("groupID", id);
            jsonObject.put("invitedMembers", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (Util.isConnectingToInternet(this)) {
            RequestQueue mRequestQueue = Volley.newRequestQueue(this);
            NwRequest<LoginResponse> LoginRequest = new NwRequest<>(this, mRequestQueue, LoginResponse.class);
            LoginRequest.loadData(Request.Method.POST, jsonObject, postUrl, new NwRequest.NatworkTaskResult() {
                @Override
                public void onTaskCompleted(Object responseData, String jsonString) {
                    Log.e(getClass().getSimpleName(), "add response " + responseData);
                    if (responseData != null) {
                        LoginResponse serviceResponse = (LoginResponse) responseData;
                        Log.e(getClass().getSimpleName(), "response " + serviceResponse);
                        if (serviceResponse.getScalarResult() != null) {
                            ObjectMapper objectMapper = new ObjectMapper();
                            try {
                                // scalarResult is a JSON string; Jackson maps it to GroupResponse,
                                // which holds the group record and its member rows.
                                GroupResponse item = objectMapper.readValue(serviceResponse.getScalarResult(), GroupResponse.class);
                                ContentValues val = new ContentValues();
                                // Only the TotalMembers column of the group row is updated; the
                                // returned member rows are inserted separately.
                                val.put("TotalMembers", item.frndGroup.getTotalMembers());
                                sqlController.updateGroup(item.frndGroup.getId(), val);
                                sqlController.insertGroupMembers(item.grpMembers);
                                Member newMember = new Member();
                                newMember.setId(memberId);
                                // The new row's name and picture come from locally stored user
                                // data for memberId, not from the server response.
                                newMember.setFirstName(sqlController.getUserData("FirstName", memberId));
                                newMember.setProfilePic(sqlController.getUserData("ProfilePic", memberId));
                                mAdapter.add(newMember);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), serviceResponse.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });
        } else {
            Util.showAlertDialog(this, "No Internet Connection", "You don't have internet connection.");
        }
    }

    /**
     * An ADD_MEM result adds the picked id, which is 0 if the extra is missing. An EDIT_GRP result
     * refreshes the title and image.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ADD_MEM && resultCode == Activity.RESULT_OK && data != null) {
            addMember(data.getIntExtra("id", 0));
        } else if (requestCode == EDIT_GRP && resultCode == Activity.RESULT_OK && data != null) {
            username = data.getStringExtra("name");
            userProfile = data.getStringExtra("profile");
            collapsingToolbar.setTitle(username);
            String newUrl = userProfile.replace(".jpg", "_large.jpg");

            // Glide loads the enlarged image with a centre crop, using the same URL shape as
            // loadBackdp.
            Glide.with(this).load(getString(R.string.server_url) + "/upload/profile/" + newUrl)
                    .centerCrop().into(imageView);
            // The type 2 result is set but the screen stays open, so the caller receives it when
            // the screen closes, unless a later leave replaces it with type 1.
            Intent starter = new Intent();
            starter.putExtra("type", 2);
            starter.putExtra("name", username);
            starter.putExtra("profile", userProfile);
            setResult(Activity.RESULT_OK, starter);
        }
    }

    /**
     * Inner adapter over the activity's membersList, so it always reflects the current field
     * value.
     */
    public class MemberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Context mContext;
        private LayoutInflater inflater;
        public ImageLoader imageLoader;

        public MemberAdapter(Context context) {
            mContext = context;
            inflater = LayoutInflater.from(mContext);
            imageLoader = new ImageLoader(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v;
            v = inflater.inflate(R.layout.group_member_list_item, parent, false);
            ItemHolder holder = new ItemHolder(v);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final ItemHolder productHolder = (ItemHolder) holder;
            productHolder.userName.setText(membersList.get(position).getFirstName());

            // The current user's row is labelled "You" instead of their first name.
            if (membersList.get(position).getId() == sessionManager.getIntPref("memberId")) {
                productHolder.userName.setText("You");
            }
            ImageView image = productHolder.profileImg;
            // Each row's picture URL is server_url + "/upload/profile/" + the member's ProfilePic
            // value.
            this.imageLoader.DisplayImage(getString(R.string.server_url) + "/upload/profile/" + membersList.get(position).getProfilePic(), image);
        }

        @Override
        public int getItemCount() {
            return membersList.size();
        }

        /**
         * Removes from the list and notifies the same index, so pos must be a valid index.
         */
        public void remove(int pos) {
            membersList.remove(pos);
            notifyItemRemoved(pos);
        }

        public void add(Member item) {
            // Appends at the end: with 3 rows the item goes to index 3, and notifyItemInserted(3)
            // is sent.
            membersList.add(membersList.size(), item);
            notifyItemInserted(membersList.size() - 1);
        }

        /**
         * Caches the name and picture views of a row so binding does not look them up again.
         */
        class ItemHolder extends RecyclerView.ViewHolder {
            TextView userName;
            ImageView profileImg;

            public ItemHolder(View itemView) {
                super(itemView);
                userName = (TextView) itemView.findViewById(R.id.member_name);
                profileImg = (ImageView) itemView.findViewById(R.id.member_img);
            }
        }
    }
}
