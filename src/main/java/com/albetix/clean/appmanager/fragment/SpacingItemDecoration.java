/*
 * Gives every RecyclerView item a bottom gap of 5 dp, which is converted to pixels once when the
 * decoration is built.
 */
package com.albetix.clean.appmanager.fragment;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

import com.albetix.clean.base.util.DeviceInfo;

public final class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final Context context;
    private final int spacing;

    // Adds a fixed space below each item.
    @Override
    public void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
        // The default implementation zeroes the offsets, so left, top and right stay 0 and only
        // bottom is set. The last item gets the gap too.
        super.getItemOffsets(rect, view, recyclerView, state);
        if (rect != null) {
            rect.bottom = this.spacing;
        }
    }

    public SpacingItemDecoration(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        this.context = context;
        this.spacing = DeviceInfo.INSTANCE.dpToPx(this.context, 5.0f);
    }
}
