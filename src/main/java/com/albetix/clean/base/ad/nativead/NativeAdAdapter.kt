/*
 * Presents a loaded AdMob native ad, either an app-install ad or a content ad, through
 * BaseAdView's text, image, click and destroy hooks. Callers assign one of the two nullable fields
 * once the ad has loaded. The text and image methods then read the app-install ad first and fall
 * back to the content ad, giving empty text or a cleared image when neither is set.
 * registerClickableViews binds the ad to a platform ad view of the matching type and then removes
 * click listeners from the other views in that layout. onDestroy releases whichever ads are set.
 */
package com.albetix.clean.base.ad.nativead

import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.google.android.gms.ads.formats.NativeAd
import com.google.android.gms.ads.formats.NativeAppInstallAd
import com.google.android.gms.ads.formats.NativeAppInstallAdView
import com.google.android.gms.ads.formats.NativeContentAd
import com.google.android.gms.ads.formats.NativeContentAdView
import com.albetix.clean.base.ad.util.BitmapUtils

class NativeAdAdapter
constructor(context: Context) : BaseAdView(context) {

    // When both fields are set, the text and image methods use this one and ignore the content ad.
    var nativeAppInstallAd: NativeAppInstallAd? = null
    var nativeContentAd: NativeContentAd? = null

    val isAppInstallAdLoaded: Boolean
        get() = nativeAppInstallAd != null

    val isContentAdLoaded: Boolean
        get() = nativeContentAd != null

    override fun getTitle(): String {
            val appInstall = nativeAppInstallAd
            val content = nativeContentAd
            // The app-install ad is checked first, so it takes precedence; the result is empty when
            // neither ad is loaded.
            val title = if (appInstall != null) {
                appInstall.headline
            } else if (content != null) {
                content.headline
            } else {
                null
            }
            return title?.toString() ?: ""
        }

    override fun getDescription(): String {
            val appInstall = nativeAppInstallAd
            val content = nativeContentAd
            val description = if (appInstall != null) {
                appInstall.body
            } else if (content != null) {
                content.body
            } else {
                null
            }
            // toString turns the body's CharSequence into a String; a null body, or no loaded ad,
            // gives an empty string rather than null.
            return description?.toString() ?: ""
        }

    override fun getCallToAction(): String {
            val appInstall = nativeAppInstallAd
            val content = nativeContentAd
            val cta = if (appInstall != null) {
                appInstall.callToAction
            } else if (content != null) {
                content.callToAction
            } else {
                null
            }
            // TextUtils.isEmpty is true for both null and "", so a missing or blank
            // call-to-action, or no loaded ad at all, shows the fallback label GO.
            return if (TextUtils.isEmpty(cta)) "GO" else cta.toString()
        }

    override fun loadIcon(imageView: ImageView): Boolean {
        val appInstall = nativeAppInstallAd
        val content = nativeContentAd
        var iconBitmap: Bitmap? = null
        if (appInstall != null) {
            val icon = appInstall.icon
            if (icon != null) {
                iconBitmap = BitmapUtils.drawableToBitmap(icon.drawable)
            }

        } else if (content != null) {
            val images = content.images
            if (images != null && !images.isEmpty()) {
                val image = images[0]
                if (image != null) {
                    // content ads have no icon, so the first image is cropped to a square
                    val originalBitmap = BitmapUtils.drawableToBitmap(image.drawable)!!
                    // Example: a 1200x628 image gives side 628, so cropToSquare is asked for a
                    // 628x628 bitmap.
                    val side = Math.min(originalBitmap.width, originalBitmap.height)
                    iconBitmap = BitmapUtils.cropToSquare(originalBitmap, side, side)
                }
            }
        }

        // With no icon, the image is cleared and false is returned. The view is hidden only when
        // enabled is true; otherwise it keeps its current visibility.
        if (iconBitmap == null) {
            imageView.setImageBitmap(null)
            if (enabled) {
                imageView.visibility = View.GONE
            }
            return false
        } else {
            imageView.setImageBitmap(iconBitmap)
            imageView.visibility = View.VISIBLE
        }

        return true
    }

    override fun loadCoverImage(imageView: ImageView) {
        val appInstall = nativeAppInstallAd
        val content = nativeContentAd
        // Only the first image is ever shown. For a content ad this is the same image that
        // loadIcon crops, so the icon and the cover show one picture.
        var cover: List<NativeAd.Image>? = null
        if (appInstall != null) {
            cover = appInstall.images
        } else if (content != null) {
            cover = content.images
        }

        if (cover == null || cover.isEmpty()) {
            imageView.setImageDrawable(null)
            if (enabled) {
                imageView.visibility = View.GONE
            }
            return
        }

        imageView.setImageDrawable(cover[0].drawable)
        imageView.visibility = View.VISIBLE
    }

    override fun addAdChoices(context: Context, adChoicesViewContainer: FrameLayout) {
        // remove old one
        adChoicesViewContainer.removeAllViews()
    }

    override fun registerClickableViews(adView: View?, customClickableViews: ArrayList<View>?) {
        val appInstall = nativeAppInstallAd
        val content = nativeContentAd
        // Binding happens only when the view's type matches the loaded ad. A content ad with a
        // NativeAppInstallAdView, or the reverse, leaves the view unbound.
        if (adView is NativeAppInstallAdView) {
            if (appInstall != null) {
                adView.setNativeAd(appInstall)
            }
        } else if (adView is NativeContentAdView) {
            if (content != null) {
                adView.setNativeAd(content)
            }
        }

        // clear on click
        if (customClickableViews != null && !customClickableViews.isEmpty()) {
            // the last child of the ad view is taken as the ad choices view
            val adChoicesView = (adView as ViewGroup).getChildAt(adView.childCount - 1)
            // The walk starts at the ad view itself, so the root's own listener is cleared too
            // unless the root is in the list. With a null or empty list, no listeners are touched.
            clearClickListeners(adView, customClickableViews, adChoicesView)
        }
    }

    /**
     * clear all click listeners: not in customClickableViews, not ad choice
     */
    private fun clearClickListeners(adView: View, customClickableViews: List<View>, adChoicesView: View) {
        // Returning before the recursion skips the whole ad-choices subtree, so its listener and
        // those of its children are kept.
        if (adView === adChoicesView) {
            return
        }

        // contains compares with equals, which for views is identity, so only the exact view
        // objects passed in keep their listeners.
        if (!customClickableViews.contains(adView)) {
            adView.setOnClickListener(null)
        }

        if (adView is ViewGroup) {
            for (i in 0 until adView.childCount) {
                clearClickListeners(adView.getChildAt(i), customClickableViews, adChoicesView)
            }
        }
    }

    override fun onDestroy() {
        // super.onDestroy runs before the ads are destroyed, and each ad that is set is destroyed.
        super.onDestroy()

        val appInstall = nativeAppInstallAd
        val content = nativeContentAd
        if (appInstall != null) {
            appInstall.destroy()
        }
        if (content != null) {
            content.destroy()
        }
    }
}
