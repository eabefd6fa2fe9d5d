/*
 * Drives the junk-scan screen: the presenter reports category starts, paths, progress increments,
 * per-category sizes and finally the grouped results through the CleanView callbacks. This
 * activity turns those reports into spinning status icons, size labels and an animated progress
 * bar. Progress works in two stages: showProgress only raises targetProgress, while background
 * polling threads post animateProgress every 300 ms to ease the bar toward it. showResults sets
 * scanEnded and runs the bar to its max, and only then is the scan layout replaced by the
 * expandable result list. The clean button hands the selected groups to the presenter and plays a
 * removal list, and openResult is requested when that list finishes.
 */
package com.albetix.clean.clean.ui

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.matrix.framework.util.DisplayUtils
import com.matrix.framework.ui.activity.DarkmagicMVPAppCompatActivity
import com.space.clean.R
import com.albetix.clean.base.CleanBooster
import com.albetix.clean.base.CleanConfig
import com.albetix.clean.base.analytics.EventNames
import com.albetix.clean.base.analytics.EventTracker
import com.albetix.clean.base.util.DataFormatter
import com.albetix.clean.clean.engine.CleanEngine.ResultItem
import com.albetix.clean.clean.engine.model.ScanCategory
import com.albetix.clean.clean.engine.model.ScanItem
import com.albetix.clean.clean.view.PinnedExpandableListView
import com.albetix.clean.clean.view.TextProgress
import com.albetix.clean.notify.NotificationHelper

/**
 * Serves as the presenter's view and as the click and state listener for its own buttons and the
 * result list; the presenter is reached through withPresenter or getPresenter.
 */
