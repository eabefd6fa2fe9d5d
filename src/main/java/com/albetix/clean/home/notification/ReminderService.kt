/*
 * Schedules repeating reminder alarms for each reminder kind whose settings switch is on, and
 * turns auto-scan results from the message bus into notifications. The service registers onReceive
 * for the scan-completed action when created and unregisters it when destroyed. Each start command
 * reschedules alarms, and onReceive picks the notification's request code from the result type.
 */
package com.albetix.clean.home.notification

import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import com.matrix.framework.message.MessageBus
import com.matrix.framework.services.BaseService
import com.albetix.clean.notify.NotificationHelper
import com.albetix.clean.base.CleanBooster
import com.albetix.clean.base.CleanConfig
import com.albetix.clean.base.EventActions
import com.albetix.clean.base.config.SettingsConfig

class ReminderService : BaseService() {

    private var alarmManager : AlarmManager? = null
    private val context = CleanBooster.context

    override fun onCreate() {
        super.onCreate()
        MessageBus.register(EventActions.autoScanCompletedAction, ::onReceive)
    }

    override fun onDestroy() {
        MessageBus.unregister(EventActions.autoScanCompletedAction, ::onReceive)
        super.onDestroy()
    }

    /**
     * The switches are read again on every start; a switch that is off leads to no cancel or
     * schedule call here for its request code.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int) {
        super.onStartCommand(intent, flags, startId)
        if(SettingsConfig.Companion.instance.cleanRemindSwitch) {
            scheduleAlarm(CleanConfig.requestCodeFirst, CleanConfig.cleanType)
        }
        if(SettingsConfig.Companion.instance.memoryRemindSwitch) {
            scheduleAlarm(CleanConfig.requestCodeSecond, CleanConfig.boosterType)
        }
        if(SettingsConfig.Companion.instance.cpuRemindSwitch) {
            scheduleAlarm(CleanConfig.requestCodeThird, CleanConfig.cpuType)
        }
    }

    /**
     * Example: started at 10:00, the first alarm is due near 11:00, then near 13:00 and 15:00;
     * inexact repeating lets the system shift these times.
     */
    private fun scheduleAlarm(requestCode: Int, type: String) {
        NotificationHelper.cancelAlarm(requestCode, type)
        alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val interval = AlarmManager.INTERVAL_HOUR
        val currentTimestamp = System.currentTimeMillis()
        val endTimestamp = currentTimestamp + interval

        // First reminder after one hour, then repeating every two hours
        alarmManager?.setInexactRepeating(
            AlarmManager.RTC_WAKEUP,
            endTimestamp,
            2 * interval,
            NotificationHelper.createAlarmIntent(context, requestCode, type)
        )
    }

    /**
     * Each type reads the size extra differently: clean as a Long, booster as an Int widened to
     * Long, and cpu as a String passed with size 0. Missing numeric extras give 0, and a null or
     * unknown type shows nothing.
     */
    override fun onReceive(context: Context, intent: Intent?) {
        if (intent?.action == EventActions.autoScanCompletedAction) {
            val type = intent.getStringExtra(CleanConfig.typeKey)
            if (type == CleanConfig.cleanType) {
                val junkSize = intent.getLongExtra(CleanConfig.sizeKey, 0)
                NotificationHelper.showNotification(CleanConfig.requestCodeFirst, CleanConfig.cleanType, junkSize)
            }else if(type == CleanConfig.boosterType){
                val usePercentage = intent.getIntExtra(CleanConfig.sizeKey, 0)
                NotificationHelper.showNotification(CleanConfig.requestCodeSecond, CleanConfig.boosterType, usePercentage.toLong())
            }else if(type == CleanConfig.cpuType){
                val memoryUsage = intent.getStringExtra(CleanConfig.sizeKey)
                NotificationHelper.showNotification(CleanConfig.requestCodeThird, CleanConfig.cpuType, 0, memoryUsage)
            }
        }
    }
}
