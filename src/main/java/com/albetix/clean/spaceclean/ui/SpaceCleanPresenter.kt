/*
 * Drives the space-cleaning screen: onCreate loads an ad, subscribes to four MessageBus actions
 * and starts a full scan, while each onResume refreshes storage usage, the app list and APK files.
 * Scan results come back through the ScanListener callbacks, which cache them in nullable list
 * fields and push them to the view through withView. Bus messages from the detail screens edit or
 * replace the same cached lists, and the open methods hand those lists to other activities as
 * intent extras, so each screen gets whatever was stored last. onDestroy must unregister the same
 * four actions that onCreate registers.
 */
package com.albetix.clean.spaceclean.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.matrix.framework.message.MessageBus
import com.matrix.framework.ui.activity.ActivityPresenter
import com.albetix.clean.appmanager.AppManager
import com.albetix.clean.appmanager.activity.AppManagerActivity
import com.albetix.clean.base.CleanBooster
import com.albetix.clean.base.CleanConfig
import com.albetix.clean.base.EventActions
import com.albetix.clean.base.analytics.EventNames
import com.albetix.clean.base.analytics.EventTracker
import com.albetix.clean.base.ad.AdListener
import com.albetix.clean.base.ad.AdLoader
import com.albetix.clean.base.ad.AdPlacement
import com.albetix.clean.base.ad.nativead.BaseAdView
import com.albetix.clean.base.util.DeviceInfo
import com.albetix.clean.clean.engine.model.ScanItem
import com.albetix.clean.spaceclean.SpaceScanHelper
import com.albetix.clean.spaceclean.bigfile.BigFileActivity
import com.albetix.clean.spaceclean.bigfile.BigFileIgnoreActivity
import com.albetix.clean.spaceclean.callback.ScanCallback
import com.albetix.clean.spaceclean.callback.ScanListener
import com.albetix.clean.spaceclean.picture.Picture
import com.albetix.clean.spaceclean.picture.SimilarPictureGroup
import com.albetix.clean.spaceclean.picture.ui.PhotoActivity
import org.jetbrains.anko.doAsync
import java.util.Collections

class SpaceCleanPresenter(pCallback: ScanCallback) : ActivityPresenter<ScanCallback>(pCallback), ScanListener {

    /**
     * Set by onPicturesScanned or by the two photo-change messages, and always sent to the view
     * together with pictures; null until the first result.
     */
    private var similarGroups: ArrayList<SimilarPictureGroup>? = null
    private var pictures: ArrayList<Picture>? = null
    /**
     * Kept largest-first, and edited in place when files are deleted or stop being ignored.
     */
    private var bigFileItems: ArrayList<ScanItem>? = null
    /**
     * Holds the last APK list sent to the view, so onItemsScanned can tell whether a new result
     * differs from it.
     */
    private var apkItems: ArrayList<ScanItem>? = null
    /**
     * Holds the last app list sent to the view; onAppsFound matches entries by packageName.
     */
    private var appItems: ArrayList<AppManager.AppInfo>? = null
    /**
     * Assigned in onCreate before loadAd runs; calling loadAd before onCreate throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var adLoader: AdLoader

    override fun onCreate(pSavedInstanceState: Bundle?) {
        super.onCreate(pSavedInstanceState)
        adLoader = AdLoader(CleanBooster.context)
        loadAd()

        with(MessageBus) {
            register(EventActions.bigFileDelAction, ::onReceiveMsg)
            register(EventActions.bigFileIgnoreRemoveAction, ::onReceiveMsg)
            register(EventActions.similarPhotoListChangedAction, ::onReceiveMsg)
            register(EventActions.screenshotListChangedAction, ::onReceiveMsg)
        }
        startScan()
    }

    fun loadAd() {
        // Only a loaded ad reaches the view; a click is only tracked.
        adLoader.load(AdPlacement.SPACE_CLEANER, object : AdListener {
            override fun onAdLoaded(ad: BaseAdView) {
                withView { onAdResult(ad) }
            }

            override fun onAdClicked(ad: BaseAdView) {
                EventTracker.track(EventNames.adClicked)
            }

            // A failed load is dropped: nothing is shown and the load is not retried.
            override fun onAdFailed(error: String) {}
        })
    }

    /**
     * Drops the four subscriptions made in onCreate, so onReceiveMsg stops getting these actions
     * once the screen is gone.
     */
    override fun onDestroy() {
        with(MessageBus) {
            unregister(EventActions.bigFileDelAction, ::onReceiveMsg)
            unregister(EventActions.bigFileIgnoreRemoveAction, ::onReceiveMsg)
            unregister(EventActions.similarPhotoListChangedAction, ::onReceiveMsg)
            unregister(EventActions.screenshotListChangedAction, ::onReceiveMsg)
        }
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // These three refresh on every resume, while big files and pictures are scanned only by
        // startScan.
        showStorageUsage()
        loadAppList()
        scanApkFiles()
    }

