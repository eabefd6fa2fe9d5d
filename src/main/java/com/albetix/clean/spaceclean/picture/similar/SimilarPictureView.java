/*
 * Contract the similar-picture presenter drives: setSimilarGroups passes the live group list, and
 * updateSimilarGroups is called with it on each refresh.
 */
package com.albetix.clean.spaceclean.picture.similar;

import com.matrix.framework.ui.activity.ActivityView;
import com.albetix.clean.spaceclean.picture.SimilarPictureGroup;

import java.util.ArrayList;

public interface SimilarPictureView extends ActivityView {
    void updateSimilarGroups(ArrayList<SimilarPictureGroup> groups);
    void setSimilarGroups(ArrayList<SimilarPictureGroup> groups);
}
