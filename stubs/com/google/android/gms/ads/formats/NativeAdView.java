// Stand-in for Google Mobile Ads' com.google.android.gms.ads.formats.NativeAdView, the base
// of the native ad views: a plain FrameLayout; the asset views handed to it are not tracked,
// since no ad is loaded.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {

    public NativeAdView(Context context) {
        super(context);
    }

    public void setHeadlineView(View view) {
    }

    public void setBodyView(View view) {
    }

    public void setCallToActionView(View view) {
    }

    public void setImageView(View view) {
    }

    public void setNativeAd(NativeAd ad) {
    }
}
