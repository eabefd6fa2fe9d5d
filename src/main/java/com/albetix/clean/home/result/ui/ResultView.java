/*
 * Result-screen view contract that adds nothing beyond ActivityView.
 */
package com.albetix.clean.home.result.ui;

import com.matrix.framework.ui.activity.ActivityView;

public interface ResultView extends ActivityView {
}
