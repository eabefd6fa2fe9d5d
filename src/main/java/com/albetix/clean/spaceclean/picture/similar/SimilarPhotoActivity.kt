/*
 * Shows groups of similar pictures and lets the user choose which ones to delete, with the work
 * handed to SimilarPicturePresenter. onCreate builds the views and then asks the presenter to load
 * from the launching intent. The presenter answers through setSimilarGroups, which shows either
 * the empty state or the list. Picture checkboxes report back through onSelectionChanged, which
 * asks the presenter for the groups again. updateSimilarGroups totals the checked pictures into
 * the delete button's label.
 */
package com.albetix.clean.spaceclean.picture.similar

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SwitchCompat
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import com.matrix.framework.ui.activity.ActivityPresenter
import com.matrix.framework.ui.activity.DarkmagicMVPAppCompatActivity
import com.space.clean.R
import com.albetix.clean.base.util.DataFormatter
import com.albetix.clean.spaceclean.picture.SimilarPictureGroup
import com.albetix.clean.spaceclean.picture.similar.adapter.GroupAdapter
import com.albetix.clean.spaceclean.picture.similar.adapter.PictureAdapter

class SimilarPhotoActivity : DarkmagicMVPAppCompatActivity<SimilarPicturePresenter>(), View.OnClickListener, PictureAdapter.SelectionListener, SimilarPictureView {

    /**
     * Created on the first findViewCached call and then filled one id at a time.
     */
    private var viewCache: HashMap<Int, View?>? = null

    private lateinit var rvPhotoGroup: RecyclerView
    private lateinit var layoutBack: LinearLayout
    private lateinit var layoutNoPhoto: LinearLayout
    private lateinit var layoutListContent: LinearLayout
    private lateinit var btSwitch: SwitchCompat
    private lateinit var btnDel: Button
    private var photoGroupAdapter: GroupAdapter? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.ap)
        // This must run before the presenter is called, because the presenter's callbacks use the
        // lateinit views set up here.
        this.initViews()
        this.withPresenter { loadFromIntent() }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.gg -> this.finish()
            R.id.b3 -> this.withPresenter { deleteSelected() }
            R.id.au -> {
                // The switch's state after the click picks the action: on runs markSimilar, and
                // off clears every selection.
                when (this.btSwitch.isChecked) {
                    true -> this.withPresenter { markSimilar() }
                    false -> this.withPresenter { unselectAll() }
                }
            }
        }
    }

    override fun setSimilarGroups(list: ArrayList<SimilarPictureGroup>) {
        // With no groups, the empty layout is shown and the delete button keeps its plain label
        // and stops taking clicks.
        when (true) {
            (list.size < 1) -> {
                this.layoutNoPhoto.visibility = View.VISIBLE
                this.layoutListContent.visibility = View.GONE
                this.btnDel.text = this.getString(R.string.space_btn_del)
                this.btnDel.isClickable = false
            }
            else -> {
                this.btnDel.isClickable = true
                this.layoutNoPhoto.visibility = View.GONE
                this.layoutListContent.visibility = View.VISIBLE
                when {
                    // The adapter is built once, on the first non-empty result. Later calls keep
                    // that adapter and only tell it to redraw its data.
                    this.photoGroupAdapter == null -> {
                        this.photoGroupAdapter = GroupAdapter(this, list, this)
                        this.rvPhotoGroup.layoutManager = LinearLayoutManager(this)
                        this.rvPhotoGroup.adapter = this.photoGroupAdapter
                    }
                    else -> this.photoGroupAdapter?.notifyDataSetChanged()
                }
            }
        }
    }
    override fun updateSimilarGroups(list: ArrayList<SimilarPictureGroup>) {
        // Groups whose pictures are null are skipped. For example, checked pictures of size 100
        // and 250 give 350, which goes into the button label in formatted form. With nothing
        // checked the sum is 0, and the plain label comes back.
        val pictures = list
                .mapNotNull { g -> g.pictures }
                .flatten()
        val similars = pictures.filter { it.isChecked }
        val size = similars.map { it.size }.sum()
        when ( size > 0){
            true -> {
                this.btnDel.text = this.getString(R.string.space_btn_del_with_size, DataFormatter.formatSize(size))
            }
            false -> {
                this.btnDel.text = this.getString(R.string.space_btn_del)
            }
        }
    }

    override fun onSelectionChanged() {
        this.withPresenter { showGroups() }
    }

    /**
     * Finds a view once and keeps it by id in viewCache. A null result is stored too, but because
     * the check is on null, the next call looks the view up again.
     */
    fun findViewCached(id: Int): View? {
        var v: View?
        when (null == this.viewCache) {
            true -> {
                this.viewCache = HashMap()
                v = null
            }
            else ->
                v = this.viewCache!![id]
        }

        when (null == v) {
            true -> {
                v = this.findViewById(id)
                this.viewCache!![id] = v
            }
            false -> {}
        }
        return v
    }

    override fun createPresenter(): SimilarPicturePresenter {
        return SimilarPicturePresenter(this)
    }

    fun initViews() {
        this.rvPhotoGroup = this.findViewById(R.id.jr) as RecyclerView
        this.layoutBack = this.findViewById(R.id.gg) as LinearLayout
        this.btSwitch = this.findViewById(R.id.au) as SwitchCompat
        this.btnDel = this.findViewById(R.id.b3) as Button
        this.layoutNoPhoto = this.findViewById(R.id.hc) as LinearLayout
        this.layoutListContent = this.findViewById(R.id.h9) as LinearLayout
        // The switch starts on. Both content layouts stay hidden until setSimilarGroups picks one
        // of them.
        this.btSwitch.isChecked = true
        this.btnDel.isClickable = false
        this.btSwitch.setOnClickListener(this)
        this.btnDel.setOnClickListener(this)
        this.layoutBack.setOnClickListener(this)
        this.layoutNoPhoto.visibility = View.GONE
        this.layoutListContent.visibility = View.GONE
    }

}
