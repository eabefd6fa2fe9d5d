/*
 * Callbacks the screenshot presenter drives: listing the pictures, reflecting which are selected,
 * and switching the select-all indicator.
 */
package com.albetix.clean.spaceclean.picture.screenshot;

import com.matrix.framework.ui.activity.ActivityView;
import com.albetix.clean.spaceclean.picture.Picture;

import java.util.ArrayList;

public interface ScreenshotView extends ActivityView {
    void showPictures(ArrayList<Picture> pictures);
    void showSelectedPictures(ArrayList<Picture> pictures);
    void showAllSelected();
    void showNotAllSelected();
}
