/*
 * Application subclass that keeps a static reference to itself, so other classes reach shared
 * settings through getInstance, and wraps one private SharedPreferences file that getPrefObject
 * opens lazily. Typed getters return stored values or fixed defaults. When no config URL is
 * stored, getConfigUrl falls back to a built-in address rebuilt from an int array. Writes go
 * through addPref, which picks the editor method from each value's runtime type; savePref applies
 * asynchronously, while savePrefFav commits at once.
 */
package com.eldavex.artm;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.eldavex.artm.data.Lg;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

public class ApplicationMag  extends Application {
    public static String PREF_CONFIG_URL = "pref_config_url";
    public static String PREF_WAIT_CONFIG = "pref_wait_config";
    public static String PREF_CONFIG_STR = "pref_config_actions";
    public static String PREF_DATA_URL = "pref_data_url";
    public static String PREF_WAIT_DATA = "pref_wait_data";
    public static String PREF_LAST_FETCH_CONFIG = "pref_last_fetch_config";
    public static String PREF_LAST_FETCH_DATA = "pref_last_data_config";
    public static String PREF_LOGO_DIR = "pref_logo_dir";
    public static String PREF_CONFIG_URL1 = "pref_config_url1";
    public static String PREF_DATA_URL1 = "pref_data_url1";
    public static String PREF_USE_MX = "pref_MX";
    public static String PREF_admob_stop = "pref_admob_stop";
    public static String PREF_adfb_stop = "pref_adfb_stop";
    public static String PREF_startapp_return = "pref_startapp_return";

    public static String pref_allow_use_mx = "pref_allow_use_mx";
    public static final String FAV = "FAV";

    /**
     * Name of the preferences file that every getter and saver uses, so changing it leaves earlier
     * stored values unreachable.
     */
    public String prefName = "ArabTvMag";
    private static ApplicationMag mInstance;

    /**
     * Returns the instance recorded by the constructor and onCreate; it is null only until the
     * framework has constructed the application.
     */
    public static synchronized ApplicationMag getInstance() {
        return mInstance;
    }

    public ApplicationMag() {
        super();
        mInstance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Lg.ifr("Application created");
        mInstance = this;
    }


    public SharedPreferences preferences;
    /**
     * Turns each element into a char by subtracting its index and then 3, so the same number gives
     * a different char at a different position; for instance, 70 at index 2 gives code 65. An
     * empty array gives an empty string.
     */
    private String decrypt(int [] vals){
        String ret = "";
        for(int i=0; i<vals.length; i++){
            int tmp = ((int)vals[i] - (int)i)-3;
            ret += (char)tmp;
        }
        return ret;
    }
    /**
     * Opens the file on first use and caches it in preferences; every other accessor reassigns
     * that field from this method.
     */
    public SharedPreferences getPrefObject(){
        if(preferences == null){
            preferences = getSharedPreferences(prefName, Context.MODE_PRIVATE);
        }

        return preferences;
    }
    /**
     * A stored non-empty URL wins; only an empty or missing value falls back to the built-in
     * address.
     */
    public String getConfigUrl(){
        preferences = this.getPrefObject();
        String url = preferences.getString(PREF_CONFIG_URL, "");
        if(url == null || url.isEmpty()){
            int [] shifted = {107,120,121,118,65,55,56,110,109,58,110,128,112,125,114,123,118,65,118,134,135,139,71,125,138,137,76,127,145,148,142,81,134,147,147,140,144,143,87,154,147,156};
            url = decrypt(shifted);
        }
        return url;
    }

    public String getDataUrl(){
        preferences = this.getPrefObject();
        String url = preferences.getString(PREF_DATA_URL, "");
        if(url == null || url.isEmpty()){
            //not yet
        }
        return url;
    }
    /**
     * Default 6000; MainActivity.getConfig compares it with the seconds elapsed since the last
     * fetch, so this default lets cached config be reused for 6000 seconds.
     */
    public Long getWaitConfig(){
        preferences = this.getPrefObject();
        return preferences.getLong(PREF_WAIT_CONFIG, 6000);
    }

    public Long getWaitData(){
        preferences = this.getPrefObject();
        return preferences.getLong(PREF_WAIT_DATA, 6000);
    }
    public String getPref(String prefName){
        return getPref(prefName, "");
    }
    public String getPref(String prefName, String def){
        preferences = this.getPrefObject();
        return preferences.getString(prefName, def);
    }

    /**
     * The default is unboxed by getLong, so a null d throws NullPointerException.
     */
    public Long getLong(String prefName, Long d){
        preferences = this.getPrefObject();
        return preferences.getLong(prefName, d);
    }

    public boolean getBool(String prefName){
        return getBool(prefName, false);
    }
    public boolean getBool(String prefName, boolean def){
        preferences = this.getPrefObject();
        return preferences.getBoolean(prefName, def);
    }
    public Set<String> getPrefFav(){
        preferences = this.getPrefObject();
        return preferences.getStringSet(FAV, new HashSet<String>());
    }
    /**
     * commit writes synchronously before returning, unlike savePref, which uses apply.
     */
    public void savePrefFav(Set<String> sSet ){
        preferences = this.getPrefObject();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putStringSet(FAV, sSet);
        editor.commit();
    }

    /**
     * All entries go into one editor and one apply call, so a batch from
     * MainActivity.savePreferences is queued together.
     */
    public void savePref( Hashtable<String, Object> properties){
       preferences = this.getPrefObject();
       SharedPreferences.Editor editor = preferences.edit();
       for(String k : properties.keySet()) {
           addPref( editor, k, properties.get(k));
        }
        editor.apply();
    }
    public void savePref(String k, Object v){
        preferences = this.getPrefObject();
        SharedPreferences.Editor editor = preferences.edit();
        addPref( editor, k, v);
        editor.apply();
    }
    /**
     * Boolean, Long and Integer values keep their type; anything else is stored as its toString. A
     * value must be read back with the matching getter: server text "6000" that MainActivity
     * parses to Long can be read by getWaitConfig, while the same text stored as a String would
     * make getLong throw ClassCastException.
     */
    public void addPref(SharedPreferences.Editor editor, String k, Object v){
        if(v instanceof Boolean) editor.putBoolean(k, (boolean)v);
        else if(v instanceof Long) editor.putLong(k, (Long)v);
        else if(v instanceof Integer) editor.putInt(k, (int)v);
        else editor.putString(k, v.toString());
    }
}
