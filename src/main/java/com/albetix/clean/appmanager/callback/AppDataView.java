package com.albetix.clean.appmanager.callback;

import com.albetix.clean.appmanager.AppManager;

import java.util.List;

/**
 * Receives the app entries whose files a clean removed, so they can be taken off the list.
 */
public interface AppDataView {
    void onAppsCleaned(List<AppManager.AppInfo> list);
}
