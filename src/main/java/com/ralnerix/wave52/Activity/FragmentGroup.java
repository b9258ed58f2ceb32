/*
 * Shows the user's group conversations as a list, refilled from the local database and kept
 * current through SignalRService. The data lives in a static list that newInstance sets before the
 * fragment is built, and the adapter is constructed on that same list object. When the fragment is
 * visible, onResume reloads the list and binds the service, and the connection callback installs
 * the message listener. setUserVisibleHint and onPause detach that listener and reattach it, and
 * onStop unbinds. Incoming messages reread the database on the UI thread and update, move or
 * insert the affected row, while the toolbar search narrows the rows by group name.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.ralnerix.wave52.Adapter.AdapterGroup;
import com.ralnerix.wave52.Adapter.SimpleDividerItemDecoration;
import com.ralnerix.wave52.Classes.BackgroundTask;
import com.ralnerix.wave52.DBUtils.SQLController;
import com.ralnerix.wave52.Model.SessionManager;
import com.ralnerix.wave52.Model.Util;
import com.ralnerix.wave52.R;
import com.ralnerix.wave52.Service.SignalRService;
import com.ralnerix.wave52.SignalRModels.FriendGroup;
import com.ralnerix.wave52.SignalRModels.Member;
import com.ralnerix.wave52.SignalRModels.MessageEntity;

import java.util.ArrayList;

public class FragmentGroup extends Fragment implements SearchView.OnQueryTextListener
{
    /**
     * Static, so every FragmentGroup instance shares the list last handed to newInstance. onResume
     * and refreshList clear and refill this same object in place, then notify the adapter that was
     * built on it.
     */
    private static ArrayList<FriendGroup> grpChatList;
    private RecyclerView mRecyclerDrawer;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private AdapterGroup mAdapter;
    private SQLController sqlController;
    private SessionManager sessionManager;
    private SignalRService mService;
    /**
     * True only between onServiceConnected and onStop or onServiceDisconnected. onResume reads it
     * to choose between binding again and just reattaching the listener.
     */
    private boolean mBound = false;

    public FragmentGroup()
    {
        // necessary empty constructor for fragments
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chat_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Without this flag onCreateOptionsMenu is never called, and neither the search item nor
        // the drawer button would appear.
        this.setHasOptionsMenu(true);
        sessionManager = new SessionManager(getActivity());
        sqlController = new SQLController(getActivity());
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        // Pull-to-refresh is turned off, so the list changes only through onResume, the message
        // listener and refreshList.
        mSwipeRefreshLayout.setEnabled(false);

        mRecyclerDrawer = (RecyclerView) view.findViewById(R.id.chatList);
        // grpChatList must already be set by newInstance, or the adapter is built on null.
        mAdapter = new AdapterGroup(getActivity(),grpChatList);
        mRecyclerDrawer.setAdapter(mAdapter);
        mRecyclerDrawer.setHasFixedSize(true);

        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerDrawer.setLayoutManager(mLayoutManager);

        mRecyclerDrawer.addItemDecoration(new SimpleDividerItemDecoration(getActivity(), R.drawable.line_divider_gray));

        //OnClick
        mRecyclerDrawer.addOnItemTouchListener(new Util.RecyclerTouchListener(getActivity(), mRecyclerDrawer, new Util.ClickListener()
        {
            @Override
            public void onClick(View view, int position)
            {
                // Rows are read from mAdapter.getList(), not grpChatList, so a tap during a search
                // opens the row the user actually sees at that position.
                Intent chatintent = new Intent(getActivity(), ChatScreenActivity.class);
                chatintent.putExtra("name", mAdapter.getList().get(position).getGroupName());
                chatintent.putExtra("id", mAdapter.getList().get(position).getId());
                chatintent.putExtra("tagLine", "");
                chatintent.putExtra("profile", mAdapter.getList().get(position).getProfilePic());
                // Type 2 is the same value that deleteAllMessage receives below for these group
                // conversations.
                chatintent.putExtra("type",2);
                startActivity(chatintent);
            }

            @Override
            public void onLongClick(View view, final int position)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Delete Conversation");
                builder.setMessage("Once you delete your copy of the conversation, it cannot be undone.");
                builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // Deletes the local messages first, then has BackgroundTask delete the
                        // chat through its deleteAllChat call with flag true. Calling onResume
                        // directly then reloads grpChatList from the database, so the row reflects
                        // the deletion.
                        sqlController.deleteAllMessage(mAdapter.getList().get(position).getId(),2);
                        BackgroundTask task = new BackgroundTask(getActivity());
                        task.deleteAllChat(mAdapter.getList().get(position).getId(),true);
                        onResume();
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.dismiss();
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.show();
            }
        }));
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // A ViewPager calls this when pages change. Only the visible page keeps the message
        // listener, so a hidden group page does not react to messages.
        super.setUserVisibleHint(isVisibleToUser);
        if(mService != null) {
            if(!isVisibleToUser)
                mService.setOnMessageReceive(null);
            else mService.setOnMessageReceive(onMessageReceive);
        }
        // The lifecycle does not call onResume again on a page switch, so a page that becomes
        // visible while already resumed reloads here.
        if (isVisibleToUser && isResumed()) {
            onResume();
        }
    }


    @Override
    public void onResume()
    {
        super.onResume();
        // Hidden pages neither reload nor bind, which leaves the binding and the listener with the
        // page the user is looking at.
        if(this.getUserVisibleHint()) {
            grpChatList.clear();
            // The member id comes from HomeActivity's static sessionManager, not from this
            // fragment's own sessionManager field.
            grpChatList.addAll(sqlController.getGroupRecentChat(HomeActivity.sessionManager.getIntPref("memberId")));
            mAdapter.notifyDataSetChanged();

            // bindService is asynchronous. mService stays null until onServiceConnected runs, and
            // that callback installs the listener itself.
            if (!mBound) {
                Intent intent = new Intent(getActivity(), SignalRService.class);
                getActivity().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
            } else {
                // still bound after a pause, which detached the listener
                mService.setOnMessageReceive(onMessageReceive);
            }
        }
    }

    @Override
    public void onStop()
    {
        // Unbinds only while bound, because unbindService throws IllegalArgumentException for a
        // connection that is not bound.
        if (mBound) {
            getActivity().unbindService(mConnection);
            mBound = false;
        }
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Detaching here stops message callbacks from reaching a paused fragment; onResume
        // reattaches the listener or rebinds.
        if(mService != null)
            mService.setOnMessageReceive(null);
    }

    public static Fragment newInstance(ArrayList<FriendGroup> dataList)
    {
        FragmentGroup f = new FragmentGroup();
        // The list goes into the static field rather than into fragment arguments, so it is not
        // restored if the system recreates the fragment.
        grpChatList = dataList;
        Log.e("fragment group" ,"grouplist "+grpChatList.size());
        return f;
    }

    //Service connection
    private final ServiceConnection mConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service)
        {
            // Cast the IBinder and get the SignalRService instance
            SignalRService.LocalBinder binder = (SignalRService.LocalBinder) service;
            // The cast to LocalBinder holds only because the service is bound in the same process.
            mService = binder.getService(); //return Service object
            mService.setOnMessageReceive(onMessageReceive); //set interface object
            mBound = true;
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // mService is left set, but with mBound false the next visible onResume binds again.
            mBound = false;
        }
    };

    //Interface Object
    SignalRService.OnMessageReceive onMessageReceive = new  SignalRService.OnMessageReceive() {
        @Override
        public void onMessageReceive(final MessageEntity message, Member peopleJoined)
        {
            // Adapter and RecyclerView calls must run on the main thread, so all work is posted
            // there.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final ArrayList<FriendGroup> groups = sqlController.getGroupRecentChat(HomeActivity.sessionManager.getIntPref("memberId"));
                    // indexOf matches rows with FriendGroup.equals against a probe that carries
                    // only the message's target member id.
                    FriendGroup groupToFind = new FriendGroup();
                    groupToFind.setId(message.getToMemberID());
                    // positions in the rows the adapter shows, which a search may narrow
                    ArrayList<FriendGroup> shown = mAdapter.getList();
                    int adapterPos = shown.indexOf(groupToFind);
                    int actualPos = groups.indexOf(groupToFind);
                    // Already shown: copy the new last message and unread count, then move the row
                    // to its database position, or to the last row a search shows. For example, a
                    // group at index 3 that is now first moves from 3 to 0, and the list scrolls to 0.
                    if(adapterPos != -1)
                    {
                        shown.get(adapterPos)
                                .setLastMsg(groups.get(actualPos).getLastMsg());
                        shown.get(adapterPos)
                                .setUnreadCount(groups.get(actualPos).getUnreadCount());
                        mAdapter.notifyItemChanged(adapterPos);
                        // Clamps the target to the rows shown: if a search shows 2 rows and the
                        // group is at database index 5, newPos is min(5, 1) = 1.
                        int newPos = Math.min(actualPos, shown.size() - 1);
                        mAdapter.moveItem(adapterPos, newPos);
                        mRecyclerDrawer.scrollToPosition(newPos);
                    } else if(actualPos != -1)
                    {
                        // The group is in the database but not yet shown. It is appended and then
                        // moved to the top; with 4 rows shown, it goes in at index 4 and moves to
                        // 0.
                        shown.add(groups.get(actualPos));
                        mAdapter.notifyItemInserted(shown.size() - 1);
                        mAdapter.moveItem(shown.size() - 1, 0);
                    }
                }
            });
        }

        // Status, typing, read and snap events leave these rows as they are.
        @Override
        public void messageStatus(int msgid,String msgClientId,int status) {

        }

        @Override
        public void isTyping(MessageEntity isTypingFriend)
        {

        }

        @Override
        public void allChatRead(int readerId)
        {

        }

        @Override
        public void onSnapMsgDownload(MessageEntity messageEntity, Member member)
        {

        }

        @Override
        public void refreshList(int listNo)
        {
            // SignalRService sends 0 for every group event; other values are ignored.
            if(listNo == 0)
            {
                // The same reload as onResume, but without the visibility check.
                grpChatList.clear();
                grpChatList.addAll(sqlController.getGroupRecentChat(HomeActivity.sessionManager.getIntPref("memberId")));
                mAdapter.notifyDataSetChanged();
            }
        }
    };


    /*
     *	create tool bar options Menu
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // menu_home supplies both the action_search item used here and the action_menu item that
        // onOptionsItemSelected handles.
        inflater.inflate(R.menu.menu_home, menu);
        MenuItem item = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
        searchView.setOnQueryTextListener(this);

        // Assign the listener to that action item
        MenuItemCompat.setOnActionExpandListener(item, new MenuItemCompat.OnActionExpandListener()
        {
            // Called when the action item with expandable view has collapsed
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item)
            {
                // Collapsing the search hands the full grpChatList back to the adapter, which
                // undoes any filter.
                mAdapter.setFilter(grpChatList);
                return true;
            }
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // Returning true lets the search item expand; returning false would block it.
                return true;
            }
        });
    }

    /*
     *	Listener for tool bar options Menu click
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.action_menu)
        {
            ((HomeActivity) getActivity()).toggleDrawer();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    //on Search view text submited
    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returns false so the SearchView keeps its default submit behaviour; filtering already
        // happens on every keystroke.
        return false;
    }

    //on Search view text changed
    @Override
    public boolean onQueryTextChange(String newText) {
        // Always filters the full grpChatList, not the rows shown now, so deleting characters
        // widens the results again. Empty text keeps every group, because contains("") is true.
        final ArrayList<FriendGroup> filteredModelList = filter(grpChatList, newText);
        mAdapter.setFilter(filteredModelList);
        return true;
    }

    //Filter the group list
    private ArrayList<FriendGroup> filter(ArrayList<FriendGroup> models, String query)
    {
        // Both sides are lowercased, so the match ignores case: the query "EA" matches a group
        // named "Team".
        query = query.toLowerCase();
        final ArrayList<FriendGroup> filteredModelList = new ArrayList<>();
        for (FriendGroup model : models)
        {
            final String text = model.getGroupName().toLowerCase();
            if (text.contains(query))
            {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }
}
