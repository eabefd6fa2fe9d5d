// Stand-in for Google Mobile Ads' com.google.android.gms.ads.formats.NativeContentAdView:
// the native ad view base with nothing more to track, since no ad is loaded.
package com.google.android.gms.ads.formats;

import android.content.Context;

public class NativeContentAdView extends NativeAdView {

    public NativeContentAdView(Context context) {
        super(context);
    }
}
