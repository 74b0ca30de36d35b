/*
 * Builds the home screen's buttons from a properties-format configuration and routes button taps
 * to activities or URLs. onCreate either restores the last configuration from instance state or
 * calls getConfig, which reuses the text cached in ApplicationMag while it is younger than the
 * wait period and otherwise fetches it with Volley. parseActions turns actions.size and the
 * numbered actionN.label, actionN.url and actionN.icon keys into buttons tagged with their URL,
 * and OnClick hands that tag to onActionSelected. After a successful server parse, savePreferences
 * stores the pref_ keys, the raw text and the fetch time.
 */
package com.eldavex.artm;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.eldavex.artm.data.Lg;
import com.eldavex.artm.util.Util;

import java.io.StringReader;
import java.util.Hashtable;
import java.util.Properties;

public class MainActivity extends AppCompatActivity {

    BottomNavigationView navigation;
    int previousSelect = 0;
    boolean doubleBackToExitPressedOnce = false;

    private OnClick clickListener = new OnClick();
    /**
     * Last configuration given to parseActions, assigned even when parsing fails;
     * onSaveInstanceState carries it across recreation, so the buttons are rebuilt without loading
     * again.
     */
    Properties actionsProp = null;
    /**
     * Created only when there is no restored configuration, which is the same case that can reach
     * callServer; onDestroy stops it when present.
     */
    com.android.volley.RequestQueue queue = null;
    AdView adView;

