/*
 * Hosts two pages, an overview fragment and a status fragment, in a ViewPager with a tab strip and
 * a back button. onCreate sets the layout, fetches the settings singleton and calls initViews.
 * initViews fills the fragment list and hands it to the pager adapter. It then picks the starting
 * page from a string extra in the launching intent, binds the TabLayout to the pager, and labels
 * and colors the tabs. Clicking the back layout finishes the activity.
 */
package com.albetix.clean.deviceinfo;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import kotlin.jvm.internal.Intrinsics;

import com.matrix.framework.util.DisplayUtils;
import com.matrix.framework.ui.activity.DarkmagicFragmentActivity;
import com.space.clean.R;
import com.albetix.clean.base.CleanConfig;
import com.albetix.clean.base.config.SettingsConfig;

import java.util.ArrayList;

public final class DeviceInfoActivity extends DarkmagicFragmentActivity implements View.OnClickListener {
    private final DeviceInfoFragment overviewFragment = new DeviceInfoFragment();
    private final DeviceStatusFragment statusFragment = new DeviceStatusFragment();
    private ViewPager viewPager;
    private DeviceInfoPagerAdapter pagerAdapter;
    /**
     * This list is shared with the adapter, which keeps the same list. Its order fixes the page
     * indices: 0 is overview and 1 is status.
     */
    private ArrayList<Fragment> fragments = new ArrayList();
    private TabLayout tabLayout;
    private LinearLayout backLayout;
    private SettingsConfig settingsConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.bb);
        this.settingsConfig = SettingsConfig.Companion.getInstance();
        this.initViews();
    }

    private final void initViews() {
        View viewPagerView = this.findViewById(R.id.cm);
        Intrinsics.checkExpressionValueIsNotNull(viewPagerView, "findViewById(R.id.deviceinfo_viewpager)");
        this.viewPager = (ViewPager)viewPagerView;
        // Order matters, because the page switch and the tab labels below assume overview at 0 and
        // status at 1.
        this.fragments.add(this.overviewFragment);
        this.fragments.add(this.statusFragment);
        this.pagerAdapter = new DeviceInfoPagerAdapter(this.getSupportFragmentManager(), this.fragments);
        ViewPager pager = this.viewPager;
        if (pager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mViewPager");
        }

        // The adapter must be set before setupWithViewPager, which builds the tabs from it.
        pager.setAdapter(this.pagerAdapter);
        // The requested page comes from the intent; the status page is the default.
        String type = this.getIntent().getStringExtra(CleanConfig.INSTANCE.getDeviceTypeKey());
        // areEqual accepts null, so a launch without the extra falls through to the else branch
        // and opens the status page.
        if (Intrinsics.areEqual(type, CleanConfig.INSTANCE.getOverviewType())) {
            pager = this.viewPager;
            if (pager == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mViewPager");
            }

            pager.setCurrentItem(0);
        } else if (Intrinsics.areEqual(type, CleanConfig.INSTANCE.getStatusType())) {
            pager = this.viewPager;
            if (pager == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mViewPager");
            }

            pager.setCurrentItem(1);
        } else {
            pager = this.viewPager;
            if (pager == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mViewPager");
            }

            pager.setCurrentItem(1);
        }

        View tabLayoutView = this.findViewById(R.id.ci);
        Intrinsics.checkExpressionValueIsNotNull(tabLayoutView, "findViewById(R.id.device_info_tabLayout)");
        this.tabLayout = (TabLayout)tabLayoutView;
        TabLayout tabs = this.tabLayout;
        if (tabs == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mTabLayout");
        }

        ViewPager tabPager = this.viewPager;
        if (tabPager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mViewPager");
        }

        // The tabs are created from the adapter's two pages. The adapter supplies no page titles,
        // so the labels are set by hand below.
        tabs.setupWithViewPager(tabPager);
        tabs = this.tabLayout;
        if (tabs == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mTabLayout");
        }

        TabLayout.Tab tab = tabs.getTabAt(0);
        // getTabAt returns null for a missing index, so this throws if the pager has fewer than
        // two pages.
        if (tab == null) {
            Intrinsics.throwNpe();
        }

        TabLayout.Tab checkedTab = tab;
        Intrinsics.checkExpressionValueIsNotNull(checkedTab, "mTabLayout.getTabAt(0)!!");
        checkedTab.setText(this.getString(R.string.overview));
        tabs = this.tabLayout;
        if (tabs == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mTabLayout");
        }

        tab = tabs.getTabAt(1);
        if (tab == null) {
            Intrinsics.throwNpe();
        }

        checkedTab = tab;
        Intrinsics.checkExpressionValueIsNotNull(checkedTab, "mTabLayout.getTabAt(1)!!");
        checkedTab.setText(this.getString(R.string.status));
        tabs = this.tabLayout;
        if (tabs == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mTabLayout");
        }

        DeviceInfoActivity activity = this;
        Context context = this;
        int value = DisplayUtils.getColor(activity, context, R.color.device_info_text_data);
        int selectedColor = DisplayUtils.getColor(activity, context, R.color.device_info_text_tab);
        // The first color is for unselected tabs and the second for the selected one, which also
        // matches the indicator color set next.
        tabs.setTabTextColors(value, selectedColor);
        tabs = this.tabLayout;
        if (tabs == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mTabLayout");
        }

        value = DisplayUtils.getColor(activity, context, R.color.device_info_text_tab);
        tabs.setSelectedTabIndicatorColor(value);
        tabs = this.tabLayout;
        if (tabs == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mTabLayout");
        }

        // The indicator height is 3 dp converted to pixels for this screen.
        value = DisplayUtils.dpToPx(activity, 3);
        tabs.setSelectedTabIndicatorHeight(value);
        View backView = this.findViewById(R.id.ch);
        Intrinsics.checkExpressionValueIsNotNull(backView, "findViewById(R.id.device_info_back)");
        this.backLayout = (LinearLayout)backView;
        LinearLayout layout = this.backLayout;
        if (layout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("backLinearLayout");
        }

        // The activity itself handles the click; onClick compares the view id to this same
        // R.id.ch.
        layout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A null view gives a null id and no action; only the back layout's id finishes the
        // activity.
        Integer viewId = v != null?Integer.valueOf(v.getId()):null;
        if (viewId != null && viewId == R.id.ch) {
            this.finish();
        }

    }
}
