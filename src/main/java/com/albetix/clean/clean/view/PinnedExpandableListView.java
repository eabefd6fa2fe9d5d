package com.albetix.clean.clean.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * ExpandableListView that draws the header of the group at the top of the list pinned over the
 * rows. The next group's row pushes it up as it arrives. A tap on the pinned header's sub-view (the
 * id the listener names) goes to the listener; a tap elsewhere on it expands or collapses the group.
 */
public class PinnedExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {

    /**
     * Adapter base for this list.
     */
    public static abstract class BaseAdapter extends BaseExpandableListAdapter {
    }

    /**
     * Supplies and binds the pinned header.
     */
    public interface PinnedHeaderListener {
        View createHeaderView();

        void configureHeader(View headerView, int groupPosition);

        /**
         * One of HEADER_GONE, HEADER_VISIBLE or HEADER_PUSHED_UP.
         */
        void setHeaderState(int state);

        void onSubViewClicked(View subView, int groupPosition);

        int getSubViewId();
    }

    public static final int HEADER_GONE = 0;
    public static final int HEADER_VISIBLE = 1;
    public static final int HEADER_PUSHED_UP = 2;

    private PinnedHeaderListener headerListener;
    private View headerView;
    private int headerWidth;
    private int headerHeight;
    private boolean headerVisible;
    private boolean touchOnHeader;
    private OnScrollListener scrollListener;

    public PinnedExpandableListView(Context context) {
        super(context);
        super.setOnScrollListener(this);
    }

    public PinnedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(this);
    }

    public PinnedExpandableListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        super.setOnScrollListener(this);
    }

    /**
     * The list listens to its own scrolling; a listener set here is called after it.
     */
    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        scrollListener = listener;
    }

    public void setOnHeaderUpdateListener(PinnedHeaderListener listener) {
        headerListener = listener;
        if (listener == null) {
            headerView = null;
            headerWidth = 0;
            headerHeight = 0;
            return;
        }
        headerView = listener.createHeaderView();
        if (headerView != null && headerView.getLayoutParams() == null) {
            headerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (headerView != null) {
            measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
            headerWidth = headerView.getMeasuredWidth();
            headerHeight = headerView.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        updateHeader();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (headerView != null && headerVisible) {
            drawChild(canvas, headerView, getDrawingTime());
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        updateHeader();
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    private int getTopGroup() {
        long packed = getExpandableListPosition(getFirstVisiblePosition());
        if (packed == PACKED_POSITION_VALUE_NULL) {
            return -1;
        }
        return getPackedPositionGroup(packed);
    }

    /**
     * Binds the header to the group at the top and places it, pushed up by the next group's row
     * when that row overlaps it.
     */
    private void updateHeader() {
        ExpandableListAdapter adapter = getExpandableListAdapter();
        if (headerView == null || headerListener == null || adapter == null) {
            return;
        }
        int group = getTopGroup();
        if (group < 0 || getChildCount() == 0) {
            headerVisible = false;
            headerListener.setHeaderState(HEADER_GONE);
            invalidate();
            return;
        }
        int offset = 0;
        if (group + 1 < adapter.getGroupCount()) {
            int nextFlat = getFlatListPosition(getPackedPositionForGroup(group + 1));
            View next = getChildAt(nextFlat - getFirstVisiblePosition());
            if (next != null && next.getTop() < headerHeight) {
                offset = next.getTop() - headerHeight;
            }
        }
        headerListener.configureHeader(headerView, group);
        headerView.layout(0, offset, headerWidth, headerHeight + offset);
        headerVisible = true;
        headerListener.setHeaderState(offset < 0 ? HEADER_PUSHED_UP : HEADER_VISIBLE);
        invalidate();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (headerView != null && headerVisible) {
            float x = ev.getX();
            float y = ev.getY();
            boolean inHeader = x >= headerView.getLeft() && x < headerView.getRight()
                    && y >= headerView.getTop() && y < headerView.getBottom();
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    if (inHeader) {
                        touchOnHeader = true;
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (touchOnHeader) {
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (touchOnHeader) {
                        touchOnHeader = false;
                        if (inHeader) {
                            onHeaderClicked(x, y);
                        }
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    if (touchOnHeader) {
                        touchOnHeader = false;
                        return true;
                    }
                    break;
                default:
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private void onHeaderClicked(float x, float y) {
        int group = getTopGroup();
        if (group < 0) {
            return;
        }
        int subViewId = headerListener.getSubViewId();
        View subView = subViewId != 0 ? headerView.findViewById(subViewId) : null;
        if (subView != null && subView.getVisibility() == VISIBLE && isInside(subView, x, y)) {
            headerListener.onSubViewClicked(subView, group);
        } else if (isGroupExpanded(group)) {
            collapseGroup(group);
            setSelectedGroup(group);
        } else {
            expandGroup(group);
        }
    }

    /**
     * x and y are in this list's coordinates; the sub-view's box is found by adding up its
     * offsets within the header.
     */
    private boolean isInside(View subView, float x, float y) {
        int left = 0;
        int top = 0;
        View view = subView;
        while (view != null && view != headerView) {
            left += view.getLeft();
            top += view.getTop();
            ViewParent parent = view.getParent();
            view = parent instanceof View ? (View) parent : null;
        }
        left += headerView.getLeft();
        top += headerView.getTop();
        return x >= left && x < left + subView.getWidth() && y >= top && y < top + subView.getHeight();
    }
}
