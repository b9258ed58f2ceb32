/*
 * Shows the signed-in member's recent conversations from the local database in a list that can be
 * searched by first name, and keeps that list current by binding to SignalRService while the page
 * is visible. The list lives in a static field: newInstance stores the caller's list there,
 * onViewCreated replaces it with a database query, and onResume, refreshList and the message
 * callback then refill or patch that same object in place so the adapter sees each change. A tap
 * opens ChatScreenActivity with type 1 or 2 depending on ownerId, and a long tap offers to delete
 * the conversation. The service callback is attached once the service connects and is detached on
 * pause or when the page is hidden.
 */
package com.ralnerix.wave52.Activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.ralnerix.wave52.Adapter.AdapterChat;
import com.ralnerix.wave52.Adapter.SimpleDividerItemDecoration;
import com.ralnerix.wave52.Classes.BackgroundTask;
import com.ralnerix.wave52.DBUtils.SQLController;
import com.ralnerix.wave52.Model.SessionManager;
import com.ralnerix.wave52.Model.Util;
import com.ralnerix.wave52.R;
import com.ralnerix.wave52.Service.SignalRService;
import com.ralnerix.wave52.SignalRModels.Member;
import com.ralnerix.wave52.SignalRModels.MessageEntity;
import com.ralnerix.wave52.SignalRModels.RecentChat;

import java.util.ArrayList;

public class FragmentChat extends Fragment implements SearchView.OnQueryTextListener {
    private RecyclerView mRecyclerDrawer;
    private AdapterChat mAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private SQLController sqlController;
    /**
     * Static, so it is shared by every instance and set before the fragment is built; the adapter
     * wraps this same object, which is why later updates clear and refill it rather than assign a
     * new list.
     */
    private static ArrayList<RecentChat> chatList;
    private SessionManager sessionManager;

