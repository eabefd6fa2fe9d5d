/*
 * Shows a storage cleanup summary screen: the storage usage ring, plus cards for photos, installed
 * apps, APK files, large files and an ad. In onCreate the views are bound, and each of the four
 * scan categories gets a spinning loading icon. Scan results then arrive through the ScanCallback
 * methods. Each one stops its spinner, clears its container and either hides it (for an empty or
 * null result) or inflates a card showing a count, a summed size and previews. Previews that
 * depend on the list width are deferred to the first global layout. Taps on the cards are
 * forwarded to the presenter.
 */
package com.albetix.clean.spaceclean.ui

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.matrix.framework.util.DisplayUtils
import com.matrix.framework.ui.activity.DarkmagicMVPAppCompatActivity
import com.space.clean.R
import com.albetix.clean.appmanager.AppManager
import com.albetix.clean.base.analytics.EventNames
import com.albetix.clean.base.analytics.EventTracker
import com.albetix.clean.base.ad.DarkmagicAdView
import com.albetix.clean.base.ad.nativead.BaseAdView
import com.albetix.clean.base.util.DataFormatter
import com.albetix.clean.base.util.FileUtils
import com.albetix.clean.base.util.PackageHelper
import com.albetix.clean.clean.engine.model.ScanItem
import com.albetix.clean.home.main.view.CircleProgressBar
import com.albetix.clean.spaceclean.callback.ScanCallback
import com.albetix.clean.spaceclean.picture.Picture
import com.albetix.clean.spaceclean.picture.SimilarPictureGroup

import java.io.File

/**
 * The activity is its own ScanCallback and click listener, and it passes itself to the presenter
 * it creates.
 */
class SpaceCleanActivity : DarkmagicMVPAppCompatActivity<SpaceCleanPresenter>(), View.OnClickListener, ScanCallback {

    /**
     * The lateinit views are assigned only in bindViews, so any callback that reaches them before
     * onCreate has run would throw.
     */
    private lateinit var cpbSpace: CircleProgressBar
    private lateinit var tvSpaceSize: TextView
    private lateinit var tvSpaceProgress: TextView

    private lateinit var layoutBack: LinearLayout
    private lateinit var layoutItemPhoto: LinearLayout
    private lateinit var layoutItemApp: LinearLayout
    private lateinit var layoutItemApk: LinearLayout
    private lateinit var layoutItemBigFile: LinearLayout
    private lateinit var layoutItemAd: LinearLayout

    /**
     * The spinners are nullable because they exist only after addLoadingIcons; callbacks use safe
     * calls on them.
     */
    private var loadingPhoto: ImageView? = null
    private var loadingApp: ImageView? = null
    private var loadingApk: ImageView? = null
    private var loadingBigFile: ImageView? = null

    private lateinit var imgIgnoreList: ImageView

    override fun createPresenter(): SpaceCleanPresenter {
        return SpaceCleanPresenter(this)
    }