    protected void loadFBBanner() {
        // Any failure here is swallowed, and the screen simply has no Facebook banner.
        try {
            // Instantiate an AdView view
            adView = new AdView(this, Consts.adFB_BANNER, AdSize.BANNER_HEIGHT_50);

            // Find the Ad Container
            LinearLayout adContainer = findViewById(R.id.ad_layout_fb);

            // Add the ad view to your activity layout
            adContainer.addView(adView);

            // Request an ad
            adView.loadAd();
        } catch (Exception e) {

        }
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("ActionProp", actionsProp);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        if (savedInstanceState != null) {
            actionsProp = (Properties) savedInstanceState.getSerializable("ActionProp");
        }

        // The progress panel stays up until parseActions succeeds; a server error swaps its
        // message instead of hiding it.
        showProgress(true, R.string.loading_data_message, true);

        if (actionsProp == null) {
            queue = Volley.newRequestQueue(this);
            openHome();
        } else {
            parseActions(actionsProp);
        }
        ApplicationMag app = ApplicationMag.getInstance();
        // Defaults to false when the key was never saved, which leads to AdMob initialization with
        // the StartApp splash disabled; true instead passes true to StartApp init and turns on its
        // automatic interstitials.
        boolean shouldStopAdmob = app.getBool(ApplicationMag.PREF_admob_stop);

        StartAppSDK.init(this, Consts.adStartApp_ID, shouldStopAdmob);
        if (!shouldStopAdmob) {
            StartAppAd.disableSplash();
            MobileAds.initialize(this, Consts.adMob_appId);
        }else{
            StartAppAd.enableAutoInterstitial();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The queue's dispatcher threads end with the screen that made them.
        if (queue != null) {
            queue.stop();
        }
    }



    public void navigationItemSelected(int selected) {
        previousSelect = selected;
    }

    public void openHome() {


        getConfig();
    }

    public void setToolbarTitle(String title) {
        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle(title);
    }

    public void playTv() {
        Intent intent = new Intent(this, VPActivity.class);
        intent.putExtra("URL", "");
        startActivityForResult(intent, 1);
    }

    /**
     * Maps an action string to an intent. For example, "activity:setting" opens SettingsActivity,
     * and any string starting with "http" or "ext" opens WebActivity with the whole string as the
     * URL extra. Unmatched strings start nothing.
     */
    public void onActionSelected(String action, Object params) {

        Lg.ifr("executing action %s", action);

        Intent intent = null;

        switch (action) {
            case "activity:setting":
                intent = new Intent(this, SettingsActivity.class);
                break;

            case "activity:TvFragment":
                intent = new Intent(this, TVsActivity.class);
                break;

            default:
                if (action.startsWith("http") || action.startsWith("ext")) {
                    intent = new Intent(this, WebActivity.class);
                    intent.putExtra("URL", action);
                }else if(action.startsWith("hext")){
                    // "hext" starts with neither "http" nor "ext", so it reaches this branch; the
                    // first 4 chars are dropped and the rest is opened with a system view intent,
                    // and the return keeps the shared start call below from running a second time.
                    String strUrl = action.substring(4);
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl));
                    startActivityForResult(intent, 1);

                    return;
                }

                break;
        }
        if (intent != null)
            startActivityForResult(intent, 1);
    }

    @Override
    public void onBackPressed() {
        // A second back press within 2000 ms of the first runs the normal back handling; otherwise
        // the flag is set and a delayed task clears it.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }


        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);


    }

    private void getConfig() {
        // The last fetch time is stored in seconds. With no stored time it stays 0, so diff equals
        // the current epoch seconds and exceeds the wait, forcing a server call. Example: fetched
        // 1000 s ago, with wait 6000 and saved text present, the cached text is parsed instead.
        Long v = 0L;
        ApplicationMag app = ApplicationMag.getInstance();
        String url = app.getConfigUrl();
        v = app.getLong(ApplicationMag.PREF_LAST_FETCH_CONFIG, v);
        long current = System.currentTimeMillis() / 1000;
        Long diff = (current - v);
        String savedData = app.getPref(ApplicationMag.PREF_CONFIG_STR, "");
        Long configW = app.getWaitConfig();


        Lg.ifr("saved local data waitConfig[%s] [%s]", configW, savedData);
        if (diff <= configW && !Util.emptyStr(savedData)) {

            try {
                Properties config = new Properties();
                config.load(new StringReader(savedData));
                // A false result is only logged here; no server request follows.
                boolean ret = parseActions(config);
                Lg.ifr("Parse result [%s]", ret);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            callServer(url);
        }
    }

    /**
     * Needs queue to be non-null. The response is parsed before anything is saved, so text that
     * fails to parse neither replaces the cached config nor resets the fetch time.
     */
    private void callServer(String url) {
        Lg.ifr("Call server [%s]", url);
        // Request a string response from the provided URL.
        com.android.volley.toolbox.StringRequest stringRequest = new com.android.volley.toolbox.StringRequest(
                com.android.volley.Request.Method.GET,
                url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Lg.ifr("server sent %s", response);
                        try {
                            Properties config = new Properties();
                            config.load(new StringReader(response));
                            boolean ret = parseActions(config);
                            if (ret) {
                                savePreferences(response, config);
                            }
                        } catch (Exception e) {


                        }

                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Keeps the panel visible with a determinate bar and the connection error message;
                // no retry is scheduled.
                showProgress(true, R.string.msg_error_connection, false);
                Lg.ifr("Server error %s", error);
            }
        }
        );

        queue.add(stringRequest);
    }

    /**
     * Copies only keys starting with pref_, trimmed and typed: "true" or "false" in any case
     * become Boolean, text that Long.parseLong accepts becomes Long, and the rest stays a trimmed
     * string. Example: a value of "600 " for pref_wait_config is saved as Long 600, which
     * getWaitConfig then reads.
     */
    private void savePreferences(String data, Properties config) {
        Hashtable<String, Object> toSave = new Hashtable<>();
        Long cTime = System.currentTimeMillis() / 1000;

        for (String k : config.stringPropertyNames()) {
            String v = config.getProperty(k);
            Object value = v;
            if (k.startsWith("pref_")) {


                try {
                    v = v.trim();
                    value = v;
                } catch (Exception e) {

                }

                if (v.equalsIgnoreCase("true")) {
                    value = true;
                } else if (v.equalsIgnoreCase("false")) {
                    value = false;
                } else {
                    try {
                        value = Long.parseLong(v);
                    } catch (Exception e) {
                    }
                }

                toSave.put(k, value);
            }
        }
        // These puts come after the loop, so they replace any same-named pref_ keys the server
        // sent.
        toSave.put(ApplicationMag.PREF_CONFIG_STR, data);
        toSave.put(ApplicationMag.PREF_LAST_FETCH_CONFIG, cTime);
        ApplicationMag.getInstance().savePref(toSave);

    }

    private boolean parseActions(Properties config) {

        try {
            actionsProp = config;
            // A missing or non-numeric actions.size throws here, and the catch reports it with a
            // toast and a false result.
            int size = Integer.parseInt(config.getProperty("actions.size"));

            LinearLayout lyButtons = findViewById(R.id.ly_btns_ids);

            // Actions are numbered from 1 to size inclusive; an exception partway through leaves
            // the buttons already added in place.
            for (int i = 1; i <= size; i++) {

                String label = config.getProperty(String.format("action%s.label", i));
                String url = config.getProperty(String.format("action%s.url", i));
                String icon = config.getProperty(String.format("action%s.icon", i));


                Button btn = new Button(this);
                // API 23 and later take only the style; earlier versions need the overload that
                // also takes a context.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    btn.setTextAppearance(R.style.TextAppearance_AppCompat_Large);
                } else {
                    btn.setTextAppearance(this, R.style.TextAppearance_AppCompat_Large);
                }


                btn.setText("         " + label + "    ");
                // The URL is the tag that OnClick reads back and passes to onActionSelected.
                btn.setTag(url);
                if (icon != null && !icon.isEmpty()) {
                    // The icon name is trimmed and mapped by getDrawable, so unknown names get the
                    // default icon.
                    btn.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(getDrawable(icon.trim())), null);
                }

                btn.setOnClickListener(clickListener);
                lyButtons.addView(btn);
                Lg.ifr("adding [%s]button [%s] url[%s] icon[%s]", i, label, url, icon);

            }
            showProgress(false, 0, false);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Error loading configuration, ", Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Shows or hides the progress panel; a msgId of 0 leaves the previous message text unchanged.
     */
    private void showProgress(boolean bShow, int msgId, boolean setIndeterminate) {
        final ViewGroup lyProgress = findViewById(R.id.ly_progress);
        final ProgressBar progressBar = findViewById(R.id.progress_bar);

        if (bShow) {
            lyProgress.setVisibility(View.VISIBLE);
            progressBar.setIndeterminate(setIndeterminate);

        } else {
            progressBar.setIndeterminate(setIndeterminate);
            lyProgress.setVisibility(View.GONE);
        }

        if (msgId != 0) {
            TextView txtMsg = findViewById(R.id.txt_msg);
            txtMsg.setText(msgId);
        }
    }

    /**
     * Maps a config icon name to a drawable id, with ic_act_def for any name not listed.
     */
    private Integer getDrawable(String icon) {
        switch (icon) {
            case "ic_act_tvs":
                return R.drawable.ic_act_tvs;
            case "ic_act_broad":
                return R.drawable.ic_act_broad;
            case "ic_act_share":
                return R.drawable.ic_act_share;
            case "ic_act_mail":
                return R.drawable.ic_act_mail;
            case "ic_act_policy":
                return R.drawable.ic_act_policy;
            case "ic_act_settings":
                return R.drawable.ic_act_settings;

        }
        return R.drawable.ic_act_def;
    }

    /**
     * Will play TV or open url
     */
    protected class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // A missing or non-String tag, or any failure in onActionSelected, is swallowed.
            try {
                String url = (String) view.getTag();
                onActionSelected(url, null);
            } catch (Exception e) {
            }
        }
    }
}
