package com.tallania.news.helper;

/**
 * Interface for informing an Adapter of item moves.
 */
public interface ItemMoveListener {
    /**
     * Called when an Item has been dragged far enough to trigger a move. This is called every time
     * an Item is shifted, and <strong>not</strong> at the end of a "drop" event.
     *
     * @param fromPosition
     *            The start position of the moved item.
     * @param toPosition
     *            The resolved position of the moved item.
     */
    void onItemMove(int fromPosition, int toPosition);
}
