package com.tallania.news.helper;

/**
 * Interface for ViewHolders, informing them of drag events.
 */
public interface ItemTouchViewHolder {
    /**
     * Informs the view holder that the item it represents is now selected. You may, for example,
     * want to change the view's background color in response.
     */
    void onItemSelected();

    /**
     * Informs the view holder that the item it represents is now no longer selected. You may, for
     * example, want to reset the view's background color in response.
     */
    void onItemClear();
}
