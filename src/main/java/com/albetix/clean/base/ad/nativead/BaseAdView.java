/*
 * Wraps a native ad from an ad source behind one interface: subclasses supply the title, texts,
 * images and AdChoices, while this class owns click handling. A single click listener, built in
 * the constructor, is attached to every registered view. On a click it opens the ad's click URL,
 * falling back to a browser, and then notifies the OnAdClickListener. registerView or
 * registerClickableViews must run before clicks reach that listener, and onDestroy undoes the
 * registration through clearClickListeners and drops the list.
 */
package com.albetix.clean.base.ad.nativead;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import kotlin.jvm.internal.Intrinsics;

import com.matrix.framework.log.LogUtils;
import com.albetix.clean.base.ad.AdHelper;
import com.albetix.clean.base.ad.AdPlacement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Facade wrapper of native ad for third party ad source.
 * <p>
 * Implemented subclass will be instantiated for specific ad source.
 */
public abstract class BaseAdView {
    private AdPlacement adPosition;
    private String adSourceId;
    private String adClickUrl;
    private OnAdClickListener adClickListener;
    private ArrayList<View> clickableViews;
    /**
     * Starts true and is set to false by markImpressionShown.
     */
    private final AtomicBoolean impressionPending = new AtomicBoolean(true);
    /**
     * Starts true and is cleared by the first click.
     */
    private final AtomicBoolean clickEnabled = new AtomicBoolean(true);
    private boolean enabled = true;

    public BaseAdView(@NotNull final Context context){
        Intrinsics.checkParameterIsNotNull(context, "context");
        // Built once per instance, so detaching means setting null on each registered view.
        clickListener = new View.OnClickListener(){
            @Override
            public final void onClick(View view) {
                LogUtils.log(AdHelper.Companion.getTag(), "ad clicked(title: "+getTitle());
                clickEnabled.getAndSet(false);
                final String url = getAdClickUrl();
                // A null or empty click URL skips the launch, but the OnAdClickListener below is
                // still notified.
                if (!TextUtils.isEmpty(url)) {
                    LogUtils.log(AdHelper.Companion.getTag(), "getAdClickUrl: "+url);
                    launchUrl(context, url);
                }
                // Called after the launch attempt, whether or not a URL was set.
                OnAdClickListener listener = BaseAdView.this.adClickListener;
                if (listener != null) { // is null ignore
                    listener.onAdClicked(BaseAdView.this);
                }
            }
        };
    }

    public interface OnAdClickListener{
        void onAdClicked(BaseAdView view);
    }

    public final void setOnAdClickListener(@NotNull OnAdClickListener adClickListener) {
        Intrinsics.checkParameterIsNotNull(adClickListener, "adClickListener");
        this.adClickListener = adClickListener;
    }

    /**
     * Prefers the intent from AdHelper.resolveIntent. When none is resolved, or startActivity
     * throws (for example when no activity handles it), the URL is opened through
     * AdHelper.openInBrowser instead.
     */
    private final void launchUrl(Context context, String url) {
        Intent intent = AdHelper.Companion.resolveIntent(context, url);
        if (intent == null) {
            AdHelper.Companion.openInBrowser(context, url);
            return;
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            AdHelper.Companion.openInBrowser(context, url);
        }
    }

    /**
     * getAdPosition returns null until this has been called.
     */
    public final void bindAd(@NotNull AdPlacement adPosition, @NotNull String adSourceId) {
        Intrinsics.checkParameterIsNotNull(adPosition, "adPosition");
        Intrinsics.checkParameterIsNotNull(adSourceId, "adSourceId");
        this.adPosition = adPosition;
        this.adSourceId = adSourceId;
    }

    public final AdPlacement getAdPosition() {
        return this.adPosition;
    }

    public final void setEnabled(boolean value) {
        this.enabled = value;
    }

    public final boolean getEnabled() {
        return this.enabled;
    }

    @NotNull
    public abstract String getTitle();

    @NotNull
    public abstract String getDescription();

    @NotNull
    public abstract String getCallToAction();

    /**
     * Load ad icon into ImageView.
     *
     * @return true if icon is loaded, false if no icon.
     */
    public abstract boolean loadIcon(@NotNull ImageView imageView);

