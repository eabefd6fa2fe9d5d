package com.albetix.clean.appmanager.callback;

import com.albetix.clean.appmanager.AppManager;

import java.util.ArrayList;

/**
 * Callbacks of the installed-app load: its start, each app as it is scanned, the list as it grows
 * and the finished list.
 */
public interface AppOperationView {
    void onAppScanning(String name);

    void onAppListUpdated(ArrayList<AppManager.AppInfo> appInfoArrayList);

    void onAppsLoaded(ArrayList<AppManager.AppInfo> appInfoArrayList);

    void onRefresh();
}
