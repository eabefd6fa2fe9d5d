/*
 * The three calls through which the presenter fills the photo overview: one per section, each
 * given its full list, and one for the empty case.
 */
package com.albetix.clean.spaceclean.picture.view;

import com.matrix.framework.ui.activity.ActivityView;
import com.albetix.clean.spaceclean.picture.Picture;
import com.albetix.clean.spaceclean.picture.SimilarPictureGroup;

import java.util.ArrayList;

/**
 * The photo overview driven by PictureListPresenter: the two sections get their lists, then
 * showEmptyState runs once both are settled.
 */
public interface PictureListView extends ActivityView {
    void showSimilarPictures(ArrayList<SimilarPictureGroup> similarPictureGroups);

    void showScreenshots(ArrayList<Picture> screenshots);

    void showEmptyState();
}
