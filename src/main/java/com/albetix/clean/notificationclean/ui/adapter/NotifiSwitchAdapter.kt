/*
 * Lists per-app notification rules, each with a switch that sets the rule's enabled flag. Toggling
 * a switch updates the rule object in the list, stores the flag in NotificationRuleStore by
 * package name, shows a toast naming the app and posts notificationAppAction on MessageBus.
 * filterItems swaps the shown list for the rules whose app name matches the keywords, ignoring
 * case, or for the full list when the keywords are empty. It then redraws every row.
 */
package com.albetix.clean.notificationclean.ui.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SwitchCompat
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.space.clean.R
import com.matrix.framework.message.MessageBus
import com.albetix.clean.base.EventActions
import com.albetix.clean.notificationclean.db.NotificationRuleStore
import com.albetix.clean.notificationclean.db.NotificationRuleStore.NotificationRule

class NotifiSwitchAdapter(val context: Context) : RecyclerView.Adapter<NotifiSwitchAdapter.SwitchViewHolder>() {

    /**
     * Null until setItems is called; getItemCount reports 0 until then.
     */
    private var items: ArrayList<NotificationRule>? = null

    inner class SwitchViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val iconView = itemView.findViewById<View>(R.id.el) as ImageView
        val titleView = itemView.findViewById<View>(R.id.nh) as TextView
        val switchView = itemView.findViewById<View>(R.id.au) as SwitchCompat
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SwitchViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.co, parent, false)
        return SwitchViewHolder(itemView)
    }

    /**
     * A new listener is attached on every bind, so it captures the rule and position of the
     * current binding.
     */
    override fun onBindViewHolder(holder: SwitchViewHolder, position: Int) {
        if (items != null && holder != null) {
            val info = items!!.get(position)

            holder.titleView.text = info.appName
            if (info.icon != null) {
                holder.iconView.setImageBitmap(info.icon)
            } else {
                holder.iconView.setImageResource(R.mipmap.a1)
            }

            // Set before the listener is attached; since it is a click listener and not a change
            // listener, this assignment does not store anything.
            holder.switchView.isChecked = info.enabled
            holder.switchView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // The switch has already toggled when onClick runs, so its checked state is
                    // the new value.
                    info.enabled = holder.switchView.isChecked
                    // Writes the same object back at the bound position, because info is already
                    // that element and was changed in place.
                    items!!.set(position, info)

                    // Stored by package name, so the rule store holds the same flag as the switch.
                    NotificationRuleStore.instance.setEnabled(info.packageName, info.enabled)

                    if (info.enabled) {
                        Toast.makeText(
                                context,
                                context.getString(R.string.notify_clean_open_tip, info.appName),
                                Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        Toast.makeText(
                                context,
                                context.getString(R.string.notify_clean_close_tip, info.appName),
                                Toast.LENGTH_SHORT
                        ).show()
                    }
                    // Posted after every toggle, with no payload.
                    MessageBus.send(EventActions.notificationAppAction)
                }
            })

        }
    }

    override fun getItemCount(): Int {
        return if (items == null) {
            0
        } else {
            items!!.size
        }
    }

    fun setItems(items: ArrayList<NotificationRule>) {
        this.items = items
    }

    /**
     * The source list is never changed; when filtering, a new list of matches is shown. For
     * example, keywords "mail" match "Email" and "MAIL Box" because contains ignores case.
     */
    fun filterItems(items: ArrayList<NotificationRule>, keywords: String) {
        if (TextUtils.isEmpty(keywords)) {
            setItems(items)
            // Refreshes every row because the set of rows may change in any way.
            notifyDataSetChanged()
        } else {
            val filterItems = ArrayList<NotificationRule>()
            for (item in items) {
                if (item.appName.contains(keywords, true)) {
                    filterItems.add(item)
                }
            }
            setItems(filterItems)
            notifyDataSetChanged()
        }
    }
}
