/*
 * showNotifications receives the first full list; updateNotifications receives each later one,
 * which may be null.
 */
package com.albetix.clean.notificationclean.ui

import com.albetix.clean.notificationclean.db.NotificationInfo
import com.matrix.framework.ui.activity.ActivityView

/**
 * The notification list screen as its presenter sees it.
 */
interface NotifiCleanView : ActivityView {
    fun showNotifications(list: ArrayList<NotificationInfo>)

    fun updateNotifications(list: ArrayList<NotificationInfo>?)
}
