package com.ralnerix.wave52.Classes;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * A vertical LinearLayoutManager whose RecyclerView wraps the height of all its rows, for a list
 * that sits inside a scrolling screen with its own scrolling turned off.
 */
public class MyLinearLayoutManager extends LinearLayoutManager {

    public MyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int width = View.MeasureSpec.getSize(widthSpec);
        int height = 0;
        for (int i = 0; i < state.getItemCount(); i++) {
            View row = recycler.getViewForPosition(i);
            ViewGroup.LayoutParams params = row.getLayoutParams();
            row.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    ViewGroup.getChildMeasureSpec(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), 0, params.height));
            height += row.getMeasuredHeight();
            recycler.recycleView(row);
        }
        setMeasuredDimension(width, height);
    }

    /** Without a pre-layout, onMeasure sees the rows as they are now, after an add or a remove. */
    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
