/*
 * Shows a splash view, records the welcome event, and after 1.5 seconds picks the next screen: the
 * update screen when UpdateHelper reports an update, otherwise MainActivity, then finishes itself.
 * The delayed call sits on the activity's own handler, which onDestroy clears, so leaving early
 * cancels the routing.
 */
package com.albetix.clean.home.main

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.ViewStub
import com.matrix.framework.ui.activity.DarkmagicAppCompatActivity
import com.space.clean.R
import com.albetix.clean.base.analytics.EventNames
import com.albetix.clean.base.analytics.EventTracker
import com.albetix.clean.home.update.UpdateHelper
import com.albetix.clean.home.update.ui.UpdateActivity

class WelcomeActivity : DarkmagicAppCompatActivity() {

    /**
     * Holds only the routing callback, so clearing all its messages cancels nothing else.
     */
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.`as`)
        showSplash()
        EventTracker.track(EventNames.welcomeOpened)
    }

    // show the splash view by stub
    private fun showSplash() {
        val viewStub = findViewById(R.id.la) as ViewStub
        viewStub.inflate()
        handler.postDelayed({ routeNext() }, 1500)
    }

    override fun onDestroy() {
        // Leaving the splash before the choice is made opens nothing.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    private fun routeNext() {
        val updateHelper = UpdateHelper.instance
        // True leads to UpdateActivity and false to MainActivity; either way the splash then
        // finishes.
        val checkUpdate = updateHelper.checkUpdate()
        if (checkUpdate) {
            // if there is a new version, open update activity
            openUpdate()
        } else {
            // otherwise open main.
            openMain()
        }
        finish()
    }

    private fun openUpdate() {
        val intent = Intent(this, UpdateActivity::class.java)
        startActivity(intent)
    }

    private fun openMain() {
        val intent = Intent(this, MainActivity::class.java)
        startActivity(intent)
        finish()
    }
}
