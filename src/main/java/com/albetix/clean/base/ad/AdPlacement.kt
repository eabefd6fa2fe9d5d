package com.albetix.clean.base.ad

/**
 * Where a native ad is shown. Each placement but UNKNOWN has its own remote-config key (see
 * RemoteConfigHelper.getAdPositionConfig).
 */
enum class AdPlacement {
  UNKNOWN,
  RESULT_NATIVE_1,
  RESULT_NATIVE_2,
  DESKTOP_BOOSTER,
  SPACE_CLEANER
}
