/*
 * Shows the signed-in member's events in a swipe-to-refresh list backed by the local database, and
 * sends invitation actions to the server. The event list is static: newInstance sets it, and every
 * reload clears it and refills it from SQLController, either straight away on resume or after
 * BackgroundTask.syncEvents finishes. Item actions post JSON to the server through NwRequest, then
 * change the local database and adapter only when the reply reports success. For invites, the
 * event id is kept in a field until the member picker returns its result.
 */
package com.ralnerix.wave52.Activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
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

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.ralnerix.wave52.Adapter.EventListAdapter;
import com.ralnerix.wave52.Adapter.SimpleDividerItemDecoration;
import com.ralnerix.wave52.Classes.BackgroundTask;
import com.ralnerix.wave52.DBUtils.SQLController;
import com.ralnerix.wave52.Dialog.CreateEventDialog;
import com.ralnerix.wave52.Model.SessionManager;
import com.ralnerix.wave52.Model.Util;
import com.ralnerix.wave52.NetworkUtils.NwRequest;
import com.ralnerix.wave52.R;
import com.ralnerix.wave52.SignalRModels.Event;
import com.ralnerix.wave52.SignalRModels.LoginResponse;
import com.ralnerix.wave52.SignalRModels.Member;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentEvent extends Fragment implements SearchView.OnQueryTextListener {
    private RecyclerView mRecyclerDrawer;
    /**
     * Static, so it is shared by every instance of this fragment; it must be set through
     * newInstance before the view is created, because both the adapter and the reloads use it.
     */
    private static ArrayList<Event> mEventList;
    private SessionManager sessionManager;
    private RequestQueue queue;
    /**
     * Request code that onActivityResult checks to pick out results from the member picker.
     */
    private static final int GET_LIST = 257;
    private SQLController sqlController;
    private EventListAdapter mEventListAdapter;
    private RelativeLayout addLayout;
    private TextView addTitle;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Holds the event chosen in onInviteClick until the picker result reaches inviteMember.
     */
    private int selectedEventId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chat_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called for this fragment.
        setHasOptionsMenu(true);
        sessionManager = new SessionManager(getActivity());
        sqlController = new SQLController(getActivity());
        queue = Volley.newRequestQueue(getActivity());
        addTitle = (TextView) view.findViewById(R.id.add_title);
        addTitle.setText("Add New Event");
        addLayout = (RelativeLayout) view.findViewById(R.id.add_layout);
        addLayout.setVisibility(View.VISIBLE);
        addLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null event with false opens the dialog in create mode; onEditClick passes an
                // existing event with true.
                CreateEventDialog createEventDialog = CreateEventDialog.newInstance(null, false);
                createEventDialog.show(getFragmentManager(), "");
                createEventDialog.setOnCreateEventListener(createEventListener);
            }
        });
        mRecyclerDrawer = (RecyclerView) view.findViewById(R.id.chatList);
        // The adapter gets the static list, so later clear/addAll calls on mEventList followed by
        // notifyDataSetChanged refresh what is shown.
        mEventListAdapter = new EventListAdapter(getActivity(), mEventList);
        mEventListAdapter.setOnClickListener(clickListener);
        mRecyclerDrawer.setAdapter(mEventListAdapter);
        mRecyclerDrawer.setHasFixedSize(true);
        mRecyclerDrawer.setLayoutManager(new LinearLayoutManager(getActivity()));

        mRecyclerDrawer.addItemDecoration(new SimpleDividerItemDecoration(getActivity(), R.drawable.line_divider_transperant));
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Reloads only after syncEvents calls complete, so the list shows the
                        // database as it is after syncing with the server.
                        new BackgroundTask(getActivity(), new BackgroundTask.OnTaskComplete() {
                            @Override
                            public void complete() {
                                mEventList.clear();
                                // The list was cleared on the line before, so inserting at index 0
                                // simply replaces the contents with the database rows.
                                mEventList.addAll(0,sqlController.getEventList());
                                mEventListAdapter.notifyDataSetChanged();
                                // Stops the spinner that the swipe gesture started; without this
                                // it keeps spinning.
                                mSwipeRefreshLayout.setRefreshing(false);
                            }
                        }).syncEvents();
                    }
                }
        );
    }

    /**
     * Used for both the create and the edit dialogs; isEdit is ignored and either way triggers a
     * full sync and reload.
     */
    CreateEventDialog.CreateEventListener createEventListener = new CreateEventDialog.CreateEventListener() {
        @Override
        public void onCreateSuccess(boolean isEdit) {
            new BackgroundTask(getActivity(), new BackgroundTask.OnTaskComplete() {
                @Override
                public void complete() {
                    mEventList.clear();
                    mEventList.addAll(0,sqlController.getEventList());
                    mEventListAdapter.notifyDataSetChanged();
                }
            }).syncEvents();
        }
    };
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // In a pager, a page can already be resumed when it becomes visible, so onResume is called
        // by hand to reload it at that point.
        if (isVisibleToUser && isResumed()) {
            onResume();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // The visibility check skips reloading pages that are resumed but not on screen.
        if(getUserVisibleHint()) {
            mEventList.clear();
            mEventList.addAll(0,sqlController.getEventList());
            mEventListAdapter.notifyDataSetChanged();
        }
    }
    public static Fragment newInstance(ArrayList<Event> dataList) {
        FragmentEvent f = new FragmentEvent();
        // Stores the given list in the static field, not in the fragment's arguments, so a later
        // call replaces the list for all instances.
        mEventList = dataList;
        return f;
    }

    EventListAdapter.ClickListener clickListener = new EventListAdapter.ClickListener() {

        @Override
        public void onItemClick(int position) {
            Intent intent = new Intent(getActivity(), EventDetailsActivity.class);
            intent.putExtra("EventId", mEventListAdapter.getList().get(position).getId());
            intent.putExtra("Event", mEventListAdapter.getList().get(position));
            startActivity(intent);
        }

        @Override
        public void onAccept(int position) {
            // Status 3 means accepted; responseInvitation uses the same codes to choose its toast
            // text.
            responseInvitation(mEventListAdapter.getList().get(position).getId(), 3,position);
        }

        @Override
        public void onDecline(int position) {
            // Status 2 means declined.
            responseInvitation(mEventListAdapter.getList().get(position).getId(), 2,position);
        }

        @Override
        public void onEditClick(int position) {
            CreateEventDialog createEventDialog = CreateEventDialog.newInstance(mEventListAdapter.getList().get(position), true);
            createEventDialog.show(getFragmentManager(), "");
            createEventDialog.setOnCreateEventListener(createEventListener);
        }

        @Override
        public void onInviteClick(int position) {
            if (Util.isConnectingToInternet(getActivity())) {
                // An empty array is passed as the "list" extra, so the picker gets no ids to start
                // from.
                int list[] = {};
                Intent contact = new Intent(getActivity(), SelectMemberActivity.class);
                contact.putExtra("list", list);
                contact.putExtra("title", "Invite Contact");
                startActivityForResult(contact, GET_LIST);
                // Set after the picker is launched, but before its result can arrive, so
                // inviteMember reads the right event.
                selectedEventId = mEventListAdapter.getList().get(position).getId();
            } else {
                Util.showAlertDialog(getActivity(),
                        "No Internet Connection",
                        "You don't have internet connection."
                );
            }
        }

        @Override
        public void onRemoveClick(int position) {
            // Removes the current session member, whose id comes from the "memberId" preference,
            // from the event.
            removeInvitation(mEventListAdapter.getList().get(position).getId(), sessionManager.getIntPref("memberId"),position);
        }

    };

    /**
     * Posts the event and member ids to removefromevent. If the JSON cannot be built, it shows a
     * toast and sends nothing. On success it deletes the event from the database and from both
     * lists. A null response or a failed reply changes nothing and shows nothing.
     */
    void removeInvitation(final int eventId, int memberId,final int position) {
        JSONObject object = new JSONObject();
        try {
            object.put("eventID", eventId);
            object.put("memberID", memberId);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "Some thing wrong with building json ", Toast.LENGTH_SHORT).show();
            return;
        }
        // Both credentials are read as int preferences and sent in the query string, as in the
        // other two requests.
        String token = "AccessToken=" + sessionManager.getIntPref("accessToken")
                + "&MemberID=" + sessionManager.getIntPref("memberId");
        String url = getString(R.string.server_url) + "api.svc/removefromevent?" + token;

        // the answer may come after the page has left its activity
        final Context context = getActivity().getApplicationContext();
        NwRequest<LoginResponse> LoginRequest = new NwRequest<LoginResponse>(getActivity(), queue, LoginResponse.class);
        LoginRequest.loadData(Request.Method.POST, object, url, new NwRequest.NatworkTaskResult() {
            @Override
            public void onTaskCompleted(Object response, String msg) {

                if (response != null) {
                    LoginResponse loginResponse = (LoginResponse) response;
                    if (loginResponse.getIsSuccess()) {
                        Toast.makeText(context, "Invitation Removed..", Toast.LENGTH_SHORT).show();
                        sqlController.removeEvent(eventId);
                        // Removes the item at this position from the adapter's list, then removes
                        // that same object from the static list, so both the filtered view and the
                        // full list lose it.
                        mEventList.remove(mEventListAdapter.getList().remove(position));
                        mEventListAdapter.notifyItemRemoved(position);
                    }
                }
            }
        });
    }

    /**
     * Posts the event id and the new status to updateinvitation. On success it saves the status in
     * the event row and updates the item at this position in place, so the list is not rebuilt.
     */
    void responseInvitation(final int eventId, final int status, final int position) {

        JSONObject object = new JSONObject();
        try {
            object.put("eventID", eventId);
            object.put("status", status);

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "Some thing wrong with building json ", Toast.LENGTH_SHORT).show();
            return;
        }
        String token = "AccessToken=" + sessionManager.getIntPref("accessToken")
                + "&MemberID=" + sessionManager.getIntPref("memberId");
        String url = getString(R.string.server_url) + "api.svc/updateinvitation?" + token;

        // Application context, for the same reason given in removeInvitation.
        final Context context = getActivity().getApplicationContext();
        NwRequest<LoginResponse> LoginRequest = new NwRequest<LoginResponse>(getActivity(), queue, LoginResponse.class);
        LoginRequest.loadData(Request.Method.POST, object, url, new NwRequest.NatworkTaskResult() {
            @Override
            public void onTaskCompleted(Object response, String msg) {

                if (response != null) {
                    LoginResponse loginResponse = (LoginResponse) response;
                    if (loginResponse.getIsSuccess()) {
                        // Only 3 and 2 have a toast; any other status is still saved, with no
                        // message.
                        if (status == 3) {
                            Toast.makeText(context, "Invitation Accepted..", Toast.LENGTH_SHORT).show();
                        } else if (status == 2) {
                            Toast.makeText(context, "Invitation Rejected..", Toast.LENGTH_SHORT).show();
                        }
                        ContentValues contentValues = new ContentValues();
                        // Writes the new status to the "eventStatus" column of the event row found
                        // by eventId.
                        contentValues.put("eventStatus", status);
                        sqlController.updateEvent(eventId, contentValues);
                        mEventListAdapter.getList().get(position).setStatus(status);
                        mEventListAdapter.notifyItemChanged(position);
                    }
                }
            }
        });
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Picker results are only used when it finished with RESULT_OK; a cancel or another
        // request code is ignored.
        if (Activity.RESULT_OK == resultCode && requestCode == GET_LIST) {
            if(data != null){
                ArrayList<Member> members = (ArrayList<Member>) data.getSerializableExtra("selected");
                // An empty selection sends no request.
                if(members.size()>0){
                    inviteMember(members);
                }
            }
        }
    }
    /**
     * Sends one request to eventinvite with selectedEventId and the ids of all chosen members. For
     * example, members with ids 5 and 9 give invitedMembers [5,9]. Only a success toast is shown,
     * and no local data changes.
     */
    void inviteMember(ArrayList<Member> members) {
        JSONObject object = new JSONObject();
        JSONArray array = new JSONArray();
        try {
            object.put("eventID", selectedEventId);
            for (Member member : members) {
                array.put(member.getId());
            }
            object.put("invitedMembers", array);

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "Some thing wrong with building json ", Toast.LENGTH_SHORT).show();
            return;
        }
        String token = "AccessToken=" + sessionManager.getIntPref("accessToken")
                + "&MemberID=" + sessionManager.getIntPref("memberId");
        String url = getString(R.string.server_url) + "api.svc/eventinvite?" + token;

        final Context context = getActivity().getApplicationContext();
        NwRequest<LoginResponse> LoginRequest = new NwRequest<>(getActivity(), queue, LoginResponse.class);
        LoginRequest.loadData(Request.Method.POST, object, url, new NwRequest.NatworkTaskResult() {
            @Override
            public void onTaskCompleted(Object response, String msg) {

                if (response != null) {
                    LoginResponse loginResponse = (LoginResponse) response;
                    if (loginResponse.getIsSuccess()) {
                        Toast.makeText(context, "Invited Successfully..", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.

        inflater.inflate(R.menu.menu_home, menu);
        final MenuItem item = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
        searchView.setOnQueryTextListener(this);
        // When the search view closes, the adapter is reset to the full static list, undoing any
        // filter left by onQueryTextChange.
        MenuItemCompat.setOnActionExpandListener(item, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                mEventListAdapter.setFilter(mEventList);
                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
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

        // Returning false leaves submit handling to SearchView, since filtering already happens on
        // each change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Always filters the full static list, not the last result, so deleting characters widens
        // the match again.
        final ArrayList<Event> filteredModelList = filter(mEventList, newText);
        mEventListAdapter.setFilter(filteredModelList);
        return true;
    }

    /**
     * Matches when the lower-cased title contains the lower-cased query. For example, query "Meet"
     * matches the title "Team Meeting", because "team meeting" contains "meet".
     */
    private ArrayList<Event> filter(ArrayList<Event> models, String query) {
        query = query.toLowerCase();
        final ArrayList<Event> filteredModelList = new ArrayList<>();
        for (Event model : models) {
            final String text = model.getTitle().toLowerCase();
            if (text.contains(query)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }

}
