/*
 * Adapts a list of scan results for a pinned expandable list. Each group is a
 * CleanEngine.ResultItem whose title is picked by position, and each child is one of its ScanItem
 * entries. The group and child view holders handle their own clicks. They change isChecked and
 * isSelected directly on the shared dataList, then call notifyDataSetChanged and the optional
 * listener. The pinned header reuses the group layout, and clicks on its sub view go through
 * onSubViewClicked, which repeats the group toggle. Arrow icons are always read from the expansion
 * state of listView.
 */
package com.albetix.clean.clean.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.space.clean.R
import com.albetix.clean.base.util.DataFormatter
import com.albetix.clean.base.util.DeviceInfo
import com.albetix.clean.clean.engine.CleanEngine
import com.albetix.clean.clean.engine.model.ScanCategory
import com.albetix.clean.clean.engine.model.ScanItem
import com.albetix.clean.clean.view.PinnedExpandableListView

class PinExpandableAdapter(
    private val context: Context,
    private val dataList: List<CleanEngine.ResultItem>,
    private val listView: PinnedExpandableListView
) : PinnedExpandableListView.BaseAdapter(), PinnedExpandableListView.PinnedHeaderListener {
    /**
     * Indexed by group position, so dataList must hold at most five groups, in this order, or
     * getGroupView and bindGroupHolder index past the end.
     */
    private val groupTitles: Array<String> = arrayOf(
        context.getString(R.string.cache_junk),
        context.getString(R.string.apk_file),
        context.getString(R.string.memory_junk),
        context.getString(R.string.residual_junk),
        context.getString(R.string.file_junk)
    )
    /**
     * Set only in init, and only when the context implements the interface; otherwise it stays
     * null, which is why every callback site checks it first.
     */
    private var listener: OnStateChangeListener? = null
    /**
     * Built once in init so that every bind reuses one bitmap instead of decoding and rotating the
     * resource for each row.
     */
    private val rotatedArrow: Bitmap
    private lateinit var headerView: View

    init {
        if (context is OnStateChangeListener) {
            listener = context
        }

        // Arrow icon flipped upside down, shown for collapsed groups
        val matrix = Matrix()
        matrix.postRotate(180f)
        val bitmap = BitmapFactory.decodeResource(context.resources, R.mipmap.c)
        rotatedArrow =
            Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    override fun getChild(groupPosition: Int, childPosition: Int): Any {
        return getChildItem(groupPosition, childPosition)
    }

    override fun getGroup(groupPosition: Int): Any {
        return getGroupItem(groupPosition)
    }

    /**
     * Reuses the holder stored in the tag of a recycled view, so inflation and findViewById run
     * only for new rows.
     */
    override fun getChildView(
        groupPosition: Int,
        childPosition: Int,
        isLastChild: Boolean,
        convertView: View?,
        parent: ViewGroup
    ): View {
        val view: View
        val holder: ChildHolder
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.aw, parent, false)
            holder = ChildHolder(view)
            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as ChildHolder
        }
        val item = dataList[groupPosition].items[childPosition]
        // Rewritten on every bind because a recycled row may now show another item;
        // ChildHolder.onClick reads these two indices to find the item to change.
        holder.iconView.tag = intArrayOf(groupPosition, childPosition)

        val icon = item.icon
        // Items without their own drawable fall back to a default icon resource.
        if (icon != null) {
            holder.iconView.setImageDrawable(icon)
        } else {
            holder.iconView.setImageResource(R.mipmap.a3)
        }

        holder.nameView.text = item.name
        holder.sizeView.text = DataFormatter.formatSize(item.size)
        // The box image mirrors item.isSelected: image g when selected, image f otherwise.
        if (item.isSelected) {
            holder.checkBox.setImageResource(R.mipmap.g)
        } else {
            holder.checkBox.setImageResource(R.mipmap.f)
        }
        return view
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        return dataList[groupPosition].items.size
    }

    fun getGroupItem(groupPosition: Int): CleanEngine.ResultItem {
        return dataList[groupPosition]
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }

    /**
     * Ids come straight from positions in getGroupId and getChildId.
     */
    override fun hasStableIds(): Boolean {
        return true
    }

    override fun getGroupView(
        groupPosition: Int,
        isExpanded: Boolean,
        convertView: View?,
        parent: ViewGroup?
    ): View {
        val view: View
        val holder: GroupHolder
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.bm, parent, false)
            holder = GroupHolder(view)
            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as GroupHolder
        }

        holder.titleView.text = groupTitles[groupPosition]
        // Stores the position read back by GroupHolder.onClick, since a recycled row may serve a
        // different group.
        holder.checkBox.tag = groupPosition
        // An empty group shows a size of zero and an unchecked box, and its box is made
        // unclickable; a row recycled for a group with items makes it clickable again.
        if (dataList[groupPosition].items.isEmpty()) {
            holder.sizeView.text = DataFormatter.formatSize(0)
            holder.arrowView.setImageBitmap(rotatedArrow)
            holder.checkBox.setImageResource(R.mipmap.f)
            holder.checkBox.isClickable = false
        } else {
            // The shown size is the sum over all items; for example, items of 1024 and 2048 bytes
            // give formatSize(3072).
            holder.sizeView.text =
                DataFormatter.formatSize(dataList[groupPosition].items
                    .map { obj: ScanItem -> obj.size }.sum())
            // Restored here because a recycled row may have come from an empty group that turned
            // clickability off.
            holder.checkBox.isClickable = true
            if (dataList[groupPosition].isChecked) {
                holder.checkBox.setImageResource(R.mipmap.g)
            } else {
                holder.checkBox.setImageResource(R.mipmap.f)
            }
        }

        // Runs after the branch above, so the expansion state always decides the final arrow
        // image, even for empty groups.
        if (listView.isGroupExpanded(groupPosition)) {
            holder.arrowView.setImageResource(R.mipmap.c)
        } else {
            holder.arrowView.setImageBitmap(rotatedArrow)
        }

        return view
    }

    fun getChildItem(groupPosition: Int, childPosition: Int): ScanItem {
        return dataList[groupPosition].items[childPosition]
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    override fun getGroupCount(): Int {
        return dataList.size
    }

    /**
     * Inflated without a parent, so the layout params are set by hand to full width and a 48 dp
     * height.
     */
    override fun createHeaderView(): View {
        headerView = LayoutInflater.from(context).inflate(R.layout.bm, null)
        headerView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, DeviceInfo.dpToPx(
                context,
                48f
            )
        )
        return headerView
    }

    /**
     * Builds a new GroupHolder on each call, so the header view's click listeners are attached
     * again each time it is configured.
     */
    override fun configureHeader(view: View, groupPosition: Int) {
        bindGroupHolder(groupPosition, GroupHolder(view))
    }

    /**
     * Header state changes are ignored.
     */
    override fun setHeaderState(state: Int) {
    }

    /**
     * Only ImageView sub views act here. The group flag flips and is copied to every item, so the
     * group and its children agree before the rows are redrawn and the listener is told.
     */
    override fun onSubViewClicked(subView: View, groupPosition: Int) {
        if (subView is ImageView) {
            val group = dataList[groupPosition]
            if (group.isChecked) {
                group.isChecked = false
            } else {
                group.isChecked = true
            }
            for (item in dataList[groupPosition].items) {
                if (item.isSelected != group.isChecked) {
                    item.isSelected = group.isChecked
                }
            }
            notifyDataSetChanged()
            if (listener != null) {
                listener!!.onGroupChanged(group)
            }
        }
    }

    /**
     * Returns the same checkbox id that both holders look up.
     */
    override fun getSubViewId(): Int {
        return R.id.bm
    }

    /**
     * Binds the pinned header. Unlike getGroupView, it sets no position tag and never changes
     * clickability. An empty group sums to 0.
     */
    private fun bindGroupHolder(groupPosition: Int, holder: GroupHolder) {
        val group = dataList[groupPosition]
        holder.titleView.text = groupTitles[groupPosition]
        holder.sizeView.text =
            DataFormatter.formatSize(group.items.map { obj: ScanItem -> obj.size }
                .sum())
        if (group.items.isEmpty()) {
            holder.checkBox.setImageResource(R.mipmap.f)
            holder.arrowView.setImageBitmap(rotatedArrow)
        } else {
            if (group.isChecked) {
                holder.checkBox.setImageResource(R.mipmap.g)
            } else {
                holder.checkBox.setImageResource(R.mipmap.f)
            }
        }

        if (listView.isGroupExpanded(groupPosition)) {
            holder.arrowView.setImageResource(R.mipmap.c)
        } else {
            holder.arrowView.setImageBitmap(rotatedArrow)
        }
    }

    fun getGroups(): List<CleanEngine.ResultItem> {
        return dataList
    }

    /**
     * Walks the groups in order and returns a new list, which is empty when nothing is selected.
     */
    fun getSelectedItems(): ArrayList<ScanItem> {
        val items = ArrayList<ScanItem>()
        for (group in dataList) {
            for (item in group.items) {
                if (item.isSelected) {
                    items.add(item)
                }
            }
        }
        return items
    }

    fun notifyItemSelected(checked: Boolean, item: ScanItem) {
        if (listener != null) {
            listener!!.onItemSelected(checked, item)
        }
    }

    /**
     * The row and its checkbox share one onClick, which tells them apart by comparing the clicked
     * view with itemView.
     */
    inner class GroupHolder(private val itemView: View) : View.OnClickListener {
        val titleView: TextView
        val sizeView: TextView
        val checkBox: ImageView
        val arrowView: ImageView

        init {
            titleView = itemView.findViewById(R.id.nh)!!
            sizeView = itemView.findViewById(R.id.o4)!!
            checkBox = itemView.findViewById(R.id.bm)!!
            arrowView = itemView.findViewById(R.id.e1)!!

            itemView.setOnClickListener(this)
            checkBox.setOnClickListener(this)
        }

        override fun onClick(view: View?) {
            // Reads the position written by getGroupView, so the row must have been bound before
            // it is clicked.
            val position = checkBox.tag as Int
            if (itemView == view) {
                // Empty groups neither expand nor collapse.
                if (dataList[position].items.isEmpty()) return
                if (listView.isGroupExpanded(position)) {
                    listView.collapseGroup(position)
                    // The arrow is updated here directly instead of waiting for a rebind.
                    arrowView.setImageBitmap(rotatedArrow)
                } else {
                    listView.expandGroup(position)
                    arrowView.setImageResource(R.mipmap.c)
                }

                if (listener != null) {
                    listener!!.onSelectionChanged()
                }
            } else {
                // Checkbox branch: flips the group flag and copies it to all items.
                // notifyDataSetChanged then redraws the child checkboxes to match.
                val group = dataList[position]
                if (group.isChecked) {
                    checkBox.setImageResource(R.mipmap.f)
                    group.isChecked = false
                } else {
                    checkBox.setImageResource(R.mipmap.g)
                    group.isChecked = true
                }

                for (item in dataList[position].items) {
                    if (item.isSelected != group.isChecked) {
                        item.isSelected = group.isChecked
                    }
                }

                notifyDataSetChanged()
                if (listener != null) {
                    listener!!.onGroupChanged(group)
                }
            }
        }
    }

    inner class ChildHolder(private val itemView: View) : View.OnClickListener {
        val iconView: ImageView
        val checkBox: ImageView
        val nameView: TextView
        val sizeView: TextView

        init {
            iconView = itemView.findViewById(R.id.el)!!
            checkBox = itemView.findViewById(R.id.bm)!!
            nameView = itemView.findViewById(R.id.nh)!!
            sizeView = itemView.findViewById(R.id.o4)!!

            itemView.setOnClickListener(this)
            checkBox.setOnClickListener(this)
        }

        /**
         * Finds the item through the index pair tagged on iconView during getChildView.
         */
        override fun onClick(view: View?) {
            val tag = iconView.tag as IntArray
            val group = dataList[tag[0]]
            val item = group.items[tag[1]]
            if (view == itemView) {
                // Row clicks on cache items are not passed on to the listener.
                if (item.category != ScanCategory.CATEGORY_CACHE) {
                    if (listener != null) {
                        listener!!.onChildItemClicked(item, group)
                    }
                }
            } else if (view?.id == R.id.bm) {
                // Unchecking any item clears the group flag. Checking sets the flag only once
                // every item is selected; for example, with two of three items selected, checking
                // the third makes isAllSelected true. The list is redrawn only when the group flag
                // changes, because this row's box is already updated directly.
                if (item.isSelected) {
                    checkBox.setImageResource(R.mipmap.f)
                    item.isSelected = false
                    if (group.isChecked) {
                        group.isChecked = false
                        notifyDataSetChanged()
                    }
                } else {
                    checkBox.setImageResource(R.mipmap.g)
                    item.isSelected = true
                    if (isAllSelected(group)) {
                        group.isChecked = true
                        notifyDataSetChanged()
                    }
                }

                if (listener != null) {
                    listener!!.onItemChanged(item)
                }
            }
        }

        /**
         * Returns true for a group with no items.
         */
        private fun isAllSelected(group: CleanEngine.ResultItem): Boolean {
            for (item in group.items) {
                if (!item.isSelected) {
                    return false
                }
            }
            return true
        }
    }

    /**
     * Callbacks for changes to the shared selection state and for row clicks; whoever implements
     * them reads the changed flags on the passed objects.
     */
    interface OnStateChangeListener {
        fun onGroupChanged(group: CleanEngine.ResultItem)
        fun onItemChanged(item: ScanItem)
        fun onChildItemClicked(item: ScanItem, group: CleanEngine.ResultItem)
        fun onItemSelected(selected: Boolean, item: ScanItem)
        fun onSelectionChanged()
    }
}
