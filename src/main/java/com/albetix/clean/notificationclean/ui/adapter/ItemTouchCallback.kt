/*
 * ItemTouchHelper asks getMovementFlags for each row and calls onSwiped when a swipe completes.
 * The adapter must remove the row itself, or the swiped-away row is left out of view.
 */
package com.albetix.clean.notificationclean.ui.adapter

import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper

/**
 * Swiping a row to either side removes it through the adapter. Rows are not dragged, and a header
 * row (view type 0) stays put.
 */
class ItemTouchCallback(private val adapter: ItemTouchAdapter) : ItemTouchHelper.Callback() {

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        // Swipe directions are START or END for ordinary rows and 0 for view type 0, so
        // ItemTouchHelper never begins a swipe on the header.
        val swipeFlags = if (viewHolder.itemViewType == headerType) 0 else ItemTouchHelper.START or ItemTouchHelper.END
        // The drag directions are 0, so no drag can begin.
        return makeMovementFlags(0, swipeFlags)
    }

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        return false
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        // adapterPosition is the row's position at the moment the swipe ends.
        adapter.onItemCancelled(viewHolder.adapterPosition)
    }

    companion object {
        private const val headerType = 0
    }
}
