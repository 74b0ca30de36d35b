/*
 * Stand-in for the Facebook Audience Network SDK (ad services are not rebuilt here): only the
 * members that the app calls. No network: each call logs a line through android.util.Log.
 */
package com.facebook.ads;

public interface InterstitialAdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);

    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
