/*
 * Static ad network identifiers; MainActivity reads the StartApp and AdMob app ids in onCreate and
 * the Facebook banner id in loadFBBanner.
 */
package com.eldavex.artm;

public class Consts {

    public static String adFB_BANNER = "YOUR_FB_BANNER_PLACEMENT_ID";
    public static String adFB_INT1 = "YOUR_FB_INTERSTITIAL_PLACEMENT_ID";

    public static String adMob_appId = "YOUR_ADMOB_APP_ID";
    public static String adMob_BANNER1 = "YOUR_ADMOB_BANNER_UNIT_ID";
    public static String adMob_INT1 = "YOUR_ADMOB_INTERSTITIAL_UNIT_ID";


    public static String adStartApp_ID = "YOUR_STARTAPP_APP_ID";
}
