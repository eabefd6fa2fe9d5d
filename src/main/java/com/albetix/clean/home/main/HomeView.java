package com.albetix.clean.home.main;

import com.matrix.framework.ui.base.BaseView;

/**
 * Receives the used fraction plus formatted used and total sizes.
 */
public abstract interface HomeView
        extends BaseView
{
    public abstract void showRamUsage(float paramFloat, String paramString1, String paramString2);

    public abstract void showStorageUsage(float paramFloat, String paramString1, String paramString2);
}
