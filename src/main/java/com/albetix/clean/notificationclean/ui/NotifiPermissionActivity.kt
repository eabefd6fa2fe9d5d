/*
 * Shows a hint screen with the guide tip and the app name, which NotifiGuideActivity opens over
 * the notification-access settings; a tap anywhere on the root view closes it.
 */
package com.albetix.clean.notificationclean.ui

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.matrix.framework.ui.activity.DarkmagicAppCompatActivity
import com.space.clean.R
import com.albetix.clean.base.analytics.EventNames
import com.albetix.clean.base.analytics.EventTracker
import com.albetix.clean.notificationclean.NotificationService

class NotifiPermissionActivity : DarkmagicAppCompatActivity() {

    override fun onCreate(bundle: Bundle?) {
        // Passing 0, 0 here and again after finish turns off the open and close transitions.
        overridePendingTransition(0, 0)
        super.onCreate(bundle)
        this.setContentView(R.layout.ag)
        this.initViews()
        EventTracker.track(EventNames.notifiPermissionShow)
    }

    private fun initViews() {
        val rootView = this.findViewById<View>(R.id.ji)
        val title = this.findViewById<View>(R.id.oe) as TextView
        val appName = this.findViewById<View>(R.id.nh) as TextView
        title.text = this.getString(R.string.notifi_guide_tip)
        appName.text = this.getString(R.string.app_name)
        rootView.setOnClickListener { _ ->
            this.finish()
        }
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(0, 0)
        // Sets listenerConnected to true only if it is still false; if it is already true, it is
        // left as is.
        NotificationService.listenerConnected.compareAndSet(false, true)
    }
}
