package com.albetix.clean.appmanager.callback;

import com.albetix.clean.appmanager.AppManager;

import java.util.ArrayList;

/**
 * Callbacks for the results of removing, deleting, sorting and refreshing apps.
 */
public interface AppOperationView {
    void onAppRemoved(String str);

    void onAppsDeleted(ArrayList<AppManager.AppInfo> appInfoArrayList);

    void onAppsSorted(ArrayList<AppManager.AppInfo> appInfoArrayList);

    void onRefresh();
}
