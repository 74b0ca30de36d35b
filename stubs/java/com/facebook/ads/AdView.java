/*
 * Stand-in for the Facebook Audience Network SDK (ad services are not rebuilt here): only the
 * members that the app calls. No network: each call logs a line through android.util.Log.
 */
package com.facebook.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;

public class AdView extends View implements Ad {
    private final String placementId;

    /**
     * Size is ignored here.
     */
    public AdView(Context context, String placementId, AdSize size) {
        super(context);
        this.placementId = placementId;
    }

    public void loadAd() {
        Log.i("FBAds", "banner loadAd " + placementId);
    }
}
