/*
 * Listens to posted notifications and, while cleaning is on, cancels each clearable, non-ongoing
 * notification from a package the rules allow. It then hands that notification to
 * NotificationCleanManager to record and summarise. Records live in the companion's shared
 * notificationInfos list, and up to four recent package names live in recentPackages, which feeds
 * the summary's icon row. MessageBus handlers are registered on create, and again on a posted
 * notification if they are missing, and removed on unbind. They reload the rules or the on/off
 * switch, accept records sent without a service, and refresh the summary when a package's records
 * are gone.
 */
package com.albetix.clean.notificationclean

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.os.Parcelable
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import android.text.TextUtils
import com.matrix.framework.message.MessageBus
import com.albetix.clean.base.EventActions
import com.albetix.clean.base.analytics.EventNames
import com.albetix.clean.base.analytics.EventTracker
import com.albetix.clean.notificationclean.db.NotificationInfo
import com.albetix.clean.notificationclean.db.NotificationRuleStore
import com.albetix.clean.notificationclean.db.NotificationSettingStore
import com.albetix.clean.notificationclean.ui.NotifiGuideActivity
import java.util.ArrayList
import java.util.LinkedList
import java.util.concurrent.atomic.AtomicBoolean

class NotificationService : NotificationListenerService() {
    /**
     * Lets onNotificationPosted register the handlers again after an unbind has removed them.
     */
    private var receiversRegistered = false
    /**
     * Rules and switch are read once at construction and change only when notificationAppAction or
     * notificationSwitchAction arrives.
     */
    private var notificationRules = NotificationRuleStore.instance.loadRules()
    private var cleanEnabled = NotificationSettingStore.instance.cleanEnabled

    override fun onCreate() {
        super.onCreate()
        registerReceivers()
    }

