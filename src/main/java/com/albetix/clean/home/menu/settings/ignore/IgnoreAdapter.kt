/*
 * Binds a list of package names to rows that show each app's icon and label. A tap either removes
 * the package from the ignore table or adds it, depending on the removable flag. The same flag
 * picks the row's action icon and, when set, shows the list in reverse order. After a tap, the
 * package is dropped from the in-memory list, the optional listener receives the updated list, and
 * every row is redrawn.
 */
package com.albetix.clean.home.menu.settings.ignore

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.space.clean.R
import com.albetix.clean.base.util.PackageHelper
import com.albetix.clean.clean.residual.ScanDbHelper

/**
 * Adapter for ignore list of JUNK.
 */
internal class IgnoreAdapter(
        private val context: Context,
        var list: ArrayList<String>,
        private val removable: Boolean,
        private val listener: IgnoreListCallback? = null
) : RecyclerView.Adapter<IgnoreAdapter.IgnoreViewHolder>() {

    // Package manager service to get the name and icon of apps.
    private val appInfoManager: PackageHelper = PackageHelper.create()

    override fun getItemCount(): Int = list.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IgnoreViewHolder =
            IgnoreViewHolder(
                    LayoutInflater.from(context).inflate(R.layout.bw, parent, false)
            )

    /**
     * With removable set and a non-empty list, positions are counted from the end. For a size of
     * 3, position 0 shows list[2] and position 2 shows list[0]. Otherwise the position is used as
     * is.
     */
    override fun onBindViewHolder(holder: IgnoreViewHolder, position: Int) {

        // Reversing list.
        val i = if (removable && list.size > 0) {
            (list.size - 1 - position)
        } else {
            position
        }

        // If no application info is found for the package, this call leaves the holder's views as
        // they were.
        val info = appInfoManager.getApplicationInfo(list[i])
        if (holder != null && info != null) {
            val icon = info.loadIcon(PackageHelper.create().packageManager)
            val appName = appInfoManager.getAppLabelByPackage(list[i])
            // When loadIcon returns null, a bundled image is shown instead.
            if (icon == null) {
                holder.icon.setImageResource(R.mipmap.a1)
            } else {
                holder.icon.setImageDrawable(info.loadIcon(appInfoManager.packageManager))
            }
            holder.name.text = appName

            // The index is captured when the row is bound. notifyDataSetChanged below rebinds
            // every row, so each click listener is rebuilt for the row's new position.
            val clickedIndex = i
            holder.root.setOnClickListener {

                if (removable) {
                    // Remove from the ignore list.

                    ScanDbHelper.companion.instance.deleteIgnore(list[clickedIndex])
                    Toast.makeText(context, context.getString(R.string.remove_ignore_tip, appName), Toast.LENGTH_SHORT).show()
                } else {
                    // Add to the ignore list.

                    ScanDbHelper.companion.instance.updateIgnore(list[clickedIndex], true, 0L)
                    Toast.makeText(context, context.getString(R.string.add_ignore_tip, appName), Toast.LENGTH_SHORT).show()
                }

                // Remove item from list.
                list.removeAt(clickedIndex)
                // IgnoreAddActivity passes no listener, so only the ignore screen's count follows
                // these removals.
                listener?.onListReady(list)
                notifyDataSetChanged()
            }
        }



    }

    inner class IgnoreViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon: ImageView = itemView.findViewById(R.id.el)
        val name: TextView = itemView.findViewById(R.id.na)
        val root: View = itemView.findViewById(R.id.gm)
        private val removeIcon: ImageView = itemView.findViewById(R.id.e8)

        /**
         * The icon is set once per holder, since removable is fixed for the adapter's whole life.
         */
        init {
            if (removable) {
                removeIcon.setImageResource(R.mipmap.a4)
            } else {
                removeIcon.setImageResource(R.mipmap.al)
            }
        }
    }
}
