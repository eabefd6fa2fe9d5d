/*
 * Binds a list of ScanItem entries to rows that each show an icon and a name, and can empty that
 * list one entry at a time with a pause between removals. The list passed in is the one the
 * adapter reads and removeItemsAsync mutates, with notifyDataSetChanged called after each removal.
 */
package com.albetix.clean.clean.ui

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.space.clean.R
import com.albetix.clean.clean.engine.model.ScanItem
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class ScanItemAdapter(private val context: Context, val items: ArrayList<ScanItem>) : RecyclerView.Adapter<ScanItemAdapter.ItemViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.bs, parent, false)
        return ItemViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        if (holder != null) {
            val item = items[position]
            if (item.icon != null) {
                holder.icon.setImageDrawable(item.icon)
            } else {
                // Fallback icon for items that have no drawable of their own.
                holder.icon.setImageResource(R.mipmap.a3)
            }
            holder.label.text = item.name
        }
    }

    inner class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView
        val label: TextView

        init {
            icon = view.findViewById<View>(R.id.el) as ImageView
            label = view.findViewById<View>(R.id.nh) as TextView
        }
    }


    // 在后台逐个安排移除，每个条目在主线程移除并随即刷新列表（列表与 adapter 始终一致），全部移除后执行 action
    fun removeItemsAsync(action: () -> Unit) {
        doAsync {
            synchronized(items) {
                // The count is fixed at the starting size, so n items give n posted removals of
                // index 0, each 200 ms apart; an empty list posts none, and then action is never
                // run.
                for (i in 0 until items.size) {
                    uiThread {
                        items.removeAt(0)
                        notifyDataSetChanged()
                        // Runs on the main thread after the last posted removal empties the list.
                        if (items.size == 0) {
                            action()
                        }
                    }
                    Thread.sleep(200)
                }
            }
        }
    }
}