    override fun onBind(intent: Intent?): IBinder? {
        // The guide activity starts only when listenerConnected is already true; the base onBind
        // result is returned either way.
        if (listenerConnected.get()) {
            val guideIntent = Intent(this, NotifiGuideActivity::class.java)
            guideIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            guideIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            this.startActivity(guideIntent)
            EventTracker.track(EventNames.notificationGuideShow)
        }
        return super.onBind(intent)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onUnbind(intent: Intent?): Boolean {
        // Unregistering also empties recentPackages, so the next summary starts with no icons.
        unregisterReceivers()
        EventTracker.track(EventNames.notificationGuideHide)
        return super.onUnbind(intent)
    }

    override fun onNotificationPosted(notification: StatusBarNotification?) {
        // While cleaning is off, nothing is cancelled or recorded.
        if (cleanEnabled && notification != null) {
            if (!receiversRegistered) registerReceivers()

            val packageName = notification.packageName

            // The app's own summary is never taken, or it would be cancelled and posted again
            // without end.
            if (packageName != this.packageName && NotificationCleanManager.instance.isPackageEnabled(notificationRules, packageName)) {

                // Ongoing and non-clearable notifications are left in place. The original is
                // cancelled before it is recorded, and the summary posted next comes from this
                // app's own package, so the check above skips it.
                if (notification.isClearable && !notification.isOngoing) {
                    cancelSystemNotification(notification, packageName)
                    NotificationCleanManager.instance.handleCleanedNotification(notification, this)
                }
            }
        }
    }

    override fun onNotificationRemoved(notification: StatusBarNotification?) {
        super.onNotificationRemoved(notification)
    }

    private fun registerReceivers() {
        receiversRegistered = true
        MessageBus.register(EventActions.notificationCleanStateAction, this::onReceive)
        MessageBus.register(EventActions.notificationNumAction, this::onReceive)
        MessageBus.register(EventActions.notificationAppAction, this::onReceive)
        MessageBus.register(EventActions.notificationSwitchAction, this::onReceive)
        MessageBus.register(EventActions.recordNotificationAction, this::onReceive)
    }

    private fun unregisterReceivers() {
        receiversRegistered = false
        recentPackages.clear()
        MessageBus.unregister(EventActions.notificationCleanStateAction, this::onReceive)
        MessageBus.unregister(EventActions.notificationNumAction, this::onReceive)
        MessageBus.unregister(EventActions.notificationAppAction, this::onReceive)
        MessageBus.unregister(EventActions.notificationSwitchAction, this::onReceive)
        MessageBus.unregister(EventActions.recordNotificationAction, this::onReceive)
    }

    /**
     * From Lollipop the key alone identifies the notification; earlier versions need package, tag
     * and id together.
     */
    private fun cancelSystemNotification(notification: StatusBarNotification, packageName: String) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cancelNotification(notification.key)
        } else {
            cancelNotification(packageName, notification.tag, notification.id)
        }
    }

    /**
     * Returns the shared list itself, so the caller sees later changes to it.
     */
    fun recentPackageList(): LinkedList<String> {
        return recentPackages
    }

    /**
     * Moves the package to the front of recentPackages, then replaces any record with the same
     * uniqueId in place or else appends a new one. Either way, exactly one
     * remindNotificationUpdateAction is sent.
     */
    fun saveNotificationInfo(notifyInfo: NotificationInfo) {
        addRecentPackage(notifyInfo.packageName)
        for ((index, info) in notificationInfos.withIndex()) {
            if (info.uniqueId == notifyInfo.uniqueId) {
                notificationInfos[index] = notifyInfo
                //更新通知列表数据
                MessageBus.send(EventActions.remindNotificationUpdateAction)
                return
            }
        }
        notificationInfos.add(notifyInfo)
        //更新通知列表数据
        MessageBus.send(EventActions.remindNotificationUpdateAction)
    }

    /**
     * Keeps at most four distinct packages, newest first. Example: [a,b,c,d] plus e drops d and
     * gives [e,a,b,c]; [a,b,c,d] plus c gives [c,a,b,d]. A one-element list that already holds the
     * package is left as it is.
     */
    private fun addRecentPackage(newPackage: String) {
        if (recentPackages.contains(newPackage)) {
            if (recentPackages.size > 1) {
                recentPackages.remove(newPackage)
                recentPackages.addFirst(newPackage)
            }
        } else {
            if (recentPackages.size >= 4) {
                recentPackages.pollLast()
            }
            recentPackages.addFirst(newPackage)
        }
    }

    /**
     * Dispatches on the intent action; notificationCleanStateAction is registered but has no
     * branch here, so it is ignored.
     */
    private fun onReceive(context : Context, intent: Intent){
        when(intent.action){
            EventActions.recordNotificationAction -> {
                // Records that recordNotification sent without a service end up in the same list
                // as direct ones.
                val info = intent.getParcelableExtra<Parcelable>(NotificationCleanManager.recordKey) as NotificationInfo
                saveNotificationInfo(info)
            }

            EventActions.notificationNumAction -> {
                // If any stored record still belongs to the changed package, nothing happens.
                // Otherwise the package leaves the icon row, and the summary is posted again only
                // while other recent packages remain.
                val changedPackage = intent.getStringExtra(NotificationCleanManager.numChangedKey)
                if(!TextUtils.isEmpty(changedPackage)) {
                    if(notificationInfos.size >= 0) {
                        for (info in notificationInfos) {
                            if (changedPackage == info.packageName) {
                                return
                            }
                        }
                    }
                    recentPackages.remove(changedPackage)
                    if (recentPackages.size > 0) {
                        NotificationCleanManager.instance.showCleanNotification(this)
                    }
                }
            }

            EventActions.notificationAppAction -> {
                notificationRules = NotificationRuleStore.instance.loadRules()
            }

            EventActions.notificationSwitchAction -> {
                cleanEnabled = NotificationSettingStore.instance.cleanEnabled
            }
        }
    }

    companion object {
        val listenerConnected = AtomicBoolean(false)
        /**
         * Lives in the companion, so it outlasts any one service instance; addRecentPackage caps
         * it at four names.
         */
        private var recentPackages = LinkedList<String>()
        /**
         * The stored records; its size is the count shown in the summary.
         */
        var notificationInfos : ArrayList<NotificationInfo> = ArrayList()

        /**
         * Empties both lists without sending an update message or touching the posted summary.
         */
        fun clearAll() {
            notificationInfos.clear()
            recentPackages.clear()
        }
    }
}
