/*
 * Stand-in for the Facebook Audience Network SDK (ad services are not rebuilt here): only the
 * members that the app calls. No network: each call logs a line through android.util.Log.
 */
package com.facebook.ads;

import android.content.Context;
import android.util.Log;

/**
 * Loaded after loadAd (the listener hears onAdLoaded); show() tells the listener displayed, then
 * dismissed.
 */
public class InterstitialAd implements Ad {
    private final String placementId;
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        Log.i("FBAds", "interstitial loadAd " + placementId);
        loaded = true;
        // Calls onAdLoaded at once, unlike the real asynchronous network load.
        if (listener != null) listener.onAdLoaded(this);
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean show() {
        if (!loaded) return false;
        loaded = false;
        Log.i("FBAds", "interstitial shown " + placementId);
        if (listener != null) {
            listener.onInterstitialDisplayed(this);
            listener.onInterstitialDismissed(this);
        }
        return true;
    }
}
