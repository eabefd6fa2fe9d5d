/*
 * Adapts a Facebook ads SDK NativeAd to BaseAdView: the text getters, icon, cover, media view and
 * AdChoices all read from the wrapped ad. View registration, unregistration and destruction are
 * handed to the SDK instead of the base click listener. Each SDK call on those lifecycle paths
 * runs in a try block that ignores exceptions.
 */
package com.albetix.clean.base.ad.nativead;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import kotlin.jvm.internal.Intrinsics;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;

/**
 * Facade wrapper of native ad for Facebook ad source.
 */
public final class FacebookNativeAdView extends BaseAdView {
    private final NativeAd nativeAd;

    @NotNull
    @Override
    public String getTitle() {
       return nativeAd.getAdTitle();
    }

    @NotNull
    @Override
    public String getDescription(){
        return nativeAd.getAdBody();
    }

    @NotNull
    @Override
    public String getCallToAction() {
        return nativeAd.getAdCallToAction();
    }

    @Override
    public boolean loadIcon(@NotNull ImageView imageView) {
        // Makes the view visible before the download starts, and reports true without checking
        // whether the ad has an icon.
        Intrinsics.checkParameterIsNotNull(imageView, "imageView");
        imageView.setVisibility(View.VISIBLE);
        NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), imageView);
        return true;
    }

    @Override
    public void loadCoverImage(@NotNull ImageView imageView) {
        Intrinsics.checkParameterIsNotNull(imageView, "imageView");
        imageView.setVisibility(View.VISIBLE);
        NativeAd.downloadAndDisplayImage(nativeAd.getAdCoverImage(), imageView);
    }

    public final boolean bindMediaView(@NotNull MediaView mediaView) {
        Intrinsics.checkParameterIsNotNull(mediaView, "mediaView");
        // Shows the view and binds it to the ad, returning true in every case.
        mediaView.setVisibility(View.VISIBLE);
        mediaView.setNativeAd(nativeAd);
        return true;
    }

    @Override
    public void addAdChoices(@NotNull Context context, @NotNull FrameLayout adChoicesViewContainer) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(adChoicesViewContainer, "adChoicesViewContainer");
        // Clearing first keeps repeated calls from stacking more than one AdChoices view in the
        // container.
        adChoicesViewContainer.removeAllViews();
        AdChoicesView adChoicesView = new AdChoicesView(context,
                 nativeAd, true);
        adChoicesViewContainer.addView(adChoicesView);
    }

    @Override
    public void registerView(@NotNull View adViewContainer) {
        Intrinsics.checkParameterIsNotNull(adViewContainer, "adViewContainer");
        try {
            // Overrides the base registration, so the base click listener, clickableViews list and
            // click URL are not used for this ad; the SDK handles clicks.
            this.nativeAd.registerViewForInteraction(adViewContainer);
        } catch (Exception e) {
        }

    }

    @Override
    public void registerClickableViews(@Nullable View view,
                                       @Nullable ArrayList<View> clickViews)  {
        try {
            // A non-empty list makes only those views clickable; a null or empty list makes the
            // SDK register the whole view.
            if (clickViews != null && !clickViews.isEmpty()) {
                this.nativeAd.registerViewForInteraction(view, clickViews);
            } else {
                this.nativeAd.registerViewForInteraction(view);
            }
        } catch (Exception e) {
        }
    }

    // remove ad click listeners
    @Override
    protected void clearClickListeners() {
        try {
            // Base onDestroy calls this only when clickableViews is set, which the overridden
            // registration methods here never do.
            this.nativeAd.unregisterView();
        } catch (Exception e) {
        }

    }

    // release ad resources
    @Override
    public void onDestroy() {
        // The base part only clears the ad click listener here, since clickableViews stays null in
        // this class; destroy then releases the SDK ad.
        super.onDestroy();

        try {
            this.nativeAd.destroy();
        } catch (Exception e) {
        }

    }

    public FacebookNativeAdView(@NotNull Context context,
                                @NotNull NativeAd mNativeAd) {
        // Runs first and builds the base click listener, which this class does not attach.
        super(context);
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(mNativeAd, "mNativeAd");
        nativeAd = mNativeAd;
    }
}
