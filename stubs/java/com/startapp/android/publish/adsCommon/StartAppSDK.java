/*
 * Stand-in for the StartApp SDK (ad services are not rebuilt here): only the members that the app
 * calls. No network: each call logs a line through android.util.Log.
 */
package com.startapp.android.publish.adsCommon;

import android.content.Context;
import android.util.Log;

public class StartAppSDK {
    public static void init(Context context, String appId, boolean returnAds) {
        Log.i("StartApp", "init " + appId + " returnAds " + returnAds);
    }
}
