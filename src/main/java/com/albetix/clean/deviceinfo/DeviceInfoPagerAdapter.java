/*
 * Serves fragments from a caller-supplied list to a ViewPager, with the page count equal to the
 * list size.
 */
package com.albetix.clean.deviceinfo;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class DeviceInfoPagerAdapter extends FragmentPagerAdapter {
    private List<? extends Fragment> fragmentList;

    @Override
    public Fragment getItem(int position) {
        // The position indexes the list directly, so a position past its end throws.
        // FragmentPagerAdapter calls this only when it has no fragment stored for that position.
        return this.fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return this.fragmentList.size();
    }

    public DeviceInfoPagerAdapter(FragmentManager fm, List<? extends Fragment> list) {
        super(fm);
        Intrinsics.checkParameterIsNotNull(list, "list");
        this.fragmentList = list;
    }
}
