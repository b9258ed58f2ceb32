/*
 * Shows groups in a RecyclerView, one row per group, using the same row layout as the contact and
 * chat lists. Each row gets the group name, the creation time split into clock, am/pm and date
 * parts, an unread badge, the last message and a profile image fetched through the lazy image
 * loader. The list is held by reference until setFilter swaps in a copy, and add, moveItem and
 * setFilter each change it before notifying the RecyclerView, so the rows on screen match the
 * list.
 */
package com.ralnerix.wave52.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnerix.wave52.LazyLoader.ImageLoader;
import com.ralnerix.wave52.Model.Util;
import com.ralnerix.wave52.R;
import com.ralnerix.wave52.SignalRModels.FriendGroup;

import java.util.ArrayList;
import java.util.Collections;

public class AdapterGroup extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    /**
     * Starts as the caller's own list, so add and moveItem change that list too; after setFilter
     * it is a private copy.
     */
    private ArrayList<FriendGroup> grpChatList;
    private Context mContext;
    public ImageLoader imageLoader;

    //make constructor for this adapter
    public AdapterGroup(Context context, ArrayList<FriendGroup> grpList) {
        mContext = context;
        grpChatList = grpList;
        inflater = LayoutInflater.from(mContext);
        imageLoader=new ImageLoader(context);
    }

    //On CreateViewHolder method, we inflater the Custom Row layout which we have created
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent,
                                                      final int viewType) {

        View view = inflater.inflate(R.layout.contact_list_item_layout, parent, false);
        ItemHolder holder = new ItemHolder(view);
        return holder;

    }

    //we set the data to item on RecycleView using this method
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        ItemHolder itemHolder = (ItemHolder) holder;
        itemHolder.userName.setText(grpChatList.get(position).getGroupName());

        // The trim check hides the three time fields when the creation time is blank or only
        // spaces, and INVISIBLE keeps their space in the row. Both branches set visibility because
        // rows are recycled and may still show a previous group's state.
        if (grpChatList.get(position).getCreatedOn().trim().length() > 0) {
            itemHolder.time.setText(Util.convertStringToDate(grpChatList.get(position).getCreatedOn(), "hh:mm"));
            itemHolder.ampm.setText(Util.convertStringToDate(grpChatList.get(position).getCreatedOn(), "a"));
            itemHolder.date.setText(Util.convertStringToDate(grpChatList.get(position).getCreatedOn(), "d-MMM-yyyy"));
            itemHolder.time.setVisibility(View.VISIBLE);
            itemHolder.ampm.setVisibility(View.VISIBLE);
            itemHolder.date.setVisibility(View.VISIBLE);
        } else {
            itemHolder.time.setVisibility(View.INVISIBLE);
            itemHolder.ampm.setVisibility(View.INVISIBLE);
            itemHolder.date.setVisibility(View.INVISIBLE);
        }

        // The count is always written but shown only above zero: 0 leaves the badge invisible,
        // while 3 shows "3".
        itemHolder.unreadTxt.setText("" + grpChatList.get(position).getUnreadCount());

        if (grpChatList.get(position).getUnreadCount() > 0) {
            itemHolder.unreadTxt.setVisibility(TextView.VISIBLE);
        } else {
            itemHolder.unreadTxt.setVisibility(TextView.INVISIBLE);
        }

        itemHolder.tagline.setText(grpChatList.get(position).getLastMsg());

        ImageView imageView = itemHolder.profileImg;
        // The URL is the server_url resource, then /upload/profile/, then the group's picture
        // name.
        imageLoader.DisplayImage(mContext.getString(R.string.server_url) + "/upload/profile/" + grpChatList.get(position).getProfilePic(), imageView);
    }

    //This method 'll add a item to the existing List
    public void add(FriendGroup item, int position) {
        // position must be from 0 to the list size inclusive, or ArrayList.add throws
        // IndexOutOfBoundsException; notifyItemInserted then animates only the new row.
        grpChatList.add(position, item);
        notifyItemInserted(position);
    }


    //This 'll return the size of the List
    @Override
    public int getItemCount() {
        return grpChatList.size();
    }



    //This will do the drag and drop functionality in RecycleView
    public void moveItem(int fromPosition, int toPosition) {
        // Adjacent swaps move the item one step at a time and keep the others in order: moving 1
        // to 4 swaps (1,2), (2,3), (3,4), so the former items 2 to 4 each move up by one. When
        // both positions are equal, neither loop runs but notifyItemMoved is still sent.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(grpChatList, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(grpChatList, i, i - 1);
            }
        }
        notifyItemMoved(fromPosition, toPosition);
    }


    //This method 'll filter the item from RecycleView by searching the query
    public void setFilter(ArrayList<FriendGroup> groups) {
        // Later changes to groups or to the constructor's list no longer reach the adapter;
        // notifyDataSetChanged redraws every row.
        grpChatList = new ArrayList<>();
        grpChatList.addAll(groups);
        notifyDataSetChanged();
    }

    //This method 'll return the List of adapter which is now updated
    public ArrayList<FriendGroup> getList() {
        // Returns the adapter's list itself, not a copy.
        return grpChatList;
    }

    class ItemHolder extends RecyclerView.ViewHolder {
        //create vriable for all layout item
        TextView userName, time, unreadTxt, tagline, date, ampm;
        ImageView profileImg;

        public ItemHolder(final View itemView) {
            super(itemView);

            tagline = (TextView) itemView.findViewById(R.id.contact_status_txt);
            userName = (TextView) itemView.findViewById(R.id.contact_name_txt);
            time = (TextView) itemView.findViewById(R.id.time_txt);
            date = (TextView) itemView.findViewById(R.id.date_txt);
            ampm = (TextView) itemView.findViewById(R.id.am_pm_txt);
            profileImg = (ImageView) itemView.findViewById(R.id.user_img);
            unreadTxt = (TextView) itemView.findViewById(R.id.unread_count);

        }
    }

}
