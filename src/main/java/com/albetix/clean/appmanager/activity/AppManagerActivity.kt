/*
 * Hosts a two-page pager for managing apps: the first page is an AppListFragment and the second an
 * ApkListFragment, with tabs bound to the pager and a back view that finishes the activity.
 * onCreate reads an optional list of ScanItem from the launching intent and then builds the views.
 * That list is handed to the APK page as its arguments. A type extra on the intent picks the
 * starting page, and the MVP base class gets its presenter through createPresenter.
 */
package com.albetix.clean.appmanager.activity

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.LinearLayout
import com.matrix.framework.ui.activity.DarkmagicMVPAppCompatActivity
import com.space.clean.R
import com.albetix.clean.appmanager.adapter.FragmentListAdapter
import com.albetix.clean.appmanager.callback.AppManagerCallback
import com.albetix.clean.appmanager.fragment.ApkListFragment
import com.albetix.clean.appmanager.fragment.AppListFragment
import com.albetix.clean.appmanager.presenter.AppManagerPresenter
import com.albetix.clean.base.CleanConfig
import com.albetix.clean.base.analytics.EventNames
import com.albetix.clean.base.analytics.EventTracker
import com.albetix.clean.clean.engine.model.ScanItem

class AppManagerActivity : DarkmagicMVPAppCompatActivity<AppManagerPresenter>(), View.OnClickListener,
    AppManagerCallback {

    companion object {
        /**
         * Key string that other classes can read only through getPathListKey.
         */
        private var pathListKey = "backup_apk_path_list"

        fun getPathListKey(): String {
            return pathListKey
        }
    }

    private lateinit var tabLayout: TabLayout
    private lateinit var viewPager: ViewPager
    private lateinit var backLayout: LinearLayout
    private var fragments = ArrayList<Fragment>()
    /**
     * Null when the intent carried no list under CleanConfig.apkListKey, in which case the APK
     * page gets no arguments.
     */
    private var scanItems: ArrayList<ScanItem>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.a3)
        // Must run before initViews, which reads scanItems when it builds the APK page.
        loadScanItems()
        initViews()
        // The entry event is tracked only when the activity was started with the status
        // notification action.
        if (intent.action == CleanConfig.statusNotificationAction) {
            EventTracker.track(EventNames.appManagerEnter)
        }
    }

    private fun loadScanItems() {
        scanItems = intent.getParcelableArrayListExtra(CleanConfig.apkListKey)
    }

    private fun initViews() {
        tabLayout = findViewById<View>(R.id.li) as TabLayout
        viewPager = findViewById<View>(R.id.ox) as ViewPager
        backLayout = findViewById<View>(R.id.gg) as LinearLayout
        fragments = ArrayList<Fragment>()

        val appFragment = AppListFragment()
        val apkFragment = ApkListFragment()
        if (scanItems != null) {
            // Hand the scanned items over to the APK fragment
            val bundle = Bundle()
            bundle.putParcelableArrayList(CleanConfig.apkListKey, scanItems)
            apkFragment.arguments = bundle
        }
        // Page order matters: index 0 is the app list and index 1 is the APK list. The start-page
        // choice, the tab titles and the last-page check all rely on this order.
        fragments.add(appFragment)
        fragments.add(apkFragment)
        viewPager.adapter = FragmentListAdapter(supportFragmentManager, fragments)
        val extra = intent.getStringExtra(CleanConfig.appManagerTypeKey)
        // An app-type extra selects page 0 and an APK-type extra selects page 1. A missing or
        // unknown extra falls back to page 0.
        if (extra == CleanConfig.appType) {
            viewPager.currentItem = 0
        } else if (extra == CleanConfig.apkType) {
            viewPager.currentItem = 1
        } else {
            viewPager.currentItem = 0
        }
        // Added after the starting page is set, so only later page changes reach this listener.
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageSelected(position: Int) {
                // The APK fragment is the last page
                if (position == fragments.size - 1) {
                    apkFragment.updateCount()
                }
            }
        })
        // setupWithViewPager builds the tabs from the adapter, so the titles are set afterwards by
        // index. getTabAt returns null for a missing tab, and the safe calls skip it.
        tabLayout.setupWithViewPager(viewPager)
        tabLayout.getTabAt(0)?.setText(getString(R.string.tab_uninstall))
        tabLayout.getTabAt(1)?.setText(getString(R.string.tab_apk_files))
        // The first colour is for unselected tabs and the second is for the selected one.
        tabLayout.setTabTextColors(
            CleanConfig.getColor(this, R.color.tab_text_color),
            CleanConfig.getColor(this, R.color.tab_text_selected_color)
        )
        tabLayout.setSelectedTabIndicatorColor(CleanConfig.getColor(this, R.color.tab_indicator_color))
        backLayout.setOnClickListener(this)
    }

    override fun createPresenter(): AppManagerPresenter {
        return AppManagerPresenter(this)
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.gg) {
            finish()
        }
    }
}