    private fun onReceiveMsg(pContext: Context, pIntent: Intent) {
        // Each branch edits or replaces one cached list and then re-sends it to the view.
        if (pIntent.action == EventActions.bigFileIgnoreRemoveAction) {
            // A missing extra or an empty list returns without touching the cached state.
            val array = pIntent.getParcelableArrayListExtra<ScanItem>(CleanConfig.bigFileListKey) ?: return
            if (array.size < 1) return
            // Creating the list here lets restored items show even before any big-file scan has
            // reported.
            if (bigFileItems == null) {
                bigFileItems = ArrayList()
            }
            val list = bigFileItems!!

            // Restore items that are no longer ignored, skipping ones already listed
            for (item in array) {
                var itemExists = false

                for (existedItem in list) {
                    // Paths are matched exactly; both must be non-null, or the !! throws.
                    if (existedItem.path!! == item.path!!) {
                        itemExists = true
                        break
                    }
                }

                if (!itemExists) {
                    // Restored items come back unselected.
                    item.isSelected = false
                    list.add(item)
                }
            }
            // Re-sorting puts restored items into place, e.g. sizes [9, 4] plus a restored 6
            // become [9, 6, 4].
            Collections.sort(list, SizeDescComparator)

            withView { onBigFilesFound(bigFileItems) }

        } else if (pIntent.action == EventActions.bigFileDelAction) {
            val array = pIntent.getParcelableArrayListExtra<ScanItem>(CleanConfig.bigFileListKey) ?: return
            val list = bigFileItems ?: return
            if (array.size < 1) return
            // Removing through the iterator deletes entries during the walk without a
            // ConcurrentModificationException; a listed item goes if its path matches any item in
            // the message.
            val iterator = list.iterator()
            while (iterator.hasNext()) {
                val listedItem = iterator.next()
                for (scanItem in array) {
                    if (listedItem.path!! == scanItem.path!!) {
                        iterator.remove()
                        break
                    }
                }
            }
            Collections.sort(list, RemovedSizeComparator)

            withView { onBigFilesFound(bigFileItems) }

        } else if (pIntent.action == EventActions.similarPhotoListChangedAction) {
            // Replaces the groups outright; a missing extra sets them to null.
            similarGroups = pIntent.getParcelableArrayListExtra<SimilarPictureGroup>(CleanConfig.similarPhotoKey)
            withView { onSimilarPicturesFound(similarGroups, pictures) }
        } else if (pIntent.action == EventActions.screenshotListChangedAction) {
            pictures = pIntent.getParcelableArrayListExtra<Picture>(CleanConfig.screenshotKey)
            withView { onSimilarPicturesFound(similarGroups, pictures) }
        }
    }

    private fun showStorageUsage() {
        doAsync {
            val total = DeviceInfo.sdCardTotalSize
            val available = DeviceInfo.sdCardAvailableSize
            // Used space is total minus available, so total 64 and available 16 give 48 used and
            // 75 percent; float division keeps the fraction before scaling, and a total of 0 gives
            // NaN, which toInt turns into 0.
            withView { onStorageUsage(total - available, total, ((total.toFloat() - available.toFloat()) / total * 100).toInt()) }
        }
    }

    private fun loadAppList() {
        // Passes this presenter as the listener, so results return through the ScanListener
        // callbacks.
        SpaceScanHelper.Companion.instance.loadAppList(this)
    }

    private fun scanApkFiles() {
        SpaceScanHelper.Companion.instance.scanApkFiles(activity, this)
    }

    fun startScan() {
        SpaceScanHelper.Companion.instance.scanAll(activity, this)
    }

    /**
     * Both lists are replaced together, even when either is null.
     */
    override fun onPicturesScanned(groups: ArrayList<SimilarPictureGroup>?, pics: ArrayList<Picture>?) {
        similarGroups = groups
        pictures = pics
        withView { onSimilarPicturesFound(similarGroups, pictures) }
    }

