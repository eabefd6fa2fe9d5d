package com.albetix.clean.base.analytics

/**
 * The analytics entry point the screens report their events to. No analytics service is part of
 * this build, so init and track record nothing.
 */
object EventTracker {
  fun init() {}

  fun track(event: String, vararg params: String) {}
}
