package com.albetix.clean.base.ad

import com.albetix.clean.base.ad.nativead.BaseAdView

/**
 * Hears the outcome of one [AdLoader.load] call. All calls arrive on the main thread.
 */
interface AdListener {

  fun onAdLoaded(ad: BaseAdView)

  fun onAdClicked(ad: BaseAdView)

  fun onAdFailed(error: String)
}
