// Stand-in for com.sdk.ads.ironsource.helper.IronSourceHelper, the ironSource ad SDK helper:
// init() does nothing, since no ad network is set up.
package com.sdk.ads.ironsource.helper;

public final class IronSourceHelper {

    private IronSourceHelper() {
    }

    public static void init() {
    }
}
