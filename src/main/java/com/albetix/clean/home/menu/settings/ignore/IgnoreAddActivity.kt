/*
 * Lists user packages that are not yet in the ignore table, so one can be tapped to add it. Each
 * onResume rebuilds the candidates off the main thread by taking all user package names and
 * removing those ScanDbHelper already ignores. They are shown in a non-removable IgnoreAdapter
 * without a listener, so tapped rows simply disappear from this list.
 */
package com.albetix.clean.home.menu.settings.ignore

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.space.clean.R
import com.albetix.clean.base.analytics.EventNames
import com.albetix.clean.base.analytics.EventTracker
import com.albetix.clean.base.util.PackageHelper
import com.albetix.clean.clean.residual.ScanDbHelper
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

internal class IgnoreAddActivity : AppCompatActivity() {

    private lateinit var recyclerView: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.aa)
        // The event is logged once per creation, not on each resume.
        EventTracker.track(EventNames.ignoreAddEvent)
        initViews()
    }

    override fun onResume() {
        super.onResume()
        loadIgnoreCandidates()
    }

    private fun initViews() {
        recyclerView = findViewById<RecyclerView>(R.id.jc)
        val tvTitle = findViewById<TextView>(R.id.og)
        val ivBack = findViewById<ImageView>(R.id.e2)
        val back = findViewById<View>(R.id.gg)

        recyclerView.layoutManager = LinearLayoutManager(this)
        tvTitle.text = getString(R.string.add_ignore_list)
        ivBack.setImageResource(R.mipmap.d)

        back.setOnClickListener { finish() }
    }

    private fun loadIgnoreCandidates() {
        doAsync {
            val list = PackageHelper.create().getUserPackageNames()
            // With no user packages at all, no adapter is set and the list stays blank. If every
            // package is already ignored, the emptied list still gets an adapter with no rows.
            if (!list.isEmpty()) {
                // Only offer packages that are not ignored yet.
                list.removeAll(ScanDbHelper.companion.instance.loadIgnoredPkgs())
                uiThread {
                    recyclerView.adapter = IgnoreAdapter(this@IgnoreAddActivity, list, false)
                }
            }
        }
    }
}
