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
import com.ralnerix.wave52.SignalRModels.RecentChat;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Recent-chat list. Every row uses contact_list_item_layout and there is one view type, so
 * onBindViewHolder can always cast to ItemHolder.
 */
public class AdapterChat extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    private ArrayList<RecentChat> chatList;
    private Context mContext;
    public ImageLoader imageLoader;

    //make constructor for this adapter
    public AdapterChat(Context context, ArrayList<RecentChat> chatList) {
        mContext = context;
        // The caller's list is kept by reference, not copied. Changes made through it show up here
        // only after a notify call.
        this.chatList = chatList;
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
        itemHolder.userName.setText(chatList.get(position).getFirstName());
        // The same message date is formatted three times with different patterns, one for each of
        // the time, AM/PM and date views.
        itemHolder.time.setText(Util.convertStringToDate(chatList.get(position).getMessageDate(), "hh:mm"));
        itemHolder.ampm.setText(Util.convertStringToDate(chatList.get(position).getMessageDate(), "a"));
        itemHolder.date.setText(Util.convertStringToDate(chatList.get(position).getMessageDate(), "d-MMM-yyyy"));
        itemHolder.unreadTxt.setText("" + chatList.get(position).getUnreadCount());
        itemHolder.tagline.setText(chatList.get(position).getContent());

        // The count text is set even when it is 0. INVISIBLE hides it but keeps its space, so rows
        // stay aligned.
        if (chatList.get(position).getUnreadCount() > 0) {
            itemHolder.unreadTxt.setVisibility(TextView.VISIBLE);
        } else {
            itemHolder.unreadTxt.setVisibility(TextView.INVISIBLE);
        }
        // getContent() must not be null, or length() throws. An empty message hides the tagline
        // but keeps its space.
        if (chatList.get(position).getContent().length() > 0) {
            itemHolder.tagline.setVisibility(TextView.VISIBLE);
        } else {
            itemHolder.tagline.setVisibility(TextView.INVISIBLE);
        }

        ImageView imageView = itemHolder.profileImg;
        imageLoader.DisplayImage(mContext.getString(R.string.server_url) + "/upload/profile/" + chatList.get(position).getProfilePic(), imageView);
    }


    //This 'll return the size of the List
    @Override
    public int getItemCount() {
        return chatList.size();
    }

    //This will do the drag and drop functionality in RecycleView
    public void moveItem(int fromPosition, int toPosition) {
        // Adjacent swaps shift every item in between by one. Moving 1 to 3 turns [A,B,C,D] into
        // [A,C,D,B], which is what a single notifyItemMoved describes. Both positions must be
        // valid indices.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(chatList, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(chatList, i, i - 1);
            }
        }
        notifyItemMoved(fromPosition, toPosition);
    }


    //This method 'll filter the item from RecycleView by searching the query
    public void setFilter(ArrayList<RecentChat> chats) {
        // The adapter switches to its own copy, so the constructor's list is no longer changed.
        // Later changes to chats do not reach the adapter.
        chatList = new ArrayList<>();
        chatList.addAll(chats);
        notifyDataSetChanged();
    }

    //This method 'll return the List of adapter which is now updated
    public ArrayList<RecentChat> getList() {
        // Returns the live list. Changes made through it need a notify call to show.
        return chatList;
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