    public FragmentChat() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate so it exists before onViewCreated and onResume query it.
        sqlController = new SQLController(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat_list, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        // Pull-to-refresh is turned off here; reloading comes from onResume, refreshList and the
        // message callback instead.
        mSwipeRefreshLayout.setEnabled(false);
        sessionManager = new SessionManager(getActivity());
        // Empties the list handed to newInstance, then points the field at a fresh query for the
        // stored memberId; from here the adapter and the field share that new list.
        chatList.clear();
        chatList = sqlController.getRecentChat(sessionManager.getIntPref("memberId"));
        mRecyclerDrawer = (RecyclerView) view.findViewById(R.id.chatList);
        mAdapter = new AdapterChat(getActivity(),chatList);
        mRecyclerDrawer.setAdapter(mAdapter);
        mRecyclerDrawer.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Without change animations, notifyItemChanged redraws an updated row in place instead of
        // cross-fading it when a message arrives.
        mRecyclerDrawer.getItemAnimator().setSupportsChangeAnimations(false);
        mRecyclerDrawer.addItemDecoration(new SimpleDividerItemDecoration(getActivity(),R.drawable.line_divider_gray));
        mRecyclerDrawer.addOnItemTouchListener(new Util.RecyclerTouchListener(getActivity(),
                mRecyclerDrawer, new Util.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                // An ownerId of 0 opens the chat with type 1 plus tagLine and mobile extras; any
                // other ownerId sends type 2 with an empty tagLine and no mobile extra.
                if (mAdapter.getList().get(position).getOwnerId()==0) {
                    Intent chatintent = new Intent(getActivity(), ChatScreenActivity.class);
                    chatintent.putExtra("name",mAdapter.getList().get(position).getFirstName());
                    chatintent.putExtra("id",mAdapter.getList().get(position).getMemberId());
                    chatintent.putExtra("tagLine",mAdapter.getList().get(position).getTagLine());
                    chatintent.putExtra("profile",mAdapter.getList().get(position).getProfilePic());
                    chatintent.putExtra("type",1);
                    chatintent.putExtra("mobile",mAdapter.getList().get(position).getMobileNo());
                    startActivity(chatintent);
                }else {
                    Intent chatintent = new Intent(getActivity(), ChatScreenActivity.class);
                    chatintent.putExtra("name",mAdapter.getList().get(position).getFirstName());
                    chatintent.putExtra("id",mAdapter.getList().get(position).getMemberId());
                    chatintent.putExtra("tagLine","");
                    chatintent.putExtra("profile",mAdapter.getList().get(position).getProfilePic());
                    chatintent.putExtra("type",2);
                    startActivity(chatintent);
                }
            }

            @Override
            public void onLongClick(View view, final int position) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Delete Conversation");
                builder.setMessage("Once you delete your copy of the conversation, it cannot be undone.");
                builder.setPositiveButton(R.string.delete,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The same ownerId test picks the type passed to deleteAllMessage, so it
                        // matches the type the chat screen was opened with.
                        if (mAdapter.getList().get(position).getOwnerId()==0) {
                            sqlController.deleteAllMessage(mAdapter.getList().get(position).getMemberId(), 1);
                        } else {
                            sqlController.deleteAllMessage(mAdapter.getList().get(position).getMemberId(), 2);
                        }
                        // After the local delete, the conversation is also passed to
                        // BackgroundTask.deleteAllChat, and onResume is called directly so the
                        // list is requeried while the page is visible.
                        new BackgroundTask(getActivity()).deleteAllChat(mAdapter.getList().get(position).getMemberId(),false);
                        onResume();
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        }));
    }

    /**
     * The list goes into the static field, not into fragment arguments, so the returned instance
     * carries no data of its own.
     */
    public static Fragment newInstance(ArrayList<RecentChat> dataList) {
        FragmentChat fragment = new FragmentChat();
        chatList = dataList;
        return fragment;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, final MenuInflater inflater) {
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
                // Collapsing the search box puts the full, unfiltered list back in the adapter.
                mAdapter.setFilter(chatList);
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
        // Returning false leaves submit to SearchView's default handling; filtering already
        // happens on every keystroke.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        ArrayList<RecentChat> filteredModelList = filter(chatList, newText);
        mAdapter.setFilter(filteredModelList);
        return true;
    }

    /**
     * Case-insensitive substring match on first name that keeps the original order; an empty query
     * keeps every row. Example: "An" becomes "an" and matches "Dana" and "Andrew" but not "Bob".
     */
    private ArrayList<RecentChat> filter(ArrayList<RecentChat> models, String query) {
        query = query.toLowerCase();
        final ArrayList<RecentChat> filteredModelList = new ArrayList<>();
        for (final RecentChat model : models) {
            final String text = model.getFirstName().toLowerCase();
            if (text.contains(query)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }

    private SignalRService mService;
    /**
     * True while bindService holds the connection, so onResume binds only once and onStop unbinds
     * only what it bound.
     */
    private boolean mBound = false;

     /** Defines callbacks for service binding, passed to bindService() */
    private final ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       final IBinder service) {
            // Bound to SignalRService, cast the IBinder and get the service instance
            SignalRService.LocalBinder binder = (SignalRService.LocalBinder) service;
            // The local binder returns the service object itself, so the message callback can be
            // registered on it at once.
            mService = binder.getService();
            mService.setOnMessageReceive(onMessageReceive);
            mBound = true;

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; mService keeps its last value, so setUserVisibleHint and
            // onPause still call into it.
            mBound = false;
        }
    };

    /**
     * Called when the page becomes shown or hidden; the callback is detached while hidden and
     * reattached when shown. If the page becomes visible while already resumed, onResume is
     * invoked by hand because the lifecycle will not call it again.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(mService!=null){
            if (!isVisibleToUser) {
                mService.setOnMessageReceive(null);
            }else{
                mService.setOnMessageReceive(onMessageReceive);
            }
        }
        if (isVisibleToUser && isResumed()) {
            onResume();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the visible page reloads, so a hidden page neither queries the database nor binds
        // the service.
        if (getUserVisibleHint()) {
            // The query runs before clear so the list is emptied and refilled in one step on the
            // same object.
            ArrayList<RecentChat> tempList = sqlController.getRecentChat(sessionManager.getIntPref("memberId"));
            chatList.clear();
            chatList.addAll(tempList);
            mAdapter.notifyDataSetChanged();
            if(!mBound) {
                // Bind to SignalRService
                Intent intent = new Intent(getActivity(), SignalRService.class);
                // BIND_AUTO_CREATE starts the service if it is not already running;
                // onServiceConnected then completes the setup.
                getActivity().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    @Override
    public void onStop() {
        // Unbinding here pairs with the bind in onResume, and resetting the flag lets the next
        // visible onResume bind again.
        if (mBound) {
            getActivity().unbindService(mConnection);
            mBound = false;
        }
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mService!=null){
            // Stops message callbacks from reaching this fragment while it is paused.
            mService.setOnMessageReceive(null);
        }

    }


    SignalRService.OnMessageReceive onMessageReceive = new SignalRService.OnMessageReceive() {

        @Override
        public void onMessageReceive(MessageEntity messageEntity, Member fromMember) {

            // List and adapter changes are posted to the UI thread because RecyclerView must only
            // be changed there.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ArrayList<RecentChat> tempList = sqlController.getRecentChat(sessionManager.getIntPref("memberId"));
                    RecentChat recentChat = new RecentChat();
                    recentChat.setMemberId(messageEntity.getFromMemberID());
                    // Both lookups use equals against a probe that holds only the sender's
                    // memberId: index is the row's place in the shown list, updateIndex its place
                    // in the fresh database order.
                    int index = chatList.indexOf(recentChat);
                    int updateIndex=tempList.indexOf(recentChat);
                    // A row already shown gets its content and unread count from the database,
                    // then moves to its new position. Example: the sender is at index 3 and the
                    // query puts them at 0, so row 3 is updated, moved to 0 and scrolled to.
                    if(index != -1){
                        chatList.get(index).setContent(tempList.get(updateIndex).getContent());
                        chatList.get(index).setUnreadCount(tempList.get(updateIndex).getUnreadCount());
                        mAdapter.notifyItemChanged(index);
                        mAdapter.moveItem(index, updateIndex);
                        mRecyclerDrawer.scrollToPosition(updateIndex);
                    }else if(updateIndex!= -1){
                        chatList.add(tempList.get(updateIndex));
                        mAdapter.notifyItemInserted(chatList.size()-1);
                        mAdapter.moveItem(chatList.size()-1, 0);
                    }
                }
            });

        }

        // Left empty; this list reacts only to new messages and refreshList.
        @Override
        public void messageStatus(int msgId, String msgClientId, int status) {
        }

        @Override
        public void isTyping(MessageEntity messageEntity) {

        }

        @Override
        public void allChatRead(int readerId) {

        }

        @Override
        public void onSnapMsgDownload(MessageEntity messageEntity, Member fromMember) {

        }

        @Override
        public void refreshList(int from) {
            // A value of 0 triggers a full reload from the database; any other value is ignored.
            if(from==0){
                chatList.clear();
                chatList.addAll(sqlController.getRecentChat(sessionManager.getIntPref("memberId")));
                mAdapter.notifyDataSetChanged();
            }
        }
    };
}
