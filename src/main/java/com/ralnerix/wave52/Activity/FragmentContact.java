/*
 * Shows the signed-in member's contacts from the local database in a list that can be searched by
 * first name, with a header row that opens NewGroupActivity. Like the chat list, the contacts live
 * in a static list set by newInstance and refilled in place by onResume and after a
 * pull-to-refresh. Pull-to-refresh first runs ContactClass, and when it completes, fetches the
 * friends list from the server through NwRequest, writes it to the database and reloads the list.
 * A tapped contact with id 0 gets an SMS invitation; any other contact opens ChatScreenActivity
 * with type 1. A group returned by NewGroupActivity is parsed and saved to the database.
 */
package com.ralnerix.wave52.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralnerix.wave52.Adapter.AdapterContact;
import com.ralnerix.wave52.Adapter.SimpleDividerItemDecoration;
import com.ralnerix.wave52.Classes.ContactClass;
import com.ralnerix.wave52.DBUtils.SQLController;
import com.ralnerix.wave52.Model.SessionManager;
import com.ralnerix.wave52.Model.Util;
import com.ralnerix.wave52.NetworkUtils.NwRequest;
import com.ralnerix.wave52.R;
import com.ralnerix.wave52.SignalRModels.FriendResponse;
import com.ralnerix.wave52.SignalRModels.GroupResponse;
import com.ralnerix.wave52.SignalRModels.LoginResponse;
import com.ralnerix.wave52.SignalRModels.Member;

import java.io.IOException;
import java.util.ArrayList;

public class FragmentContact extends Fragment implements SearchView.OnQueryTextListener{

    private RecyclerView mRecyclerDrawer;
    private AdapterContact mAdapter;
    /**
     * Request code for NewGroupActivity, checked again in onActivityResult.
     */
    private static final int NEW_GROUP = 257;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Static and shared across instances; the adapter wraps this same object, so updates clear and
     * refill it.
     */
    private static ArrayList<Member> contactList;
    private SQLController sqlController;
    private RelativeLayout addLayout;
    private TextView addTitle;

    private SessionManager sessionManager;
    /**
     * Parses the JSON strings in the group result and in the friends response.
     */
    private ObjectMapper objectMapper = new ObjectMapper();

    public FragmentContact() {
    }

