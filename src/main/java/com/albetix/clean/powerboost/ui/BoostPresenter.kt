/*
 * Runs a boost pass over running processes before a chosen game is launched. onCreate registers
 * three bus actions and checks permissions, then scans processes off the main thread. The scan
 * list, without the game's own package, becomes scanItems. showNextItem opens the system
 * app-details page for the head item, updates BoostOverlay and sets a 2-second timeout. A
 * next-action broadcast or that timeout shows the next item. An empty list, the exit action or
 * missing permissions all end in finishAndLaunch, which opens the game list and the game, hides
 * the overlay and finishes the view.
 */
package com.albetix.clean.powerboost.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.provider.Settings
import android.text.TextUtils
import com.matrix.framework.message.MessageBus
import com.matrix.framework.ui.activity.ActivityPresenter
import com.matrix.framework.util.delay
import com.space.clean.R
import com.albetix.clean.base.CleanBooster
import com.albetix.clean.base.CleanConfig
import com.albetix.clean.base.EventActions
import com.albetix.clean.base.util.DataFormatter
import com.albetix.clean.base.util.PermissionUtils
import com.albetix.clean.clean.engine.ProcessCleaner
import com.albetix.clean.clean.engine.listener.ScanListener
import com.albetix.clean.clean.engine.model.ScanCategory
import com.albetix.clean.clean.engine.model.ScanItem
import com.albetix.clean.gamebooster.ui.GameListActivity
import com.albetix.clean.powerboost.BoostOverlay
import com.albetix.clean.powerboost.PowerBoostService
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.toast

class BoostPresenter(private val callback: PowerBoostView) : ActivityPresenter<PowerBoostView>(callback) {
    private var scanItems: ArrayList<ScanItem>? = null
    /**
     * totalCount counts every scanned item, but totalSize sums only the selected ones. It is the
     * figure handed to BoostOverlay.hide.
     */
    private var totalCount: Int = 0
    private var totalSize: Long = 0
    private lateinit var gamePkg: String
    /**
     * This is the timeout path. It shows the same progress as the next action but calls
     * showNextItem at once, without the 600 ms delay. For totalCount 5 and 3 items left, the text
     * is "3/5".
     */
    private val progressRunnable = Runnable {
        BoostOverlay.instance.updateProgress("${totalCount - scanItems!!.size + 1}/$totalCount", DataFormatter.formatSize(
                scanItems!![0].size), true)
        showNextItem()
    }
    /**
     * Bound to the looper of the thread that builds the presenter. The !! throws if that thread
     * has no looper.
     */
    private val handler = BoostHandler(Looper.myLooper()!!)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MessageBus.register(EventActions.powerBoostNextAction, this::onReceive)
        MessageBus.register(EventActions.powerBoostExitAction, this::onReceive)
        MessageBus.register(EventActions.powerBoostPkgAction, this::onReceive)

        // The game package extra is required; the !! throws if it is missing.
        gamePkg = activity.intent.getStringExtra(CleanConfig.gamePkgKey)!!
        MessageBus.send(EventActions.powerBoostPkgAction, CleanConfig.gamePkgKey, gamePkg)

