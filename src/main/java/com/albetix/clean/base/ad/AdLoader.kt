package com.albetix.clean.base.ad

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.albetix.clean.base.ad.nativead.FacebookNativeAdView
import com.albetix.clean.base.remoteconfig.RemoteConfigHelper
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.NativeAd

/**
 * Loads native ads for a placement: with the remote show_ad switch on, a Facebook native ad for the
 * placement's remote id (see RemoteConfigHelper.getAdPositionConfig); with it off, every load ends
 * in [AdListener.onAdFailed]. Reports arrive on the main thread.
 */
class AdLoader(private val context: Context) {

  private val handler = Handler(Looper.getMainLooper())
  private val ads = ArrayList<NativeAd>()

  fun load(placement: AdPlacement, listener: AdListener) {
    val config = RemoteConfigHelper.INSTANCE.instance
    if (!config.isShowAd()) {
      handler.post { listener.onAdFailed("ads are off for $placement") }
      return
    }
    val placementId = config.getAdPositionConfig(placement)
    val nativeAd = NativeAd(context, placementId)
    val adView = FacebookNativeAdView(context, nativeAd)
    adView.bindAd(placement, placementId)
    nativeAd.setAdListener(object : com.facebook.ads.AdListener {
      override fun onError(ad: Ad, adError: AdError) = listener.onAdFailed(adError.errorMessage)

      override fun onAdLoaded(ad: Ad) = listener.onAdLoaded(adView)

      override fun onAdClicked(ad: Ad) = listener.onAdClicked(adView)
    })
    ads.add(nativeAd)
    nativeAd.loadAd()
  }

  /**
   * Drops the reports not yet delivered, so no listener hears from this loader afterwards.
   */
  fun destroy() {
    handler.removeCallbacksAndMessages(null)
    ads.forEach { it.destroy() }
    ads.clear()
  }
}
