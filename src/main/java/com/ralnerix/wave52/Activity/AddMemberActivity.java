/*
 * Collects the members to invite into a new group and then creates the group on the server. The
 * add button sends the ids already chosen to SelectMemberActivity, and its result is appended to
 * memberList. The inner adapter shows that list and lets rows be removed from it. The create
 * button needs at least one member; it posts the group name from the intent, the invited ids and
 * the picture taken from Util.PROFILE_PIC in onCreate. On success the server's scalar result is
 * returned under "group" with RESULT_OK, while the back button returns RESULT_CANCELED.
 */
package com.ralnerix.wave52.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.ralnerix.wave52.Adapter.SimpleDividerItemDecoration;
import com.ralnerix.wave52.LazyLoader.ImageLoader;
import com.ralnerix.wave52.Model.SessionManager;
import com.ralnerix.wave52.Model.Util;
import com.ralnerix.wave52.NetworkUtils.NwRequest;
import com.ralnerix.wave52.R;
import com.ralnerix.wave52.SignalRModels.LoginResponse;
import com.ralnerix.wave52.SignalRModels.Member;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * this activity is used to add member to the group
 * user can add multiple member to group using this screen
 * member list is display as contactList
 */
public class AddMemberActivity extends Activity implements View.OnClickListener {

