/*
 * Shows APK archive files found on the device in two groups: those whose package is installed with
 * the same versionCode, and the rest. The user can select entries and clean them. The list comes
 * from ScanItems passed in the fragment arguments and parsed on a background thread by scanApks,
 * or from AppManager.scanApkFiles, which receives this fragment. Either way the groups reach
 * showApps, which binds them to a pinned expandable adapter on the main thread. After that, backup
 * broadcasts, onAppsCleaned and onResume change those same group lists on the main thread under
 * the fragment's monitor, then call notifyDataSetChanged.
 */
package com.albetix.clean.appmanager.fragment

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.matrix.framework.message.MessageBus
import com.albetix.clean.appmanager.AppManager.AppGroup
import com.albetix.clean.appmanager.AppManager.AppInfo
import com.albetix.clean.appmanager.AppManager
import com.albetix.clean.appmanager.activity.AppManagerActivity
import com.albetix.clean.appmanager.adapter.ApkPinExpandableAdapter
import com.albetix.clean.appmanager.callback.AppDataView
import com.albetix.clean.appmanager.callback.AppListView
import com.albetix.clean.appmanager.dialog.ApkDialog
import com.albetix.clean.appmanager.dialog.ProgressDialog
import com.albetix.clean.base.CleanBooster
import com.albetix.clean.base.CleanConfig
import com.albetix.clean.base.EventActions
import com.albetix.clean.base.util.DataFormatter
import com.albetix.clean.base.util.FileUtils
import com.albetix.clean.base.util.PackageHelper
import com.albetix.clean.clean.engine.model.ScanItem
import com.albetix.clean.clean.view.PinnedExpandableListView
import com.space.clean.R
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import java.io.File

/**
 * Acts as the adapter's item listener and as the view that scan, dialog and clean callbacks report
 * to. The fragment instance's monitor is the lock for all group list changes.
 */
class ApkListFragment : Fragment(), ApkPinExpandableAdapter.ApkItemListener, AppListView, AppDataView {
    private lateinit var btnClean: Button
    private lateinit var rvApkList: PinnedExpandableListView
    private lateinit var tvNoApk: TextView
    private lateinit var layoutPbScanning: RelativeLayout
    private lateinit var imgLoading: ImageView

    private lateinit var layoutSwipeRefresh: SwipeRefreshLayout

    /**
     * Filled by hasScanItems from the arguments; scanApks reads it only when it was found
     * non-null.
     */
    private var scanItems: ArrayList<ScanItem>? = null

    private var adapter: ApkPinExpandableAdapter? = null

    /**
     * Number of user packages last seen by refreshApkList or updateCount; starts at 0.
     */
    private var count = 0

