/*
 * Stand-in for the Google Mobile Ads SDK (ad services are not rebuilt here): only the members that
 * the app calls. No network: each call logs a line through android.util.Log.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {
    public static void initialize(Context context, String appId) {
        Log.i("AdMob", "initialize " + appId);
    }
}
