/*
 * A GridLayoutManager that measures its own size from the items, so a RecyclerView can wrap its
 * content. onMeasure measures one view per item through measureItem, using the shared
 * measureResult buffer. It adds one item size per row (vertical) or per column (horizontal), and
 * takes the cross size from the first item. An EXACTLY spec from the parent overrides the computed
 * value.
 */
package com.tallania.news.helper;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class FullyGridLayoutManager extends GridLayoutManager {
    /**
     * Reused by every measureItem call, which writes width in slot 0 and height in slot 1.
     */
    private int[] measureResult = new int[2];
    final RecyclerView.State state = new RecyclerView.State();
    public FullyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
    public FullyGridLayoutManager(Context context, int spanCount,int orientation,boolean reverse) {
        super(context, spanCount,orientation,reverse);
    }


    /**
     * Measures the item at position 0 and writes its size plus margins into measuredDimension; a
     * position past the adapter's item count leaves the old values in place.
     */
    private void measureItem(RecyclerView.Recycler recycler, int position, int widthSpec, int heightSpec,
                             int[] measuredDimension) {

        if( position >= getItemCount()){
            return;
        }
        try {
            // every item is measured from the first view
            View view = recycler.getViewForPosition(0);

            if (view != null) {
                RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();

                // The padding is subtracted from the parent spec so that a match_parent child gets
                // the space inside the padding.
                int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,
                        this.getPaddingLeft() + this.getPaddingRight(), p.width);
                int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec,
                        this.getPaddingTop() + this.getPaddingBottom(), p.height);

                view.measure(childWidthSpec, childHeightSpec);

                measuredDimension[0] = view.getMeasuredWidth() + p.leftMargin + p.rightMargin;
                measuredDimension[1] = view.getMeasuredHeight() + p.bottomMargin + p.topMargin;
                // The view goes back to the recycler so that layout can reuse it.
                recycler.recycleView(view);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int widthMode = View.MeasureSpec.getMode(widthSpec);
        int heightMode = View.MeasureSpec.getMode(heightSpec);
        int widthSize = View.MeasureSpec.getSize(widthSpec);
        int heightSize = View.MeasureSpec.getSize(heightSpec);
        int width = 0;
        int height = 0;
        int count = getItemCount();
        int span = getSpanCount();
        for (int i = 0; i < count; i++) {
            // UNSPECIFIED mode lets each view take its own size unless its layout params fix one.
            // The size argument i plays no part in that mode.
            measureItem(recycler, i, View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), measureResult);
            if(getOrientation() == LinearLayoutManager.HORIZONTAL){
                width = i%span == 0?width + measureResult[0]:width;
                height = i == 0? measureResult[1]:height;
            }else{
                width = i == 0? measureResult[0]:width;
                // Height grows once per row, at each index divisible by span. Example: 7 items,
                // span 3 and item height 100 add at i = 0, 3 and 6, giving 300, while width stays
                // the first item's width.
                height = i%span == 0?measureResult[1] + height:height;


            }
        }

        // Only EXACTLY replaces the computed size. AT_MOST and UNSPECIFIED keep it unclamped, and
        // the case fall-through changes nothing.
        switch (widthMode) {

            case View.MeasureSpec.EXACTLY:
                width = widthSize;
            case View.MeasureSpec.AT_MOST:
            case View.MeasureSpec.UNSPECIFIED:
        }
        switch (heightMode) {
            case View.MeasureSpec.EXACTLY:
                height = heightSize;
            case View.MeasureSpec.AT_MOST:
            case View.MeasureSpec.UNSPECIFIED:
        }

        this.setMeasuredDimension(width, height);

    }
}
