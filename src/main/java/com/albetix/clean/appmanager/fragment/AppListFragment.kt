/*
 * Shows the user's installed apps in a list that can be searched, sorted, uninstalled or backed
 * up, and receives scan results through the AppOperationView callbacks. A load starts from
 * onResume when the installed-package count differs from the last one seen, or from a
 * pull-to-refresh, and goes to AppManager with this fragment as the listener. Each callback checks
 * which thread it is on, does its view work on the main looper, and acts only while the fragment
 * is added. mAppList keeps the last full result and searchingAppList the text-filtered part of it.
 * refreshAppList copies whichever is active, sorts the copy in the background and hands it to the
 * adapter.
 */
package com.albetix.clean.appmanager.fragment

import android.annotation.SuppressLint
import android.graphics.drawable.PaintDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import com.space.clean.R
import com.albetix.clean.appmanager.AppManager
import com.albetix.clean.appmanager.AppManager.AppInfo
import com.albetix.clean.appmanager.action.AppIntentHelper
import com.albetix.clean.appmanager.action.AppListSorter
import com.albetix.clean.appmanager.action.InputMethodHelper
import com.albetix.clean.appmanager.adapter.AppListAdapter
import com.albetix.clean.appmanager.callback.AppOperationView
import com.albetix.clean.appmanager.dialog.ProgressDialog
import com.albetix.clean.base.analytics.EventNames
import com.albetix.clean.base.analytics.EventTracker
import com.albetix.clean.base.util.DataFormatter
import com.albetix.clean.base.util.PackageHelper
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import java.util.ArrayList

/**
 * Acts as the click listener for the search, clear, sort and action buttons and for the sort
 * popup's rows, all dispatched by view id in onClick.
 */
class AppListFragment : Fragment(), View.OnClickListener, AppOperationView {

    /**
     * Full result of the last completed load, replaced whole in onAppsLoaded; search filtering and
     * refreshAppList read from it.
     */
    private lateinit var mAppList: ArrayList<AppInfo>
    /**
     * Refilled from mAppList on every text change, and holds every app when the search text is
     * empty.
     */
    private lateinit var searchingAppList: ArrayList<AppInfo>

    private lateinit var mAppListAdapter: AppListAdapter
    /**
     * Number of user packages when onResume last started a load; reset to 0 in onCreateView.
     */
    private var lastAppCount = 0
    private lateinit var mSortPopupWindow: PopupWindow

    private lateinit var btnUninstall: Button
    private lateinit var btnBackup: Button
    private lateinit var tvListInfo: TextView
    private lateinit var tvSortType: TextView
    private lateinit var tvScanningTarget: TextView
    private lateinit var tvNoApp: TextView
    private lateinit var etName: EditText

    private lateinit var rvAppList: RecyclerView

    private lateinit var layoutSort: LinearLayout
    private lateinit var layoutHead: RelativeLayout
    private lateinit var layoutSearch: RelativeLayout
    private lateinit var layoutContent: LinearLayout
    private lateinit var layoutScanning: RelativeLayout
    private lateinit var layoutSwipeRefresh: SwipeRefreshLayout

    private lateinit var imgSearch: ImageView
    private lateinit var imgClear: ImageView
    private lateinit var imgLoading: ImageView

    private val sortSize = 1
    private val sortDate = 2
    private val sortName = 3
    /**
     * -1 matches none of the three sort codes, so refreshAppList keeps the given order until a
     * load or a popup choice sets one.
     */
    private var sortType = -1

    private fun initLists() {
        mAppList = ArrayList()
        searchingAppList = ArrayList()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Fresh empty lists on every view creation; the adapter starts on the empty mAppList, and
        // the count is cleared so that the next resume rescans into them.
        initLists()
        lastAppCount = 0
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        val layoutContainer = inflater.inflate(R.layout.bi, container, false)
        bindViews(layoutContainer)
        return layoutContainer
    }

