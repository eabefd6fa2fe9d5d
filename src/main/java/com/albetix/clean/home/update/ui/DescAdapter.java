/*
 * Shows a numbered list of description strings in a RecyclerView. The holder finds its two text
 * views once per inflated row. Binding writes the string at a position into one view and its
 * 1-based number into the other.
 */
package com.albetix.clean.home.update.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;

import com.space.clean.R;

import java.util.List;

public final class DescAdapter extends RecyclerView.Adapter {
   /**
    * Held as given; the item count and the bound text both come straight from this list.
    */
   private List<String> descList;
   private final Context context;

   public DescAdapter.DescViewHolder createHolder(ViewGroup container, int viewType) {
      // Inflates R.layout.bu, using the parent for layout params without attaching the view, as
      // RecyclerView requires.
      View rootView = LayoutInflater.from(this.context).inflate(R.layout.bu, container, false);
      Intrinsics.checkExpressionValueIsNotNull(rootView, "rootView");
      return new DescAdapter.DescViewHolder(rootView);
   }

   @SuppressLint({"SetTextI18n"})
   public void bindHolder(DescAdapter.DescViewHolder holder, int position) {
      // The string is read before the null checks, so a position outside descList throws even when
      // holder is null.
      String desc = this.descList.get(position);
      if(holder != null) {
         TextView descView = holder.getDescView();
         if(descView != null) {
            descView.setText(desc);
         }
      }

      if(holder != null) {
         TextView numView = holder.getNumView();
         if(numView != null) {
            // Numbers start at 1: position 0 shows "1" and position 4 shows "5".
            numView.setText("" + (position + 1));
         }
      }

   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      this.bindHolder((DescAdapter.DescViewHolder)holder, position);
   }

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup container, int viewType) {
      return this.createHolder(container, viewType);
   }

   @Override
   public int getItemCount() {
      return this.descList.size();
   }

   public DescAdapter(Context context, List<String> descList) {
      super();
      this.context = context;
      this.descList = descList;
   }

   public static final class DescViewHolder extends RecyclerView.ViewHolder {
      private final TextView descView;
      private final TextView numView;

      public final TextView getDescView() {
         return this.descView;
      }

      public final TextView getNumView() {
         return this.numView;
      }

      public DescViewHolder(View itemView) {
         super(itemView);
         // R.id.mu becomes descView and R.id.nm becomes numView; both are found once here and
         // reused on every rebind.
         View view = itemView.findViewById(R.id.mu);
         Intrinsics.checkExpressionValueIsNotNull(view, "itemView.findViewById(R.id.tv_desc)");
         this.descView = (TextView)view;
         view = itemView.findViewById(R.id.nm);
         Intrinsics.checkExpressionValueIsNotNull(view, "itemView.findViewById(R.id.tv_num)");
         this.numView = (TextView)view;
      }
   }
}
