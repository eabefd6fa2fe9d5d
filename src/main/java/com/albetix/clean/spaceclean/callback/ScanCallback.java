package com.albetix.clean.spaceclean.callback;

import com.matrix.framework.ui.activity.ActivityView;
import com.albetix.clean.appmanager.AppManager;
import com.albetix.clean.base.ad.nativead.BaseAdView;
import com.albetix.clean.clean.engine.model.ScanItem;
import com.albetix.clean.spaceclean.picture.Picture;
import com.albetix.clean.spaceclean.picture.SimilarPictureGroup;

import java.util.ArrayList;

/**
 * View callbacks for a scan screen. It extends ActivityView, so an implementer also meets that
 * interface's contract.
 */
public interface ScanCallback extends ActivityView {

    public void onStorageUsage(long used, long total, int progress);

    public void onAdResult(BaseAdView adView);

    public void onAppsFound(ArrayList<AppManager.AppInfo> apps);

    public void onSimilarPicturesFound(ArrayList<SimilarPictureGroup> groups, ArrayList<Picture> pictures);

    public void onApksFound(ArrayList<ScanItem> items);

    /**
     * Called with the big-file list, after a scan and whenever another screen changes that list.
     */
    public void onBigFilesFound(ArrayList<ScanItem> items);
}
