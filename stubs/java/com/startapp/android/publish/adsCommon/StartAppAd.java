/*
 * Stand-in for the StartApp SDK (ad services are not rebuilt here): only the members that the app
 * calls. No network: each call logs a line through android.util.Log.
 */
package com.startapp.android.publish.adsCommon;

import android.content.Context;
import android.util.Log;

public class StartAppAd {
    public static void disableSplash() {
        Log.i("StartApp", "splash disabled");
    }

    public static void enableAutoInterstitial() {
        Log.i("StartApp", "auto interstitial enabled");
    }

    public static void showAd(Context context) {
        Log.i("StartApp", "interstitial shown");
    }
}
