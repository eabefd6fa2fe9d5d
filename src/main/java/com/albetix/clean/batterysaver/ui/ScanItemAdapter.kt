package com.albetix.clean.batterysaver.ui

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.space.clean.R
import com.albetix.clean.clean.engine.model.ScanItem

/**
 * Selectable grid of apps for the battery saver, and the queue shown on the cover. It holds the
 * caller's list itself, not a copy, so notifyItemHibernated also shrinks the presenter's list of
 * selected items, whose first element is always the one being hibernated.
 */
class ScanItemAdapter(private val context: Context, val items: ArrayList<ScanItem>) : RecyclerView.Adapter<ScanItemAdapter.ItemViewHolder>() {
    private var listener: AdapterListener? = null

    interface AdapterListener {
        fun updateCount(count: Int)
    }

    fun setListener(listener: AdapterListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.hibernate_item, parent, false)
        return ItemViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val item = items[position]
        if (item.icon != null) {
            holder.icon.setImageDrawable(item.icon)
        } else {
            // This fallback image is used when the item has no icon.
            holder.icon.setImageResource(R.mipmap.a1)
        }
        holder.label.text = item.name
        holder.check.isChecked = item.isSelected
        // A tap on the cell or its box flips the item; the listener gets the new selected count.
        val toggle = View.OnClickListener {
            val current = items[holder.adapterPosition]
            current.isSelected = !current.isSelected
            holder.check.isChecked = current.isSelected
            listener?.updateCount(items.count { it.isSelected })
        }
        holder.itemView.setOnClickListener(toggle)
        holder.check.setOnClickListener(toggle)
    }

    /**
     * The first item has been hibernated: it leaves the shared list and the grid.
     */
    fun notifyItemHibernated() {
        if (items.isNotEmpty()) {
            items.removeAt(0)
            notifyItemRemoved(0)
        }
    }

    inner class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById<View>(R.id.el) as ImageView
        val label: TextView = view.findViewById<View>(R.id.nh) as TextView
        val check: CheckBox = view.findViewById<View>(R.id.bg) as CheckBox
    }
}
