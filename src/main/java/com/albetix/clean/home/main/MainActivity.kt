package com.albetix.clean.home.main

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.design.widget.NavigationView
import android.support.v4.widget.DrawerLayout
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.matrix.framework.ui.activity.DarkmagicAppCompatActivity
import com.space.clean.R
import com.albetix.clean.base.CleanBooster
import com.albetix.clean.base.analytics.EventNames
import com.albetix.clean.base.analytics.EventTracker
import com.albetix.clean.boost.memory.BoostShortcuts
import com.albetix.clean.home.menu.about.AboutActivity
import com.albetix.clean.home.menu.feedback.FeedbackHelper
import com.albetix.clean.home.menu.settings.SettingsActivity

/**
 * Hosts the drawer and MainFragment; the drawer header's about, settings and feedback items all
 * route their clicks to this activity.
 */
class MainActivity : DarkmagicAppCompatActivity(), View.OnClickListener {

    private lateinit var drawerLayout: DrawerLayout
    private lateinit var navigationView: NavigationView
    private lateinit var fragment: MainFragment
    // whether the exit tip has been shown
    private var exitPrompted = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs on every onCreate, including when the activity is recreated.
        BoostShortcuts.instance.createShortcut(CleanBooster.context.getString(R.string.boost_shortcut_name))
        setContentView(R.layout.ac)
        initViews()
        initDrawerMenu()
        initFragment()
    }

    private fun initViews() {
        drawerLayout = findViewById(R.id.cp) as DrawerLayout
        navigationView = findViewById(R.id.ie) as NavigationView
    }

    /**
     * init menu items shown in the drawer
     */
    private fun initDrawerMenu() {
        // The three menu items sit in this header view, so their ids are looked up in it rather
        // than in the activity layout.
        val view = navigationView.c(0) // for get item view (in header)
        val about = view.findViewById(R.id.fd) as TextView
        val settings = view.findViewById(R.id.g3) as TextView
        val feedback = view.findViewById(R.id.fp) as TextView
        about.text = getString(R.string.about)
        settings.text = getString(R.string.settings)
        feedback.text = getString(R.string.feed_back)
        about.setOnClickListener(this)
        settings.setOnClickListener(this)
        feedback.setOnClickListener(this)
    }

    /**
     * Initialize the main fragment
     */
    private fun initFragment() {
        // The field keeps this instance because onBackPressed asks it to close its drag layout.
        fragment = MainFragment()
        val fragmentManager = fragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.i5, fragment)
        fragmentTransaction.commit()
    }

    /**
     * Open the drawer if it is not already open
     */
    fun openDrawer() {
        if (!drawerLayout.j(navigationView)) {
            drawerLayout.h(navigationView)
            EventTracker.track(EventNames.drawerOpened)
        }
    }

    override fun onClick(v: View?) {
        // A null view gives a null id, which matches no branch, so the click is ignored.
        val id: Int? = v?.id
        when (id) {
            R.id.fd -> {
                drawerLayout.i(navigationView)
                // open about activity
                val intent = Intent(this, AboutActivity::class.java)
                startActivity(intent)
            }

            R.id.g3 -> {
                // open settings activity
                startActivity(Intent(this, SettingsActivity::class.java))
                drawerLayout.i(navigationView)
            }

            R.id.fp -> {
                FeedbackHelper.getInstance().openFeedback(this)
                drawerLayout.i(navigationView)
                EventTracker.track(EventNames.feedbackClicked)
            }
        }
    }

    /**
     * Back is consumed in order: open drawer first, then an open drag layout, then the exit tip.
     */
    override fun onBackPressed() {
        // close menu drawer
        if (drawerLayout.j(navigationView)) {
            drawerLayout.i(navigationView)
            return
        }
        // close any drag layout
        if (fragment.closeDragLayoutIfOpen()) {
            return
        }
        // open exit tip and toast
        if (!exitPrompted) {
            exitPrompted = true
            Toast.makeText(this, getString(R.string.exit_tip), Toast.LENGTH_SHORT).show()
            // Clears the flag so a press after the window starts over.
            Handler().postDelayed({ exitPrompted = false }, 2000)
        } else {
            super.onBackPressed()
        }
    }
}
