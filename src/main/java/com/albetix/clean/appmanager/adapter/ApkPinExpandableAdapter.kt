/*
 * Adapter for a PinnedExpandableListView that shows APK entries in groups, with one group row per
 * AppGroup and one child row per AppInfo. getGroupView and bindGroupView turn group state into a
 * title, an item count with total size, a check image and an arrow image; bindGroupView also fills
 * the pinned header that createHeaderView inflates and configureHeader rebinds. GroupHolder,
 * ChildHolder and onSubViewClicked change isSelected and isChecked directly in the shared
 * dataList, call notifyDataSetChanged when more than one row must change, and then report to
 * ApkItemListener. Row views are recycled, so positions travel on view tags: checkView.tag holds
 * the group position and iconView.tag holds [group, child], both written during binding.
 */
package com.albetix.clean.appmanager.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.space.clean.R
import com.albetix.clean.appmanager.AppManager.AppGroup
import com.albetix.clean.appmanager.AppManager.AppInfo
import com.albetix.clean.base.util.DataFormatter
import com.albetix.clean.base.util.DeviceInfo
import com.albetix.clean.clean.view.PinnedExpandableListView

/**
 * dataList is mutated in place by the click handlers; listView is queried for expansion state and
 * expanded or collapsed by GroupHolder.
 */
