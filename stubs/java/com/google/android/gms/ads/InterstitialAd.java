/*
 * Stand-in for the Google Mobile Ads SDK (ad services are not rebuilt here): only the members that
 * the app calls. No network: each call logs a line through android.util.Log.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/**
 * Loaded after loadAd (the listener hears onAdLoaded); show() logs and tells the listener closed.
 */
public class InterstitialAd {
    private String adUnitId;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        Log.i("AdMob", "interstitial loadAd " + adUnitId + " test devices " + request.testDevices);
        loaded = true;
        // Calls onAdLoaded at once, unlike the real SDK's asynchronous load.
        if (listener != null) listener.onAdLoaded();
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        Log.i("AdMob", "interstitial shown " + adUnitId);
        if (listener != null) listener.onAdClosed();
    }
}
