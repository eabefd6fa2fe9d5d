// Stand-in for Facebook Audience Network's com.facebook.ads.NativeAd (legacy 4.x API).
// No ad is ever loaded here, so every asset getter answers null and every call that would
// touch the network or the ad views does nothing.
package com.facebook.ads;

import android.view.View;
import android.widget.ImageView;

import java.util.List;

public class NativeAd {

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

    public void destroy() {
    }
}