    /**
     * The order matters: setContentView must come before bindViews for findViewById to work, and
     * bindViews must come before addLoadingIcons, which adds into the bound layouts.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.aq)

        bindViews()
        addLoadingIcons()
    }

    fun bindViews() {
        cpbSpace = findViewById(R.id.c2)
        tvSpaceSize = findViewById(R.id.o_)
        tvSpaceProgress = findViewById(R.id.o9)

        layoutBack = findViewById(R.id.gg)
        layoutItemPhoto = findViewById(R.id.h7)
        layoutItemApp = findViewById(R.id.h2)
        layoutItemApk = findViewById(R.id.h1)
        layoutItemBigFile = findViewById(R.id.h3)
        layoutItemAd = findViewById(R.id.h0)
        imgIgnoreList = findViewById(R.id.en)

        layoutBack.setOnClickListener(this)
        // The category cards are not made clickable here; each callback registers the click
        // listener only once it has content to show.
        imgIgnoreList.setOnClickListener(this)

        // The ad slot stays hidden until onAdResult supplies an ad.
        layoutItemAd.visibility = View.GONE

        //setup space progress
        cpbSpace.setBgColor(Color.parseColor("#dbdee5"))
        cpbSpace.setFillColor(Color.parseColor("#01000000"))
        cpbSpace.setRingColor(Color.parseColor("#00c856"))
        // With a total of 100, the progress passed to onStorageUsage reads as a percentage from 0 to
        // 100.
        cpbSpace.setTotalProgress(100f)
        cpbSpace.setStrokeWidth(DisplayUtils.dp2px(this, 4f))
    }

    /**
     * The same progress value drives both the percentage text and the ring. Used and total are
     * byte counts shown as formatted sizes.
     */
    override fun onStorageUsage(used: Long, total: Long, progress: Int) {
        tvSpaceSize.setText(getString(R.string.space_size,
                DataFormatter.formatSize(used), DataFormatter.formatSize(total)))
        tvSpaceProgress.setText(progress.toString())
        cpbSpace.setCurProgress(progress.toFloat())
    }

    /**
     * Builds a 30dp square icon that turns a full circle about its own center every 500 ms, with
     * linear speed and endless restarts, until clearAnimation is called on it.
     */
    private fun createLoadingIcon() : ImageView {
        val icon = ImageView(this)
        val lp = LinearLayout.LayoutParams(
                DisplayUtils.dp2px(this, 30),
                DisplayUtils.dp2px(this, 30))
        icon.setLayoutParams(lp)
        icon.setImageResource(R.mipmap.b5)

        val rotateAnimation = RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        rotateAnimation.duration = 500
        rotateAnimation.interpolator = LinearInterpolator()
        rotateAnimation.repeatCount = Animation.INFINITE
        rotateAnimation.repeatMode = Animation.RESTART
        icon.startAnimation(rotateAnimation)

        return icon
    }

    /**
     * Each category container holds only its spinner until its result callback clears the
     * container and replaces the spinner with a card.
     */
    private fun addLoadingIcons() {
        loadingPhoto = createLoadingIcon()
        layoutItemPhoto.addView(loadingPhoto)

        loadingApp = createLoadingIcon()
        layoutItemApp.addView(loadingApp)

        loadingApk = createLoadingIcon()
        layoutItemApk.addView(loadingApk)

        loadingBigFile = createLoadingIcon()
        layoutItemBigFile.addView(loadingBigFile)
    }

