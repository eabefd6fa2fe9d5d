// Stand-in for Facebook Audience Network's com.facebook.ads.NativeAd (legacy 4.x API).
// There is no ad to serve here: loadAd() answers the listener with an error on the main thread,
// every asset getter answers null and every call that would touch the ad views does nothing.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

public class NativeAd implements Ad {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private AdListener adListener;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** No ad is served: the listener set before the call hears the error. */
    public void loadAd() {
        final AdListener listener = adListener;
        if (listener != null) {
            handler.post(() -> listener.onError(this, new AdError("No fill for placement " + placementId)));
        }
    }

    /** Stand-in for com.facebook.ads.NativeAd.Image: an image asset of a loaded ad. */
    public static class Image {
    }

    public String getAdTitle() {
        return null;
    }

    public String getAdBody() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    public Image getAdIcon() {
        return null;
    }

    public Image getAdCoverImage() {
        return null;
    }

    /** Downloads nothing: there is no image without a loaded ad. */
    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
    }

    public void registerViewForInteraction(View view) {
    }

    public void registerViewForInteraction(View view, List<View> clickableViews) {
    }

    public void unregisterView() {
    }

    /** Drops the report not yet delivered. */
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
