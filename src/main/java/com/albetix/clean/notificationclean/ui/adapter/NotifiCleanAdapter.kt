/*
 * Shows pending notifications in a RecyclerView, optionally preceded by one fixed header row, and
 * removes a row when it is tapped or when onItemCancelled is called. Rows are bound from the
 * NotificationInfo list given to setInfoList; setHeaderView decides whether position 0 is the
 * header, so both should be set before the list is shown so that counts and view types agree.
 * Every removal goes through cancelNotification. It shrinks the shared list, counts the removal
 * and posts the package name on MessageBus. Once the list is empty it finishes the hosting
 * NotifiCleanActivity and opens ResultActivity with the removed count.
 */
package com.albetix.clean.notificationclean.ui.adapter

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.space.clean.R
import com.matrix.framework.log.LogUtils
import com.matrix.framework.message.MessageBus
import com.albetix.clean.base.CleanConfig
import com.albetix.clean.base.EventActions
import com.albetix.clean.base.util.DataFormatter
import com.albetix.clean.home.result.ui.ResultActivity
import com.albetix.clean.notificationclean.db.NotificationInfo
import com.albetix.clean.notificationclean.NotificationCleanManager
import com.albetix.clean.notificationclean.ui.NotifiCleanActivity

class NotifiCleanAdapter(val context: Context) :
        RecyclerView.Adapter<NotifiCleanAdapter.NotifiViewHolder>(), ItemTouchAdapter {

    /**
     * Used to load an app's icon when a notification carries no large icon of its own.
     */
    private val packageManager: PackageManager

    /**
     * View type 1 marks a notification row and 0 marks the header row; getItemViewType and
     * onCreateViewHolder compare against these.
     */
    private val itemType: Int = 1
    private val headerType: Int = 0
    /**
     * When non-null, this view takes adapter position 0 and shifts every list index by one.
     */
    private var headerView: View? = null

    private var infoList: ArrayList<NotificationInfo>? = null
    /**
     * Counts rows removed by cancelNotification; it feeds getTotalCount and the size extra sent to
     * ResultActivity.
     */
    private var removedCount: Int = 0

    init {
        packageManager = context.packageManager
    }

    override fun onBindViewHolder(holder: NotifiViewHolder, position: Int) {
        // Header rows are filled once in the holder's init, so binding skips them.
        if (getItemViewType(position) != headerType) {
            if (infoList != null) {
                // Takes the index from the holder's layout position rather than the position
                // argument, minus one when a header is present.
                val adjPosition = getAdjustedPosition(holder)
                val info = infoList!!.get(adjPosition)
                val appIcon = info.largeIcon
                // Tries the notification's own bitmap first, then the package's application icon,
                // then a bundled image if the package cannot be found.
                if (appIcon != null) {
                    holder.iconView.setImageBitmap(appIcon)
                } else {
                    try {
                        val icon = packageManager.getApplicationIcon(info.packageName)
                        holder.iconView.setImageDrawable(icon)
                    } catch (nnfe: PackageManager.NameNotFoundException) {
                        holder.iconView.setImageResource(R.mipmap.a1)
                    }
                }

                holder.titleView.text = info.title
                holder.descView?.text = info.content

                holder.timeView.text = DataFormatter.formatTime(info.time)
                // Kept on the holder so that a tap can send this notification's own intent.
                holder.setContentIntent(info.contentIntent)
            }

        }
    }

    /**
     * Returns the list size plus one for the header, and 0 when no list is set, even if a header
     * exists; for example, 4 notifications with a header give 5.
     */
    override fun getItemCount(): Int {
        return if (infoList == null) {
            0
        } else {
            if (headerView == null) {
                return infoList!!.size
            } else {
                return infoList!!.size + 1
            }
        }
    }


    /**
     * Only position 0 is the header, and only when a header view was set.
     */
    override fun getItemViewType(position: Int): Int {
        return if (headerView == null) {
            itemType

        } else {
            if (position == 0) {
                headerType
            } else {
                itemType
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotifiViewHolder {
        // Each time a header holder is created, it wraps the same header view instance.
        return if (headerView != null && viewType == headerType) {
            NotifiViewHolder(headerView!!)
        } else {
            val itemView = LayoutInflater.from(context).inflate(R.layout.cn, parent, false)
            NotifiViewHolder(itemView)
        }
    }

    // Maps the holder's position to an index in the list, skipping the header row
    private fun getAdjustedPosition(holder: NotifiViewHolder): Int {
        val position = holder.layoutPosition
        if (headerView != null) {
            return position - 1
        } else {
            return position
        }
    }

    /**
     * For the header it fills fixed text once; for notification rows it finds the description view
     * and registers itself as the click listener.
     */
    inner class NotifiViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        val iconView: ImageView
        val titleView: TextView
        var descView: TextView? = null; private set

        val timeView: TextView

        private var contentIntent: PendingIntent? = null

        init {
            iconView = itemView.findViewById<View>(R.id.el) as ImageView
            timeView = itemView.findViewById<View>(R.id.od) as TextView
            titleView = itemView.findViewById<View>(R.id.og) as TextView
            // An identity check against the adapter's header view decides which kind of row this
            // holder is.
            if (itemView == headerView) {
                // The header gets no description view, so descView stays null for it and the safe
                // call in onBindViewHolder relies on that.
                timeView.text = DataFormatter.formatTime(System.currentTimeMillis())
                titleView.text = context.getString(R.string.notifi_exam_tip)
                iconView.setImageResource(R.mipmap.bd)
            } else {
                descView = itemView.findViewById<View>(R.id.mp) as TextView
                itemView.setOnClickListener(this)
            }
        }

        fun setContentIntent(pendingIntent: PendingIntent?) {
            contentIntent = pendingIntent
        }

        /**
         * Removes the row first and then sends the stored intent; if the intent was canceled, the
         * row is already gone and the exception is swallowed.
         */
        override fun onClick(view: View) {
            if (contentIntent != null) {
                try {
                    // Passes adapterPosition, which cancelNotification turns into a list index.
                    cancelNotification(adapterPosition, false)
                    contentIntent!!.send()
                } catch (e: PendingIntent.CanceledException) {
                    // the notification's intent is no longer valid
                }

            }
        }
    }

    fun setHeaderView(headerView: View) {
        this.headerView = headerView
    }

    fun setInfoList(infoList: ArrayList<NotificationInfo>) {
        this.infoList = infoList
    }

    /**
     * Rows removed so far plus rows left, without the header row. For example, 2 removed and 4
     * left gives 6.
     */
    fun getTotalCount(): Int {
        // A null list counts as zero.
        return removedCount + (infoList?.size ?: 0)
    }

    private fun cancelNotification(position: Int, shouldRefresh: Boolean) {
        LogUtils.log(
                "notifyCancel",
                "mInfoList.size()-->" + infoList!!.size
        )
        // With an empty list the call only logs.
        if (infoList!!.size > 0) {
            // The position is the adapter's; with a header the list index is one less.
            val index = if (headerView != null) position - 1 else position
            // The package name is read before removal so that it can be broadcast afterwards.
            val key = infoList!!.get(index).packageName
            infoList!!.removeAt(index)
            removedCount++
            if (infoList!!.size == 0) {
                // Last notification removed: close the screen and show the result
                NotificationCleanManager.instance.cancelCleanNotification()

                // Finishing the screen and opening ResultActivity happen only when the context is
                // NotifiCleanActivity; the removed count goes in as a Long under sizeKey.
                if (context is NotifiCleanActivity) {
                    context.finish()
                    val resultIntent = Intent(context, ResultActivity::class.java)
                    resultIntent.putExtra(
                            CleanConfig.sizeKey,
                            removedCount.toLong()
                    )
                    resultIntent.putExtra(
                            CleanConfig.typeKey,
                            CleanConfig.notificationCleanType
                    )
                    context.startActivity(resultIntent)
                }
            } else {
                LogUtils.log(
                        "notifyCancel",
                        "notifyItemRemoved-->" + position
                )
                // Removal is animated only while rows remain; in the emptied case the code above
                // leaves the screen.
                notifyItemRemoved(position)
            }
            // Sent on every removal, including the last one, and carries the removed package name.
            MessageBus.send(
                    EventActions.notificationNumAction,
                    NotificationCleanManager.numChangedKey,
                    key
            )
            LogUtils.log("notifyCancel", "remove-->" + position)
        }
    }


    /**
     * Runs the same removal path as a tap, with the position taken as an adapter position.
     */
    override fun onItemCancelled(position: Int) {
        cancelNotification(position, true)
    }
}
