/*
 * Shows events in a RecyclerView and reports taps on a row or its buttons to a ClickListener.
 * Binding fills in the title, a date range, day and month badges and an image, then picks one of
 * three button layouts. Events the logged-in member owns get the owner layout; other events get
 * either a status label or the friend layout, depending on their status. Clicks pass the row's
 * adapter position, so the listener reads the event from the same list that getList returns.
 */
package com.ralnerix.wave52.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnerix.wave52.LazyLoader.ImageLoader;
import com.ralnerix.wave52.Model.SessionManager;
import com.ralnerix.wave52.Model.Util;
import com.ralnerix.wave52.R;
import com.ralnerix.wave52.SignalRModels.Event;

import java.util.ArrayList;

public class EventListAdapter extends RecyclerView.Adapter<EventListAdapter.ViewHolder> {
    private ArrayList<Event> mList;
    private Context mContext;
    private ClickListener clickListener;
    /**
     * Read on each bind to compare the stored "memberId" with the event owner.
     */
    private SessionManager mSessionManager;
    private ImageLoader imageLoader;

    public EventListAdapter(Context context, ArrayList<Event> list) {
        mList = list;
        mContext = context;
        mSessionManager = new SessionManager(mContext);
        imageLoader=new ImageLoader(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayoutView = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.custom__event_list, parent, false);

        // create ViewHolder

        ViewHolder viewHolder = new ViewHolder(itemLayoutView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        Event item = mList.get(position);
        holder.textViewTitle.setText(item.getTitle());
        // Shows a single date or a "start To end" range, built by generateDate below.
        holder.textViewStartDate.setText(generateDate(item.getStartDate(), item.getEndDate()));
        // Day of month and short month name of the start date fill the date badge.
        holder.dateTxt.setText(Util.convertStringToDate(item.getStartDate(), "d"));
        holder.monthTxt.setText(Util.convertStringToDate(item.getStartDate(), "MMM"));
        imageLoader.DisplayImage(mContext.getString(R.string.server_url) + "/upload/profile/" + item.getProfilePic(),holder.imageViewEvent);
        // The owner layout is shown only when the stored member id equals the event's owner id.
        // Each branch sets all three layouts, because a recycled holder may keep the previous
        // row's visibility.
        if (mSessionManager.getIntPref("memberId") == item.getOwnerID()) {
            holder.layoutFriend.setVisibility(View.GONE);
            holder.layoutOwner.setVisibility(View.VISIBLE);
            holder.layoutOther.setVisibility(View.GONE);
        }
        else {
            // Status 3 shows "Accepted" in green, 2 shows "Rejected" in red, and any other value
            // shows the friend layout with no status text.
            if (item.getStatus() == 3) {
                holder.layoutFriend.setVisibility(View.GONE);
                holder.layoutOwner.setVisibility(View.GONE);
                holder.layoutOther.setVisibility(View.VISIBLE);
                holder.textViewStatus.setText("Accepted");
                holder.textViewStatus.setTextColor(Color.GREEN);
            }
            else if (item.getStatus() == 2) {
                holder.layoutFriend.setVisibility(View.GONE);
                holder.layoutOwner.setVisibility(View.GONE);
                holder.layoutOther.setVisibility(View.VISIBLE);
                holder.textViewStatus.setText("Rejected");
                holder.textViewStatus.setTextColor(Color.RED);
            }
            else {
                holder.layoutFriend.setVisibility(View.VISIBLE);
                holder.layoutOwner.setVisibility(View.GONE);
                holder.layoutOther.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * position must be from 0 to the list size inclusive, or ArrayList.add throws; the insert goes
     * into the caller's list until setFilter replaces it.
     */
    public void add(Event item, int position) {
        mList.add(position, item);
        notifyItemInserted(position);
    }

    /**
     * Must be called before any row is tapped, since every click handler calls clickListener
     * without a check.
     */
    public void setOnClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView imageViewEvent;
        public TextView textViewTitle;
        public TextView textViewStartDate;
        public TextView textViewStatus;
        private View layoutOwner;
        private View layoutFriend;
        private View layoutOther;
        private Button buttonEdit;
        private Button buttonInvite;
        private Button buttonAccept;
        private Button buttonDescline;
        private Button buttonRemove;
        public TextView dateTxt, monthTxt;

        public ViewHolder(View itemView) {
            super(itemView);
            imageViewEvent = (ImageView) itemView.findViewById(R.id.image_event);
            textViewTitle = (TextView) itemView.findViewById(R.id.text_view_title);
            textViewStartDate = (TextView) itemView.findViewById(R.id.text_view_start_date);
            textViewStatus = (TextView) itemView.findViewById(R.id.text_view_status);
            dateTxt = (TextView) itemView.findViewById(R.id.event_date);
            monthTxt = (TextView) itemView.findViewById(R.id.event_month);
            layoutOwner = (View) itemView.findViewById(R.id.layout_owner);
            layoutFriend = (View) itemView.findViewById(R.id.layout_friend);
            layoutOther = (View) itemView.findViewById(R.id.layout_other);
            buttonEdit = (Button) itemView.findViewById(R.id.button_edit);
            buttonInvite = (Button) itemView.findViewById(R.id.button_invite);
            buttonAccept = (Button) itemView.findViewById(R.id.button_accept);
            buttonDescline = (Button) itemView.findViewById(R.id.button_decline);
            buttonRemove = (Button) itemView.findViewById(R.id.button_remove);

            // Listeners are attached once per holder. getAdapterPosition is read at click time, so
            // taps stay correct after inserts, and it can be RecyclerView.NO_POSITION while a row
            // is being removed.
            buttonEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onEditClick(getAdapterPosition());
                }
            });

            buttonInvite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onInviteClick(getAdapterPosition());
                }
            });

            buttonAccept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onAccept(getAdapterPosition());
                }
            });

            buttonDescline.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onDecline(getAdapterPosition());
                }
            });

            buttonRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onRemoveClick(getAdapterPosition());
                }
            });

            // A tap anywhere else on the row goes to onClick below and is reported as onItemClick.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            clickListener.onItemClick(getAdapterPosition());
        }
    }

    /**
     * Returns the adapter's list itself, not a copy, so positions from the listener index into it.
     */
    public ArrayList<Event> getList() {
        return mList;
    }

    public void setFilter(ArrayList<Event> list) {
        // Copies the given events into a new list, so later changes to list no longer reach the
        // adapter; every row is then redrawn.
        mList = new ArrayList<>();
        mList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Both dates are formatted as day-month-year before comparing, so times on the same day
     * collapse: a start and end on one day give just that date, while different days give "start
     * To end".
     */
    public String generateDate(String date1, String date2) {
        // Logs the raw start string at error level on every bind.
        Log.e(getClass().getSimpleName(),"startDate "+date1);

        String startDate = Util.convertStringToDate(date1, "d-MMM-yyyy");
        String endDate = Util.convertStringToDate(date2, "d-MMM-yyyy");

        if (!startDate.equals(endDate))
            startDate += " To " + endDate;

        return startDate;
    }

    /**
     * Each method gets the adapter position of the tapped row; which buttons can be tapped depends
     * on the layout onBindViewHolder made visible.
     */
    public interface ClickListener {
        void onItemClick(int position);

        void onEditClick(int position);

        void onInviteClick(int position);

        void onAccept(int position);

        void onDecline(int position);

        void onRemoveClick(int position);
    }
}
