package com.albetix.clean.base.ad

import android.content.Context
import android.os.Handler
import android.os.Looper

/**
 * Loads native ads for a placement. No ad source is built into this app (the ad SDKs are
 * stand-ins that load nothing), so every load ends in [AdListener.onAdFailed], posted to the main
 * thread.
 */
class AdLoader(private val context: Context) {

  private val handler = Handler(Looper.getMainLooper())

  fun load(placement: AdPlacement, listener: AdListener) {
    handler.post { listener.onAdFailed("no ad source for $placement") }
  }

  /**
   * Drops the reports not yet delivered, so no listener hears from this loader afterwards.
   */
  fun destroy() {
    handler.removeCallbacksAndMessages(null)
  }
}
