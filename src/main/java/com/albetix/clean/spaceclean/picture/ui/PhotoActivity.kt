/*
 * Shows a summary screen with two optional sections, similar pictures and screenshots, each with a
 * title, the total file size and a strip of thumbnails. onCreate binds the views and asks the
 * presenter to load data. The presenter answers through the PictureListView callbacks, which
 * reveal or hide each section and the empty-state view. Thumbnails are added only after the
 * strip's first layout pass, when its width is known. Taps on a section hand navigation to the
 * presenter, and the back area finishes the activity.
 */
package com.albetix.clean.spaceclean.picture.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.matrix.framework.util.DisplayUtils
import com.matrix.framework.ui.activity.ActivityPresenter
import com.matrix.framework.ui.activity.DarkmagicMVPAppCompatActivity
import com.space.clean.R
import com.albetix.clean.base.util.DataFormatter
import com.albetix.clean.spaceclean.picture.Picture
import com.albetix.clean.spaceclean.picture.SimilarPictureGroup
import com.albetix.clean.spaceclean.picture.view.PictureListView
import java.io.File

class PhotoActivity : DarkmagicMVPAppCompatActivity<PictureListPresenter>(), View.OnClickListener, PictureListView {



    /**
     * Type codes passed to addPhotoGroup to pick the section title; any other value leaves the row
     * without a title or thumbnails.
     */
    private val similarType = 1
    private val screenshotType = 2

    private lateinit var layoutSimilar : LinearLayout
    private lateinit var layoutScreenshot : LinearLayout
    private lateinit var layoutNoPhoto : LinearLayout
    private lateinit var layoutContent : LinearLayout
    private lateinit var layoutBack : LinearLayout

    override fun createPresenter(): PictureListPresenter {
        return createPresenterInstance()
    }

    protected fun createPresenterInstance(): PictureListPresenter {
        return PictureListPresenter(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ai)
        initViews()
        // initViews must run first, because the presenter's callbacks write to the lateinit layout
        // fields.
        withPresenter {
            it.loadData()
        }
    }

    fun initViews() {
        layoutSimilar = findViewById<View>(R.id.hp) as LinearLayout
        layoutScreenshot = findViewById<View>(R.id.hn) as LinearLayout
        layoutBack = findViewById<View>(R.id.gg) as LinearLayout
        layoutNoPhoto = findViewById<View>(R.id.hc) as LinearLayout
        layoutContent = findViewById<View>(R.id.gp) as LinearLayout

        // Every section starts hidden; only the presenter callbacks make one visible.
        layoutSimilar.visibility = View.GONE
        layoutScreenshot.visibility = View.GONE
        layoutNoPhoto.visibility = View.GONE
        layoutContent.visibility = View.GONE

        layoutSimilar.setOnClickListener(this)
        layoutScreenshot.setOnClickListener(this)
        layoutBack.setOnClickListener(this)
    }


    /**
     * Shows the no-photo view only when neither section has been made visible, so calling it after
     * a show method that found data has no effect.
     */
    override fun showEmptyState() {
        if (layoutSimilar.visibility == View.GONE && layoutScreenshot.visibility == View.GONE) {
            layoutNoPhoto.visibility = View.VISIBLE
            layoutContent.visibility = View.GONE
        }
    }

    override fun showSimilarPictures(similarPictureGroups : ArrayList<SimilarPictureGroup>?) {
        // Cleared on every call so that repeated loads replace the row rather than stacking
        // another one.
        layoutSimilar.removeAllViews()
        if (similarPictureGroups == null || similarPictureGroups.size < 1){
            layoutSimilar.visibility = View.GONE
            return
        }
        layoutNoPhoto.visibility = View.GONE
        layoutContent.visibility = View.VISIBLE
        layoutSimilar.visibility = View.VISIBLE
        val pictures = ArrayList<Picture>()
        val photoList = ArrayList<ArrayList<Picture>>()

        // Flattens all groups into one list, skipping groups with a null pictures list; groups of
        // 3 and 2 pictures give 5 entries, and all of their sizes are summed.
        for (group in similarPictureGroups) {
            group.pictures?.let { photoList.add(it) }
        }

        for (l in photoList) {
            pictures.addAll(l)
        }

        addPhotoGroup(layoutSimilar, similarType, pictures)
    }

    override fun showScreenshots(screenshots : ArrayList<Picture>?) {
        layoutScreenshot.removeAllViews()
        if (screenshots == null || screenshots.size < 1){
            layoutScreenshot.visibility = View.GONE
            return
        }
        layoutNoPhoto.visibility = View.GONE
        layoutContent.visibility = View.VISIBLE
        layoutScreenshot.visibility = View.VISIBLE
        addPhotoGroup(layoutScreenshot, screenshotType, screenshots)
    }

    /**
     * Inflates a row into the given section and fills it inside a one-shot global layout listener,
     * since the strip's width is zero before layout.
     */
    fun addPhotoGroup(itemLayout : LinearLayout, type : Int, list : ArrayList<Picture>) {
        val itemView = LayoutInflater.from(this).inflate(R.layout.c_, null)
        itemLayout.addView(itemView)
        val photoNum = itemView.findViewById<View>(R.id.nt) as TextView
        val photoSize = itemView.findViewById<View>(R.id.ns) as TextView
        val parent = itemView.findViewById<View>(R.id.hg) as LinearLayout
        parent.removeAllViews()
        parent.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removed first so that later layout passes do not add the thumbnails again.
                parent.viewTreeObserver.removeOnGlobalLayoutListener(this)

                if (type == similarType) {
                    photoNum.text = getString(R.string.photo_item_similar)
                    photoSize.text = DataFormatter.formatSize(list.map { picture -> picture.size }.sum())
                } else if (type == screenshotType) {
                    photoNum.text = getString(R.string.photo_item_screenshot)
                    photoSize.text = DataFormatter.formatSize(list.map { picture -> picture.size }.sum())
                } else {
                    return
                }

                val parentWidth = parent.width
                val margin = DisplayUtils.dpToPx(this@PhotoActivity, 4f)
                // Four equal squares with three gaps fill the width; for example, a width of 1000
                // and a margin of 12 give (1000-36)/4 = 241 each.
                val photoWidth = (parentWidth.toFloat() - 3*margin) / 4
                var i = 0
                for (photoItem in list) {
                    // Adds at most five thumbnails, for i from 0 to 4, and stops at the first
                    // picture whose file no longer exists instead of skipping it.
                    if (i > 4) break
                    val file = File(photoItem.filePath)
                    if (!file.exists()) break
                    val imageView = ImageView(this@PhotoActivity)
                    val layoutParams = LinearLayout.LayoutParams(photoWidth.toInt(), photoWidth.toInt())
                    // Only tiles after the first get a leading gap.
                    if (i != 0) layoutParams.marginStart = margin.toInt()
                    imageView.layoutParams = layoutParams
                    imageView.scaleType = ImageView.ScaleType.CENTER_CROP
                    Glide.with(this@PhotoActivity)
                            .load(file)
                            .into(imageView)
                    parent.addView(imageView)
                    i++
                }
            }
        })
    }


    override fun onClick(v: View?) {
        // The ids are those of the back, similar and screenshot layouts registered in initViews.
        when (v?.id) {
            R.id.gg -> {
                finish()
            }
            R.id.hp -> {
                withPresenter {
                    it.openSimilarPhotos()
                }
            }
            R.id.hn -> {
                withPresenter {
                    it.openScreenshots()
                }
            }
        }
    }

}
