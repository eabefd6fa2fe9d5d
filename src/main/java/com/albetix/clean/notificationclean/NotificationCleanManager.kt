/*
 * Turns a posted status-bar notification into a stored record and one summary notification.
 * handleCleanedNotification is the entry point: it gets the NotificationManager on first use and
 * pulls title and text from the extras, or from the RemoteViews action list through reflection and
 * parcels. It hands the record to the service, or to MessageBus when no service is given.
 * showCleanNotification then builds a custom RemoteViews summary whose count comes from
 * NotificationService.notificationInfos and whose icon row comes from the service's recent-package
 * list. A lazily created singleton owns the notificationManager field, which
 * cancelCleanNotification later uses.
 */
package com.albetix.clean.notificationclean

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import android.service.notification.StatusBarNotification
import android.support.v4.app.NotificationCompat
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.widget.RemoteViews
import com.matrix.framework.log.LogUtils
import com.matrix.framework.message.MessageBus
import com.space.clean.R
import com.albetix.clean.base.CleanConfig
import com.albetix.clean.base.CleanBooster
import com.albetix.clean.base.EventActions
import com.albetix.clean.base.util.IconLoader
import com.albetix.clean.base.util.PackageHelper
import com.albetix.clean.notificationclean.db.NotificationInfo
import com.albetix.clean.notificationclean.db.NotificationRuleStore
import com.albetix.clean.notificationclean.ui.NotifiCleanActivity
import com.albetix.clean.notify.NotificationHelper
import java.util.ArrayList
import java.util.LinkedList

class NotificationCleanManager {
    /**
     * Stays null until handleCleanedNotification first runs; showCleanNotification and
     * cancelCleanNotification reach it through ?. so before that they post or cancel nothing.
     */
    private var notificationManager : NotificationManager? = null
    private val context = CleanBooster.context

    /**
     * A null rule list means every package is handled (true). With a list, the result is the
     * enabled flag of the first rule for that package, and a package with no rule gives false.
     * Example: rules [a:enabled, b:disabled] give true for a and false for both b and c.
     */
    fun isPackageEnabled(rules: List<NotificationRuleStore.NotificationRule>?, pkgName: String): Boolean {
        if (rules != null) {
            return rules.firstOrNull { TextUtils.equals(it.packageName, pkgName) }?.enabled ?: false
        }
        return true
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    fun handleCleanedNotification(sbn: StatusBarNotification, service: NotificationService?){
        if (notificationManager ==  null) notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // From Android O the summary needs a channel; it shares the app's alert channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) notificationManager?.createNotificationChannel(
                NotificationChannel(NotificationHelper.getSecondChannelId(), "channel_1", NotificationManager.IMPORTANCE_DEFAULT))
        val notification = sbn.notification
        val packageName = sbn.packageName
        // When a service is passed, the record is saved before the summary reads the size of
        // notificationInfos, so the count shown includes this notification.
        recordNotification(service, notification, packageName, sbn.id)
        showCleanNotification(service)
    }

