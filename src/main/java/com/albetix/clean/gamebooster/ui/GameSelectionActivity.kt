/*
 * Shows the apps reported by a GameScanner scan with a running count, and offers a home-screen
 * shortcut to the game list. onCreate reads the shortcut name, binds views, sets the shortcut
 * button's visibility, then starts the scan with this activity as its GameScanListener. The scan
 * reports through onScanStarted, onGamesFound and onScanFinished, and each runs its UI work
 * directly when already on the main thread or else posts it to a main-looper Handler. shortcutName
 * must be set before updateShortcutButton or onClick read it, which the order in onCreate ensures.
 */
package com.albetix.clean.gamebooster.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.matrix.framework.ui.activity.DarkmagicAppCompatActivity
import com.space.clean.R
import com.albetix.clean.base.analytics.EventNames
import com.albetix.clean.base.analytics.EventTracker
import com.albetix.clean.base.util.ShortcutHelper
import com.albetix.clean.gamebooster.GameScanner
import com.albetix.clean.gamebooster.adapter.AppSelectionAdapter
import com.albetix.clean.gamebooster.callback.GameScanListener
import com.albetix.clean.gamebooster.model.Game

class GameSelectionActivity : DarkmagicAppCompatActivity(), View.OnClickListener, GameScanListener {

    /**
     * Given to the adapter at construction and never filled here; the callback parameters named
     * gameList shadow this field, so the callbacks pass the scan's own list to setApps.
     */
    private val gameList = ArrayList<Game>()
    private lateinit var mAdapter: AppSelectionAdapter

    private lateinit var rvGameAppList: RecyclerView

    private lateinit var imgIcon: ImageView

    private lateinit var tvAppsCount: TextView

    private lateinit var layoutCreateShortcut: RelativeLayout

    private lateinit var layoutBack: LinearLayout

    /**
     * Reading it before onCreate assigns it throws UninitializedPropertyAccessException.
     */
    private lateinit var shortcutName: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read before updateShortcutButton, whose presence check uses this name.
        shortcutName = getString(R.string.game_boost_shortcut_name)
        setContentView(R.layout.a9)
        initViews()
        updateShortcutButton()

        // Started last so that the count view and adapter the callbacks touch are already bound.
        startGameScan()
    }

    private fun initViews() {
        rvGameAppList = findViewById(R.id.jn) as RecyclerView
        imgIcon = findViewById(R.id.e2) as ImageView

        tvAppsCount = findViewById(R.id.no) as TextView
        layoutCreateShortcut = findViewById(R.id.gr) as RelativeLayout
        layoutBack = findViewById(R.id.gg) as LinearLayout

        layoutBack.setOnClickListener(this)
        layoutCreateShortcut.setOnClickListener(this)
        // Hidden by default; updateShortcutButton, called right after initViews, shows it only
        // when no shortcut with shortcutName exists.
        layoutCreateShortcut.visibility = View.GONE

        mAdapter = AppSelectionAdapter(this, gameList)
        rvGameAppList.adapter = mAdapter
        rvGameAppList.layoutManager = LinearLayoutManager(this)

    }

    private fun startGameScan() {
        // A new scanner comes from the factory on each call and is not kept in a field; this
        // activity receives its callbacks.
        GameScanner.factory.create().scanGames(this)
    }

    // Scan callbacks may arrive off the main thread; UI updates are posted to it
    override fun onScanStarted() {
        // Both branches reset the count to 0; the looper check only avoids posting when the call
        // already runs on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            updateAppsCount(0)
        } else {
            Handler(Looper.getMainLooper()).post {
                updateAppsCount(0)
            }
        }
    }

    @SuppressLint("StringFormatMatches")
    override fun onGamesFound(gameList: ArrayList<Game>) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // Each call sets the count to this list's size and hands the same list to the adapter,
            // so a list of 7 games shows 7.
            updateAppsCount(gameList.size)
            mAdapter.setApps(gameList)
        } else {
            Handler(Looper.getMainLooper()).post {
                updateAppsCount(gameList.size)
                mAdapter.setApps(gameList)
            }
        }
    }

    @SuppressLint("StringFormatMatches")
    fun updateAppsCount(count: Int) {
        // The count is converted to text before formatting into other_apps_count; the lint
        // suppression silences format-argument mismatch warnings for this call.
        tvAppsCount.setText(getString(R.string.other_apps_count, count.toString()))
    }

    override fun onScanFinished(gameList: ArrayList<Game>) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // Only the adapter is refreshed at the end; the count keeps the value from the last
            // onGamesFound call, or 0 if none came.
            mAdapter.setApps(gameList)
        } else {
            Handler(Looper.getMainLooper()).post {
                mAdapter.setApps(gameList)
            }
        }
    }

    override fun onClick(view: View?) {
        when(view?.id) {
            R.id.gg -> {
                finish()
            }
            R.id.gr -> {
                EventTracker.track(EventNames.gameBoosterCreateShortcutClick)
                // Creation is skipped when a shortcut with this name already exists, but the
                // button is still hidden and the toast still shown below.
                if (!ShortcutHelper.isShortcutPresent(this, shortcutName)) {
                    // API 26 and later requests a pinned shortcut that names GameListActivity by
                    // its class-name string; older versions install a legacy shortcut with an
                    // explicit intent for the same activity.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        ShortcutHelper.requestPinnedShortcut(
                                shortcutName,
                                R.mipmap.ic_shortcut_game,
                                ShortcutHelper.getCoolerShortcutId(),
                                "com.albetix.clean.gamebooster.ui.GameListActivity")
                    } else {
                        ShortcutHelper.installLegacyShortcut(
                                shortcutName,
                                R.mipmap.ic_shortcut_game,
                                Intent(applicationContext, GameListActivity::class.java))
                    }
                }
                // updateShortcutButton runs only from onCreate, so the button stays hidden for the
                // rest of this screen's life and can reappear only on a later launch.
                layoutCreateShortcut.visibility = View.GONE
                Toast.makeText(this, getString(R.string.shortcut_created), Toast.LENGTH_SHORT).show()
            }
            else -> {}
        }
    }

    private fun updateShortcutButton() {
        // Visibility depends only on the name lookup: if a shortcut named shortcutName exists, the
        // button stays GONE.
        if (!ShortcutHelper.isShortcutPresent(this, shortcutName)) {
            layoutCreateShortcut.visibility = View.VISIBLE
        } else {
            layoutCreateShortcut.visibility = View.GONE
        }
    }
}
