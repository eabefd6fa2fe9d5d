/*
 * Adapts a list of DeviceInfoItem objects to a RecyclerView, one row per item, each row showing
 * the item's name and data in two text views. The framework calls onCreateViewHolder, which
 * delegates to createItemViewHolder to inflate the row layout and keep its two views in an
 * ItemViewHolder. It then calls onBindViewHolder, which casts to that holder and lets bind copy
 * both texts. The list given to the constructor is stored, not copied, so its size at each
 * getItemCount call decides the row count.
 */
package com.albetix.clean.deviceinfo;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;

import com.space.clean.R;

import java.util.ArrayList;

/**
 * 기기 정보 항목을 표시할 RecyclerView 어댑터를 정의합니다.
 */
public final class DeviceInfoAdapter extends RecyclerView.Adapter {

    /**
     * Assigned only in the constructor and never replaced afterwards.
     */
    private ArrayList<DeviceInfoItem> items;

    public final static class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private TextView valueView;

        public final TextView getNameView() {
            return this.nameView;
        }

        public final TextView getValueView() {
            return this.valueView;
        }

        /**
         * Looks up both text views once, so binding never searches the row again; the null checks
         * fail fast if the inflated layout lacks either id.
         */
        public ItemViewHolder(View view) {
            super(view);
            Intrinsics.checkParameterIsNotNull(view, "view");
            View v = view.findViewById(R.id.ck);
            Intrinsics.checkExpressionValueIsNotNull(v, "view.findViewById(R.id.deviceinfo_name)");
            this.nameView = (TextView) v;
            v = view.findViewById(R.id.cl);
            Intrinsics.checkExpressionValueIsNotNull(v, "view.findViewById(R.id.deviceinfo_overview)");
            this.valueView = (TextView) v;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder this adapter creates comes from
        // createItemViewHolder.
        this.bind((ItemViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createItemViewHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public void bind(ItemViewHolder holder, int position) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        holder.getNameView().setText(this.items.get(position).getName());
        holder.getValueView().setText(this.items.get(position).getData());
    }

    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Passes the parent so layout parameters are resolved, but with attachToRoot false, since
        // RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent != null ? parent.getContext() : null).inflate(R.layout.bc, parent, false);
        Intrinsics.checkExpressionValueIsNotNull(view, "view");
        return new ItemViewHolder(view);
    }

    public DeviceInfoAdapter(ArrayList<DeviceInfoItem> data) {
        super();
        Intrinsics.checkParameterIsNotNull(data, "data");
        this.items = data;
    }
}
