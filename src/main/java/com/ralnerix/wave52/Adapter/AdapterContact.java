package com.ralnerix.wave52.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnerix.wave52.LazyLoader.ImageLoader;
import com.ralnerix.wave52.R;
import com.ralnerix.wave52.SignalRModels.Member;

import java.util.ArrayList;

/**
 * Contact list that shares the chat row layout. The time, AM/PM and date views are always hidden
 * here.
 */
public class AdapterContact extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    private ArrayList<Member> mContactList;
    public ImageLoader imageLoader;

    //make constructor for this adapter
    public AdapterContact(Context context, ArrayList<Member> contactList) {
        inflater = LayoutInflater.from(context);
        imageLoader=new ImageLoader(context);
        this.mContactList = contactList;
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
        itemHolder.userName.setText(mContactList.get(position).getFirstName());

        // GONE removes the space these views take, so the name and status can use the full row
        // width.
        itemHolder.time.setVisibility(View.GONE);
        itemHolder.ampm.setVisibility(View.GONE);
        itemHolder.date.setVisibility(View.GONE);
        // Reset on every bind, because a recycled row may still show the button from an id-0
        // member.
        itemHolder.inviteBtn.setVisibility(View.GONE);

        // The tagline is set first and then overwritten for id 0. Every bound row therefore gets
        // status text, and a recycled row never keeps a stale number.
        itemHolder.status.setText(mContactList.get(position).getTagLine());
        // An id of 0 shows the mobile number instead of the tagline and makes the invite button
        // visible.
        if (mContactList.get(position).getId() == 0) {
            itemHolder.status.setText(mContactList.get(position).getMobileNo());
            itemHolder.inviteBtn.setVisibility(View.VISIBLE);
        }

        ImageView imageView = itemHolder.profileImg;
        imageLoader.DisplayImage(imageView.getContext().getString(R.string.server_url) + "/upload/profile/" + mContactList.get(position).getProfilePic(), imageView);
    }


    //This 'll return the size of the List
    @Override
    public int getItemCount() {
        return mContactList.size();
    }


    //This method 'll filter the item from RecycleView by searching the query
    public void setFilter(ArrayList<Member> members) {
        // The adapter switches to its own copy, so later changes to members or to the
        // constructor's list do not reach it.
        mContactList = new ArrayList<>();
        mContactList.addAll(members);
        notifyDataSetChanged();
    }

    //This method 'll return the List of adapter which is now updated
    public ArrayList<Member> getList() {
        // Returns the live list. Changes made through it need a notify call to show.
        return mContactList;
    }

    class ItemHolder extends RecyclerView.ViewHolder {
        //create vriable for all layout item
        TextView userName, time, status, date, ampm;
        ImageView profileImg;
        Button inviteBtn;

        public ItemHolder(final View itemView) {
            super(itemView);

            userName = (TextView) itemView.findViewById(R.id.contact_name_txt);
            time = (TextView) itemView.findViewById(R.id.time_txt);
            ampm = (TextView) itemView.findViewById(R.id.am_pm_txt);
            date = (TextView) itemView.findViewById(R.id.date_txt);
            status = (TextView) itemView.findViewById(R.id.contact_status_txt);
            profileImg = (ImageView) itemView.findViewById(R.id.user_img);
            inviteBtn = (Button) itemView.findViewById(R.id.invite_btn);

        }
    }

}
