package com.albetix.clean.home.menu.settings

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.SwitchCompat
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import com.matrix.framework.services.DarkmagicCoreService
import com.matrix.framework.ui.activity.DarkmagicAppCompatActivity
import com.reminder.notification.toolbar.core.NotificationHelper
import com.space.clean.R
import com.albetix.clean.base.CleanBooster
import com.albetix.clean.base.analytics.EventNames
import com.albetix.clean.base.analytics.EventTracker
import com.albetix.clean.base.config.SettingsConfig
import com.albetix.clean.base.util.LanguageUtils
import com.albetix.clean.clean.residual.ScanDbHelper
import com.albetix.clean.home.menu.settings.ignore.IgnoreActivity
import com.albetix.clean.home.notification.ReminderService
import com.albetix.clean.base.CleanConfig
import com.albetix.clean.spaceclean.bigfile.BigFileIgnoreActivity
import com.albetix.clean.spaceclean.bigfile.data.BigFileRepository

class SettingsActivity : DarkmagicAppCompatActivity(), View.OnClickListener {

    private lateinit var config: SettingsConfig

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ao)
        config = SettingsConfig.instance
        initViews()
    }

    private fun initViews() {
        findViewById<TextView>(R.id.n3).text = getString(R.string.settings_general)
        findViewById<TextView>(R.id.nl).text = getString(R.string.settings_notification)
        findViewById<TextView>(R.id.n4).text = getString(R.string.settings_ignore)
        // The back view shares onClick with the arrow rows.
        findViewById<View>(R.id.gg).setOnClickListener(this)
        val languageLabel = getString(R.string.settings_language)
        // Placeholder subtitle; onResume rebinds this row with LanguageUtils.languageName.
        bindRow(false, R.id.fw, languageLabel, "English")
        val temperLabel = getString(R.string.temperature_unit)
        val temperValue = if (config.isTemperFahrenheit) getString(R.string.fahrenheit) else getString(R.string.celsius)
        bindRow(false, R.id.fo, temperLabel, temperValue)
        bindRow(true, R.id.g0, getString(R.string.notification_toggle), getString(R.string.notification_toggle_tip))
        bindRow(true, R.id.fj, getString(R.string.junk_clean_remind), getString(R.string.junk_clean_tip))
        bindRow(true, R.id.fz, getString(R.string.memory_clean_remind), getString(R.string.memory_clean_tip))
        bindRow(true, R.id.fm, getString(R.string.cpu_remind), getString(R.string.cpu_tip))
    }

    override fun onResume() {
        super.onResume()
        // Counts and language are reread on every resume, so they are current after returning from
        // IgnoreActivity, BigFileIgnoreActivity or LanguageActivity.
        val ignoreCount = ScanDbHelper.instance.queryOnlyIgnore().size
        bindRow(false, R.id.fu, getString(R.string.app_ignore_list), getString(R.string.add_ignore_status, "" + ignoreCount))
        val fileCount = BigFileRepository.instance.queryAll().size
        bindRow(false, R.id.fq, getString(R.string.big_files_ignore), getString(R.string.file_ignore_list_status, "" + fileCount))
        bindRow(false, R.id.fw, getString(R.string.settings_language), LanguageUtils.languageName)
    }

    /**
     * Configures one shared row layout. Switch rows hide the arrow and show a switch backed by a
     * stored setting; other rows show the arrow and send clicks to onClick.
     */
    private fun bindRow(isSwitch: Boolean, viewId: Int, title: String, subtitle: String) {
        val row = findViewById<View>(viewId)
        val titleView = row.findViewById<TextView>(R.id.nh)
        val subView = row.findViewById<TextView>(R.id.oa)
        val arrow = row.findViewById<ImageView>(R.id.e1)
        val switch = row.findViewById<SwitchCompat>(R.id.au)
        titleView.text = title
        subView.text = subtitle
        if (isSwitch) {
            arrow.visibility = View.GONE
            switch.visibility = View.VISIBLE
            // The stored state is set before the listener is attached, so loading it does not run
            // SwitchListener.
            switch.isChecked = readSwitchState(viewId)
            switch.setOnCheckedChangeListener(SwitchListener(viewId))
        } else {
            arrow.visibility = View.VISIBLE
            switch.visibility = View.GONE
            row.setOnClickListener(this)
        }
    }

    /**
     * Maps a switch row to its setting; any other id reads as off.
     */
    private fun readSwitchState(viewId: Int): Boolean {
        when (viewId) {
            R.id.g0 -> return config.notificationSwitch
            R.id.fj -> return config.cleanRemindSwitch
            R.id.fz -> return config.memoryRemindSwitch
            R.id.fm -> return config.cpuRemindSwitch
        }
        return false
    }

    private fun showTemperatureDialog() {
        val options = arrayOf<CharSequence>(getString(R.string.celsius), getString(R.string.fahrenheit))
        val builder = AlertDialog.Builder(this)
        // Declared before the builder so the choice handler can dismiss it; it is assigned before
        // the dialog is shown, so it is set when any choice is clicked.
        var dialog: AlertDialog? = null
        // Index matches options: 0 is Celsius, 1 is Fahrenheit.
        val selectedIndex = if (config.isTemperFahrenheit) 1 else 0
        builder.setSingleChoiceItems(options, selectedIndex) { _, which ->
            when (which) {
                0 -> {
                    config.isTemperFahrenheit = false
                    // The row is rebound here because onResume does not refresh the temperature
                    // subtitle.
                    bindRow(false, R.id.fo, getString(R.string.temperature_unit), getString(R.string.celsius))
                    EventTracker.track(EventNames.celsiusEvent)
                }
                1 -> {
                    config.isTemperFahrenheit = true
                    bindRow(false, R.id.fo, getString(R.string.temperature_unit), getString(R.string.fahrenheit))
                    EventTracker.track(EventNames.fahrenheitEvent)
                }
            }
            dialog?.dismiss()
        }
        dialog = builder.create()
        dialog.show()
    }

    override fun onClick(view: View?) {
        // Clicks on a null view or an unlisted id are ignored.
        when (view?.id) {
            R.id.gg -> finish()
            R.id.fw -> startActivity(Intent(this, LanguageActivity::class.java))
            R.id.fo -> showTemperatureDialog()
            R.id.fu -> {
                EventTracker.track(EventNames.ignoreListEvent)
                startActivity(Intent(this, IgnoreActivity::class.java))
            }
            R.id.fq -> {
                EventTracker.track(EventNames.bigFileIgnoreEvent)
                startActivity(Intent(this, BigFileIgnoreActivity::class.java))
            }
        }
    }

    /**
     * One listener per switch row; rowId selects which setting it writes.
     */
    inner class SwitchListener constructor(private val rowId: Int) : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(compoundButton: CompoundButton?, checked: Boolean) {
            // Changes not made by the user's press are reverted
            if (compoundButton != null && !compoundButton.isPressed) {
                compoundButton.isChecked = !checked
                return
            }
            // Each branch stores the new value first, then acts: turning on shows the notification
            // or starts the reminder service, turning off cancels with that switch's own request
            // code (g0: requestCodeFourth with notificationId, fj: requestCodeFirst/cleanType, fz:
            // requestCodeSecond/boosterType, fm: requestCodeThird/cpuType).
            when (rowId) {
                R.id.g0 -> {
                    config.notificationSwitch = checked
                    if (checked) {
                        NotificationHelper.showNotification()
                        EventTracker.track(EventNames.notificationToggleOnEvent)
                    } else {
                        NotificationHelper.cancelNotification(CleanBooster.context,
                                CleanConfig.requestCodeFourth,
                                NotificationHelper.notificationId)
                        EventTracker.track(EventNames.notificationToggleOffEvent)
                    }
                }
                R.id.fj -> {
                    config.cleanRemindSwitch = checked
                    if (checked) {
                        // All three reminder switches start the same ReminderService; turning one
                        // off cancels only its own reminder and never stops the service.
                        DarkmagicCoreService.start(ReminderService::class.java)
                        EventTracker.track(EventNames.notificationOnEvent)
                    } else {
                        NotificationHelper.cancelRemind(CleanConfig.requestCodeFirst, CleanConfig.cleanType)
                        EventTracker.track(EventNames.notificationOffEvent)
                    }
                }
                R.id.fz -> {
                    config.memoryRemindSwitch = checked
                    if (checked) {
                        DarkmagicCoreService.start(ReminderService::class.java)
                        EventTracker.track(EventNames.memoryOnEvent)
                    } else {
                        NotificationHelper.cancelRemind(CleanConfig.requestCodeSecond, CleanConfig.boosterType)
                        EventTracker.track(EventNames.memoryOffEvent)
                    }
                }
                R.id.fm -> {
                    config.cpuRemindSwitch = checked
                    if (checked) {
                        DarkmagicCoreService.start(ReminderService::class.java)
                        EventTracker.track(EventNames.cpuOnEvent)
                    } else {
                        NotificationHelper.cancelRemind(CleanConfig.requestCodeThird, CleanConfig.cpuType)
                        EventTracker.track(EventNames.cpuOffEvent)
                    }
                }
            }
        }
    }
}
