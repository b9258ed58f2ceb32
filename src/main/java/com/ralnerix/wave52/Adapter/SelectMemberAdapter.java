package com.ralnerix.wave52.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.ralnerix.wave52.R;
import com.ralnerix.wave52.SignalRModels.Member;

import java.util.ArrayList;

/**
 * Member picker. Checked state lives on each Member, not in the views, so it survives scrolling
 * and recycling.
 */
public class SelectMemberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater;
    private Context mContext;
    Callback callback;
    ArrayList<Member> arrayList;

    //make constructor for adapter class and keep the inflater, callback and member list
    public SelectMemberAdapter(Context context, Callback callback,ArrayList<Member> namesarrayList) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        this.callback = callback;
        // The list is kept by reference. A caller that toggles isChecked must notify the adapter
        // for the checkbox to update.
        this.arrayList = namesarrayList;

    }

    //onCreateViewHolder whic creates the item views at row by row.
    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = inflater.inflate(R.layout.add_member_list_item, parent, false);
        Holder h = new Holder(v);
        return h;

    }

    //onBindViewHolder binds data a each item 'll be created
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, int position) {
        // Guards the cast. Only Holder rows are filled in; any other holder is left unbound.
        if (h instanceof Holder) {
            Member result = arrayList.get(position);
            Holder holder = (Holder) h;
            holder.textView.setText(result.getFirstName());
            holder.tagLine.setText(result.getTagLine());
            // Picasso loads asynchronously. Calling into() on a recycled ImageView replaces its
            // earlier request, so an older image does not land in the wrong row.
            Picasso.with(mContext).load(mContext.getString(R.string.server_url) + "/upload/profile/" + result.getProfilePic())
                    .into(holder.imageProf);
            // The checkbox is set in both branches because a recycled row keeps its old state. The
            // layout's selected flag is only ever cleared here, never set to true.
            if(result.isChecked()){
                holder.checkBox.setChecked(true);
            }
            else {
                holder.checkBox.setChecked(false);
                holder.linearLayout.setSelected(false);
            }
        }
    }

    //getItemCount which returns size of the list means length of list
    @Override
    public int getItemCount() {
        return arrayList.size();

    }

    //public interface Call , it notify you about interaction happened at each item view.
    public interface Callback {
        void onLayoutClick(int position);

    }

    //declare public holder class
    public class Holder
            extends RecyclerView.ViewHolder {
        private TextView textView;
        private CheckBox checkBox;
        private View linearLayout;
        private ImageView imageProf;
        private TextView tagLine;

        //constructor of holder class which initialize the all views of Item
        public Holder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.contact_name_txt);
            checkBox = (CheckBox) itemView.findViewById(R.id.CheckBox01);
            linearLayout = (View) itemView.findViewById(R.id.relative_layout);
            imageProf = (ImageView) itemView.findViewById(R.id.user_img);
            tagLine = (TextView) itemView.findViewById(R.id.contact_status_txt);

            // A click anywhere on the row reports its position. The checkbox itself is changed
            // only through the Member on the next bind. The position may be -1.
            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onLayoutClick(getAdapterPosition());
                }
            });

        }

    }


}