    override fun onResume() {
        // Rescan only when the number of installed apps has changed
        val curAppCount = PackageHelper.create().getUserPackageNames().size
        // lastAppCount starts at 0, so the first resume loads the list unless no user apps are
        // installed.
        if (curAppCount != lastAppCount) {
            loadAppList()
            lastAppCount = curAppCount
        }
        super.onResume()
    }

    private fun bindViews(container: View) {
        rvAppList = container.findViewById(R.id.jk) as RecyclerView
        tvListInfo = container.findViewById(R.id.me) as TextView
        tvSortType = container.findViewById(R.id.o8) as TextView
        tvNoApp = container.findViewById(R.id.nj) as TextView
        tvScanningTarget = container.findViewById(R.id.o1) as TextView
        layoutSort = container.findViewById(R.id.hq) as LinearLayout
        layoutHead = container.findViewById(R.id.gv) as RelativeLayout
        layoutSearch = container.findViewById(R.id.ho) as RelativeLayout
        imgSearch = container.findViewById(R.id.f5) as ImageView
        imgClear = container.findViewById(R.id.ea) as ImageView
        etName = container.findViewById(R.id.cw) as EditText
        btnUninstall = container.findViewById(R.id.ba) as Button
        btnBackup = container.findViewById(R.id.aw) as Button
        layoutContent = container.findViewById(R.id.gp) as LinearLayout
        layoutScanning = container.findViewById(R.id.hl) as RelativeLayout
        imgLoading = container.findViewById(R.id.ep) as ImageView
        layoutHead = container.findViewById(R.id.gv) as RelativeLayout
        layoutSwipeRefresh = container.findViewById(R.id.hr) as SwipeRefreshLayout
        // A swipe starts a full reload; the spinner it shows is stopped in onAppsLoaded.
        layoutSwipeRefresh.setOnRefreshListener { loadAppList() }
        layoutSort.setOnClickListener(this)
        imgSearch.setOnClickListener(this)
        imgClear.setOnClickListener(this)
        btnUninstall.setOnClickListener(this)
        btnBackup.setOnClickListener(this)
        etName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                val str = s.toString()
                // Cleared and refilled in place, so each filter starts again from the current
                // mAppList rather than from the previous matches.
                searchingAppList.clear()
                if (!TextUtils.isEmpty(str)) {
                    // Case-insensitive match of the typed text against app labels
                    mAppList.filter {
                        // For example, "Calculator" becomes "CALCULATOR" and "cal" becomes "CAL",
                        // so indexOf returns 0 and the app is kept; only -1, meaning not found,
                        // drops it.
                        it.label.uppercase().indexOf(str.uppercase()) != -1
                    }.toCollection(searchingAppList)
                } else
                    mAppList.toCollection(searchingAppList)
                // The new matches are shown only while the search bar is visible; see
                // refreshAppList.
                refreshAppList()
            }
        })
        // Search and Done only hide the keyboard and consume the event, since filtering already
        // happens as the user types.
        etName.setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                InputMethodHelper.create().hideKeyboard(activity!!)
                return@OnEditorActionListener true
            }
            // Any other action is left to the field's default handling.
            false
        })
        rvAppList.layoutManager = LinearLayoutManager(activity)
        rvAppList.addItemDecoration(SpacingItemDecoration(activity!!))
        // The adapter is created last, after the lists and layout manager are in place.
        mAppListAdapter = AppListAdapter(activity!!, mAppList)
        rvAppList.adapter = mAppListAdapter
    }

    private fun loadAppList() {
        // Results come back through the callbacks below, because this fragment is passed as the
        // listener.
        AppManager.getInstance().loadInstalledApps(this)
    }

    /**
     * Puts the screen into its scanning state, which lasts until onAppsLoaded ends it.
     */
    override fun onRefresh() {
        layoutHead.visibility = View.GONE
        layoutSearch.visibility = View.GONE
        InputMethodHelper.create().hideKeyboard(activity!!)
        if (!TextUtils.isEmpty(etName.text))
            // Clearing the text fires afterTextChanged, which refills searchingAppList with every
            // app.
            etName.setText(null)
        layoutScanning.visibility = View.GONE
        tvNoApp.visibility = View.GONE
        rvAppList.visibility = View.GONE
        // Resets to size order, the same order onAppsLoaded sets.
        sortType = sortSize
        // Shown last. While it is visible, refreshAppList skips both the sort and the list update.
        layoutScanning.visibility = View.VISIBLE
        startLoadingAnimation()
    }

    private fun startLoadingAnimation() {
        val rotateAnimation = RotateAnimation(
                0f,
                360f,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f
        )
        // One full turn about the view's centre every 500 ms, repeated until onAppsLoaded clears
        // the animation.
        rotateAnimation.duration = 500
        rotateAnimation.interpolator = LinearInterpolator()
        rotateAnimation.repeatCount = Animation.INFINITE
        rotateAnimation.repeatMode = Animation.RESTART
        imgLoading.startAnimation(rotateAnimation)
    }

    override fun onAppScanning(name: String) {
        val mainLooper = Looper.getMainLooper()
        val handler = Handler(mainLooper)
        // Compared with the current thread's looper. On the main thread the UI is changed at once;
        // from any other thread, where myLooper may be null, the same block is posted to the main
        // looper.
        when (Looper.myLooper()) {
            mainLooper -> run {
                // Guards the case where the fragment was detached before this runs, when
                // activity!! would throw.
                if (isAdded) {
                    layoutContent.visibility = View.VISIBLE
                    tvScanningTarget.text = activity!!.getString(R.string.scanning_target, name)
                }
            }
            else -> handler.post {
                if (isAdded) {
                    layoutContent.visibility = View.VISIBLE
                    tvScanningTarget.text = activity!!.getString(R.string.scanning_target, name)
                }
            }
        }
    }

    override fun onAppListUpdated(appList: ArrayList<AppInfo>) {
        // Empty partial results are ignored, leaving the list as it was.
        if (appList.size >= 1) {
            // Copied on the calling thread, so the posted block shows the list as it was at this
            // call even if appList changes afterwards.
            val scanAppList = ArrayList(appList)
            val mainLooper = Looper.getMainLooper()
            val handler = Handler(mainLooper)
            when (Looper.myLooper()) {
                mainLooper -> run {
                    if (isAdded) {
                        layoutContent.visibility = View.VISIBLE
                        rvAppList.visibility = View.VISIBLE
                        val allAppsSize = sumAppSizes(scanAppList)
                        tvListInfo.text = activity!!.getString(R.string.app_list_info, scanAppList.size.toString(),
                                DataFormatter.formatSize(allAppsSize))
                        // Shows scan order as it is: no sort is applied, and mAppList stays
                        // unchanged until onAppsLoaded.
                        mAppListAdapter.setAppList(scanAppList)
                    }
                }
                else -> handler.post {
                    if (isAdded) {
                        layoutContent.visibility = View.VISIBLE
                        rvAppList.visibility = View.VISIBLE
                        val allAppsSize = sumAppSizes(scanAppList)
                        tvListInfo.text = activity!!.getString(R.string.app_list_info, scanAppList.size.toString(),
                                DataFormatter.formatSize(allAppsSize))
                        mAppListAdapter.setAppList(scanAppList)
                    }
                }
            }
        }
    }

    /**
     * Ends the scanning state begun in onRefresh and makes appList the new full list.
     */
    override fun onAppsLoaded(appList: ArrayList<AppInfo>) {
        val mainLooper = Looper.getMainLooper()
        val handler = Handler(mainLooper)
        when (Looper.myLooper()) {
            mainLooper -> run {
                if (isAdded) {
                    // Stops the pull-to-refresh spinner when the load came from a swipe.
                    if (layoutSwipeRefresh.isRefreshing)
                        layoutSwipeRefresh.isRefreshing = false
                    imgLoading.clearAnimation()
                    // Must be hidden before refreshAppList runs, because that method does nothing
                    // while the scanning layout is visible.
                    layoutScanning.visibility = View.GONE
                    layoutHead.visibility = View.VISIBLE
                    // Stored by reference, not copied; refreshAppList makes its own copy before
                    // sorting.
                    mAppList = appList
                    sortType = sortSize
                    tvListInfo.text = activity!!.getString(R.string.app_list_info, mAppList.size.toString(),
                            DataFormatter.formatSize(sumAppSizes(mAppList)))
                    refreshAppList()
                }
            }
            else -> handler.post {
                if (isAdded) {
                    if (layoutSwipeRefresh.isRefreshing)
                        layoutSwipeRefresh.isRefreshing = false
                    imgLoading.clearAnimation()
                    layoutScanning.visibility = View.GONE
                    layoutHead.visibility = View.VISIBLE
                    mAppList = appList
                    sortType = sortSize
                    tvListInfo.text = activity!!.getString(R.string.app_list_info, mAppList.size.toString(),
                            DataFormatter.formatSize(sumAppSizes(mAppList)))
                    refreshAppList()
                }
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // The search icon swaps the header for the search bar and brings up the keyboard.
            R.id.f5 -> {
                layoutHead.visibility = View.GONE
                layoutSearch.visibility = View.VISIBLE
                etName.requestFocus()
                InputMethodHelper.create().toggleKeyboard()
            }
            // The clear icon works in two stages: with text present it only empties the field, and
            // with the field already empty it closes the search bar.
            R.id.ea -> {
                if (TextUtils.isEmpty(etName.text)) {
                    val inputMgr = InputMethodHelper.create()
                    inputMgr.hideKeyboard(activity!!)
                    layoutSearch.visibility = View.GONE
                    layoutHead.visibility = View.VISIBLE
                } else etName.setText(null)
                // After closing, refreshAppList falls back to mAppList. After clearing, the text
                // watcher has already refilled searchingAppList with every app.
                refreshAppList()
            }
            // Opens the sort popup below the header.
            R.id.hq -> showSortPopup(layoutHead)
            // The three popup rows each set sortType, re-sort the visible list, close the popup
            // and update the sort label.
            R.id.o7 -> {
                sortType = sortSize
                refreshAppList()
                dismissSortPopup()
                tvSortType.text = activity!!.getString(R.string.sort_type_size)
            }
            R.id.o5 -> {
                sortType = sortDate
                refreshAppList()
                dismissSortPopup()
                tvSortType.text = activity!!.getString(R.string.sort_type_date)
            }
            R.id.o6 -> {
                sortType = sortName
                refreshAppList()
                dismissSortPopup()
                tvSortType.text = activity!!.getString(R.string.sort_type_name)
            }
            R.id.ba -> {
                var isAction = false
                val chosenList = ArrayList<AppInfo>()
                // Reads the adapter's current list, which is what the user sees and checks, not
                // mAppList.
                for (appInfo in mAppListAdapter.getAppList()) {
                    if (appInfo.isChecked) {
                        chosenList.add(appInfo)
                        isAction = true
                    }
                }
                for (appInfo in chosenList) {
                    AppIntentHelper.factory.create().uninstallApp(appInfo.packageName)
                }
                // Tracked once per click, however many apps were chosen, and not at all when none
                // were checked.
                if (isAction) {
                    EventTracker.track(EventNames.uninstallClick)
                }
                // The contents are not changed here; the list is rebuilt only by a later load,
                // such as onResume seeing a different package count.
                refreshAppList()
            }
            R.id.aw -> {
                val chosenList = ArrayList<AppInfo>()
                for (appInfo in mAppListAdapter.getAppList()) {
                    if (appInfo.isChecked) {
                        chosenList.add(appInfo)
                    }
                }
                // No dialog is shown when nothing is checked.
                if (chosenList.isNotEmpty()) {
                    val progressDialog = ProgressDialog()
                    progressDialog.show(activity!!, chosenList, ProgressDialog.getModeBackup())
                }
            }
        }
    }

    /**
     * A new popup is built each time it opens; its three rows send their clicks back to onClick,
     * which also dismisses it.
     */
    private fun showSortPopup(anchor: View) {
        val sortContainer = LayoutInflater.from(activity).inflate(R.layout.d_, null)
        (sortContainer.findViewById(R.id.o7) as TextView).setOnClickListener(this)
        (sortContainer.findViewById(R.id.o5) as TextView).setOnClickListener(this)
        (sortContainer.findViewById(R.id.o6) as TextView).setOnClickListener(this)
        mSortPopupWindow = PopupWindow(activity)
        mSortPopupWindow.contentView = sortContainer
        val wm = activity!!.windowManager
        val display = wm.defaultDisplay
        val width = display.width
        // Half the display width, e.g. 540 px on a display 1080 px wide.
        mSortPopupWindow.width = width / 2
        mSortPopupWindow.height = WindowManager.LayoutParams.WRAP_CONTENT
        // Being focusable with a background drawable lets a touch outside or Back close it, and
        // the dismiss listener then restores the window alpha.
        mSortPopupWindow.isFocusable = true
        mSortPopupWindow.setBackgroundDrawable(PaintDrawable())
        // Dims the activity window while the popup is open.
        setWindowAlpha(0.5f)
        mSortPopupWindow.setOnDismissListener { setWindowAlpha(1.0f) }
        mSortPopupWindow.showAsDropDown(anchor)
    }

    /**
     * Reached only from the popup rows, which exist only after showSortPopup has set
     * mSortPopupWindow.
     */
    private fun dismissSortPopup() {
        mSortPopupWindow.dismiss()
    }

    /**
     * Alpha 1.0 clears FLAG_DIM_BEHIND and any other value sets it. The attributes are written
     * back through the setter so that the window applies the changed alpha.
     */
    private fun setWindowAlpha(alpha: Float) {
        val window = activity!!.window
        val attr = window.attributes
        attr.alpha = alpha
        if (alpha == 1.0f) activity!!.window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        else activity!!.window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        activity!!.window.attributes = attr
    }

    @SuppressLint("StringFormatMatches")
    private fun refreshAppList() {
        // The filtered list is used only while both the search bar and its field are visible.
        // Either way it is copied here on the UI thread, which owns the fragment's lists, so the
        // sort below reorders only the copy that is then shown.
        val appList = ArrayList(when {
            layoutSearch.visibility == View.VISIBLE && etName.visibility == View.VISIBLE -> searchingAppList
            else -> mAppList
        })
        // Sort in the background, then show the result on the UI thread
        doAsync {
            // While the scanning layout is up, nothing is sorted or shown; onAppsLoaded calls back
            // here after hiding it.
            if (layoutScanning.visibility != View.VISIBLE) {
                if (appList.size != 0) {
                    // With sortType at -1 no branch matches, and the copy keeps its current order.
                    when (sortType) {
                        sortSize -> AppListSorter.INSTANCE.sortBySize(appList)
                        sortDate -> AppListSorter.INSTANCE.sortByInstallTime(appList)
                        sortName -> AppListSorter.INSTANCE.sortByName(appList)
                    }
                }
                uiThread {
                    // Checked again on the UI thread, because the fragment may be gone by the time
                    // the sort finishes.
                    if (isAdded) {
                        // An empty result, from no apps or no search match, shows the no-app
                        // message in place of the list.
                        if (appList.size == 0) {
                            rvAppList.visibility = View.GONE
                            tvNoApp.visibility = View.VISIBLE
                        } else {
                            tvNoApp.visibility = View.GONE
                            rvAppList.visibility = View.VISIBLE
                            mAppListAdapter.setAppList(appList)
                        }
                        // The count and total size describe the list shown, so during a search
                        // they cover only the matches.
                        tvListInfo.text = activity!!.getString(R.string.app_list_info, "" + appList.size, DataFormatter.formatSize(sumAppSizes(appList)))
                    }
                }
            }
        }
    }

    /**
     * Adds AppInfo.size over the list as a Long. An empty list gives 0, and sizes 100 and 250 give
     * 350, which formatSize then renders.
     */
    private fun sumAppSizes(list: ArrayList<AppInfo>): Long {
        var sizeAll = 0L
        for (appInfo in list) {
            sizeAll += appInfo.size
        }
        return sizeAll
    }
}
