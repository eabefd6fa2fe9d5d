/*
 * Feeds a fixed list of fragments to a ViewPager through FragmentPagerAdapter, with the page count
 * equal to the list size.
 */
package com.albetix.clean.appmanager.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class FragmentListAdapter extends FragmentPagerAdapter {
    /**
     * The list is held by reference. Any change to it must be followed by notifyDataSetChanged,
     * and FragmentPagerAdapter reuses fragments it has already attached by position instead of
     * calling getItem again.
     */
    private List<? extends Fragment> fragments;

    @Override
    public Fragment getItem(int position) {
        return this.fragments.get(position);
    }

    @Override
    public int getCount() {
        return this.fragments.size();
    }

    public FragmentListAdapter(FragmentManager fragmentManager, List<? extends Fragment> list) {
        super(fragmentManager);
        Intrinsics.checkParameterIsNotNull(list, "list");
        this.fragments = list;
    }
}
