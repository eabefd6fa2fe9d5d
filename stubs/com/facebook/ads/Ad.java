// Stand-in for Facebook Audience Network's com.facebook.ads.Ad: what the ad listener hears about.
package com.facebook.ads;

/**
 * Declares no methods, unlike the library's Ad interface, which has loadAd and destroy.
 */
public interface Ad {
}
