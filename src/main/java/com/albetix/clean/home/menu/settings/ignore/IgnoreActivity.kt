/*
 * Shows the packages in ScanDbHelper's ignore table as a vertical list, with a count line and an
 * empty-state text. onCreate binds the views and logs an analytics event once. onResume then
 * reloads the list off the main thread each time the screen returns, so packages added in
 * IgnoreAddActivity appear on return. The list built here is removable: tapping a row deletes that
 * package from the database, and the adapter reports the shorter list back through onListReady so
 * the count stays current.
 */
package com.albetix.clean.home.menu.settings.ignore

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.matrix.framework.ui.activity.DarkmagicAppCompatActivity
import com.space.clean.R
import com.albetix.clean.base.analytics.EventNames
import com.albetix.clean.base.analytics.EventTracker
import com.albetix.clean.clean.residual.ScanDbHelper
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * A Ignore list activity of JUNK, which shows all packages in the ignore list.
 */
internal class IgnoreActivity : DarkmagicAppCompatActivity(), View.OnClickListener, IgnoreListCallback {

    /**
     * These are set in initViews and initRecyclerView, which onCreate runs before onResume can
     * call refreshList, so they are ready before first use.
     */
    private lateinit var recyclerView: RecyclerView
    private lateinit var tvEmpty: TextView
    private lateinit var tvCount: TextView

    private var ignoreManager: ScanDbHelper? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.a_)
        EventTracker.track(EventNames.ignoreListEvent)
        initViews()
        initRecyclerView()
    }

    override fun onResume() {
        super.onResume()
        refreshList()
    }

    private fun initViews() {
        val tvTitle = findViewById<TextView>(R.id.og)
        val ivBack = findViewById<ImageView>(R.id.e2)
        tvCount = findViewById<TextView>(R.id.mb)
        val ivAdd = findViewById<ImageView>(R.id.dw)
        val back = findViewById<View>(R.id.gg)

        tvTitle.text = getString(R.string.app_ignore_list)
        ivBack.setImageResource(R.mipmap.d)
        // The count reads "0" until refreshList's background load finishes.
        tvCount.text = getString(R.string.ignore_activity_app_count, "0")
        ivAdd.setImageResource(R.mipmap.al)
        back.setOnClickListener(this)
        ivAdd.setOnClickListener(this)
    }

    private fun initRecyclerView() {
        recyclerView = findViewById(R.id.jc)
        recyclerView.layoutManager = LinearLayoutManager(this)
        findViewById<TextView>(R.id.mb).text = getString(R.string.ignore_activity_app_count, "0")
        tvEmpty = findViewById<TextView>(R.id.my)
    }

    @SuppressLint("StringFormatMatches")
    private fun refreshList() {
        ignoreManager = ScanDbHelper.companion.instance
        doAsync {
            val ignoredPkgs = ignoreManager!!.loadIgnoredPkgs()
            uiThread {
                // When the list is empty, no adapter is set; the recycler is only hidden and the
                // empty text shown. Otherwise a new adapter replaces the old one on every refresh.
                if (ignoredPkgs.isEmpty()) {
                    recyclerView.visibility = View.GONE
                    tvEmpty.visibility = View.VISIBLE
                } else {
                    recyclerView.visibility = View.VISIBLE
                    tvEmpty.visibility = View.GONE
                    recyclerView.adapter = IgnoreAdapter(this@IgnoreActivity, ignoredPkgs, true, this@IgnoreActivity)
                }
                // The size is passed as a string, so three ignored packages give "3".
                tvCount.text = getString(R.string.ignore_activity_app_count, "" + ignoredPkgs.size)
            }
        }
    }

    @SuppressLint("StringFormatMatches")
    override fun onListReady(list: ArrayList<String>) {
        // The adapter calls this after a tap removes a row. Only the count is updated here,
        // because the adapter redraws its own rows.
        tvCount.text = getString(R.string.ignore_activity_app_count, "" + list.size)
    }

    override fun onClick(v: View?) {
        val id = v?.id
        when (id) {
            // No result is awaited, because onResume reloads the list when this screen comes back.
            R.id.dw -> {
                startActivity(Intent(this, IgnoreAddActivity::class.java))
            }
            R.id.gg -> {
                finish()
            }
        }
    }
}
