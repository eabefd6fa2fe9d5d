// Stand-in for Google Mobile Ads' com.google.android.gms.ads.formats.NativeAd (legacy native
// formats). No ad is ever loaded, so no instance of its subclasses is ever made.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {

    /** Stand-in for com.google.android.gms.ads.formats.NativeAd.Image. */
    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