    override fun onItemsScanned(items: ArrayList<ScanItem>?) {
        // Unchanged only when both lists have the same size and every previous item is still present
        var hasChanged = true
        // A null previous or new list always counts as changed, so the view is notified.
        if (apkItems != null && items != null) {
            if (apkItems!!.size == items.size) {
                hasChanged = false
                // Only same-sized lists reach this loop; order is ignored, so old [a, b] and new
                // [b, a] count as unchanged.
                for (previousIndex in apkItems!!.indices) {
                    var index = -1
                    for (newIndex in items.indices) {
                        if (items[newIndex].path!! == apkItems!![previousIndex].path!!) {
                            index = newIndex
                            break
                        }
                    }
                    if (index == -1) {
                        hasChanged = true
                        break
                    }
                }
            }
        }

        // An unchanged result returns early, leaving apkItems and the view as they were.
        if (!hasChanged) return

        if (items != null) {
            // Sorting happens before the list is stored, so apkItems is kept largest-first.
            if (items.size > 1) {
                Collections.sort(items, GroupSizeComparator)
            }
        }

        apkItems = items
        withView { onApksFound(items) }
    }

    override fun onAppsFound(apps: ArrayList<AppManager.AppInfo>?) {
        // Unchanged only when both lists have the same size and every previous app is still present
        var hasChanged = true
        // Uses the same change test as onItemsScanned, but matches apps by packageName and does
        // not sort them.
        if (appItems != null && apps != null) {
            if (appItems!!.size == apps.size) {
                hasChanged = false
                for (previousIndex in appItems!!.indices) {
                    var index = -1
                    for (newIndex in apps.indices) {
                        if (appItems!![previousIndex].packageName == apps[newIndex].packageName) {
                            index = newIndex
                            break
                        }
                    }
                    if (index == -1) {
                        hasChanged = true
                        break
                    }
                }
            }
        }

        if (!hasChanged) return
        appItems = apps
        withView { onAppsFound(apps) }
    }

    override fun onFilesScanned(files: ArrayList<ScanItem>?) {
        // Null or single-item lists are stored unsorted, and a null result still replaces the
        // cached list.
        if ((files?.size ?: 0) > 1) {
            Collections.sort(files, BigFileSizeComparator)
        }
        bigFileItems = files
        withView { onBigFilesFound(files) }
    }

    fun openBigFile() {
        val intent = Intent(activity, BigFileActivity::class.java)
        // Hands over the cached, size-sorted list, which may be null before the first scan result.
        intent.putParcelableArrayListExtra(CleanConfig.bigFileListKey, bigFileItems)
        // The big-file, ignore and photo screens all start with the same request code.
        activity.startActivityForResult(intent, requestCode)
        EventTracker.track(EventNames.bigFileOpened)
    }

    fun openBigFileIgnore() {
        val intent = Intent(activity, BigFileIgnoreActivity::class.java)
        activity.startActivityForResult(intent, requestCode)
        EventTracker.track(EventNames.bigFileIgnoreOpened)
    }

    fun openPhotos() {
        val intent = Intent(activity, PhotoActivity::class.java)
        intent.putParcelableArrayListExtra(CleanConfig.similarPhotoKey, similarGroups)
        intent.putParcelableArrayListExtra(CleanConfig.screenshotKey, pictures)
        activity.startActivityForResult(intent, requestCode)
        EventTracker.track(EventNames.photosOpened)
    }

    fun openAppManager() {
        val intent = Intent(activity, AppManagerActivity::class.java)
        // The type extra selects the installed-apps mode; openAppManagerSelected uses the APK mode
        // instead.
        intent.putExtra(CleanConfig.appManagerTypeKey, CleanConfig.appType)
        activity.startActivity(intent)
        EventTracker.track(EventNames.appManagerOpened)
    }

    fun openAppManagerSelected() {
        val intent = Intent(activity, AppManagerActivity::class.java)
        intent.putExtra(CleanConfig.appManagerTypeKey, CleanConfig.apkType)
        // Passes the last APK list that was reported, which may be null before the first scan
        // result.
        intent.putParcelableArrayListExtra(CleanConfig.apkListKey, apkItems)
        activity.startActivity(intent)
        EventTracker.track(EventNames.appManagerSelectedOpened)
    }

    companion object {
        private const val REQUEST_CODE = 10001
        /**
         * Exposes the private constant, so every screen started for a result carries the same
         * value and a result cannot be told apart by request code alone.
         */
        val requestCode: Int
            get() = REQUEST_CODE
    }
}
