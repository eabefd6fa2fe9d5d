/*
 * Displays RAM and storage usage, each as a used fraction with formatted used and total sizes.
 */
package com.albetix.clean.home.main;

import com.matrix.framework.ui.base.BaseView;

public interface HomeView
        extends BaseView
{
    void showRamUsage(float fraction, String used, String total);

    void showStorageUsage(float fraction, String used, String total);
}
