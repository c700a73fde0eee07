package com.jalbebex.ui.eventsummary;

/**
 * Told by RecyclerViewItemTouchHelperCallback which adapter position the user swiped away.
 */
public interface ItemSwipeHelper {
    void onSwipe(int position);
}
