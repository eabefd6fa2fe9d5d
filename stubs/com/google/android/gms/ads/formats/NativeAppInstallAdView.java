// Stand-in for Google Mobile Ads' com.google.android.gms.ads.formats.NativeAppInstallAdView:
// the native ad view base with nothing more to track, since no ad is loaded.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;

public class NativeAppInstallAdView extends NativeAdView {

    public NativeAppInstallAdView(Context context) {
        super(context);
    }

    public void setIconView(View view) {
    }
}