    override fun onSimilarPicturesFound(similarPictures: ArrayList<SimilarPictureGroup>?, individualPictures: ArrayList<Picture>?) {
        // The spinner is stopped first, and removeAllViews then drops it together with any earlier
        // card, so a repeated callback replaces the card rather than stacking a second one.
        loadingPhoto?.clearAnimation()

        layoutItemPhoto.removeAllViews()

        // The preview holds at most four pictures, while the count and size below use every
        // picture, so a card can show four thumbnails for a much larger set.
        val previewPhotos = pickPreviewPhotos(similarPictures, individualPictures)
        if (previewPhotos.size < 1) {
            layoutItemPhoto.visibility = View.GONE
            return
        }

        layoutItemPhoto.visibility = View.VISIBLE
        val root = LayoutInflater.from(this).inflate(R.layout.ck, null)
        // The listener is set on the container, whose id is matched in onClick.
        layoutItemPhoto.setOnClickListener(this)

        val tvPhotoCount: TextView = root.findViewById(R.id.nr)
        val layoutPhotoList: LinearLayout = root.findViewById(R.id.hg)
        layoutPhotoList.removeAllViews()

        // thumbnails are sized from the measured width of the list
        layoutPhotoList.getViewTreeObserver().addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                layoutPhotoList.getViewTreeObserver().removeOnGlobalLayoutListener(this)
                loadPhotoThumbnails(layoutPhotoList, previewPhotos)
            }
        })

        val photos = flattenPhotos(similarPictures, individualPictures)

        tvPhotoCount.setText(getString(R.string.space_photo_count, photos.size.toString()))

        val header = getString(R.string.space_type_photos)
        val size = photos.map {
            it.size
        }.sum()
        setItemHeader(root, header, size)

        layoutItemPhoto.addView(root)
    }

    /**
     * Fills up to four pictures, taking those in similar groups first and then individual ones, in
     * list order. For example, groups of 3 and 2 pictures give the three from the first group and
     * the first of the second. The individual list is then not read at all. Groups whose picture
     * list is null are skipped.
     */
    fun pickPreviewPhotos(similarPictures: ArrayList<SimilarPictureGroup>?, individualPictures: ArrayList<Picture>?): ArrayList<Picture> {
        val ret = ArrayList<Picture>()
        similarPictures?.forEach {
            it.pictures?.let {
                it.forEach {
                    if (ret.size == 4) {
                        // This label return only skips the current picture; the outer loop keeps
                        // running, but every later pass also stops at the size check.
                        return@forEach
                    }
                    ret.add(it)
                }
            }
        }

        if (ret.size == 4 || individualPictures == null) {
            return ret
        }

        individualPictures.forEach {
            if (ret.size == 4) {
                return@forEach
            }
            ret.add(it)
        }

        return ret
    }

    /**
     * Collects every picture, with no cap and without removing duplicates. Grouped pictures come
     * first, then individual ones; null lists and groups add nothing.
     */
    fun flattenPhotos(similarPictures: ArrayList<SimilarPictureGroup>?, individualPictures: ArrayList<Picture>?): ArrayList<Picture> {
        val ret = ArrayList<Picture>()
        similarPictures?.forEach {
            it.pictures?.let {
                ret.addAll(it)
            }
        }

        individualPictures?.forEach {
            ret.add(it)
        }

        return ret
    }

    /**
     * Divides the measured width into four equal squares with three 4dp gaps between them. For
     * example, a width of 1000 px and a margin of 12 px give (1000 − 36) / 4 = 241 px per
     * thumbnail.
     */
    fun loadPhotoThumbnails(layoutPhotoList: LinearLayout, previewPhotos : ArrayList<Picture>) {
        val layoutPhotoListWidth = layoutPhotoList.width
        val thumbnailMargin = DisplayUtils.dp2px(this, 4f)
        val thumbnailSize = (layoutPhotoListWidth - thumbnailMargin * 3) / 4
        var i = 0
        previewPhotos.forEach {
            if (i > 4) {
                return
            }

            val file = File(it.filePath)
            if (!file.exists()) {
                return
            }

            val thumbnail = ImageView(this)
            val lp = LinearLayout.LayoutParams(thumbnailSize.toInt(), thumbnailSize.toInt())
            // Only thumbnails after the first get a start margin, which matches the three gaps in
            // the size formula.
            if (i != 0) {
                lp.setMarginStart(thumbnailMargin.toInt())
            }
            thumbnail.setLayoutParams(lp)
            thumbnail.scaleType = ImageView.ScaleType.CENTER_CROP

            // Glide loads the file asynchronously into the view, and the request is tied to this
            // activity's lifecycle.
            Glide.with(this).load(file).into(thumbnail)
            layoutPhotoList.addView(thumbnail)

            i++
        }
    }

    /**
     * Counts the apps and sums their sizes for the header; the card's click later opens the app
     * manager through the presenter.
     */
    override fun onAppsFound(apps: ArrayList<AppManager.AppInfo>?) {
        loadingApp?.clearAnimation()

        layoutItemApp.removeAllViews()

        if (null == apps || apps.size < 1) {
            layoutItemApp.visibility = View.GONE
            return
        }

        layoutItemApp.visibility = View.VISIBLE
        val root = LayoutInflater.from(this).inflate(R.layout.cg, null)
        layoutItemApp.setOnClickListener(this)

        val tvAppCount: TextView = root.findViewById(R.id.mb)
        val tvAppTips: TextView = root.findViewById(R.id.md)

        tvAppCount.setText(getString(R.string.space_app_count, apps.size.toString()))
        tvAppTips.setText(getString(R.string.space_app_del_tips))

        val header = getString(R.string.space_type_apps)
        val size = apps.map {
            it.size
        }.sum()
        setItemHeader(root, header, size)

        layoutItemApp.addView(root)
    }

    /**
     * The APK card shows the total size of the whole list, while its rows are built later from the
     * entries whose files still exist.
     */
    override fun onApksFound(apkList: ArrayList<ScanItem>?) {
        loadingApk?.clearAnimation()

        layoutItemApk.removeAllViews()

        if (null == apkList || apkList.size < 1) {
            layoutItemApk.visibility = View.GONE
            return
        }

        layoutItemApk.visibility = View.VISIBLE
        val root = LayoutInflater.from(this).inflate(R.layout.ce, null)
        layoutItemApk.setOnClickListener(this)

        val layoutList: LinearLayout = root.findViewById(R.id.gd)
        layoutList.removeAllViews()
        // Like the photo list, the rows are added only after the first layout pass, and the
        // listener removes itself so the rows are added once.
        layoutList.getViewTreeObserver().addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                layoutList.getViewTreeObserver().removeOnGlobalLayoutListener(this)
                addApkThumbnails(layoutList, apkList)
            }
        })

        val header = getString(R.string.space_type_apks)
        val size = apkList.map {
            it.size
        }.sum()
        setItemHeader(root, header, size)
        layoutItemApk.addView(root)
    }

    /**
     * Skips entries whose file no longer exists and shows the first four that do. The loop still
     * visits the rest, but the counter guard stops them from being added.
     */
    private fun addApkThumbnails(layout: LinearLayout, list: ArrayList<ScanItem>) {
        var i = 0
        list.forEach {
            val file = File(it.path)
            if (!file.exists()) {
                return@forEach
            }

            if (i < 4) {
                val item = LayoutInflater.from(this)
                        .inflate(R.layout.cf, layout, false)

                val ivIcon: ImageView = item.findViewById(R.id.el)
                val tvAppState: TextView = item.findViewById(R.id.ma)
                val tvAppName: TextView = item.findViewById(R.id.m8)
                val tvAppSize: TextView = item.findViewById(R.id.m_)

                ivIcon.setImageDrawable(it.icon)
                tvAppName.setText(it.name)
                tvAppSize.setText(DataFormatter.formatSize(it.size))

                // The description is used as the package name for the install check. The non-null
                // assertion throws if an entry has no description.
                val installed = PackageHelper.create().isPackageInstalled(it.description!!)
                if (installed) {
                    tvAppState.setText(getString(R.string.space_apk_type_installed))
                } else {
                    tvAppState.setText(getString(R.string.space_apk_type_uninstalled))
                }

                layout.addView(item)
                i++
            }
        }
    }

    /**
     * Follows the same flow as the APK card, using large-file rows instead.
     */
    override fun onBigFilesFound(bigFiles: ArrayList<ScanItem>?) {
        loadingBigFile?.clearAnimation()

        layoutItemBigFile.removeAllViews()

        if (null == bigFiles || bigFiles.size < 1) {
            layoutItemBigFile.visibility = View.GONE
            return
        }

        layoutItemBigFile.visibility = View.VISIBLE
        val root = LayoutInflater.from(this).inflate(R.layout.ch, null)
        layoutItemBigFile.setOnClickListener(this)

        val layoutList: LinearLayout = root.findViewById(R.id.gj)
        layoutList.removeAllViews()

        layoutList.getViewTreeObserver().addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                layoutList.getViewTreeObserver().removeOnGlobalLayoutListener(this)
                addBigFileThumbnails(layoutList, bigFiles)
            }
        })

        val header = getString(R.string.space_type_big_files)
        val size = bigFiles.map {
            it.size
        }.sum()
        setItemHeader(root, header, size)
        layoutItemBigFile.addView(root)
    }

    /**
     * As with APKs, missing files are skipped and at most four existing files get rows.
     */
    fun addBigFileThumbnails(layoutBigFileList: LinearLayout, list: ArrayList<ScanItem>) {
        var i = 0
        list.forEach {
            val file = File(it.path)
            if (!file.exists()) {
                return@forEach
            }

            if (i < 4) {
                val item = LayoutInflater.from(this)
                        .inflate(R.layout.ci, layoutBigFileList, false)

                val ivIcon: ImageView = item.findViewById(R.id.eh)
                val tvAppName: TextView = item.findViewById(R.id.mz)
                val tvAppSize: TextView = item.findViewById(R.id.n0)

                // The first matching check decides the icon, in the order document, log, music,
                // video. Anything else gets the default icon.
                if (FileUtils.isDocument(file)) {
                    ivIcon.setImageResource(R.mipmap.ae)
                } else if (FileUtils.isLog(file)) {
                    ivIcon.setImageResource(R.mipmap.b6)
                } else if (FileUtils.isMusic(file)) {
                    ivIcon.setImageResource(R.mipmap.b9)
                } else if (FileUtils.isVideo(file)) {
                    ivIcon.setImageResource(R.mipmap.c0)
                } else {
                    ivIcon.setImageResource(R.mipmap.by)
                }

                tvAppName.setText(it.name)
                tvAppSize.setText(DataFormatter.formatSize(it.size))
                layoutBigFileList.addView(item)

                i++
            }
        }
    }

    /**
     * Reveals the ad slot and binds each ad field to its view id in the inflated layout before
     * registering the views. The show event is tracked only after the ad view has been added.
     */
    override fun onAdResult(ad: BaseAdView) {
        layoutItemAd.visibility = View.VISIBLE
        val root = LayoutInflater.from(this).inflate(R.layout.dj, null)
        val darkmagicAdView = root.findViewById<DarkmagicAdView>(R.id.a8)
        darkmagicAdView.imageWidth = root.width
        darkmagicAdView.setVisibility(View.VISIBLE)
        darkmagicAdView.ad = ad
        darkmagicAdView.bindHeadline(R.id.a7)
        darkmagicAdView.bindBody(R.id.a2)
        darkmagicAdView.bindCallToAction(R.id.a0)
        darkmagicAdView.bindIcon(R.id.a4)
        darkmagicAdView.bindImage(R.id.a5, R.id.a6)
        darkmagicAdView.renderAd(R.id.a1)
        darkmagicAdView.registerViews()

        layoutItemAd.addView(root)
        EventTracker.track(EventNames.spaceCleanAdShow)
    }

    /**
     * Every card layout passed here must contain the shared info include, which holds the name and
     * size text views; otherwise the lookup returns null.
     */
    private fun setItemHeader(view: View, name: String, size: Long) {
        val includeItemInfo = view.findViewById<View>(R.id.g_)
        val tvItemName: TextView = includeItemInfo.findViewById(R.id.n_)
        val tvItemSize: TextView = includeItemInfo.findViewById(R.id.n9)

        tvItemName.setText(name)
        tvItemSize.setText(DataFormatter.formatSize(size))
    }

    /**
     * The ids match the back button, the four category containers and the ignore-list icon. Any
     * other view, or a null one, falls through without action. The category cases fire only after
     * their callback has attached the listener.
     */
    override fun onClick(v: View?) {
        when (v?.getId()) {
            R.id.gg -> finish()
            R.id.h7 -> withPresenter { openPhotos() }
            R.id.h2 -> withPresenter { openAppManager() }
            R.id.h1 -> withPresenter { openAppManagerSelected() }
            R.id.h3 -> withPresenter { openBigFile() }
            R.id.en -> withPresenter { openBigFileIgnore() }
        }
    }
}
