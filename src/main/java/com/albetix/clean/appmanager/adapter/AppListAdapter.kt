/*
 * RecyclerView adapter for a list of apps. Each row shows the label, size, last-modified date and
 * icon, plus a check box bound to AppInfo.isChecked. CheckClickListener writes each check box
 * click back into its AppInfo, and a tap on the row container opens InstalledAppDialog for that
 * app. setAppList swaps in a new list and redraws every row; getAppList returns the list as held,
 * so callers can read the checks from it.
 */
package com.albetix.clean.appmanager.adapter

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
import com.albetix.clean.appmanager.AppManager.AppInfo
import com.albetix.clean.appmanager.dialog.InstalledAppDialog
import com.albetix.clean.base.util.DataFormatter

class AppListAdapter(
    val context: Context,
    private var appList: ArrayList<AppInfo>): RecyclerView.Adapter<AppListAdapter.AppViewHolder>() {

    class AppViewHolder(itemView : View): RecyclerView.ViewHolder(itemView) {
        val iconView: ImageView = itemView.findViewById(R.id.dz) as ImageView
        val nameView: TextView = itemView.findViewById(R.id.mf) as TextView
        val sizeView: TextView = itemView.findViewById(R.id.mg) as TextView
        val dateView: TextView = itemView.findViewById(R.id.mc) as TextView
        val checkBox: CheckBox = itemView.findViewById(R.id.bf) as CheckBox
        val container: RelativeLayout = itemView.findViewById(R.id.gf) as RelativeLayout
    }

    override fun getItemCount() = appList.size

    override fun onBindViewHolder(holder: AppViewHolder, position: Int) {
        val app = appList[position]
        holder.nameView.text = app.label
        holder.sizeView.text = DataFormatter.formatSize(app.size)
        holder.dateView.text = DataFormatter.formatDate(app.lastModified)
        holder.iconView.setImageDrawable(app.icon)
        // The check box is set from the model on every bind, because a recycled holder may still
        // show another app's state.
        holder.checkBox.isChecked = app.isChecked
        // A new listener per bind captures this position's app, so a click updates the app
        // currently shown.
        holder.checkBox.setOnClickListener(CheckClickListener(app, holder))
        holder.container.setOnClickListener {
            InstalledAppDialog().show(context, app)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup , viewType: Int): AppViewHolder {
        val inflater = LayoutInflater.from(context)
        val parentView = inflater.inflate(R.layout.bq, parent, false)
        return AppViewHolder(parentView)
    }

    /**
     * Replaces the whole list and redraws every row.
     */
    fun setAppList(appList: ArrayList<AppInfo>) {
        this.appList = appList
        notifyDataSetChanged()
    }

    fun getAppList() = appList


}
