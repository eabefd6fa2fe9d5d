/*
 * Explains the accessibility permission to the user and records whether the game or battery entry
 * opened it. That entry point sets the PowerBoostService result and install flags. The screen's
 * only exit, the button, marks boosting as started through finish().
 */
package com.albetix.clean.powerboost.ui

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.matrix.framework.ui.activity.DarkmagicAppCompatActivity
import com.space.clean.R
import com.albetix.clean.base.CleanConfig
import com.albetix.clean.base.analytics.EventNames
import com.albetix.clean.base.analytics.EventTracker
import com.albetix.clean.powerboost.PowerBoostService

class AccessibilityActivity : DarkmagicAppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.a2)
        // If no extra is present, fromType is null; no event is tracked and both flags below
        // become false.
        val fromType = intent.getStringExtra(CleanConfig.typeFromKey)
        if (fromType == CleanConfig.gameTypeFrom) {
            EventTracker.track(EventNames.accessibilityShowGame)
        } else if (fromType == CleanConfig.batteryTypeFrom) {
            EventTracker.track(EventNames.accessibilityShowBattery)
        }
        // These two flags are set by the same comparisons as the events, so at most one of them is
        // true.
        PowerBoostService.getResultFlag().set(fromType == CleanConfig.gameTypeFrom)
        PowerBoostService.getInstallFlag().set(fromType == CleanConfig.batteryTypeFrom)
        (findViewById<View>(R.id.of) as TextView).text = getString(R.string.acc_tips, getString(R.string.app_name))
        (findViewById<View>(R.id.b8) as Button).setOnClickListener {
            if (fromType == CleanConfig.gameTypeFrom) {
                EventTracker.track(EventNames.accessibilityClickGame)
            } else if (fromType == CleanConfig.batteryTypeFrom) {
                EventTracker.track(EventNames.accessibilityClickBattery)
            }
            finish()
        }
    }

    /**
     * The button's finish() comes through here, as does any other finish() call, so
     * setBoosting(true) is set before the activity closes.
     */
    override fun finish() {
        PowerBoostService.setBoosting(true)
        super.finish()
    }
}
