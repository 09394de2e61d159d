/*
 * Configures RecyclerView drag-to-reorder for ItemTouchHelper. Swiping and long-press drags are
 * off, so drags begin only when code calls ItemTouchHelper.startDrag. Grid layouts may drag in
 * four directions, other layouts only vertically. Each shift between items of the same view type
 * is reported to the adapter through ItemMoveListener, and holders implementing
 * ItemTouchViewHolder are told when a drag starts and ends.
 */
package com.tallania.news.helper;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.LayoutManager;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.support.v7.widget.helper.ItemTouchHelper.Callback;

public class ItemTouchCallback extends Callback {
    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, ViewHolder viewHolder) {
        final int swipeFlags = 0;
        int dragFlags = 0;
        final LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager || layoutManager instanceof StaggeredGridLayoutManager) {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT
                    | ItemTouchHelper.RIGHT;
        } else {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        }
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, ViewHolder source, ViewHolder target) {
        // Items of different view types never swap. Returning false leaves the dragged item in
        // place for that target.
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }
        if (recyclerView.getAdapter() instanceof ItemMoveListener) {
            ((ItemMoveListener)recyclerView.getAdapter()).onItemMove(source.getAdapterPosition(),
                    target.getAdapterPosition());
        }
        // Returns true even when the adapter does not implement ItemMoveListener, in which case
        // nothing is notified.
        return true;
    }

    /**
     * Left empty because isItemViewSwipeEnabled returns false.
     */
    @Override
    public void onSwiped(ViewHolder viewHolder, int direction) {
    }

    @Override
    public void onSelectedChanged(ViewHolder viewHolder, int actionState) {
        // Any non-idle state, here a drag, marks the holder as selected. clearView undoes this
        // when the interaction ends.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            if (viewHolder instanceof ItemTouchViewHolder) {
                ItemTouchViewHolder itemViewHolder = (ItemTouchViewHolder)viewHolder;
                itemViewHolder.onItemSelected();
            }
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, ViewHolder viewHolder) {
        if (viewHolder instanceof ItemTouchViewHolder) {
            ItemTouchViewHolder itemViewHolder = (ItemTouchViewHolder)viewHolder;
            itemViewHolder.onItemClear();
        }
        super.clearView(recyclerView, viewHolder);
    }
}