class ScanActivity : DarkmagicMVPAppCompatActivity<CleanPresenter>(),
    View.OnClickListener,
    PinExpandableAdapter.OnStateChangeListener,
    CleanView {

    /**
     * Stays null until showScanResult builds it from the results; the clean button and item
     * callbacks dereference it with !!, so they depend on the result list having been shown first.
     */
    private var listAdapter: PinExpandableAdapter? = null

    /**
     * scanEnded stays false for the whole scan and becomes true in showResults, or in onDestroy
     * to end the polling loops. The polling loop, the progress end check and onDestroy all key
     * off it.
     */
    @Volatile
    private var scanEnded = false
    /**
     * Set only when the removal list's completion callback runs; onDestroy reads it to decide
     * whether to log cleanUnfinished.
     */
    private var isCleanFinished = false

    private lateinit var layoutBack: View
    private lateinit var bgLayout: LinearLayout
    private lateinit var scanLayout: LinearLayout

    /**
     * currentProgress is the value the bar shows now, and targetProgress is the value it is being
     * eased toward; both use the same scale as textProgress.max.
     */
    private var currentProgress = 0f
    private var targetProgress = 0f
    private lateinit var textProgress: TextProgress
    private lateinit var tvSize: TextView
    private lateinit var tvUnit: TextView
    private lateinit var tvPath: TextView

    private lateinit var stateCache: ImageView
    private lateinit var stateApk: ImageView
    private lateinit var stateMemory: ImageView
    private lateinit var stateResidual: ImageView
    private lateinit var stateJunk: ImageView

    private lateinit var sizeCache: TextView
    private lateinit var sizeApk: TextView
    private lateinit var sizeMemory: TextView
    private lateinit var sizeResidual: TextView
    private lateinit var sizeJunk: TextView

    private lateinit var btnClean: Button
    private lateinit var listView: PinnedExpandableListView

    override fun createPresenter(): CleanPresenter {
        return CleanPresenter(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initViews, because every lateinit view field is looked up
        // in it.
        setContentView(R.layout.am)
        initViews()

        // statistics
        if (intent.action == CleanConfig.notificationAction) {
            EventTracker.track(EventNames.scanFromNotification)
        } else if (getIntent().action == CleanConfig.statusNotificationAction) {
            EventTracker.track(EventNames.scanFromStatusNotification)
        }

        NotificationHelper.cancelNotification(CleanBooster.context,
            CleanConfig.requestCodeFirst,
            NotificationHelper.getSecondChannelId())

        // ArgbEvaluator blends each colour channel separately, so the background fades gray to
        // yellow to red, taking 2.5 s per leg over 5 s. Interpolating the packed ints directly
        // would pass through unrelated colours. No repeat count is set, so the fade plays once and
        // stays red.
        val animator = ValueAnimator.ofInt(
            DisplayUtils.getColor(this, this, R.color.app_bg_gray),
            DisplayUtils.getColor(this, this, R.color.scan_yellow),
            DisplayUtils.getColor(this, this, R.color.scan_red))
        animator.addUpdateListener {
            bgLayout.setBackgroundColor(it.animatedValue as Int)
        }
        animator.duration = 5000
        animator.setEvaluator(ArgbEvaluator())
        animator.interpolator = LinearInterpolator()
        animator.start()
    }

    /**
     * Binds every fixed view and click listener; the category rows start their spinners here, so
     * spinning begins at creation, before any scan callback arrives.
     */
    private fun initViews() {
        layoutBack = findViewById(R.id.gg)!!
        bgLayout = findViewById(R.id.al)!!
        textProgress = findViewById(R.id.lp)!!
        btnClean = findViewById(R.id.b0)!!

        layoutBack.setOnClickListener(this)
        val ivTitle = findViewById<ImageView>(R.id.et)!!
        val tvTitle = findViewById<TextView>(R.id.og)!!
        ivTitle.setImageResource(R.mipmap.e)
        tvTitle.text = getString(R.string.main_clean)
        btnClean.setOnClickListener(this)
        tvSize = findViewById(R.id.o4)!!
        tvUnit = findViewById(R.id.oj)!!
        tvPath = findViewById(R.id.nq)!!
        val txtName = findViewById<TextView>(R.id.mu)!!
        txtName.text = getString(R.string.cleanable)

        scanLayout = findViewById(R.id.jx)!!
        bindCategoryView(findViewById(R.id.fh)!!, ScanCategory.CATEGORY_CACHE)
        bindCategoryView(findViewById(R.id.fe)!!, ScanCategory.CATEGORY_APK)
        bindCategoryView(findViewById(R.id.fy)!!, ScanCategory.CATEGORY_PROCESS)
        bindCategoryView(findViewById(R.id.g2)!!, ScanCategory.CATEGORY_RESIDUAL)
        bindCategoryView(findViewById(R.id.fv)!!, ScanCategory.CATEGORY_JUNK)
    }

    /**
     * Every row uses the same child ids, so lookups are scoped to the row's own view, and the
     * category decides which lateinit state and size fields receive them. A category with no row
     * here, such as large files, falls to else and is left unbound.
     */
    private fun bindCategoryView(view: View, category: ScanCategory) {
        val ivIcon = view.findViewById<ImageView>(R.id.el)!!
        val tvTitle = view.findViewById<TextView>(R.id.nh)!!
        when (category) {
            ScanCategory.CATEGORY_CACHE -> {
                stateCache = view.findViewById(R.id.fa)!!
                sizeCache = view.findViewById(R.id.g4)!!
                ivIcon.setImageResource(R.mipmap.c5)
                tvTitle.text = getString(R.string.cache_junk)
                startRotation(stateCache)
            }

            ScanCategory.CATEGORY_APK -> {
                stateApk = view.findViewById(R.id.fa)!!
                sizeApk = view.findViewById(R.id.g4)!!
                ivIcon.setImageResource(R.mipmap.c4)
                tvTitle.text = getString(R.string.apk_file)
                startRotation(stateApk)
            }

            ScanCategory.CATEGORY_PROCESS -> {
                stateMemory = view.findViewById(R.id.fa)!!
                sizeMemory = view.findViewById(R.id.g4)!!
                ivIcon.setImageResource(R.mipmap.c8)
                tvTitle.text = getString(R.string.memory_junk)
                startRotation(stateMemory)
            }
            ScanCategory.CATEGORY_RESIDUAL -> {
                stateResidual = view.findViewById(R.id.fa)!!
                sizeResidual = view.findViewById(R.id.g4)!!
                ivIcon.setImageResource(R.mipmap.c_)
                tvTitle.text = getString(R.string.residual_junk)
                startRotation(stateResidual)
            }
            ScanCategory.CATEGORY_JUNK -> {
                stateJunk = view.findViewById(R.id.fa)!!
                sizeJunk = view.findViewById(R.id.g4)!!
                ivIcon.setImageResource(R.mipmap.c7)
                tvTitle.text = getString(R.string.file_junk)
                startRotation(stateJunk)
            }

            else -> {}
        }
    }

    /**
     * Pivots of 0.5 relative to the view itself turn the icon about its centre, one full turn
     * every 500 ms.
     */
    private fun startRotation(view: ImageView) {
        val rotateAnimation = RotateAnimation(0f, 360f,
            RotateAnimation.RELATIVE_TO_SELF, 0.5f,
            RotateAnimation.RELATIVE_TO_SELF, 0.5f)
        rotateAnimation.duration = 500
        rotateAnimation.interpolator = LinearInterpolator()
        // INFINITE repeats forever. The spinner runs until showCategoryDone clears it, or for the
        // clean icon, until the view is hidden.
        rotateAnimation.repeatCount = RotateAnimation.INFINITE
        view.startAnimation(rotateAnimation)
    }

    /**
     * Moves the progress bar towards the target value every 300 ms
     * until the scan results have arrived.
     */
    private fun startProgressPolling() {
        Thread {
            // Runs until showResults or onDestroy sets scanEnded. Every showCategory starts
            // another such thread, so several can be posting animateProgress at once.
            while (!scanEnded) {
                runOnUiThread { animateProgress() }
                Thread.sleep(300)
            }
        }.start()
    }

    /**
     * Eases the bar from currentProgress to targetProgress over 300 ms. currentProgress is written
     * on each frame, so the next call starts from wherever this one reached. onEnd fires only when
     * scanEnded is set and a frame lands exactly on max; the final frame gives the end value, so
     * when targetProgress equals max the check passes at the end. For example, currentProgress 70
     * and target 100 give a 300 ms sweep from 70 to 100.
     */
    private fun animateProgress(onEnd: (() -> Unit)? = null) {
        textProgress.clearAnimation()
        val animator = ValueAnimator.ofFloat(currentProgress, targetProgress)
        animator.addUpdateListener {
            currentProgress = it.animatedValue as Float
            textProgress.setProgress(currentProgress)

            if (scanEnded && currentProgress == textProgress.max.toFloat()) {
                onEnd?.invoke()
            }
        }
        animator.interpolator = LinearInterpolator()
        animator.setTarget(textProgress)
        animator.duration = 300
        animator.start()
    }

    // ---------- CleanView callbacks ----------

    override fun showCategory(category: ScanCategory) {
        // Each category start launches its own polling thread, so the bar keeps moving while that
        // category's increments come in.
        startProgressPolling()
    }

    /**
     * Shows the path currently being scanned, formatted through the scan_path string.
     */
    override fun showPath(path: String) {
        tvPath.text = getString(R.string.scan_path, path)
    }

    /**
     * The running total goes to the large readout as a number and a unit, taken from
     * formatSizeParts indices 0 and 1. The category's own size goes to its row. A category with no
     * row updates only the total.
     */
    override fun showCategoryTotals(category: ScanCategory, size: Long, total: Long) {
        val parts = DataFormatter.formatSizeParts(total)
        tvSize.text = parts[0]
        tvUnit.text = parts[1]
        val formatted = DataFormatter.formatSize(size)
        when (category) {
            ScanCategory.CATEGORY_CACHE -> sizeCache.text = formatted
            ScanCategory.CATEGORY_APK -> sizeApk.text = formatted
            ScanCategory.CATEGORY_PROCESS -> sizeMemory.text = formatted
            ScanCategory.CATEGORY_RESIDUAL -> sizeResidual.text = formatted
            ScanCategory.CATEGORY_JUNK -> sizeJunk.text = formatted
            else -> {}
        }
    }

    override fun showProgress(progress: Float) {
        // Reports are increments, not absolute values. For example, reports of 10, 15 and 5 leave
        // targetProgress at 30. The sum is held at the bar's max.
        targetProgress = minOf(targetProgress + progress, textProgress.max)
    }

    /**
     * Stops the row's spinner and swaps in the done icon; this must happen on each category,
     * because the INFINITE rotation otherwise never ends.
     */
    override fun showCategoryDone(category: ScanCategory) {
        when (category) {
            ScanCategory.CATEGORY_CACHE -> {
                stateCache.clearAnimation()
                stateCache.setImageResource(R.mipmap.c6)
            }
            ScanCategory.CATEGORY_APK -> {
                stateApk.clearAnimation()
                stateApk.setImageResource(R.mipmap.c6)
            }
            ScanCategory.CATEGORY_PROCESS -> {
                stateMemory.clearAnimation()
                stateMemory.setImageResource(R.mipmap.c6)
            }
            ScanCategory.CATEGORY_RESIDUAL -> {
                stateResidual.clearAnimation()
                stateResidual.setImageResource(R.mipmap.c6)
            }
            ScanCategory.CATEGORY_JUNK -> {
                stateJunk.clearAnimation()
                stateJunk.setImageResource(R.mipmap.c6)
            }
            ScanCategory.CATEGORY_LARGE_FILE -> {} // no view in scan UI
        }
    }

    /**
     * scanEnded is set first so that the polling threads exit and the onEnd check can pass.
     * Setting targetProgress to max makes this last animation finish on max, which then calls
     * showScanResult.
     */
    override fun showResults(results: List<ResultItem>, totalSize: Long) {
        scanEnded = true
        targetProgress = textProgress.max.toFloat()
        animateProgress {
            showScanResult(results, totalSize)
        }
    }

    /**
     * Runs once, when the final progress animation reaches max. It switches from the scanning
     * layout to the result list and shows the total found in both the readout and the path line.
     */
    private fun showScanResult(results: List<ResultItem>, totalSize: Long) {
        val parts = DataFormatter.formatSizeParts(totalSize)
        tvSize.text = parts[0]
        tvUnit.text = parts[1]
        tvPath.text = getString(R.string.total_found, parts[0] + parts[1])
        withPresenter {
            recalculateSelected()
            textProgress.visibility = View.GONE
            btnClean.visibility = View.VISIBLE
        }

        // listView is first assigned here. onClick reads it when cleaning, which works because the
        // clean button is made visible in this same method.
        listView = findViewById(R.id.i4)!!
        listAdapter = PinExpandableAdapter(this, results, listView)
        listView.setAdapter(listAdapter!!)
        listView.setOnHeaderUpdateListener(listAdapter!!)

        scanLayout.visibility = View.GONE
        listView.visibility = View.VISIBLE

        // Indices of results match the adapter's group positions, since the adapter is built from
        // the same list; groups with no items stay collapsed.
        results.indices.forEach { i ->
            if (results[i].items.isNotEmpty()) {
                listView.expandGroup(i)
            }
        }
    }

    override fun showTitle(title: String?) {
        title?.let { tvPath.text = getString(R.string.clean, it) }
    }

    /**
     * The button shows the selected size to clean, while the readout and path line show everything
     * that was found.
     */
    override fun showTotals(selectedSize: Long, totalSize: Long) {
        btnClean.text = getString(R.string.btn_clean, DataFormatter.formatSize(selectedSize))
        val parts = DataFormatter.formatSizeParts(totalSize)
        tvSize.text = parts[0]
        tvUnit.text = parts[1]
        tvPath.text = getString(R.string.total_found, parts[0] + parts[1])
    }

    // ---------- View.OnClickListener ----------

    override fun onClick(v: View?) {
        // A null view gives a null id, which matches no branch and does nothing.
        when (v?.id) {
            R.id.gg -> finish()

            R.id.b0 -> {
                // With nothing selected, only a toast is shown and the screen stays on the result
                // list.
                val list = listAdapter!!.getSelectedItems()
                if (list.size == 0) {
                    Toast.makeText(this, getString(R.string.clean_no_selected_tip), Toast.LENGTH_SHORT).show()
                } else {
                    val ivClean = findViewById<ImageView>(R.id.ey)!!
                    val rvClean = findViewById<RecyclerView>(R.id.jc)!!
                    // Swaps the result list for the cleaning list and spinner; the result list and
                    // button are hidden so no second clean can be started.
                    rvClean.layoutManager = LinearLayoutManager(CleanBooster.context)
                    val adapter = ScanItemAdapter(CleanBooster.context, ArrayList(list))
                    rvClean.adapter = adapter
                    ivClean.visibility = View.VISIBLE
                    rvClean.visibility = View.VISIBLE
                    btnClean.visibility = View.GONE
                    listView.visibility = View.GONE

                    startRotation(ivClean)

                    // The presenter cleans the adapter's groups while the removal list plays. The
                    // completion of the removal list, not of the presenter, marks the clean
                    // finished and opens the result.
                    withPresenter { startCleaning(listAdapter!!.getGroups()) }

                    adapter.removeItemsAsync {
                        isCleanFinished = true
                        withPresenter { openResult() }
                    }

                    EventTracker.track(EventNames.cleanStart)
                }
            }
        }
    }

    // ---------- OnStateChangeListener ----------

    override fun onSelectionChanged() {
    }

    /**
     * A group-level change triggers a full recalculation of the selection in the presenter, rather
     * than the per-item adjustment used below.
     */
    override fun onGroupChanged(item: ResultItem) {
        withPresenter { recalculateSelected() }
    }

    override fun onChildItemClicked(item: ScanItem, group: ResultItem) {
        withPresenter { showItemDialog(item, group, listAdapter!!) }
    }

    /**
     * Passes the item's size with true when it is now selected and false otherwise, and labels the
     * button with the size adjustSelectedSize returns.
     */
    override fun onItemChanged(item: ScanItem) {
        if (item.isSelected()) {
            btnClean.text = getString(R.string.btn_clean,
                DataFormatter.formatSize(getPresenter().adjustSelectedSize(item.getSize(), true)))
        } else {
            btnClean.text = getString(R.string.btn_clean,
                DataFormatter.formatSize(getPresenter().adjustSelectedSize(item.getSize(), false)))
        }
    }

    /**
     * Only a selected item adjusts the button, by passing its size with false; the presenter is
     * told the item was cleaned either way.
     */
    override fun onItemSelected(selected: Boolean, item: ScanItem) {
        if (item.isSelected()) {
            btnClean.text = getString(R.string.btn_clean,
                DataFormatter.formatSize(getPresenter().adjustSelectedSize(item.getSize(), false)))
        }
        withPresenter { onItemCleaned(item) }
    }

    /**
     * A false scanEnded means results never arrived, so the scan is stopped and logged as
     * unfinished before the activity goes away.
     */
    override fun onDestroy() {
        if (!scanEnded) {
            withPresenter { stopScan() }
            EventTracker.track(EventNames.scanUnfinished)
            // Ends the progress polling threads, which would otherwise wait for results.
            scanEnded = true
        }
        // Logged whenever the removal list did not complete, including when cleaning was never
        // started.
        if (!isCleanFinished) {
            EventTracker.track(EventNames.cleanUnfinished)
        }
        super.onDestroy()
    }
}
