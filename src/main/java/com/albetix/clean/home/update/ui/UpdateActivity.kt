/*
 * Shows one update item and routes its two clicks to the presenter. onCreate binds the views and
 * then asks the presenter to load, and the presenter hands the item back through showUpdate. The
 * update button calls jumpToUrl, and the cancel icon calls checkApkUpdate.
 */
package com.albetix.clean.home.update.ui

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.bumptech.glide.Glide
import com.matrix.framework.ui.activity.DarkmagicMVPAppCompatActivity
import com.space.clean.R
import com.albetix.clean.home.update.UpdateItem

class UpdateActivity : DarkmagicMVPAppCompatActivity<UpdatePresenter>(), View.OnClickListener, UpdateView {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Views must be bound before loadUpdate, because showUpdate writes to the lateinit fields.
        setContentView(R.layout.ar)

        initViews()

        withPresenter {
            loadUpdate()
        }
    }

    private lateinit var imgIcon: ImageView
    private lateinit var btnUpdate: Button
    private lateinit var imgCancel: ImageView
    private lateinit var tvVersion: TextView
    private lateinit var tvTitle: TextView
    private lateinit var rvDescList: RecyclerView

    fun initViews() {
        imgCancel = findViewById(R.id.e6) as ImageView
        imgIcon = findViewById(R.id.el) as ImageView
        btnUpdate = findViewById(R.id.bb) as Button
        tvTitle = findViewById(R.id.og) as TextView
        tvVersion = findViewById(R.id.ol) as TextView
        rvDescList = findViewById(R.id.jl) as RecyclerView
        btnUpdate.setOnClickListener(this)
        imgCancel.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.bb -> {
                withPresenter {
                    jumpToUrl()
                }
            }
            R.id.e6 -> {
                withPresenter {
                    checkApkUpdate()
                }
            }
        }
    }

    /**
     * Fills the views from the item; when iconUrl is empty, no load is started and imgIcon keeps
     * its current image.
     */
    override fun showUpdate(item: UpdateItem) {
        tvTitle.text = item.title
        tvVersion.text = item.version
        btnUpdate.text = item.btText

        if (!TextUtils.isEmpty(item.iconUrl)) {
            Glide.with(this).load(item.iconUrl).into(imgIcon)
        }

        val descStr = item.desc
        // desc ends with ';', so "a;b;" splits into "a", "b" and an empty string, which the filter
        // below drops, leaving two rows.
        val descList = descStr?.split(";")

        // split returns at least one element, so this check only skips a null desc.
        if (descList != null && descList.isNotEmpty()) {
            rvDescList.layoutManager = LinearLayoutManager(this)
            rvDescList.addItemDecoration(DividerDecoration(this))

            val filterList = descList.filter {
                !TextUtils.isEmpty(it)
            }

            rvDescList.adapter = DescAdapter(this, filterList)
        }
    }

    override fun createPresenter(): UpdatePresenter = UpdatePresenter(this)
}