        // Accessibility must be enabled. On Android N and later, overlay permission is also
        // needed; on older versions it is not checked. Otherwise the pass is skipped and the game
        // starts directly.
        if (PermissionUtils.isAccessibilityServiceEnabled() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.N
                        || PermissionUtils.canDrawOverlays(activity))) {
            doAsync { startCleanEngine() }
        } else {
            finishAndLaunch()
        }
    }

    override fun onDestroy() {
        MessageBus.unregister(EventActions.powerBoostNextAction, this::onReceive)
        MessageBus.unregister(EventActions.powerBoostExitAction, this::onReceive)
        MessageBus.unregister(EventActions.powerBoostPkgAction, this::onReceive)
        super.onDestroy()
    }

    /**
     * scanItems must already be set by the scan, or the !! below throws.
     */
    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        if (action == EventActions.powerBoostNextAction) {
            // Cancels the 2-second timeout for the current item, so one item is not shown twice.
            handler.removeCallbacks(progressRunnable)
            if (scanItems!!.size > 0) {
                BoostOverlay.instance.updateProgress("${totalCount - scanItems!!.size + 1}/$totalCount", DataFormatter.formatSize(
                        scanItems!![0].size), true)
                handler.postDelayed({ showNextItem() }, 600)
            } else {
                finishAndLaunch()
            }
        } else if (action == EventActions.powerBoostExitAction) {
            finishAndLaunch()
        }
    }

    private fun startCleanEngine() {
        ProcessCleaner(CleanBooster.context).scanProcesses(object : ScanListener {

            override fun onPathScanned(path: String) {

            }

            override fun onSizeFound(category: ScanCategory, size: Long) {

            }

            override fun onProgress(progress: Float) {

            }

            override fun onCategoryStart(category: ScanCategory) {

            }

            override fun onScanFinished(category: ScanCategory, list: ArrayList<ScanItem>, totalSize: Long) {
                // Only the first item whose description equals gamePkg is removed, so the game
                // itself is never opened in settings. A null description throws.
                if (!TextUtils.isEmpty(gamePkg) && list.size > 0) {
                    val gameItem = list.find {
                        gamePkg.contentEquals(it.description!!)
                    }
                    if (gameItem != null) {
                        list.remove(gameItem)
                    }
                }
                val selected = list.filter { it.isSelected }
                for (item in selected) {
                    // Written through the qualified name because the callback's totalSize
                    // parameter hides the field.
                    this@BoostPresenter.totalSize += item.size
                }
                scanItems = list
                totalCount = list.size
                // showResult is posted to the main thread rather than run inside the scan callback.
                withHandler { post { showResult() } }
            }

        }, true, true)
    }

    fun showResult() {
        // Needs onScanFinished to have run first, since scanItems is null until then.
        BoostOverlay.instance.show(scanItems!!, gamePkg)
        showNextItem()
    }

    private fun showNextItem() {
        val items = scanItems
        if (items != null && !items.isEmpty()) {
            // Sets the boost flag only if it is not already set; later items leave it unchanged.
            PowerBoostService.getBoostFlag().compareAndSet(false, true)
            val packageName = items[0].description!!
            val intent = buildSettingsIntent(packageName)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            // The pause flag is cleared before the settings page opens for this item.
            PowerBoostService.getPauseFlag().set(false)
            activity.startActivity(intent)
            val overlay = BoostOverlay.instance
            val progress = "${totalCount - scanItems!!.size + 1}/$totalCount"
            val sizeText = DataFormatter.formatSize(
                    scanItems!![0].size)
            overlay.updateProgress(progress, sizeText, false)
            // Moves on to the next item if no next-action broadcast arrives in time
            handler.postDelayed(progressRunnable, 2000)
        } else {
            finishAndLaunch()
        }
    }

    /**
     * The description is used as a package name, giving a "package:<name>" URI for the app-details
     * screen.
     */
    private fun buildSettingsIntent(description: String): Intent {
        val intent = Intent()
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        val data = Uri.fromParts("package", description, null)
        intent.data = data
        return intent
    }

    private fun finishAndLaunch() {
        // Drops a pending timeout or next step, so nothing runs on after the screen is finished.
        handler.removeCallbacksAndMessages(null)
        val intent = Intent(activity, GameListActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        activity.startActivity(intent)
        // If the game has no launch intent, for example because it is no longer installed, a toast
        // is shown instead.
        val launchIntent = CleanBooster.context.packageManager.getLaunchIntentForPackage(gamePkg)
        if (launchIntent == null) {
            val msg = activity.getString(R.string.open_app_failed_tips)
            activity.toast(msg)
        } else {
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            activity.startActivity(launchIntent)
        }
        // The overlay is hidden on a background thread 500 ms later, with only the selected items'
        // total size.
        doAsync {
            delay(500)
            BoostOverlay.instance.hide(totalSize)
        }
        finishView()
    }
}
