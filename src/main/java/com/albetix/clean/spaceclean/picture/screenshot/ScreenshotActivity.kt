/*
 * Lists the pictures a presenter supplies in a three-column grid, lets the user check them, and
 * shows the total size of the checked ones on the delete button. onCreate binds the views first
 * and then asks the presenter to load, and the presenter answers through the ScreenshotView
 * callbacks. User actions travel the other way: the back layout, the select-all checkbox, the
 * delete button and adapter selection changes all go to the presenter through withPresenter. The
 * grid adapter is created once, after the list's first layout pass, and later non-empty loads only
 * refresh it.
 */
package com.albetix.clean.spaceclean.picture.screenshot

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.View
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.support.v7.widget.RecyclerView
import com.matrix.framework.ui.activity.DarkmagicMVPAppCompatActivity
import com.albetix.clean.base.util.DataFormatter
import com.albetix.clean.spaceclean.picture.Picture
import com.albetix.clean.spaceclean.picture.screenshot.adapter.PhotoAdapter

class ScreenshotActivity : DarkmagicMVPAppCompatActivity<ScreenshotPresenter>(), View.OnClickListener, PhotoAdapter.SelectionListener, ScreenshotView {
    private lateinit var cbAllChecked: CheckBox
    private lateinit var layoutBack: LinearLayout
    private lateinit var layoutNoPhoto: LinearLayout
    private lateinit var rvPhotoList: RecyclerView
    private lateinit var layoutListContent: LinearLayout
    private lateinit var btnDel: Button

    /**
     * This stays null until the first non-empty list has been laid out, and showPictures uses it
     * to choose between building and refreshing.
     */
    private var photoAdapter: PhotoAdapter? = null

    override fun createPresenter(): ScreenshotPresenter {
        return ScreenshotPresenter(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.space.clean.R.layout.an)
        initViews()

        // initViews must come before this call because the presenter's answers write to the
        // lateinit views.
        withPresenter {
            loadPictures()
        }
    }

    private fun initViews() {
        cbAllChecked = findViewById(com.space.clean.R.id.be) as CheckBox
        layoutBack = findViewById(com.space.clean.R.id.gg) as LinearLayout
        layoutNoPhoto = findViewById(com.space.clean.R.id.hc) as LinearLayout
        rvPhotoList = findViewById(com.space.clean.R.id.jt) as RecyclerView
        layoutListContent = findViewById(com.space.clean.R.id.h9) as LinearLayout
        btnDel = findViewById(com.space.clean.R.id.b3) as Button

        // The screen starts with the list visible and the empty-state layout hidden until data
        // arrives.
        layoutNoPhoto.visibility = View.GONE
        layoutListContent.visibility = View.VISIBLE

        layoutBack.setOnClickListener(this)
        cbAllChecked.setOnClickListener(this)
        btnDel.setOnClickListener(this)
    }

    override fun showPictures(list: ArrayList<Picture>) {
        // An empty list shows the empty-state layout and resets the delete button to its label
        // without a size.
        if (list.size < 1) {
            layoutNoPhoto.visibility = View.VISIBLE
            layoutListContent.visibility = View.GONE
            btnDel.text = getString(com.space.clean.R.string.space_btn_del)
        } else {
            layoutNoPhoto.visibility = View.GONE
            layoutListContent.visibility = View.VISIBLE

            if (photoAdapter == null) {
                // The item width depends on the list width, so wait for the first layout pass
                rvPhotoList.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        // The listener is removed at once so the adapter and layout manager are
                        // built only on the first layout pass.
                        rvPhotoList.viewTreeObserver.removeOnGlobalLayoutListener(this)

                        // Each column gets a third of the measured width, so a 1080-pixel list
                        // gives 360-pixel items, and integer division drops any remainder.
                        val imageWidth = rvPhotoList.measuredWidth / 3

                        photoAdapter = PhotoAdapter(this@ScreenshotActivity, list, imageWidth, this@ScreenshotActivity)
                        val gm = GridLayoutManager(this@ScreenshotActivity, 3)
                        rvPhotoList.layoutManager = gm
                        rvPhotoList.adapter = photoAdapter
                    }
                })
            } else {
                // This redraws the existing adapter, and the list argument of this call is not
                // handed to it.
                photoAdapter?.notifyDataSetChanged()
            }
        }
    }

    override fun showSelectedPictures(list: ArrayList<Picture>) {
        // Only checked pictures count, so checked sizes of 1000 and 2500 sum to 3500, which
        // DataFormatter turns into the button text.
        val result = list.filter { it.isChecked }.map { it.size }.sum()

        // A sum of zero, for example when nothing is checked, falls back to the plain label.
        if (result > 0) {
            btnDel.text = getString(com.space.clean.R.string.space_btn_del_with_size, DataFormatter.formatSize(result))
        } else {
            btnDel.text = getString(com.space.clean.R.string.space_btn_del)
        }
    }

    override fun showAllSelected() {
        cbAllChecked.isChecked = true
    }

    override fun showNotAllSelected() {
        cbAllChecked.isChecked = false
    }

    override fun onSelectionChanged() {
        withPresenter {
            // The adapter only signals a change, and the presenter's updateSelectionState decides
            // what to refresh.
            updateSelectionState()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            com.space.clean.R.id.gg -> {
                finish()
            }

            com.space.clean.R.id.be -> {
                // When the click listener runs, the checkbox has already toggled, so isChecked is
                // the state the user just chose.
                if (cbAllChecked.isChecked) {
                    withPresenter {
                        selectAll()
                    }
                } else {
                    withPresenter {
                        deselectAll()
                    }
                }
            }

            com.space.clean.R.id.b3 -> {
                withPresenter {
                    // The activity only forwards the delete click, and the presenter handles the
                    // deletion itself.
                    deleteSelected()
                }
            }
        }
    }
}
