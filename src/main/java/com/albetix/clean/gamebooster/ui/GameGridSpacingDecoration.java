/*
 * Adds spacing between the cells of a RecyclerView grid through item offsets. Every item gets a
 * bottom gap, and all but the row-ending items get a right gap. The gap is converted from dp to
 * pixels once, in the constructor.
 */
package com.albetix.clean.gamebooster.ui;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.albetix.clean.base.CleanBooster;
import com.albetix.clean.base.util.DeviceInfo;

public final class GameGridSpacingDecoration
        extends RecyclerView.ItemDecoration
{
    /**
     * Gap in pixels, used for both the right and the bottom offset.
     */
    private final int spacing;

    /**
     * Number of columns. An item whose position plus one divides by it ends a row; with spanCount
     * 3, positions 2, 5 and 8 get no right gap.
     */
    private final int spanCount;

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
    {
        if (parent != null)
        {
            int position = parent.getChildAdapterPosition(view);
            // the last item of each row gets no right spacing, the first item always does
            if ((position == 0) || ((position + 1) % this.spanCount != 0))
            {
                if (outRect != null)
                {
                    outRect.right = this.spacing;
                }
            }
            if (outRect != null) {
                outRect.bottom = this.spacing;
            }
        }
    }

    public GameGridSpacingDecoration(int spanCount, float spacingDp)
    {
        this.spanCount = spanCount;
        this.spacing = DeviceInfo.INSTANCE.dpToPx(CleanBooster.getContext(), spacingDp);
    }
}
