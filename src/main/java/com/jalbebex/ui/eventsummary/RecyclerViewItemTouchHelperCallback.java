package com.jalbebex.ui.eventsummary;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Connects item swipes to ItemSwipeHelper. Dragging is declared in the flags, but onMove rejects
 * every move.
 */
public class RecyclerViewItemTouchHelperCallback extends ItemTouchHelper.Callback{

    private ItemSwipeHelper mItemSwipeHelper;

    public RecyclerViewItemTouchHelperCallback(ItemSwipeHelper itemSwipeHelper) {
        mItemSwipeHelper = itemSwipeHelper;

    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // drag up or down, swipe towards the end only
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN,
                ItemTouchHelper.END);

    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Returning false means a drag never reorders items.
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // The adapter position can be RecyclerView.NO_POSITION (-1) if the item left the adapter
        // before layout. It is passed on unchecked.
        mItemSwipeHelper.onSwipe(viewHolder.getAdapterPosition());
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        //return flag as true if we want to support swipe feature for recyclerview
        return true;
    }

}
