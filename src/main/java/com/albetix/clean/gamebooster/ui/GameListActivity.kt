/*
 * Shows the user's games in a two-column grid and sends taps on its add, back and ignore controls
 * to other screens. A presenter built in createPresenter receives package picks forwarded from
 * onPackageSelected, and showGames is the view callback through which game lists reach the
 * adapter. The adapter's selectionMode flag is shared with onKeyDown, which uses Back to leave
 * that mode before letting the screen close. Launches carrying the status notification action are
 * recorded as an analytics event.
 */
package com.albetix.clean.gamebooster.ui

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import com.matrix.framework.ui.activity.DarkmagicMVPAppCompatActivity
import com.space.clean.R
import com.albetix.clean.base.CleanConfig
import com.albetix.clean.base.analytics.EventNames
import com.albetix.clean.base.analytics.EventTracker
import com.albetix.clean.gamebooster.adapter.GameListAdapter
import com.albetix.clean.gamebooster.callback.GameListView
import com.albetix.clean.gamebooster.callback.OnPackageSelectedListener
import com.albetix.clean.gamebooster.model.Game
import com.albetix.clean.gamebooster.presenter.GameBoosterPresenter
import com.albetix.clean.home.menu.settings.ignore.IgnoreActivity

class GameListActivity : DarkmagicMVPAppCompatActivity<GameBoosterPresenter>(), View.OnClickListener, OnPackageSelectedListener, GameListView {

    /**
     * Starts empty and is handed to the adapter at construction; later data reaches the adapter
     * through showGames and setGames, not by filling this list.
     */
    private val gameList = ArrayList<Game>()
    private lateinit var mAdapter: GameListAdapter
    private lateinit var layoutAddGame: LinearLayout

    private lateinit var layoutBack: LinearLayout

    private lateinit var rvGameList: RecyclerView

    private lateinit var imgIgnore: ImageView

    private lateinit var scrollView: ScrollView

    override fun createPresenter(): GameBoosterPresenter {
        return GameBoosterPresenter(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.a8)
        initViews()
        // Only launches whose intent action equals CleanConfig.statusNotificationAction are
        // tracked, so other entry points send no event.
        if (intent.action == CleanConfig.statusNotificationAction) {
            EventTracker.track(EventNames.gameBoosterOpenFromNotification)
        }
    }

    private fun initViews() {
        layoutAddGame = findViewById(R.id.gb) as LinearLayout
        layoutBack = findViewById(R.id.gg) as LinearLayout
        rvGameList = findViewById(R.id.jo) as RecyclerView
        imgIgnore = findViewById(R.id.em) as ImageView
        scrollView = findViewById(R.id.le) as ScrollView

        mAdapter = GameListAdapter(this, gameList, this)
        rvGameList.adapter = mAdapter
        rvGameList.layoutManager = GridLayoutManager(this, 2)
        // The grid manager and the spacing decoration are both given 2, so a change to the column
        // count belongs in both places.
        rvGameList.addItemDecoration(GameGridSpacingDecoration(2, 10.0F))

        // All three views share this activity as listener, so onClick tells them apart by view id.
        layoutAddGame.setOnClickListener(this)
        layoutBack.setOnClickListener(this)
        imgIgnore.setOnClickListener(this)
    }

    override fun showGames(games: ArrayList<Game>?) {
        // A null list or one with zero games hides the grid and skips setGames, so the adapter
        // keeps whatever it held before; for example, an empty list sets the grid to GONE and
        // leaves the adapter untouched.
        if (games != null && games.size >= 1) {
            rvGameList.visibility = View.VISIBLE
            mAdapter.setGames(games)
        } else {
            rvGameList.visibility = View.GONE
        }
    }

    override fun onPackageSelected(pkgName: String) {
        // Selection handling lives in the presenter; this only forwards the package name.
        withPresenter {
            selectPackage(pkgName)
        }
    }

    override fun onClick(view: View?) {
        // A null view gives a null id, which falls through to the empty else branch.
        when(view?.id) {
            R.id.gb -> {
                // The current screen is not finished, so returning from GameSelectionActivity
                // lands back on this grid.
                startActivity(Intent(this, GameSelectionActivity::class.java))
            }
            R.id.gg -> {
                finish()
            }
            R.id.em -> {
                EventTracker.track(EventNames.gameBoosterIgnoreClick)
                startActivity(Intent(this, IgnoreActivity::class.java))
            }
            else -> {}
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back leaves selection mode first instead of closing the screen
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed by returning true only while selection mode is on; the full
            // notifyDataSetChanged redraws every item for the new mode.
            if (mAdapter.selectionMode) {
                mAdapter.selectionMode = false
                mAdapter.notifyDataSetChanged()
                return true
            }
        }
        // Other keys, and Back outside selection mode, get the default handling.
        return super.onKeyDown(keyCode, event)
    }
}
