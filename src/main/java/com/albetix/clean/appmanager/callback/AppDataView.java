package com.albetix.clean.appmanager.callback;

import com.albetix.clean.appmanager.AppManager;

import java.util.List;

/**
 * Receives a flat list of app entries to display.
 */
public interface AppDataView {
    void showAppList(List<AppManager.AppInfo> list);
}
