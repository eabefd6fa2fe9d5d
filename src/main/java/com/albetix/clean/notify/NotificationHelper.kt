/*
 * Builds and posts the app's notifications: one-off prompts for the clean, boost or CPU-cooler
 * screens, and an ongoing bar of shortcuts to six feature screens. Alarm broadcasts to
 * AutoScanReceiver carry a type extra, and cancelAlarm rebuilds the same intent with the same
 * request code so AlarmManager can match it. Both posting paths create their channel on Android O
 * and later before building, then post through NotificationManager under an integer id. Prompts go
 * to secondChannelId and the persistent bar to defaultChannelId, which is what cancelNotification
 * relies on when it deletes a channel.
 */
package com.albetix.clean.notify

import android.annotation.SuppressLint
import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.text.Html
import android.widget.RemoteViews
import com.space.clean.R
import com.albetix.clean.appmanager.activity.AppManagerActivity
import com.albetix.clean.base.CleanBooster
import com.albetix.clean.base.CleanConfig
import com.albetix.clean.base.analytics.EventNames
import com.albetix.clean.base.analytics.EventTracker
import com.albetix.clean.base.config.SettingsConfig
import com.albetix.clean.base.util.DataFormatter
import com.albetix.clean.batterysaver.ui.BatterySaverActivity
import com.albetix.clean.boost.cooler.activity.CpuCoolerActivity
import com.albetix.clean.boost.memory.activity.MemoryBoostActivity
import com.albetix.clean.clean.ui.ScanActivity
import com.albetix.clean.gamebooster.ui.GameListActivity
import com.albetix.clean.home.notification.AutoScanReceiver

object NotificationHelper {
    private var defaultChannelId = "default"
    private var secondChannelId = "second"
    private var channelName = "channel_1"

    fun getDefaultChannelId(): String {
        return defaultChannelId
    }

    fun getSecondChannelId(): String {
        return secondChannelId
    }

    /**
     * AlarmManager matches by intent equality (component, action, data, categories) plus request
     * code, not by extras, so the type passed here does not decide which alarm is cancelled; only
     * requestCode does.
     */
    fun cancelAlarm(requestCode: Int, type: String) {
        val context = CleanBooster.context
        (context.getSystemService(Context.ALARM_SERVICE) as AlarmManager).cancel(
            createAlarmIntent(
                context,
                requestCode,
                type
            )
        )
    }