    /**
     * Load ad cover image into ImageView
     */
    public abstract void loadCoverImage(@NotNull ImageView imageView);

    /**
     * Add AdChoices icon into framelayout
     */
    public abstract void addAdChoices(@NotNull Context context, @NotNull FrameLayout container);

    /**
     * Null until setAdClickUrl is called. The click listener reads it at click time, so a URL set
     * after registration still applies.
     */
    public final String getAdClickUrl() {
        return adClickUrl;
    }

    public final void setAdClickUrl(@Nullable String adClickUrl) {
        this.adClickUrl = adClickUrl;
    }

    /** Register ad view container.
     */
    public void registerView(@NotNull View adViewContainer) {
        Intrinsics.checkParameterIsNotNull(adViewContainer, "adViewContainer");
        // With no explicit list, the container and all its descendants become clickable.
        registerClickableViews(adViewContainer, null);
    }

     /** Register views which used to response ad click event.
     */
    public void registerClickableViews(@Nullable View view,
                                       @Nullable ArrayList<View> clickViews) {
        // A null list is treated like an empty one.
        if (clickViews == null) {
            clickViews = new ArrayList<>();
        }
        // no click views given: use the view and all of its descendants
        if (clickViews.isEmpty() && view != null) {
            // If the caller passed an empty non-null list, the collected views are added to that
            // same list object.
            collectViews(view, clickViews);
        }
        // With nothing to register, earlier registrations stay as they were. Otherwise the views
        // registered before lose the listener before the new ones are recorded.
        if (!clickViews.isEmpty()) {
            // The old views are detached before clickableViews is replaced; otherwise they would
            // keep firing the ad click.
            this.clearClickListeners();
            // Copied into a new list, so later changes to the caller's list do not alter what
            // onDestroy detaches.
            clickableViews = new ArrayList<View>();
            this.clickableViews.addAll(clickViews);
            this.setClickListeners(clickViews, this.clickListener);
        }

    }

    /**
     * Adds v, then every descendant depth-first in child order. For example, a ViewGroup holding a
     * TextView and an inner ViewGroup with one ImageView yields [root, TextView, inner group,
     * ImageView].
     */
    private final void collectViews(View v, ArrayList<View> clickViews) {
        clickViews.add(v);
        if (v instanceof ViewGroup) {
            int i = 0;
            // With no children lastIndex is -1, so the loop body never runs.
            int lastIndex = ((ViewGroup) v).getChildCount() - 1;

            while (0 <= lastIndex) {
                View child = ((ViewGroup) v).getChildAt(i);
                Intrinsics.checkExpressionValueIsNotNull(child, "v.getChildAt(i)");
                this.collectViews(child, clickViews);
                if (i == lastIndex) {
                    break;
                }
                ++i;
            }
        }

    }

    /** clear all click listeners */
    protected void clearClickListeners() {
        // Null before the first successful registration and after onDestroy, so nothing is
        // detached then.
        if (this.clickableViews != null) {
            setClickListeners(clickableViews, null);
        }
    }

    /**
     * A null listener removes click handling; otherwise every view gets the same listener
     * instance.
     */
    private final void setClickListeners(List<? extends View> clickViews, View.OnClickListener listener) {
        if (clickViews != null && (!clickViews.isEmpty())) {
            Iterator<? extends View> iterator = clickViews.iterator();

            while (iterator.hasNext()) {
                View v = iterator.next();
                v.setOnClickListener(listener);
            }
        }

    }

    /**
     * Only flips the flag to false, so repeated calls have no further effect.
     */
    public final void markImpressionShown() {
        this.impressionPending.getAndSet(false);
    }

    private final View.OnClickListener clickListener;

    /**
     * Drops the OnAdClickListener first so no callback reaches it afterwards. It then detaches
     * through clearClickListeners, which a subclass may override, and empties and forgets the
     * registered list so the views are no longer referenced.
     */
    public void onDestroy() {
        LogUtils.log(AdHelper.Companion.getTag(), "onDestroy");
        adClickListener = null;
        if (this.clickableViews != null) {
            this.clearClickListeners();
            ArrayList<View> clickViews = this.clickableViews;
            if (clickViews != null) {
                clickViews.clear();
            }

            this.clickableViews = null;
        }
    }
}
