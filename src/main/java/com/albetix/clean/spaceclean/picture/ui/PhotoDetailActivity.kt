/*
 * Shows a swipeable pager of pictures passed in by intent, either flattened from similar-picture
 * groups or taken from a screenshot list, and lets the user toggle each picture's checked flag or
 * delete it through a dialog. initData reads the mode, builds picList, copies it into the
 * initPicList snapshot and wires the pager, whose page changes call updateView. Deletions reported
 * by the dialog remove the picture from picList and, in similar mode, from its group, closing the
 * screen once nothing remains. On destroy the list is compared with the snapshot and, if it
 * differs, broadcast on MessageBus.
 */
package com.albetix.clean.spaceclean.picture.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import com.matrix.framework.message.MessageBus
import com.matrix.framework.ui.activity.DarkmagicAppCompatActivity
import com.space.clean.R
import com.albetix.clean.base.EventActions
import com.albetix.clean.base.CleanConfig
import com.albetix.clean.base.analytics.EventNames
import com.albetix.clean.base.analytics.EventTracker
import com.albetix.clean.base.util.DataFormatter
import com.albetix.clean.spaceclean.picture.Picture
import com.albetix.clean.spaceclean.picture.SimilarPictureGroup
import com.albetix.clean.spaceclean.picture.dialog.PicDelDialog

class PhotoDetailActivity : DarkmagicAppCompatActivity(), View.OnClickListener, PicDelDialog.Listener {

    private lateinit var cbPhotoCheck: CheckBox
    private lateinit var btnDel: Button
    private lateinit var tvTitle: TextView
    private lateinit var photoViewPager: PhotoViewPager
    private lateinit var layoutBack: LinearLayout
    private lateinit var initPicList: ArrayList<Picture>
    private lateinit var picList: ArrayList<Picture>
    private lateinit var mSimilarPicList: ArrayList<SimilarPictureGroup>
    private lateinit var adapter: PhotoPagerAdapter
    /**
     * Zero means no recognised mode; only modeSimilar (1) and modeScreenshot (2) are handled, and
     * initData finishes the screen for any other value.
     */
    private var mode: Int = 0

    companion object {
        private val modeSimilar = 1
        private val modeScreenshot = 2

        fun getModeSimilar(): Int {
            return modeSimilar
        }

        fun getModeScreenshot(): Int {
            return modeScreenshot
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.aj)
        bindViews()
        initData()
    }

    override fun onDestroy() {
        sendResultIfChanged()
        super.onDestroy()
    }

    /**
     * Runs from onDestroy, so a result goes out once per screen close and only when something
     * differs from the opening snapshot. A screen closed for an unknown mode has no snapshot.
     */
    private fun sendResultIfChanged() {
        if (::initPicList.isInitialized && hasChanges()) {
            sendResult()
        }
    }

    // Compares the current list against the snapshot taken when the screen opened
    private fun hasChanges(): Boolean {
        // A deletion changes the size; with equal sizes, entries are compared pairwise in order by
        // isSameContent.
        if (initPicList.size != picList.size) {
            return true
        }
        for (i in 0 until initPicList.size) {
            if (!initPicList[i].isSameContent(picList[i])) {
                return true
            }
        }

        return false
    }

    /**
     * Mutates mSimilarPicList in place: a group of three that lost two pictures keeps one and is
     * dropped, while a group whose pictures is null is kept.
     */
    private fun removeSmallGroups() {
        val iterator = mSimilarPicList.iterator()
        while (iterator.hasNext()) {
            val group = iterator.next()
            val isMatch = group.pictures?.let { it.size < 2 } ?: false
            if (isMatch) {
                iterator.remove()
            }
        }
    }

    private fun sendResult() {
        val intent = Intent()
        if (mode == getModeSimilar()) {
            removeSmallGroups()
            intent.putParcelableArrayListExtra(CleanConfig.similarPhotoKey, mSimilarPicList)
        } else if (mode == getModeScreenshot()) {
            intent.putParcelableArrayListExtra(CleanConfig.screenshotKey, picList)
        } else {
            return
        }

        // Receivers on MessageBus tell this result apart by the action, and the extra key tells
        // which mode produced it.
        intent.action = EventActions.photoListChangedAction
        MessageBus.send(intent)
    }

    private fun bindViews() {
        cbPhotoCheck = findViewById(R.id.bi) as CheckBox
        tvTitle = findViewById(R.id.og) as TextView
        btnDel = findViewById(R.id.b3) as Button
        photoViewPager = findViewById(R.id.ix) as PhotoViewPager
        layoutBack = findViewById(R.id.gg) as LinearLayout

        layoutBack.setOnClickListener(this)
    }

