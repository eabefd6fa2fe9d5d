/*
 * Declares four result callbacks for a scan: generic scan items, similar-picture groups together
 * with a flat picture list, app records, and files. Each callback receives a whole list.
 */
package com.albetix.clean.spaceclean.callback;

import com.albetix.clean.appmanager.AppManager;
import com.albetix.clean.clean.engine.model.ScanItem;
import com.albetix.clean.spaceclean.picture.Picture;
import com.albetix.clean.spaceclean.picture.SimilarPictureGroup;

import java.util.ArrayList;

public interface ScanListener {

    public void onItemsScanned(ArrayList<ScanItem> items);

    public void onPicturesScanned(ArrayList<SimilarPictureGroup> groups, ArrayList<Picture> pictures);

    public void onAppsFound(ArrayList<AppManager.AppInfo> apps);

    public void onFilesScanned(ArrayList<ScanItem> files);
}