    /**
     * After showApps this is the same list object the adapter holds, so later changes must happen
     * inside it rather than by reassignment.
     */
    private var apkGroups: ArrayList<AppGroup> = arrayListOf()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.bh, container, false)

        bindViews(view)

        // When the arguments carry no scan items, AppManager does the scan; otherwise the given
        // items are parsed here.
        if (!hasScanItems()) {
            loadApkList()
        } else {
            scanApks()
        }

        // Registered once the views exist, because the handler notifies the adapter; it is
        // unregistered in onDestroy.
        MessageBus.register(EventActions.backAppAction, this::onReceiveBackup)

        return view
    }

    /**
     * Has a side effect: it stores the parcelable list into scanItems. It is false when there are
     * no arguments or no list under apkListKey.
     */
    private fun hasScanItems(): Boolean {
        val args = arguments
        return if (args != null) {
            scanItems = args.getParcelableArrayList(CleanConfig.apkListKey)
            scanItems != null
        } else {
            false
        }
    }

    /**
     * Runs on a background thread, which holds the fragment's lock for the whole parse so it
     * cannot interleave with a backup merge or a regroup.
     */
    private fun scanApks() {
        hideList()

        doAsync {
            synchronized(this@ApkListFragment) {
                val packageManager = CleanBooster.context.packageManager

                val installedApkList = ArrayList<AppInfo>()
                val notInstalledApkList = ArrayList<AppInfo>()

                scanItems!!.forEach {
                    // Items missing a path, description or name are skipped. The description is
                    // used as the package name and the name as the label, rather than reading
                    // either from the archive.
                    if ((!TextUtils.isEmpty(it.path)) && (!TextUtils.isEmpty(it.description))
                            && (!TextUtils.isEmpty(it.name))) {

                        val path = it.path!!

                        val file = File(path)
                        if (file.exists() && !file.isDirectory) {

                            // Returns null for a file that cannot be parsed as a package, and such
                            // files are dropped.
                            val info: PackageInfo? = packageManager.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES)
                            if (info != null) {
                                val appInfo = info.applicationInfo

                                if (appInfo != null) {
                                    val sourceDir = path
                                    val publicSourceDir = path
                                    // An archive's ApplicationInfo has no source paths of its own;
                                    // pointing both at the file lets loadIcon read the icon out of
                                    // the uninstalled archive.
                                    appInfo.sourceDir = sourceDir
                                    appInfo.publicSourceDir = publicSourceDir

                                    val icon = appInfo.loadIcon(packageManager)

                                    val pkgName: String = it.description!!
                                    val versionName = info.versionName
                                    val versionCode = info.versionCode
                                    val lastModifiedDate = file.lastModified()
                                    val appName: String = it.name!!
                                    val size = it.size
                                    // An exact string match of the parent directory: a file
                                    // directly in backupPath counts as a backup, but one in a
                                    // subfolder of it does not.
                                    val isBackup = CleanConfig.backupPath.contentEquals(file.parentFile.absolutePath)

                                    val apkInfo = AppInfo(pkgName, appName, icon, versionName, versionCode,
                                        lastModifiedDate, size, false, path, isBackup)

                                    var localInfo: PackageInfo? = null

                                    try {
                                        localInfo = packageManager.getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES)
                                    } catch (e: Exception) {
                                        //catch NameNotFoundException and RuntimeException
                                    }

                                    // Only an installed package with an equal versionCode counts.
                                    // For example, an archive with versionCode 12 while version 11
                                    // is installed goes to the not-installed group, as does one
                                    // whose package is not installed at all, where getPackageInfo
                                    // throws.
                                    if ((localInfo != null) && (localInfo.versionCode == versionCode)) {
                                        installedApkList.add(apkInfo)
                                    } else {
                                        notInstalledApkList.add(apkInfo)
                                    }
                                }
                            }
                        }
                    }
                }

                // Both groups are always created, installed first, even when one or both are
                // empty.
                val appGroups = arrayListOf<AppGroup>()
                val installedGroup = AppGroup(AppGroup.getInstalledType(), false, installedApkList)
                val notInstalledGroup = AppGroup(AppGroup.getNotInstalledType(), false, notInstalledApkList)

                appGroups.add(installedGroup)
                appGroups.add(notInstalledGroup)

                // The groups are handed to showApps on the main thread; the lock is still held
                // until this block ends.
                uiThread {
                    showApps(appGroups)
                }
            }
        }
    }

    /**
     * Sets the baseline that refreshApkList compares against without regrouping, so the next
     * resume regroups only if the count changes again.
     */
    fun updateCount() {
        val packageNames = PackageHelper.create().getUserPackageNames()
        count = packageNames.size
    }

    override fun onDestroy() {
        MessageBus.unregister(EventActions.backAppAction, this::onReceiveBackup)
        super.onDestroy()
    }

    /**
     * Merges backed-up archives into the installed group. It does nothing when the list of paths
     * is empty or when no installed group exists yet, for example before showApps has run.
     */
    private fun onReceiveBackup(context: Context, intent: Intent) {
        if (intent.action == EventActions.backAppAction) {
            val pathList = intent.getStringArrayListExtra(AppManagerActivity.getPathListKey())

            if (!pathList.isEmpty()) {
                doAsync {
                    var installedList: ArrayList<AppInfo>? = null
                    // Takes the first group of the installed type from the current apkGroups; the
                    // adapter reads this same list.
                    for (group: AppGroup in apkGroups) {
                        if (group.type == AppGroup.getInstalledType()) {
                            installedList = group.list
                            break
                        }
                    }

                    if (installedList != null) {
                        synchronized(this@ApkListFragment) {
                            val packageManager = CleanBooster.context.packageManager

                            pathList.forEach {
                                val file = File(it)
                                val packageInfo: PackageInfo? = packageManager.getPackageArchiveInfo(
                                    file.absolutePath,
                                    PackageManager.GET_ACTIVITIES)
                                // Paths that do not parse as a package are skipped silently.
                                packageInfo?.run {
                                    val pkgName = packageInfo.packageName

                                    val applicationInfo = packageInfo.applicationInfo
                                    applicationInfo?.let {
                                        val sourceDir = file.absolutePath
                                        val publicSourceDir = file.absolutePath
                                        applicationInfo.sourceDir = sourceDir
                                        applicationInfo.publicSourceDir = publicSourceDir

                                        val versionCode = packageInfo.versionCode

                                        // A path is added unless the installed group already holds
                                        // an entry with the same package, versionCode and path.
                                        // The same package and version at a different path is
                                        // still added as a separate entry.
                                        var needAdd = true

                                        installedList.filter { app ->
                                            app.packageName.contentEquals(pkgName)
                                                    && (app.versionCode == versionCode)
                                        }.forEach { app ->
                                            if (app.path.contentEquals(sourceDir)) {
                                                needAdd = false
                                            }
                                        }

                                        if (needAdd) {
                                            val label = applicationInfo.loadLabel(packageManager).toString()
                                            val icon = applicationInfo.loadIcon(packageManager)
                                            val versionName = packageInfo.versionName
                                            // The size here is measured from the file, whereas
                                            // scanApks takes it from the ScanItem.
                                            val pkgSize = FileUtils.getSize(file)
                                            val lastModifiedDate = file.lastModified()

                                            // Merged entries start unchecked and are always
                                            // flagged as backups, whatever folder the path is in.
                                            val apkInfo = AppInfo(pkgName, label, icon, versionName, versionCode,
                                                lastModifiedDate, pkgSize, false, file.absolutePath, true)
                                            // The adapter reads the group on the UI thread, so it
                                            // grows there, under the same lock.
                                            uiThread { synchronized(this@ApkListFragment) { installedList.add(apkInfo) } }
                                        }
                                    }
                                }
                            }

                            // Queued after every add posted above, so the main thread applies the
                            // adds before the adapter is notified.
                            uiThread {
                                adapter?.notifyDataSetChanged()
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Looks up the views, wires pull-to-refresh and the clean button, and shows the spinning
     * progress layout until showApps hides it.
     */
    private fun bindViews(rootView: View) {
        btnClean = rootView.findViewById(R.id.b1) as Button
        rvApkList = rootView.findViewById(R.id.jj) as PinnedExpandableListView
        tvNoApk = rootView.findViewById(R.id.ni) as TextView
        layoutPbScanning = rootView.findViewById(R.id.he) as RelativeLayout
        imgLoading = rootView.findViewById(R.id.ep) as ImageView

        layoutSwipeRefresh = rootView.findViewById(R.id.hr) as SwipeRefreshLayout
        // A pull always rescans through AppManager, even when the list first came from arguments;
        // showApps turns the indicator off.
        layoutSwipeRefresh.setOnRefreshListener { loadApkList() }

        layoutPbScanning.visibility = View.VISIBLE

        // Collects the checked entries from both groups and passes them to a ProgressDialog in
        // clean mode, with this fragment as the callback target.
        btnClean.setOnClickListener {
            val selectedList = arrayListOf<AppInfo>()

            val apps = arrayListOf<AppInfo>()

            apkGroups.forEach {
                apps.addAll(it.list)
            }

            apps.forEach {
                if (it.isChecked) {
                    selectedList.add(it)
                }
            }

            ProgressDialog().show(activity!!, selectedList,
                ProgressDialog.getModeClean(), this)
        }

        startLoadingAnimation()
    }

    private fun startLoadingAnimation() {
        val rotateAnimation = RotateAnimation(0.0f, 360.0f, RotateAnimation.RELATIVE_TO_SELF,
            0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f)
        // One full turn about the image's centre every 500 ms, which gives two turns a second,
        // repeating until showApps clears it.
        rotateAnimation.duration = 500
        rotateAnimation.interpolator = LinearInterpolator()
        rotateAnimation.repeatCount = Animation.INFINITE
        rotateAnimation.repeatMode = Animation.RESTART
        imgLoading.startAnimation(rotateAnimation)
    }

    /**
     * Also the pull-to-refresh action. The 3 is passed through unchanged.
     */
    private fun loadApkList() {
        AppManager.getInstance().scanApkFiles(this, 3)
    }

    /**
     * Hides the list and the empty text; the progress layout shown in bindViews stays visible
     * while scanApks runs.
     */
    override fun hideList() {
        tvNoApk.visibility = View.GONE
        rvApkList.visibility = View.GONE
    }

    /**
     * May be called from any thread. Both branches do the same work, either right away on the main
     * thread or posted to it.
     */
    override fun showApps(groups: ArrayList<AppGroup>) {
        val mainLooper = Looper.getMainLooper()
        if (Looper.myLooper() == mainLooper) {
            // A result can arrive after the fragment is detached, and then no views or activity
            // are touched.
            if (isAdded) {
                if (layoutSwipeRefresh.isRefreshing) {
                    layoutSwipeRefresh.isRefreshing = false
                }

                imgLoading.clearAnimation()

                layoutPbScanning.visibility = View.GONE
                rvApkList.visibility = View.VISIBLE

                // The adapter is rebuilt on every call around this list object, which later
                // in-place changes rely on.
                apkGroups = groups
                adapter = ApkPinExpandableAdapter(activity!!, apkGroups, rvApkList, this)
                rvApkList.setAdapter(adapter!!)
                rvApkList.setOnHeaderUpdateListener(adapter!!)

                updateCleanButtonText()
            }
        } else {
            Handler(mainLooper).post {
                if (isAdded) {
                    if (layoutSwipeRefresh.isRefreshing) {
                        layoutSwipeRefresh.isRefreshing = false
                    }

                    imgLoading.clearAnimation()

                    layoutPbScanning.visibility = View.GONE
                    rvApkList.visibility = View.VISIBLE

                    apkGroups = groups
                    adapter = ApkPinExpandableAdapter(activity!!, apkGroups, rvApkList, this)
                    rvApkList.setAdapter(adapter!!)
                    rvApkList.setOnHeaderUpdateListener(adapter!!)

                    updateCleanButtonText()
                }
            }
        }
    }

    /**
     * Sums the sizes of the checked entries off the main thread. For example, two checked entries
     * of 1,048,576 and 2,097,152 bytes give 3,145,728, which is formatted into the label. A total
     * of 0 shows the plain label.
     */
    private fun updateCleanButtonText() {
        doAsync {
            val apps = arrayListOf<AppInfo>()

            apkGroups.forEach {
                apps.addAll(it.list)
            }

            val selectedApps = apps.filter {
                it.isChecked
            }

            val size = selectedApps.map {
                it.size
            }.sum()


            uiThread {
                if (isAdded) {
                    if (size == 0L) {
                        btnClean.text = getString(R.string.apk_fragment_clean)
                    } else {
                        btnClean.text = getString(R.string.apk_fragment_clean_with_size,
                            DataFormatter.formatSize(size))
                    }
                }
            }
        }
    }

    override fun onDataChanged() {
    }

    /**
     * Checked flags have changed, so the size shown on the button is recomputed.
     */
    override fun onGroupSelected(item: AppGroup) {
        updateCleanButtonText()
    }

    /**
     * Opens an ApkDialog for the entry and its group, passing this fragment in.
     */
    override fun onItemClick(item: AppInfo, groupItem: AppGroup) {
        ApkDialog().show(activity!!, item, groupItem, this)
    }

    override fun onItemSelected(item: AppInfo) {
        updateCleanButtonText()
    }

    /**
     * Called back with the entries that were cleaned, and removes them from the groups the adapter
     * shows.
     */
    override fun onAppsCleaned(cleanedAppList: List<AppInfo>) {
        doAsync {
            // The groups are the lists the adapter reads, so the cleaned entries are removed on the
            // UI thread, under the lock that the scan, the backup merge and refreshApkList take.
            uiThread {
                synchronized(this@ApkListFragment) {
                    // Iterators over each group's own list, so removal happens in place in the
                    // lists the adapter holds.
                    val groupIterators = arrayListOf<MutableIterator<AppInfo>>()

                    apkGroups.forEach {
                        groupIterators.add(it.list.iterator())

                    }

                    groupIterators.forEach { iterator ->
                        while (iterator.hasNext()) {
                            val app = iterator.next()
                            // An entry is removed only when a cleaned entry matches all three of
                            // path, package and versionCode; another copy of the same version at a
                            // different path stays.
                            val cleanedApps = cleanedAppList.filter { cleanedApk ->
                                cleanedApk.path.contentEquals(app.path) && cleanedApk.packageName.contentEquals(
                                    app.packageName) && (cleanedApk.versionCode == app.versionCode)
                            }
                            cleanedApps.forEach {
                                iterator.remove()
                            }
                        }
                    }
                }

                // Removed entries may have been checked, so both the list and the button total are
                // refreshed.
                if (isAdded) {
                    adapter?.notifyDataSetChanged()
                    updateCleanButtonText()
                }
            }
        }
    }

    /**
     * Runs on every resume, so installs or uninstalls made while away can move entries between
     * groups.
     */
    override fun onResume() {
        refreshApkList()

        super.onResume()
    }

    /**
     * Regroups the current entries when the number of user packages differs from count, checking
     * each entry against the installed versionCode.
     */
    private fun refreshApkList() {
        doAsync {
            val packageNames = PackageHelper.create().getUserPackageNames()
            val size = packageNames.size

            // Because count starts at 0, the first resume regroups whenever any user package is
            // reported; after that it regroups only on a change, such as 40 becoming 41 after an
            // install.
            if (size != count) {

                synchronized(this@ApkListFragment) {
                    val packageManager = CleanBooster.context.packageManager
                    count = size
                    // The groups read here are the ones refilled below, even if showApps has put
                    // newer ones in apkGroups by then.
                    val groups = apkGroups

                    val installedApkList = ArrayList<AppInfo>()
                    val notInstalledApkList = ArrayList<AppInfo>()

                    groups.forEach {
                        it.list.forEach { app ->
                            var localInfo: PackageInfo? = null

                            try {
                                localInfo = packageManager.getPackageInfo(app.packageName,
                                    PackageManager.GET_ACTIVITIES)
                            } catch (e: Exception) {
                                //catch NameNotFoundException and RuntimeException
                            }

                            // As in scanApks, only the same installed versionCode counts as
                            // installed.
                            if ((localInfo != null) && (localInfo.versionCode == app.versionCode)) {
                                installedApkList.add(app)
                            } else {
                                notInstalledApkList.add(app)
                            }
                        }
                    }

                    // Rebuilt from scratch, so every entry is classified again, the same way
                    // scanApks does it.
                    val installedGroup = AppGroup(AppGroup.getInstalledType(), false, installedApkList)
                    val notInstalledGroup = AppGroup(AppGroup.getNotInstalledType(), false, notInstalledApkList)

                    // The groups are refilled in place rather than reassigned, so they stay the same
                    // list object that was passed to the adapter in showApps. The adapter reads them
                    // on the UI thread, so they are refilled there, under this same lock.
                    uiThread {
                        synchronized(this@ApkListFragment) {
                            groups.clear()

                            groups.add(installedGroup)
                            groups.add(notInstalledGroup)
                        }
                    }
                }

                // Queued after the refill posted inside the lock, so the main thread swaps the
                // groups before notifying the adapter.
                uiThread {
                    adapter?.notifyDataSetChanged()
                }
            }
        }
    }
}
