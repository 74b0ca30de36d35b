package com.eldavex.artm;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings screen: its preferences live in the default SharedPreferences, where TVsActivity
 * reads pref_MX.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loading R.xml.settings makes each preference here save to the default SharedPreferences,
        // which is where the channel list looks for pref_MX.
        addPreferencesFromResource(R.xml.settings);
    }
}