    private fun copyPicList(picList: ArrayList<Picture>) {
        // Assigning here is what makes ::initPicList.isInitialized true for sendResultIfChanged.
        initPicList = ArrayList()

        // Each picture is rebuilt as a new object, so later isChecked edits on picList entries
        // cannot alter the snapshot.
        val tempInitPicList = picList.map {
            Picture(it.filePath, it.size, it.dateModified, it.grayArray, it.definition, it.isChecked, it.isScreenShot, it.isBest)
        }

        for (picture in tempInitPicList) {
            initPicList.add(picture)
        }
    }

    private fun initData() {
        mode = intent.getIntExtra(CleanConfig.photoTypeKey, 0)
        if (mode == getModeSimilar()) {
            mSimilarPicList = intent.getParcelableArrayListExtra(CleanConfig.similarPhotoKey)
            // picList holds the same Picture objects as the groups, so a checkbox toggle in the
            // pager also shows in mSimilarPicList when it is sent back.
            picList = ArrayList()
            for (group in mSimilarPicList) {
                group.pictures?.let {
                    for (picture in it) {
                        picList.add(picture)
                    }
                }
            }
        } else if (mode == getModeScreenshot()){
            picList = intent.getParcelableArrayListExtra(CleanConfig.screenshotKey)
        } else {
            // Returning here leaves picList, adapter and initPicList unset; onDestroy only sends a
            // result when initPicList is initialized.
            finish()
            return
        }

        copyPicList(picList)

        val picItem = intent.getParcelableExtra<Picture>(CleanConfig.photoItemKey)

        adapter = PhotoPagerAdapter(this, picList)
        photoViewPager.setAdapter(adapter)

        // The opening page is chosen by filePath; a path not in the list falls back to the first
        // page, e.g. a match at index 4 opens page 5.
        val index = picList.indexOfFirst { it.filePath == picItem.filePath }

        photoViewPager.setCurrentItem(if (index >= 0) index else 0)
        updateView()

        photoViewPager.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {
                updateView()
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })

        btnDel.setOnClickListener(this)
        cbPhotoCheck.setOnClickListener(this)
    }

    @SuppressLint("SetTextI18n")
    private fun updateView() {
        val currentItem = photoViewPager.currentItem
        cbPhotoCheck.isChecked = picList[currentItem].isChecked
        // Position is shown one-based, so currentItem 0 of 7 pictures reads "1/7".
        tvTitle.text = "" + (currentItem + 1) + "/" + picList.size
        val size = picList[currentItem].size
        // A zero size gets the plain delete label; any other size is formatted into the label.
        if (size == 0L) {
            btnDel.text = getString(R.string.space_btn_del)
        } else {
            btnDel.text = getString(R.string.space_btn_del_with_size, DataFormatter.formatSize(size))
        }
    }

    override fun onPicturesDeleted(list: ArrayList<Picture>) {}

    /**
     * Removal relies on Picture equality, both here and in the group scan, where only the first
     * match in each group is removed.
     */
    override fun onPictureDeleted(pic: Picture) {
        picList.remove(pic)
        if (mode == getModeSimilar()) {
            for (group in mSimilarPicList) {
                group.pictures?.let {
                    val iterator = it.iterator()
                    while (iterator.hasNext()) {
                        val next = iterator.next()
                        if (next == pic) {
                            iterator.remove()
                            break
                        }
                    }
                }
            }
        }

        // Deleting the last picture closes the screen, which still sends the emptied list on
        // destroy.
        if (picList.size < 1) {
            finish()
        } else {
            adapter.notifyDataSetChanged()
            updateView()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.gg -> {
                finish()
            }
            R.id.bi -> {
                val position = photoViewPager.currentItem
                val pic = picList[position]
                // The CheckBox has already flipped its own state when this click runs, so its new
                // value is copied into the current Picture.
                pic.isChecked = cbPhotoCheck.isChecked
            }

            R.id.b3 -> {
                val position = photoViewPager.currentItem
                val pic = picList[position]
                val selectedList = ArrayList<Picture>()
                selectedList.add(pic)
                EventTracker.track(EventNames.photoDetailDelete)
                // Only the current picture is offered, and the dialog reports back through
                // onPictureDeleted because this activity is passed as listener.
                PicDelDialog.instance.show(this, selectedList, this)
            }
        }
    }
}
