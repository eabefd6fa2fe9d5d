package com.albetix.clean.appmanager.callback;

import com.albetix.clean.appmanager.AppManager;

import java.util.ArrayList;

/**
 * Display callbacks for grouped app lists and for the empty state.
 */
public interface AppListView {
    void showApps(ArrayList<AppManager.AppGroup> appGroupList);

    void showEmpty();
}
