/*
 * Shows an event's invited members in a RecyclerView. Each row gets the member's first name and an
 * answer label from the status code. The profile picture comes through ImageLoader from the
 * server's upload/profile path. The list is held by reference, so changes to it show only after
 * the caller notifies the adapter.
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
import com.ralnerix.wave52.R;
import com.ralnerix.wave52.SignalRModels.EventMember;

import java.util.ArrayList;

/**
 * An event's invited members with their picture and their answer.
 */
public class EventMemberListAdapter extends RecyclerView.Adapter<EventMemberListAdapter.ViewHolder> {

    private final Context mContext;
    private final ArrayList<EventMember> mList;
    private final ImageLoader imageLoader;

    public EventMemberListAdapter(Context context, ArrayList<EventMember> list) {
        mContext = context;
        mList = list;
        // One ImageLoader serves every row of this adapter.
        imageLoader = new ImageLoader(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.event_member_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        EventMember member = mList.get(position);
        holder.name.setText(member.getFirstName());
        // 3 accepted, 2 declined, anything else not answered yet
        holder.status.setText(member.getStatus() == 3 ? "Accepted" : member.getStatus() == 2 ? "Declined" : "Invited");
        // The picture URL is server_url followed by "/upload/profile/" and the member's profile
        // picture value.
        imageLoader.DisplayImage(mContext.getString(R.string.server_url) + "/upload/profile/" + member.getProfilePic(), holder.picture);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * The holder finds the three views once, when the row is inflated, so binding does not search
     * for them again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView status;
        ImageView picture;

        ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.member_name);
            status = (TextView) itemView.findViewById(R.id.member_status);
            picture = (ImageView) itemView.findViewById(R.id.member_img);
        }
    }
}
