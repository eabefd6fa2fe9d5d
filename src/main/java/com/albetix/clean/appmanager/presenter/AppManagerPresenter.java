/*
 * When the presenter is created, it asks for both read and write external-storage permissions with
 * an explanatory string if hasStoragePermission reports false. The view field keeps the same
 * callback that is handed to ActivityPresenter, and its getActivity supplies the activity for both
 * the check and the string.
 */
package com.albetix.clean.appmanager.presenter;

import android.Manifest;
import android.os.Bundle;

import kotlin.jvm.internal.Intrinsics;

import com.matrix.framework.ui.activity.ActivityPresenter;
import com.space.clean.R;
import com.albetix.clean.appmanager.callback.AppManagerCallback;
import com.albetix.clean.base.util.PermissionUtils;

public final class AppManagerPresenter extends ActivityPresenter<AppManagerCallback> {
    private final AppManagerCallback view;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (!PermissionUtils.INSTANCE.hasStoragePermission(this.view.getActivity())) {
            requestStoragePermission();
        }
    }

    private final void requestStoragePermission() {
        String string = this.view.getActivity().getString(R.string.permission_tip);
        Intrinsics.checkExpressionValueIsNotNull(string, "callback.activity.getStr\u2026(R.string.permission_tip)");
        // Request code 0 identifies this request when the permission result comes back.
        requestPermissions(0, string, true, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public AppManagerPresenter(AppManagerCallback callback) {
        super(callback);
        Intrinsics.checkParameterIsNotNull(callback, "callback");
        this.view = callback;
    }
}
