/*
 * ItemTouchCallback calls this once for each finished swipe.
 */
package com.albetix.clean.notificationclean.ui.adapter

/**
 * An adapter whose rows can be swiped away; the position is the row's adapter position.
 */
interface ItemTouchAdapter {
    fun onItemCancelled(position: Int)
}