class ApkPinExpandableAdapter(
    private val context: Context,
    private val dataList: ArrayList<AppGroup>,
    private val listView: PinnedExpandableListView,
    private val listener: ApkItemListener
) : PinnedExpandableListView.BaseAdapter(),
    PinnedExpandableListView.PinnedHeaderListener
{
    private lateinit var headerView: View

    override fun getChild(groupPosition: Int, childPosition: Int): AppInfo = dataList[groupPosition].list[childPosition]

    override fun getGroup(groupPosition: Int): AppGroup = dataList[groupPosition]

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean,
                                  convertView: View?, parent: ViewGroup): View {
        // Recycling: a holder is created and stored in the tag only on first inflation; a reused
        // convertView already carries its ChildHolder.
        var childView = convertView
        val holder: ChildHolder
        if (childView == null) {
            childView = LayoutInflater.from(context)
                .inflate(R.layout.at, parent, false)
            holder = ChildHolder(childView)
            childView!!.tag = holder
        } else {
            holder = childView.tag as ChildHolder
        }
        // A holder outlives any one position, so the current [group, child] pair is written into
        // iconView.tag below; ChildHolder.onClick reads it back to find the item.
        val appInfo = dataList[groupPosition].list[childPosition]
        // set tag
        holder.iconView.tag = intArrayOf(groupPosition, childPosition)
        // set icon
        val drawable = appInfo.icon
        holder.iconView.setImageDrawable(drawable)
        holder.nameView.text = appInfo.label
        holder.sizeView.text = DataFormatter.formatSize(appInfo.size)
        // APKs in the package directory get the backup_tag text in front of the version line,
        // separated by one space.
        if (appInfo.isInPackageDir) {
            holder
                .versionView
                .text = (context.getString(R.string.backup_tag)
                + " " + context.getString(R.string.apk_advice_version, appInfo.versionName))
        } else {
            holder.versionView.text = context.getString(R.string.apk_advice_version, appInfo.versionName)
        }
        // R.mipmap.g marks checked entries and R.mipmap.f unchecked ones; group rows use the same
        // pair.
        if (appInfo.isChecked) {
            holder.checkView.setImageResource(R.mipmap.g)
        } else {
            holder.checkView.setImageResource(R.mipmap.f)
        }
        return childView
    }

    override fun getChildrenCount(groupPosition: Int): Int = dataList[groupPosition].list.size

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup?): View {
        var groupView = convertView
        val holder: GroupHolder
        // Same recycling pattern as getChildView, with a GroupHolder kept in the tag.
        if (groupView == null) {
            groupView = LayoutInflater.from(context)
                .inflate(R.layout.au, parent, false)
            holder = GroupHolder(groupView)
            groupView!!.tag = holder
        } else {
            holder = groupView.tag as GroupHolder
        }
        val groupEntry = dataList[groupPosition]
        when (groupEntry.type) {
            AppGroup.getInstalledType() -> holder.titleView.text = context.getString(R.string.apk_type_installed)
            AppGroup.getNotInstalledType() -> holder.titleView.text = context.getString(R.string.apk_type_uninstall)
        }
        // GroupHolder.onClick reads this tag for both the row click and the check click.
        holder.checkView.tag = groupPosition
        // An empty group shows a count of "0" with a zero size, and gets the R.mipmap.b arrow and
        // the unchecked image; its check view stops taking clicks, so the selection cannot be
        // toggled.
        if (groupEntry.list.isEmpty()) {
            holder.subtitleView.text = context.getString(R.string.apk_count, "0", DataFormatter
                .formatSize(0))
            holder.arrowView.setImageResource(R.mipmap.b)
            holder.checkView.setImageResource(R.mipmap.f)
            holder.checkView.isClickable = false
        } else {
            // Total size of the group, e.g. entries of 1000 and 2500 bytes give 3500 for
            // formatSize.
            var groupSize: Long = 0
            for (app in groupEntry.list)  {
                groupSize += app.size
            }

            holder
                .subtitleView
                .text = context.getString(R.string.apk_count,
                groupEntry.list.size.toString(),
                DataFormatter.formatSize(groupSize))
            // Clickability is restored because a recycled view may have been disabled by an empty
            // group.
            holder.checkView.isClickable = true
            if (dataList[groupPosition].isSelected) {
                holder.checkView.setImageResource(R.mipmap.g)
            } else {
                holder.checkView.setImageResource(R.mipmap.f)
            }
        }
        // The arrow follows listView's own expansion state, not the isExpanded argument.
        if (listView.isGroupExpanded(groupPosition)) {
            holder.arrowView.setImageResource(R.mipmap.c)
        } else {
            holder.arrowView.setImageResource(R.mipmap.b)
        }
        return groupView
    }

    // Inflated without a parent, so width and height must be given here: full width and 48 dp
    // high.
    override fun createHeaderView(): View {
        // Layout params for ExpandableListView
        headerView = LayoutInflater.from(context).inflate(R.layout.au, null)
        headerView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            DeviceInfo.dpToPx(context, 48f))
        return headerView
    }

    override fun configureHeader(headerView: View, position: Int) {
        // Each call wraps the header in a new GroupHolder and redraws it for the group at
        // position.
        bindGroupView(position, GroupHolder(headerView))
    }

    override fun setHeaderState(state: Int) {}

    /**
     * Toggles the selection of the group whose check view was clicked in the pinned header
     * and applies it to all of its children.
     *
     * @param subView The clicked view of the pinned header.
     * @param groupPosition Position of the group
     */
    override fun onSubViewClicked(subView: View, groupPosition: Int) {
        // Only the view whose id is getSubViewId reacts; any other view in the header is ignored.
        if (subView.id == this.subViewId)  {
            val groupItem = dataList[groupPosition]
            groupItem.isSelected = !groupItem.isSelected
            for (dataEntry in dataList[groupPosition].list) {
                // Children are forced to match the group flag: selecting a group of 3 with 1
                // checked child checks the other 2.
                if (dataEntry.isChecked != groupItem.isSelected) dataEntry.isChecked = groupItem.isSelected
            }
            // Redraws every row, so the group image and each child image follow the new flags.
            this.notifyDataSetChanged()
            listener.onGroupSelected(groupItem)
        }
    }

    // R.id.bm is also the check view id in GroupHolder and ChildHolder.
    override fun getSubViewId(): Int = R.id.bm

    override fun getGroupCount(): Int = dataList.size

    // Ids are plain positions, so a child id is unique only within its group.
    override fun getChildId(groupPosition: Int, childPosition: Int): Long = childPosition.toLong()

    override fun getGroupId(groupPosition: Int): Long = groupPosition.toLong()

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean = true

    override fun hasStableIds(): Boolean = true

    // Listens on both the whole row and its check view; onClick tells them apart by comparing v
    // with view.
    inner class GroupHolder(private val view: View) : View.OnClickListener {
        val titleView: TextView = view.findViewById(R.id.nh) as TextView
        val subtitleView: TextView = view.findViewById(R.id.o4) as TextView
        val checkView: ImageView = view.findViewById(R.id.bm) as ImageView
        val arrowView: ImageView = view.findViewById(R.id.e1) as ImageView

        init {
            view.setOnClickListener(this)
            checkView.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            val pos = checkView.tag as Int
            if (view == v) {
                // Empty groups neither expand nor collapse. The arrow image is set directly
                // because no notifyDataSetChanged follows, and the listener is told about the
                // change.
                if (!dataList[pos].list.isEmpty()) {
                    if (listView.isGroupExpanded(pos)) {
                        listView.collapseGroup(pos)
                        arrowView.setImageResource(R.mipmap.b)
                    } else {
                        listView.expandGroup(pos)
                        arrowView.setImageResource(R.mipmap.c)
                    }
                    listener.onDataChanged()
                }
            } else {
                // A click on the check view toggles the group the same way onSubViewClicked does.
                val groupItem = dataList[pos]
                groupItem.isSelected = !groupItem.isSelected
                for (dataEntry in dataList[pos].list) {
                    if (dataEntry.isChecked != groupItem.isSelected) dataEntry.isChecked = groupItem.isSelected
                }
                this@ApkPinExpandableAdapter.notifyDataSetChanged()
                listener.onGroupSelected(groupItem)
            }

        }
    }

    // Listens on the whole row and on its check view. A row click reports the item; a check click
    // toggles it and keeps the group flag consistent.
    inner class ChildHolder(private val view: View) : View.OnClickListener {
        val iconView: ImageView = view.findViewById(R.id.el) as ImageView
        val checkView: ImageView = view.findViewById(R.id.bm) as ImageView
        val nameView: TextView = view.findViewById(R.id.nh) as TextView
        val sizeView: TextView = view.findViewById(R.id.o4) as TextView
        val versionView: TextView = view.findViewById(R.id.m6) as TextView

        init {
            view.setOnClickListener(this)
            checkView.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            // [group, child] as stored in getChildView.
            val index = iconView.tag as IntArray
            val groupItem = dataList[index[0]]
            val item = groupItem.list[index[1]]
            if (v == view) {
                listener.onItemClick(item, groupItem)
            } else if (v?.id == R.id.bm) {
                // Unchecking any child means the group can no longer be fully selected. Everything
                // is redrawn only when the group flag changes; otherwise just this row's image is
                // updated.
                if (item.isChecked) {
                    checkView.setImageResource(R.mipmap.f)
                    item.isChecked = false
                    if (groupItem.isSelected) {
                        groupItem.isSelected = false
                        notifyDataSetChanged()
                    }
                } else {
                    checkView.setImageResource(R.mipmap.g)
                    item.isChecked = true
                    // Checking the last unchecked child selects the group, e.g. a group of 3 with
                    // 2 checked becomes selected when the third is checked.
                    if (isAllChecked(groupItem)) {
                        groupItem.isSelected = true
                        notifyDataSetChanged()
                    }
                }
                listener.onItemSelected(item)
            }
        }

        /**
         * Check if all child is checked in group
         * @param data AppGroup
         */
        private fun isAllChecked(data: AppGroup): Boolean {
            // An empty group counts as all checked.
            for (dataEntry in data.list) {
                if (!dataEntry.isChecked) {
                    return false
                }
            }
            return true
        }
    }

    // Draws the same title, count, size, check and arrow state as getGroupView onto the given
    // holder; used for the pinned header.
    private fun bindGroupView(groupPosition: Int, holder: GroupHolder) {
        val groupEntry = dataList[groupPosition]
        when (groupEntry.type) {
            AppGroup.getInstalledType() -> holder.titleView.text = context.getString(R.string.apk_type_installed)
            AppGroup.getNotInstalledType() -> holder.titleView.text = context.getString(R.string.apk_type_uninstall)
        }
        if (groupEntry.list.isEmpty()) {
            holder
                .subtitleView
                .text = context
                .getString(R.string.apk_count, groupEntry.list.size.toString(), DataFormatter.formatSize(0))
            holder.checkView.setImageResource(R.mipmap.f)
            holder.arrowView.setImageResource(R.mipmap.b)
        } else {
            var groupSize: Long = 0
            for (app in groupEntry.list) {
                groupSize += app.size
            }
            holder.subtitleView.text = context.getString(R.string.apk_count, groupEntry.list.size.toString(),
                DataFormatter.formatSize(groupSize)
            )
            if (groupEntry.isSelected) {
                holder.checkView.setImageResource(R.mipmap.g)
            } else {
                holder.checkView.setImageResource(R.mipmap.f)
            }
        }
        if (listView.isGroupExpanded(groupPosition)) {
            holder.arrowView.setImageResource(R.mipmap.c)
        } else {
            holder.arrowView.setImageResource(R.mipmap.b)
        }
    }

    // Called after an expand or collapse, after a group toggle, after a child's check is toggled,
    // and after a child row is clicked, in that order of members.
    interface ApkItemListener {
        fun onDataChanged()
        fun onGroupSelected(data: AppGroup)
        fun onItemSelected(item: AppInfo)
        fun onItemClick(item: AppInfo, group: AppGroup)
    }
}
