package com.albetix.clean.home.main;

import com.matrix.framework.ui.base.BaseView;

/**
 * Receives the used fraction plus formatted used and total sizes.
 */
public abstract interface HomeView
        extends BaseView
{
    public abstract void showRamUsage(float fraction, String used, String total);

    public abstract void showStorageUsage(float fraction, String used, String total);
}
