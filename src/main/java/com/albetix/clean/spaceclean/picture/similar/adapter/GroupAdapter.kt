/*
 * Shows each similar-picture group as one row that holds a nested three-column grid of its
 * pictures. onCreateViewHolder inflates the row and records the parent RecyclerView's measured
 * width. onBindViewHolder uses that width to give the row a fixed height tall enough for all of
 * the group's cells. It then attaches a PictureAdapter that shares the full group list and the
 * selection listener.
 */
package com.albetix.clean.spaceclean.picture.similar.adapter

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.space.clean.R
import com.albetix.clean.base.util.DeviceInfo
import com.albetix.clean.spaceclean.picture.SimilarPictureGroup

class GroupAdapter (private val mContext:Context, private val list:ArrayList<SimilarPictureGroup>, private val listener : PictureAdapter.SelectionListener):
        RecyclerView.Adapter<GroupAdapter.GroupViewHolder>(){

    class GroupViewHolder(private val groupView: View): RecyclerView.ViewHolder(groupView){
        val recyclerView : RecyclerView
        init {
            recyclerView = groupView.findViewById<View>(R.id.js) as RecyclerView
        }

        /**
         * Computes the row height from the cell count. For example, with a width of 1080, space 12
         * and topMargin 24, cellWidth is (1080-48-24)/3 = 336, and 7 pictures round up to 3 rows,
         * giving 48 + 2*12 + 3*336 = 1080.
         */
        fun applyGridLayout(mContext:Context, count:Int, measuredWidth:Float){
            val space = DeviceInfo.dpToPx(mContext, 4f)
            val topMargin = DeviceInfo.dpToPx(mContext, 8f)
            val cellWidth = (measuredWidth - 2 * topMargin - 2 * space) / 3
            val gridHeight = 2 * topMargin + (space * ((if (count % 3 == 0 ) count/3 else (count/3 + 1) ) - 1 ) + cellWidth * ((if (count % 3 == 0 ) count/3 else (count/3 + 1) )))
            val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            layoutParams.setMargins(0,topMargin.toInt(),0,0)
            layoutParams.height = gridHeight.toInt()
            groupView.layoutParams = layoutParams
        }
    }

    /**
     * Width of the outer list, recorded when a holder is created, which happens before that holder
     * is first bound.
     */
    private var measuredWidth : Int = 0

    override fun onBindViewHolder(holder: GroupViewHolder, position: Int) {
        // A group whose pictures list is null leaves the row without a grid or a fixed height.
        list[position].pictures?.let { pictures ->
            holder.applyGridLayout(mContext, pictures.size, measuredWidth.toFloat())
            holder.recyclerView.layoutManager = GridLayoutManager(mContext, 3)
            holder.recyclerView.adapter = PictureAdapter(mContext, pictures, list, listener)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.cb, parent, false)
        measuredWidth = parent?.measuredWidth!!
        return GroupViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

}