    /**
     * Shared by alarm scheduling and cancelAlarm. FLAG_UPDATE_CURRENT keeps an existing
     * PendingIntent for the same request code and replaces its extras, so calling this with code 1
     * and a clean type, then code 1 and a boost type, leaves one PendingIntent that now carries
     * the boost type.
     */
    fun createAlarmIntent(
        context: Context,
        requestCode: Int,
        type: String
    ): PendingIntent {
        val alarmIntent = Intent(context, AutoScanReceiver::class.java)
        alarmIntent.putExtra(CleanConfig.typeKey, type)
        return PendingIntent.getBroadcast(context, requestCode, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    /**
     * The type picks the target screen, title, tip and button text. Only the clean and boost
     * branches read size, and only the cooler branch reads memoryUsage.
     */
    fun showNotification(requestCode: Int, type: String, size: Long, memoryUsage: String? = null) {
        val context = CleanBooster.context
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val packageName = context.packageName
        val remoteViews = RemoteViews(packageName, R.layout.c9)
        val intent: Intent
        // The tip strings are passed through Html.fromHtml, so markup inside the string resources
        // is rendered as styled text.
        if (type == CleanConfig.cleanType) {
            intent = Intent(context, ScanActivity::class.java)
            intent.action = CleanConfig.notificationAction
            remoteViews.setTextViewText(R.id.og, context.getString(R.string.main_clean))
            remoteViews.setTextViewText(
                R.id.mu,
                Html.fromHtml(
                    context.getString(
                        R.string.notification_clean_tip,
                        DataFormatter.formatSize(size)
                    )
                )
            )
            remoteViews.setTextViewText(R.id.ar, context.getString(R.string.notification_clean))
            EventTracker.track(EventNames.cleanNotificationShow)
        } else if (type == CleanConfig.boosterType) {
            intent = Intent(context, MemoryBoostActivity::class.java)
            intent.action = CleanConfig.notificationAction
            remoteViews.setTextViewText(R.id.og, context.getString(R.string.main_boost))
            remoteViews.setTextViewText(
                R.id.mu,
                Html.fromHtml(
                    context.getString(
                        R.string.notification_process_tip,
                        size.toString()
                    )
                )
            )
            remoteViews.setTextViewText(R.id.ar, context.getString(R.string.boost))
            EventTracker.track(EventNames.boostNotificationShow)
        } else {
            intent = Intent(context, CpuCoolerActivity::class.java)
            intent.action = CleanConfig.notificationAction
            remoteViews.setTextViewText(R.id.og, context.getString(R.string.main_cooler))
            remoteViews.setTextViewText(
                R.id.mu, Html.fromHtml(
                    context.getString(
                        R.string.notification_cpu_tip,
                        memoryUsage
                    )
                )
            )
            remoteViews.setTextViewText(R.id.ar, context.getString(R.string.boost))
            EventTracker.track(EventNames.cpuNotificationShow)
        }
        // CLEAR_TASK only has effect together with NEW_TASK; the pair starts the screen on a fresh
        // task rather than on top of an existing stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        // The request code is also the notification id below, so posting again with the same code
        // replaces both the shown prompt and its tap target.
        val contentIntent =
            PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        val builder: Notification.Builder
        // Channels exist only from Android O; creating one again with an existing id does not
        // reset settings the user has changed on it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel(notificationManager, secondChannelId)
            builder = Notification.Builder(context, secondChannelId)
        } else {
            builder = Notification.Builder(context)
        }
        remoteViews.setImageViewResource(R.id.dk, R.mipmap.ic_launcher)
        // Auto-cancel removes the prompt once the user taps it.
        builder.setContent(remoteViews)
            .setSmallIcon(R.mipmap.bk)
            .setContentIntent(contentIntent)
            .setAutoCancel(true)
        notificationManager.notify(requestCode, builder.build())
    }

    fun showPersistentNotification() {
        // With the setting off nothing is posted, and a bar already on screen is left as it is.
        if (SettingsConfig.Companion.instance.notificationSwitch) {
            val context = CleanBooster.context
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val builder: Notification.Builder
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                createChannel(notificationManager, defaultChannelId)
                builder = Notification.Builder(context, defaultChannelId)
            } else {
                builder = Notification.Builder(context)
            }
            builder.setContentTitle(context.getString(R.string.app_name))
            builder.setSmallIcon(R.mipmap.bk)
            // Each addShortcut call wires one button and its label in this layout to one feature
            // screen.
            val remoteViews = RemoteViews(context.packageName, R.layout.cl)
            addShortcut(
                context,
                remoteViews,
                R.id.fi,
                R.id.mo,
                R.string.notification_clean,
                ScanActivity::class.java
            )
            addShortcut(
                context,
                remoteViews,
                R.id.fg,
                R.id.ml,
                R.string.notification_boost,
                MemoryBoostActivity::class.java
            )
            addShortcut(
                context,
                remoteViews,
                R.id.fl,
                R.id.mr,
                R.string.notification_cpu,
                CpuCoolerActivity::class.java
            )
            addShortcut(
                context,
                remoteViews,
                R.id.ff,
                R.id.mk,
                R.string.notification_battery,
                BatterySaverActivity::class.java
            )
            addShortcut(
                context,
                remoteViews,
                R.id.fs,
                R.id.n1,
                R.string.notification_game,
                GameListActivity::class.java
            )
            addShortcut(
                context,
                remoteViews,
                R.id.fx,
                R.id.nc,
                R.string.notification_manager,
                AppManagerActivity::class.java
            )
            builder.setContent(remoteViews)
            builder.setShowWhen(false)
            // Ongoing plus no auto-cancel keeps the bar in place when the user taps a shortcut or
            // clears notifications.
            builder.setOngoing(true)
            builder.setAutoCancel(false)
            val notification = builder.build()
            notification.flags = Notification.FLAG_NO_CLEAR
            // A fixed id means repeated calls refresh the one bar instead of adding more.
            notificationManager.notify(CleanConfig.requestCodeFourth, notification)
        }
    }

    /**
     * Every shortcut uses request code 0, but the intents differ by target class, so the system
     * treats them as distinct and each button keeps its own PendingIntent.
     */
    private fun addShortcut(
        context: Context,
        remoteViews: RemoteViews,
        shortcutId: Int,
        textId: Int,
        stringId: Int,
        clazz: Class<*>
    ) {
        val shortcutIntent = Intent(context, clazz)
        // The status action lets the opened screen tell a shortcut launch apart from a prompt
        // launch, which sets notificationAction instead.
        shortcutIntent.action = CleanConfig.statusNotificationAction
        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        remoteViews.setTextViewText(textId, CleanBooster.context.getString(stringId))
        remoteViews.setOnClickPendingIntent(
            shortcutId,
            PendingIntent.getActivity(context, 0, shortcutIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        )
    }

    /**
     * On O and later this deletes the whole channel, removing every notification posted to it
     * whatever the request code; below O it cancels only the notification with that id. The lint
     * suppression covers deleteNotificationChannel, which the version check guards.
     */
    @SuppressLint("NewApi")
    fun cancelNotification(context: Context, requestCode: Int, channelId: String) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.deleteNotificationChannel(channelId)
        } else {
            notificationManager.cancel(requestCode)
        }
    }

    /**
     * Only called behind an Android O check. Both channels share one display name, default
     * importance, a red light and badges.
     */
    private fun createChannel(notificationManager: NotificationManager, channelId: String) {
        val channel =
            NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT)
        channel.enableLights(true)
        channel.lightColor = Color.RED
        channel.setShowBadge(true)
        notificationManager.createNotificationChannel(channel)
    }
}
