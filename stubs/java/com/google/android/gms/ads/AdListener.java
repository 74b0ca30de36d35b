/*
 * Stand-in for the Google Mobile Ads SDK (ad services are not rebuilt here): only the members that
 * the app calls. No network: each call logs a line through android.util.Log.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
