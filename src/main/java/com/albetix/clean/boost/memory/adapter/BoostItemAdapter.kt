/*
 * Binds a mutable list of scanned items to checkable rows that show each item's icon, name and
 * formatted size. The list is public and is changed in place; every checkbox change or row removal
 * passes the whole list to the ItemSelectionListener. Tapping a row opens MemoryItemDialog with
 * the row's position, the item and this adapter. An item's icon comes from the item itself,
 * otherwise from the package named in its description, and otherwise from a bundled image.
 */
package com.albetix.clean.boost.memory.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.space.clean.R
import com.albetix.clean.base.util.DataFormatter
import com.albetix.clean.base.util.PackageHelper
import com.albetix.clean.boost.memory.MemoryItemDialog
import com.albetix.clean.boost.memory.contract.ItemSelectionListener
import com.albetix.clean.clean.engine.model.ScanItem
import com.albetix.clean.clean.residual.ScanDbHelper

class BoostItemAdapter(
    private val context: Context,
    var list: ArrayList<ScanItem>,
    val listener: ItemSelectionListener
) :
    RecyclerView.Adapter<BoostItemAdapter.ViewHolder>() {

    /**
     * Lets the row click handler pass a Context to the dialog.
     */
    fun getContext(): Context = context

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val scanItem = list[position]
        val adapter = this
        holder?.nameText?.apply { text = scanItem.name }
        holder?.sizeText?.apply { text = DataFormatter.formatSize(scanItem.size) }
        holder?.checkBox?.apply { isChecked = scanItem.isSelected }
        if (scanItem.icon != null) {
            holder?.icon?.setImageDrawable(scanItem.icon)
        } else {
            val packageHelper = PackageHelper.create()
            // The description is treated as a package name here; the !! throws if an item has
            // neither an icon nor a description.
            val pkgName = scanItem.description!!
            val applicationInfo = packageHelper.getApplicationInfo(pkgName)
            val drawable =
                applicationInfo?.loadIcon(PackageHelper.create().packageManager)
            // A null drawable, including the case where no application info comes back, falls
            // through to the bundled image.
            if (drawable != null) {
                holder?.icon?.setImageDrawable(drawable)
            } else {
                holder?.icon?.setImageResource(R.mipmap.a1)
            }
        }
        // Listeners are set again on every bind because holders are recycled; adapterPosition is
        // read at click time, so the position reflects any earlier removals.
        holder?.layout?.setOnClickListener {
            val dialog = MemoryItemDialog()
            dialog.show(adapter.getContext(), holder.adapterPosition, scanItem, adapter)
        }
        holder?.checkBox?.setOnClickListener {
            // The click has already toggled the checkbox, so its current state is copied into the
            // item before the listener is told.
            scanItem.isSelected = holder.checkBox.isChecked
            listener.onItemsSelected(list)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.bz, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount() = list.size

    fun ignoreItem(position: Int) {
        // Unlike removeItem, this records the package as ignored for good (expiry 0) before
        // dropping the row.
        val ignoreDbHelper = ScanDbHelper.companion.instance
        val packageName = list[position].description!!
        // Unlike removeItem, this does not call onItemRemoved.
        ignoreDbHelper.updateIgnore(packageName, true, 0L)
        list.removeAt(position)
        notifyItemRemoved(position)
        // The count covers the rows after the removed one; for example, removing position 1 from
        // five items rebinds positions 1 to 3 so their bound data follows the shift.
        notifyItemRangeChanged(position, list.size - position)
        listener.onItemsSelected(list)
    }

    fun removeItem(position: Int) {
        val removed = list.removeAt(position)
        notifyItemRemoved(position)
        notifyItemRangeChanged(position, list.size - position)
        listener.onItemsSelected(list)
        // onItemRemoved receives the removed item only after the list and the selection listener
        // have been updated.
        listener.onItemRemoved(removed)
    }

    /**
     * Looks up each row's views once, when the holder is created, so binding does no view
     * searches.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val layout = itemView.findViewById<View>(R.id.h5) as RelativeLayout
        val icon = itemView.findViewById<View>(R.id.el) as ImageView
        val checkBox = itemView.findViewById<View>(R.id.bg) as CheckBox
        val nameText = itemView.findViewById<View>(R.id.nh) as TextView
        val sizeText = itemView.findViewById<View>(R.id.o4) as TextView
    }
}