    /**
     * Posts or replaces the summary under the fixed id CleanConfig.requestCodeFifth, so repeated
     * calls update one notification rather than stacking new ones. Both views given contentIntent
     * open NotifiCleanActivity with the from-notification extra set.
     */
    @SuppressLint("StringFormatMatches")
    fun showCleanNotification(service: NotificationService?){
        val notifyIntent = Intent(context, NotifiCleanActivity::class.java)
        notifyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        notifyIntent.putExtra(NotifiCleanActivity.extraFromNotification, true)
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
        // extras on every call.
        val contentIntent = PendingIntent.getActivity(context, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        val notifyRemoteViews = RemoteViews(context.packageName, R.layout.bo)
        notifyRemoteViews.setTextViewText(R.id.b0, context.getString(R.string.notification_clean))
        // The tip is parsed as HTML and gets the current size of notificationInfos, so the number
        // reflects the stored records at the moment of posting.
        notifyRemoteViews.setTextViewText(R.id.oe, Html.fromHtml(context.getString(R.string.notification_clean_tip, "${NotificationService.notificationInfos.size}")))
        notifyRemoteViews.setOnClickPendingIntent(R.id.ji, contentIntent)
        notifyRemoteViews.setOnClickPendingIntent(R.id.b0, contentIntent)
        // A null service gives an empty list, which keeps the plain layout and skips filling the
        // icon row.
        val recentPackages = service?.recentPackageList()?: LinkedList()
        // On Android O and above this channel id must match the channel created in
        // handleCleanedNotification.
        val builder = NotificationCompat.Builder(context, NotificationHelper.getSecondChannelId())
                .setContent(if (!recentPackages.isEmpty()) fillAppIcons(notifyRemoteViews, recentPackages) else notifyRemoteViews)
                .setSmallIcon(R.mipmap.bk)
                .setAutoCancel(true)
        notificationManager?.notify(CleanConfig.requestCodeFifth, builder.build())
    }

    /**
     * Fills a NotificationInfo in three tiers. First, EXTRA_TITLE and EXTRA_TEXT when neither is
     * empty. Otherwise, for a custom view, the first two setText strings from the RemoteViews.
     * Otherwise, the app label with a generic new-message string. Any exception is printed and the
     * record is dropped.
     */
    private fun recordNotification(service: NotificationService?, notification: Notification, pkgName: String, id: Int) {
        try {
            val notifyInfo = NotificationInfo()
            val extra = notification.extras
            val title = extra.getCharSequence(Notification.EXTRA_TITLE)?.toString()
            val text = extra.getCharSequence(Notification.EXTRA_TEXT)?.toString()
            LogUtils.debug("notifyMsg", "直接获取  title-->" + title + "  content-->" + text)
            if(!title.isNullOrEmpty() && !text.isNullOrEmpty()) {
                notifyInfo.title = title
                notifyInfo.content = text
                // The large icon is kept only in the first tier, and only when it is a Bitmap; as?
                // leaves it null for any other Parcelable.
                notifyInfo.largeIcon = extra.getParcelable<Parcelable>(Notification.EXTRA_LARGE_ICON) as? Bitmap
            } else if(extra.getBoolean("android.contains.customView", false)) {
                LogUtils.debug("notifyMsg", "contains customView-->" + extra.getBoolean("android.contains.customView", false))
                val texts = extractTexts(notification)
                // Fewer than two extracted strings leave title and content unset, and the fallback
                // below fills them.
                if(texts != null && texts.size >= 2) {
                    LogUtils.debug("notifyMsg", "反射获取  title-->" + texts[0] + "  content-->" + texts[1])
                    notifyInfo.title = texts[0]
                    notifyInfo.content = texts[1]
                }
            }
            // Example: a notification with a title but no text and no custom view lands here and
            // is recorded under its app label.
            if (TextUtils.isEmpty(notifyInfo.title) || TextUtils.isEmpty(notifyInfo.content)) {
                notifyInfo.title = PackageHelper.create().getAppLabelByPackage(pkgName)
                notifyInfo.content = context.getString(R.string.receive_new_msg)
            }

            notifyInfo.packageName = pkgName
            notifyInfo.time = System.currentTimeMillis()
            notifyInfo.notificationId = id
            notifyInfo.contentIntent = notification.contentIntent
            // With a service, the record goes straight into the in-memory list. Without one, it is
            // sent on recordNotificationAction, and NotificationService.onReceive turns that into
            // the same saveNotificationInfo call when its handlers are registered.
            if(service != null) {
                LogUtils.debug("notifyMsg", "setNotificationInfo-->" + notifyInfo.toString())
                service.saveNotificationInfo(notifyInfo)
            } else {
                MessageBus.send(EventActions.recordNotificationAction, recordKey, notifyInfo)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Fills four icon slots from recentPackages in order; a slot with no package, or with one that
     * cannot be resolved, is made INVISIBLE. Example: two recent packages show slots 0 and 1 and
     * hide slots 2 and 3.
     */
    private fun fillAppIcons(notifyRemoteViews: RemoteViews, recentPackages: LinkedList<String>): RemoteViews {
        val packageManager = context.packageManager
        val iconResIds = intArrayOf(R.id.dl, R.id.dm, R.id.dn, R.id.f3do)
        // There're only 4 icon views
        for (i in 0..iconResIds.size - 1) {
            // Runs only on the last pass (i == 3), and only when recentPackages holds four or more
            // names.
            if (i == iconResIds.size - 1 && recentPackages.size > iconResIds.size - 1) {
                notifyRemoteViews.setImageViewResource(R.id.dp, R.mipmap.b8)
            }
            val icon = loadAppIcon(packageManager, i, recentPackages)
            if (icon == null) {
                notifyRemoteViews.setViewVisibility(iconResIds[i], View.INVISIBLE)
            } else {
                notifyRemoteViews.setViewVisibility(iconResIds[i], View.VISIBLE)
                notifyRemoteViews.setImageViewBitmap(iconResIds[i], icon)
            }
        }
        return notifyRemoteViews
    }

    /**
     * Returns null for a position past the end of the list, an empty name, or a package
     * PackageManager cannot find; NameNotFoundException is swallowed.
     */
    private fun loadAppIcon(packageManager: PackageManager, position: Int, recentPackages: LinkedList<String>): Bitmap? {
        var icon: Bitmap? = null

        val packageName = if (recentPackages.size > position) recentPackages[position] else null

        if (!TextUtils.isEmpty(packageName)) {
            try {
                icon = IconLoader.toBitmap(packageManager.getApplicationIcon(packageName))
            } catch (e: PackageManager.NameNotFoundException) {
            }

        }
        return icon
    }

    /**
     * Reads the private mActions list of the big content view, falling back to the normal one, and
     * collects each setText argument in action order. Each action is written to a Parcel and read
     * back field by field, so this relies on a private field name and on parcel layout. If either
     * does not match, the exception is printed and whatever was collected so far is returned. Null
     * comes back only for a null notification or one with no content view.
     */
    private fun extractTexts(notification: Notification?): List<String>? {
        if (notification != null) {
            val contentView = notification.bigContentView ?: notification.contentView
            if (contentView != null) {
                val outList = ArrayList<String>()

                try {

                    val mActions = contentView.javaClass.getDeclaredField("mActions")
                    mActions.isAccessible = true

                    val mActionList = mActions.get(contentView) as ArrayList<Parcelable>
                    for (p in mActionList) {
                        val parcel = Parcel.obtain()
                        p.writeToParcel(parcel, 0)
                        parcel.setDataPosition(0)

                        val tag = parcel.readInt()
                        // Only actions whose leading int equals 2 are read further; all others are
                        // skipped.
                        if (tag != 2) continue

                        // Skips the next int to reach the method-name string.
                        parcel.readInt()
                        val methodName = parcel.readString() ?: continue
                        if (methodName == "setText") {
                            // One more int precedes the CharSequence value and is skipped.
                            parcel.readInt()
                            val text = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel).toString()
                            // Trimming with it <= ' ' strips spaces and control characters from
                            // both ends.
                            outList.add(text.trim { it <= ' ' })
                        }
                        parcel.recycle()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return outList
            }
        }
        return null
    }

    /**
     * Does nothing if handleCleanedNotification has never run, because notificationManager is
     * still null.
     */
    fun cancelCleanNotification(){
        notificationManager?.cancel(CleanConfig.requestCodeFifth)
    }

    companion object {
        /**
         * The one shared manager, created on first access under a lock.
         */
        val instance: NotificationCleanManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { NotificationCleanManager() }

        /**
         * Extra key under which recordNotification sends a NotificationInfo and
         * NotificationService.onReceive reads it back.
         */
        val recordKey = "key_record"
        /**
         * Extra key naming a package whose stored notifications changed; read in the
         * notificationNumAction branch.
         */
        val numChangedKey = "key_num_changed"
    }
}
