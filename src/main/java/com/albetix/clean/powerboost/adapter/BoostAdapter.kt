/*
 * Feeds the horizontal item strip on the boost overlay, one row per ScanItem with its name,
 * formatted size and app icon. It keeps the ArrayList it is given, so removeFirst shrinks that
 * same list and animates its first row away.
 */
package com.albetix.clean.powerboost.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.space.clean.R
import com.albetix.clean.base.util.DataFormatter
import com.albetix.clean.base.util.PackageHelper
import com.albetix.clean.clean.engine.model.ScanItem

class BoostAdapter(private val context: Context, private val list: ArrayList<ScanItem>) : RecyclerView.Adapter<BoostAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Views are looked up once per inflated row, so binding a recycled row does not search the
         * layout again.
         */
        val iconView: ImageView = itemView.findViewById<View>(R.id.el) as ImageView
        val titleView: TextView = itemView.findViewById<View>(R.id.nh) as TextView
        val sizeView: TextView = itemView.findViewById<View>(R.id.o4) as TextView
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = list[position]
        holder.titleView.text = item.name
        holder.sizeView.text = DataFormatter.formatSize(item.size)
        // Here description is used as a package name; it must be non-null or the !! throws, and an
        // unknown package gets the fallback icon.
        val appInfo = PackageHelper.create().getApplicationInfo(item.description!!)
        val drawable = appInfo?.loadIcon(PackageHelper.create().packageManager)
        if (drawable != null) {
            holder.iconView.setImageDrawable(drawable)
        } else {
            holder.iconView.setImageResource(R.mipmap.a1)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.by, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    fun removeFirst() {
        // On an empty list this is a no-op; otherwise index 0 is dropped and notifyItemRemoved(0)
        // lets the item animator move the remaining rows rather than rebinding them all.
        if (list.isNotEmpty()) {
            list.removeAt(0)
            notifyItemRemoved(0)
        }
    }
}
