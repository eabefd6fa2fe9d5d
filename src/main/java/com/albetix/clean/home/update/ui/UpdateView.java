/*
 * The contract the presenter uses to hand one UpdateItem to the screen for display.
 */
package com.albetix.clean.home.update.ui;

import com.matrix.framework.ui.activity.ActivityView;
import com.albetix.clean.home.update.UpdateItem;

public interface UpdateView extends ActivityView {
   void showUpdate(UpdateItem update);
}
