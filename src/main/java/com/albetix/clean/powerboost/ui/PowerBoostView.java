/*
 * Marks the power boost screen as an ActivityView with no added methods, which lets
 * PowerBoostActivity serve as BoostPresenter's view.
 */
package com.albetix.clean.powerboost.ui;

import com.matrix.framework.ui.activity.ActivityView;

public interface PowerBoostView extends ActivityView {
}
