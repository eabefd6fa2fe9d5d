/*
 * Shows installed apps, each with an add button that stores the app as a game through the shared
 * GameDbHelper, skips apps already stored, and then drops the app from the list. The hosting
 * context must be a GameSelectionActivity, because every add reports the remaining count to it.
 * setApps swaps in a new list and redraws it.
 */
package com.albetix.clean.gamebooster.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.space.clean.R
import com.albetix.clean.gamebooster.model.Game
import com.albetix.clean.gamebooster.db.GameDbHelper
import com.albetix.clean.gamebooster.ui.GameSelectionActivity

class AppSelectionAdapter(val context: Context, private var apps: ArrayList<Game>) : RecyclerView.Adapter<AppSelectionAdapter.ViewHolder>() {

    override fun onBindViewHolder(holder: AppSelectionAdapter.ViewHolder, position: Int) {
        val app = apps[position]
        holder?.icon?.setImageDrawable(app.icon)
        holder?.title?.text = app.name
        holder?.addButton?.setOnClickListener {
            // The check keeps an app from being inserted twice, since the table itself allows
            // repeated package names.
            if (!GameDbHelper.getInstance().containsGame(app.packageName)) {
                GameDbHelper.getInstance().insertGame(app.packageName, app.name)
            }
            // The list shrinks before the count is reported, so the activity receives the size
            // after removal.
            apps.removeAt(position)
            (context as GameSelectionActivity).updateAppsCount(apps.size)
            notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppSelectionAdapter.ViewHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.bp, parent, false)
        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        return apps.size
    }

    fun setApps(appList: ArrayList<Game>) {
        apps = appList
        notifyDataSetChanged()
    }

    /**
     * Looks up each row's views once per inflated row, using the ids in the row layout.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon: ImageView = itemView.findViewById(R.id.ej) as ImageView
        val addButton: ImageView = itemView.findViewById(R.id.dx) as ImageView
        val title: TextView = itemView.findViewById(R.id.n2) as TextView
    }

}
