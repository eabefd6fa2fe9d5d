package com.albetix.clean.appmanager.callback;

import com.matrix.framework.ui.activity.ActivityCallback;

/**
 * Adds nothing to ActivityCallback; it is the type AppManagerPresenter binds to.
 */
public interface AppManagerCallback extends ActivityCallback {
}
