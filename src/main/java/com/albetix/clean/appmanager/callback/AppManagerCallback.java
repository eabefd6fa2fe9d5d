package com.albetix.clean.appmanager.callback;

import com.matrix.framework.ui.activity.ActivityView;

/**
 * Adds nothing to ActivityView; it is the type AppManagerPresenter binds to.
 */
public interface AppManagerCallback extends ActivityView {
}
