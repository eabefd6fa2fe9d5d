package com.albetix.clean.boost.cooler.adapter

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

/**
 * The cooler's list of overheating apps: icon, name and size per row. Rows are not selectable,
 * since cooling kills the whole list.
 */
class CoolerAdapter(private val context: Context, private val list: ArrayList<ScanItem>) : RecyclerView.Adapter<CoolerAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val iconView: ImageView = itemView.findViewById<View>(R.id.el) as ImageView
        val titleView: TextView = itemView.findViewById<View>(R.id.nh) as TextView
        val sizeView: TextView = itemView.findViewById<View>(R.id.o4) as TextView
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = list[position]
        holder.titleView.text = item.name
        holder.sizeView.text = DataFormatter.formatSize(item.size)
        // The scanned icon first, then the package's own icon (description holds the package
        // name), then the bundled placeholder.
        val drawable = item.icon ?: item.description?.let { pkg ->
            PackageHelper.create().getApplicationInfo(pkg)?.loadIcon(PackageHelper.create().packageManager)
        }
        if (drawable != null) {
            holder.iconView.setImageDrawable(drawable)
        } else {
            holder.iconView.setImageResource(R.mipmap.a1)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.cooler_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }
}
