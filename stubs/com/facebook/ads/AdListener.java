// Stand-in for Facebook Audience Network's com.facebook.ads.AdListener: hears an ad load's outcome
// and its clicks, on the main thread.
package com.facebook.ads;

public interface AdListener {

    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);
}
