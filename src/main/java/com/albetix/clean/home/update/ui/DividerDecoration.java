/*
 * Adds a fixed gap of 24 dp below every RecyclerView item, including the last one.
 */
package com.albetix.clean.home.update.ui;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.albetix.clean.base.util.DeviceInfo;

public final class DividerDecoration extends RecyclerView.ItemDecoration {
   private final int bottomOffset;
   private final Context context;

   @Override
   public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
      // The base call sets all four offsets to zero, so after this only the bottom offset is
      // nonzero.
      super.getItemOffsets(outRect, view, parent, state);
      if(outRect != null) {
         outRect.bottom = this.bottomOffset;
      }

   }

   public DividerDecoration(Context context) {
      super();
      this.context = context;
      // Converted to pixels once, at construction, with the given context.
      this.bottomOffset = DeviceInfo.INSTANCE.dpToPx(this.context, 24.0F);
   }
}