    /**
     * Only frndList is kept, in the static field; the new instance carries no arguments.
     */
    public static Fragment newInstance(ArrayList<Member> frndList,String groups){
        contactList = frndList;
        return new FragmentContact();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Enables the options-menu callbacks below, which inflate the search menu.
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fragment_chat_list, container, false);
        // Created here, before onResume and the refresh callback use them.
        sqlController = new SQLController(getActivity());
        sessionManager = new SessionManager(getActivity());
        addTitle = (TextView) view.findViewById(R.id.add_title);
        addTitle.setText("Add New Group");
        addLayout = (RelativeLayout) view.findViewById(R.id.add_layout);
        // This page reuses the chat list layout, with the header row shown and relabelled for
        // adding a group.
        addLayout.setVisibility(View.VISIBLE);
        addLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent addIntent = new Intent(getActivity(), NewGroupActivity.class);
                startActivityForResult(addIntent, NEW_GROUP);
            }
        });
        mAdapter = new AdapterContact(getActivity(), contactList);
        mRecyclerDrawer = (RecyclerView) view.findViewById(R.id.chatList);
        mRecyclerDrawer.setAdapter(mAdapter);
        mRecyclerDrawer.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerDrawer.getItemAnimator().setSupportsChangeAnimations(false);
        mRecyclerDrawer.addItemDecoration(new SimpleDividerItemDecoration(getActivity(), R.drawable.line_divider_gray));
        mRecyclerDrawer.addOnItemTouchListener(new Util.RecyclerTouchListener(getActivity(),
                mRecyclerDrawer, new Util.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                // A contact with id 0 opens the SMS app with the contact's number and an
                // invitation text; any other id opens a one-to-one chat.
                if (mAdapter.getList().get(position).getId() == 0) {
                    Intent smsIntent = new Intent(Intent.ACTION_VIEW);
                    smsIntent.setType("vnd.android-dir/mms-sms");
                    smsIntent.putExtra("address", mAdapter.getList().get(position).getMobileNo());
                    smsIntent.putExtra("sms_body", "Check out Wave52 Messenger for your smartphone. Download it today from https://messenger.example");
                    startActivity(smsIntent);
                } else {
                    Intent chatintent = new Intent(getActivity(), ChatScreenActivity.class);
                    chatintent.putExtra("name", mAdapter.getList().get(position).getFirstName());
                    chatintent.putExtra("id", mAdapter.getList().get(position).getId());
                    // Records the contact being opened as currentChatUser before the chat screen
                    // starts.
                    sessionManager.setIntPref("currentChatUser", mAdapter.getList().get(position).getId());
                    chatintent.putExtra("tagLine", mAdapter.getList().get(position).getTagLine());
                    chatintent.putExtra("profile", mAdapter.getList().get(position).getProfilePic());
                    chatintent.putExtra("type", 1);
                    chatintent.putExtra("mobile", mAdapter.getList().get(position).getMobileNo());
                    startActivity(chatintent);
                }
            }

            @Override
            public void onLongClick(View view, final int position) {
            }
        }));
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The server fetch starts only when ContactClass calls complete().
                new ContactClass(getActivity(), new ContactClass.OnTaskComplete() {
                    @Override
                    public void complete() {
                        getFriendsList();
                    }
                });
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the visible page requeries, and it refills the shared list in place so the adapter
        // sees the change.
        if (getUserVisibleHint()) {
            ArrayList<Member> tempList = sqlController.getContacts(sessionManager.getIntPref("memberId"));
            contactList.clear();
            contactList.addAll(tempList);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result is ignored; only RESULT_OK with the NEW_GROUP code and
        // non-null data is processed.
        if (getActivity().RESULT_OK== resultCode) {
            if (requestCode == NEW_GROUP && data != null) {
                try {
                    // The "group" extra holds JSON for a GroupResponse; its groups and members are
                    // saved. If parsing fails the trace is printed and nothing is written.
                    GroupResponse groupResponse = objectMapper.readValue(data.getStringExtra("group"), GroupResponse.class);
                    SQLController sqlController = new SQLController(getActivity());
                    sqlController.insertGroups(groupResponse.frndGroup);
                    sqlController.insertGroupMembers(groupResponse.grpMembers);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void getFriendsList(){
        RequestQueue queue = Volley.newRequestQueue(getActivity());
        // The URL is server_url + "api.svc/friends/" + memberId + this query string. Example:
        // memberId 42 gives "…api.svc/friends/42?AccessToken=<token>&MemberID=42".
        String token = "?AccessToken=" + sessionManager.getIntPref("accessToken") + "&MemberID=" + sessionManager.getIntPref("memberId");
        String url = getString(R.string.server_url) + "api.svc/friends/" + sessionManager.getIntPref("memberId")+token;
        NwRequest<LoginResponse> friendRequest = new NwRequest<>(getActivity(),queue,LoginResponse.class);
        friendRequest.loadData(url,new NwRequest.NatworkTaskResult() {
            @Override
            public void onTaskCompleted(Object result, String error) {
                // The refresh spinner stops first, whatever the outcome; a null result does
                // nothing more.
                mSwipeRefreshLayout.setRefreshing(false);
                if(result!=null) {
                    LoginResponse loginResponse = (LoginResponse) result;
                    // The raw scalar result is stored under "ContactList" before the success
                    // check.
                    sessionManager.setStringPref("ContactList",loginResponse.getScalarResult());
                    if(loginResponse.getScalarResult()!=null && loginResponse.getIsSuccess()) {
                        try {
                            // The scalar result is itself JSON for a FriendResponse. Its Friends
                            // are saved, updateName runs, and the list is refilled from the
                            // database.
                            FriendResponse friendResponse = objectMapper.readValue(loginResponse.getScalarResult(), FriendResponse.class);
                            Toast.makeText(getActivity().getApplicationContext(),"Refreshed",Toast.LENGTH_SHORT).show();
                            sqlController.insertMembers(friendResponse.Friends);
                            sqlController.updateName();
                            contactList.clear();
                            contactList.addAll(sqlController.getContacts(sessionManager.getIntPref("memberId")));
                            mAdapter.notifyDataSetChanged();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }else{
                        // On failure the server's message is shown; the string concatenation turns
                        // a null message into the text "null" instead of throwing.
                        Toast.makeText(getActivity().getApplicationContext(),""+loginResponse.getMessage(),Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.menu_home, menu);
        MenuItem item = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
        searchView.setOnQueryTextListener(this);
        MenuItemCompat.setOnActionExpandListener(item, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Collapsing the search box puts the full contact list back in the adapter.
                mAdapter.setFilter(contactList);
                return true;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_menu) {
            ((HomeActivity) getActivity()).toggleDrawer();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        ArrayList<Member> filteredModelList = filter(contactList, newText);
        mAdapter.setFilter(filteredModelList);
        return true;
    }

    /**
     * Case-insensitive substring match on first name that keeps the original order; an empty query
     * keeps every contact. Example: "jo" matches "John" and "Marjorie".
     */
    private ArrayList<Member> filter(ArrayList<Member> models, String query) {
        query = query.toLowerCase();
        final ArrayList<Member> filteredModelList = new ArrayList<>();
        for (final Member model : models) {
            final String text = model.getFirstName().toLowerCase();
            if (text.contains(query)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }
}