    /**
     * Holds no adapter until the first selection comes back in onActivityResult, so the list is
     * empty before that.
     */
    private RecyclerView mRecyclerDrawer;
    private contactAdapter mAdapter;
    private ImageView addBtn;
    private View backBtn;
    /*list of members going to invite to group*/
    private ArrayList<Member> memberList = new ArrayList<Member>();
    /**
     * Request code for SelectMemberActivity, matched again in onActivityResult so other results
     * are ignored.
     */
    private static final int GET_LIST = 0x101;
    private Button createBtn;
    private SessionManager sessionManager;
    private  String profilepic;
    private String grpName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_member);
        /*take the pending group profile picture and reset it*/
        profilepic = Util.PROFILE_PIC;
        // The shared static is cleared once it is read, so this picture is not carried into a
        // later group by mistake.
        Util.PROFILE_PIC = "";
        grpName = getIntent().getStringExtra("name");
        sessionManager = new SessionManager(this);
        // Only wires the buttons and finds the list; the adapter and layout manager are attached
        // later, after members are chosen.
        initialization();
    }

    private void initialization() {
        backBtn = findViewById(R.id.back_arrow);
        backBtn.setOnClickListener(this);
        createBtn = (Button) findViewById(R.id.create_btn);
        createBtn.setOnClickListener(this);
        addBtn = (ImageView) findViewById(R.id.add_member_btn);
        addBtn.setOnClickListener(this);
        mRecyclerDrawer = (RecyclerView) findViewById(R.id.contact_view_list);
    }

    /**
     * override method to handle click event
     * handle only those views which were tab by user
     * @param v
     */
    @Override
    public void onClick(View v) {
        if (v == backBtn) {
            Intent result = new Intent();
            // The result intent carries no extras, so the caller only sees the cancel code.
            setResult(Activity.RESULT_CANCELED, result);
            finish();
        } else if (v == createBtn) {
            // The server request is never built with an empty invite list; the user gets a toast
            // instead.
            if(memberList.size() > 0) {
                createGrp();
            }else{
                Toast.makeText(getApplicationContext(),"Atleast one member should be added",Toast.LENGTH_SHORT).show();
            }
        } else if (v == addBtn) {
            // Passes ids only, so the selection screen knows who is already chosen; for example,
            // members with ids 7 and 9 give the array [7, 9].
            int[] ids = new int[memberList.size()];
            for (int i = 0; i < memberList.size(); i++) {
                ids[i] = memberList.get(i).getId();
            }

            /*start select member activity to choose member from contact list*/
            Intent contact = new Intent(this, SelectMemberActivity.class);
            contact.putExtra("title", "New Group");
            contact.putExtra("list", ids);
            startActivityForResult(contact, GET_LIST);
        }
    }

    /**create group*/
    private void createGrp() {
        // Both values are read as ints from SessionManager and go in the query string, while the
        // group itself goes in the POST body.
        String params = "AccessToken=" + sessionManager.getIntPref("accessToken") +
                "&MemberID=" + sessionManager.getIntPref("memberId");
        String url = getString(R.string.server_url) + "api.svc/creategroup?" + params;
        JSONArray invitedMembers = new JSONArray();
        JSONObject group = new JSONObject();
        try {
            // Only member ids are sent, not the whole Member objects.
            for (int i = 0; i < memberList.size(); i++) {
                invitedMembers.put(memberList.get(i).getId());
            }
            group.put("GroupName", grpName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject object = new JSONObject();
        try {
            object.put("group", group);
            object.put("invitedMembers", invitedMembers);
            // The picture string read in onCreate is sent as it stands, alongside the group and
            // the ids.
            object.put("profilePicBinary", profilepic);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Without a connection no request is made and a dialog is shown; the member list is kept,
        // so the user can try again.
        if (Util.isConnectingToInternet(this)) {
            // A new Volley queue is made on each create call rather than shared.
            RequestQueue queue = Volley.newRequestQueue(this);
            NwRequest<LoginResponse> LoginRequest = new NwRequest<>(this, queue, LoginResponse.class);
            LoginRequest.loadData(Request.Method.POST, object, url, new NwRequest.NatworkTaskResult() {
                @Override
                public void onTaskCompleted(Object result, String statusCode) {
                    Log.e("result"," "+result+" "+statusCode);
                    // A null result shows nothing and leaves the activity open.
                    if (result != null) {
                        LoginResponse serviceResponse = (LoginResponse) result;
                        // Success needs both a non-null scalar result and isSuccess true; any
                        // other reply shows the server message instead.
                        if (serviceResponse.getScalarResult() != null && serviceResponse.getIsSuccess()) {
                            Intent resultIntent = new Intent();
                            // The scalar result is passed to the caller unchanged.
                            resultIntent.putExtra("group",serviceResponse.getScalarResult());
                            setResult(RESULT_OK, resultIntent);
                            Toast.makeText(getApplicationContext(),"Group Created",Toast.LENGTH_LONG).show();
                            finish();
                        }else{
                            Toast.makeText(getApplicationContext(),serviceResponse.getMessage(),Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });
        } else {
            Util.showAlertDialog(this, "No Internet Connection", "You don't have internet connection.");
        }
    }

    /**
     * handle activity result back to this activity
     * store list of member recieved as serializable object and display member to UI contact view
     * @param requestCode
       * @param resultCode
       * @param data
       */
      @Override
      protected void onActivityResult(int requestCode, int resultCode, Intent data){
             super.onActivityResult(requestCode, resultCode, data);
             // A cancelled selection or another request code leaves memberList as it was.
             if (resultCode == Activity.RESULT_OK && requestCode == GET_LIST) {
                 if (data != null) {
                     /*get member list as serializable object*/
                     memberList.addAll((Collection<? extends Member>) data.getSerializableExtra("selected"));
                     /*display member to contact view*/
                     mAdapter = new contactAdapter(this);
                     // Each returned selection builds a new adapter over the same memberList, so
                     // earlier and new members appear together.
                     mRecyclerDrawer.setAdapter(mAdapter);
                     mRecyclerDrawer.setLayoutManager(new LinearLayoutManager(this));
                     mRecyclerDrawer.addItemDecoration(new SimpleDividerItemDecoration(
                     this, R.drawable.line_divider_gray));
                 }
             }
    }

    /**
     * Keeps no list of its own; it reads the outer memberList directly, so any change to that list
     * must be followed by a notify call.
     */
    public class contactAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private LayoutInflater inflater;
        private Context mContext;
        public ImageLoader imageLoader;

        public contactAdapter(Context mContext) {
            this.mContext = mContext;
            this.inflater = LayoutInflater.from(mContext);
            imageLoader = new ImageLoader(mContext);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.add_member_list_item, parent, false);
            ItemHolder holder = new ItemHolder(view);
            return holder;
        }

        /**
         * @param holder
         * @param position
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final ItemHolder itemHolder = (ItemHolder) holder;
            itemHolder.userName.setText(memberList.get(position).getFirstName());
            itemHolder.tagLine.setText(memberList.get(position).getTagLine());
            // The row's checkbox is hidden and the remove button shown, so a row can only be
            // removed here, not selected.
            itemHolder.chekbox.setVisibility(View.GONE);
            itemHolder.removeBtn.setTag(position);
            itemHolder.removeBtn.setVisibility(View.VISIBLE);
            // The listener asks for the position at click time, not the bound one, because a
            // removal shifts rows below it without rebinding them; after removing row 0, a row
            // bound at 2 now sits at 1.
            itemHolder.removeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // no position while the row is already on its way out
                    if (itemHolder.getAdapterPosition() != RecyclerView.NO_POSITION)
                        remove(itemHolder.getAdapterPosition());
                }
            });
            ImageView image = itemHolder.profileImg;
            // The picture URL is the server address plus "/upload/profile/" plus the member's file
            // name.
            imageLoader.DisplayImage(getString(R.string.server_url) + "/upload/profile/" + memberList.get(position).getProfilePic(), image);
        }

        @Override
        public int getItemCount() {
            return memberList.size();
        }

        /**
         * Removing from memberList also drops that id from the next list sent to the selection
         * screen and from the create request.
         */
        public void remove(int position) {
            memberList.remove(position);
            notifyItemRemoved(position);
        }

        class ItemHolder extends RecyclerView.ViewHolder {
            TextView userName;
            TextView tagLine;
            ImageView profileImg;
            ImageView removeBtn;
            CheckBox chekbox;
            public ItemHolder(View itemView) {
                super(itemView);
                userName = (TextView) itemView.findViewById(R.id.contact_name_txt);
                tagLine = (TextView) itemView.findViewById(R.id.contact_status_txt);
                profileImg = (ImageView) itemView.findViewById(R.id.user_img);
                removeBtn = (ImageView) itemView.findViewById(R.id.remove_btn);
                chekbox = (CheckBox) itemView.findViewById(R.id.CheckBox01);
            }
        }
    }
}
