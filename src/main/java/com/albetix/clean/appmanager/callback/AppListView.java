package com.albetix.clean.appmanager.callback;

import com.albetix.clean.appmanager.AppManager;

import java.util.ArrayList;

/**
 * Display callbacks for grouped app lists and for hiding the list while a scan runs.
 */
public interface AppListView {
    void showApps(ArrayList<AppManager.AppGroup> appGroupList);

    void hideList();
}
