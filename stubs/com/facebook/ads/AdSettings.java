// Stand-in for Facebook Audience Network's com.facebook.ads.AdSettings: test devices are
// accepted and ignored, since no ad is ever requested.
package com.facebook.ads;

public final class AdSettings {

    private AdSettings() {
    }

    public static void addTestDevice(String deviceIdHash) {
    }
}
