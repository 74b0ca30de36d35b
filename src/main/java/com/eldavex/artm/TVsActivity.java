/*
 * Lists TV channels in a grid or list, lets the user filter them by country or by favourites, and
 * opens the chosen stream in a player. Channel data comes from a serialized local file while it is
 * younger than the configured wait; otherwise it comes from a JSON request whose parsed result
 * replaces tvData, is written back to the file and starts a logo download service. A tap goes
 * through OpenTVAction, and "local" or "mttp" links are first resolved by ParseTask;
 * playTv(String) then stores currentTVUrl and playTv() picks an external app, WebActivity, an
 * external player package or VPActivity. Each RESULT_OK return from a player advances playCount,
 * which selects the ad shown next. Favourite ids live in a string set in the default preferences,
 * and that set is passed to the list adapter.
 */
package com.eldavex.artm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.ads.Ad;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.eldavex.artm.data.Category;
import com.eldavex.artm.data.Country;
import com.eldavex.artm.data.DownloadLogoSrv;
import com.eldavex.artm.data.Lang;
import com.eldavex.artm.data.Lg;
import com.eldavex.artm.data.TVData;
import com.eldavex.artm.data.TVInfo;
import com.eldavex.artm.util.NetworkUtil;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also serves as the country spinner's selection listener; updateUI registers it.
 */
public class TVsActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {
    public static final String SAVED_DATA_FILE = "saved_data";
    /**
     * Replaced in onCreate by the col_count integer resource. A value of 1 or less gives a
     * single-column list; anything larger gives a grid with that many columns.
     */
    private int mColumnCount = 2;
    /**
     * Null until onViewCreated loads the cache or callServer parses a response; updateUI and
     * saveDataToLocalFile read it and assume it is set.
     */
    private TVData tvData = null;
    private RequestQueue queue = null;
    private TvRecyclerViewAdapter adapter;
    private RecyclerView recyclerView = null;
    /**
     * True while the list shows only favourites. toggleFav flips it after filtering, and it is
     * saved across recreation.
     */
    boolean mFavDisplay = false;
    /**
     * Favourite channel ids as decimal strings, e.g. channel 42 is stored as "42". initFav
     * replaces this with a copy of the stored set.
     */
    private Set<String> favList = new LinkedHashSet<String>();
    private com.google.android.gms.ads.InterstitialAd gInterstitialAd;
    private com.facebook.ads.InterstitialAd fbInterstitialAd;
    private final static String MX_VP_PRO = "com.mxtech.videoplayer.pro";
    /**
     *  pro.getComponent().getClassName() =com.mxtech.videoplayer.ActivityScreen
     */
    private final static String MX_VP_PRO_CLASS = "com.mxtech.videoplayer.ActivityScreen";

    private final static String MX_VP_FREE = "com.mxtech.videoplayer.ad";
    /**
     * free.getComponent().getClassName() = "com.mxtech.videoplayer.ad.ActivityScreen";
     */
    private final static String MX_VP_CLASS = "com.mxtech.videoplayer.ad.ActivityScreen";

    /**
     * Whether playback goes to an external player: the user preference and the app-wide allow flag
     * must both be true, and both are read in onCreate.
     */
    private boolean playWithMX = false;
    /**
     * Set while a channel is being resolved or launched. Further taps are refused with a toast
     * until playTv() or the unsupported-link path clears it.
     */
    private boolean openningTv = false;
    /**
     * Package and activity class of the external player found by verifyMXPackage. Both stay empty
     * when none is installed, which sends playback to the built-in player.
     */
    private String MXVPCurrent = "";
    private String MXVPCurrentClass = "";
    private boolean  mxVerified = false;
    /**
     * Counts returns from players with RESULT_OK, and is also passed as the request code of each
     * launch.
     */
    private int playCount = 0;
    /**
     * Period of the ad rotation in showAd.
     */
    public final static int AD_LOOP = 4;
    boolean stopAdMob = false;
    boolean stopAdFb = false;
    /**
     * Set by playTv(String) and read by playTv(), so the no-argument form replays the last
     * accepted url.
     */
    private String currentTVUrl = "";
    SharedPreferences sharedPref = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tvs);
        Lg.ifr("Test test");
        // The indeterminate loading bar stays until updateUI or a fetch error replaces it.
        showProgress(true, R.string.loading_data_message, true);
        // Restores the flag; updateUI shows the favourites view again.
        if (savedInstanceState != null) {
            mFavDisplay = savedInstanceState.getBoolean("mFavDisplay");
        }
        queue = Volley.newRequestQueue(this);

        View view = findViewById(R.id.tv_list);
        mColumnCount = getResources().getInteger(R.integer.col_count);
        Lg.ifr("Column count %s", mColumnCount );
        // The layout manager is chosen before data arrives; the adapter is attached later, in
        // updateUI.
        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            recyclerView = (RecyclerView) view;
            if (mColumnCount <= 1) {
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
            } else {
                recyclerView.setLayoutManager(new GridLayoutManager(context, mColumnCount));
            }
        }
        // Favourites must be loaded before onViewCreated, because updateUI may run synchronously
        // there and hands favList to the adapter.
        initFav();
        onViewCreated();
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        playWithMX = settings.getBoolean(ApplicationMag.PREF_USE_MX,false);
        boolean allowMx = ApplicationMag.getInstance().getBool(ApplicationMag.pref_allow_use_mx);
        playWithMX = playWithMX && allowMx;
        // verifyMXPackage returns true on every path; whether a player package was found is
        // carried by MXVPCurrent, which playTv() checks.
        if( playWithMX) {
            playWithMX = verifyMXPackage();
        }

        // Ad setup failures are logged and leave the affected interstitial field null.
        try {
            stopAdMob = ApplicationMag.getInstance().getBool(ApplicationMag.PREF_admob_stop);
            stopAdFb = ApplicationMag.getInstance().getBool(ApplicationMag.PREF_adfb_stop);
            Lg.ifr("Stop stopAdMob %s", stopAdMob );
            if( !stopAdMob) {
                gInterstitialAd = newGInterstitialAd();
            }

            if(!stopAdFb) {
                fbInterstitialAd = newFbInterstitialAd();
            }
        } catch (Exception e) {
            Lg.i("Erro 1", e );
        }
        Lg.ifr("Stop stopAdMob %s  gInterstitialAd %s", stopAdMob, gInterstitialAd );
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The queue's dispatcher threads end with the screen that made them.
        queue.stop();
    }

    private void initFav() {

        sharedPref = PreferenceManager.getDefaultSharedPreferences(TVsActivity.this);
        // The empty default is used when the key is absent. The set returned by the preferences
        // must not be modified in place.
        favList = sharedPref.getStringSet("fav_set", new LinkedHashSet<String>()) ;
        Lg.ifr("getting fav list %s", favList);
        if(favList == null) {
            favList = new LinkedHashSet<String>();
        }
        // A copy: the preferences' own set would compare equal after a change and not be written.
        favList = new LinkedHashSet<String>(favList);
    }
    private void saveFav() {
        sharedPref  = PreferenceManager.getDefaultSharedPreferences(TVsActivity.this);
        SharedPreferences.Editor editor = sharedPref.edit();
        // The whole set is written on every change; apply persists it in the background without
        // blocking the tap.
        editor.putStringSet("fav_set",favList);
        editor.apply();
        Lg.ifr("saving fav list %s", favList);
    }
    /**
     * Creates the Google interstitial, stores it in gInterstitialAd and starts loading; closing a
     * shown ad loads the next one, so one is ready for the following play. Exceptions are
     * swallowed, so the returned field can be null or not yet loaded.
     */
    private com.google.android.gms.ads.InterstitialAd newGInterstitialAd() throws Exception{
        Lg.ifr("Creat a new Google ad" );
        try {
            gInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
            gInterstitialAd.setAdUnitId(Consts.adMob_INT1);
            gInterstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdFailedToLoad(int i) {
                    Lg.ifr("Fail " + i);
                }

                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdClosed() {
                    loadGInterstitial();
                }
            });

            loadGInterstitial();
        } catch (Exception e) {
        }
        return gInterstitialAd;
    }

    /**
     * Reloads the Facebook interstitial after the user dismisses it, so the next
     * showFbInterstitialAd call can find one loaded.
     */
    InterstitialAdListener fbListener = new FBAdsAdpater() {
        @Override
        public void onInterstitialDismissed(Ad ad) {
            fbInterstitialAd.loadAd();
        }
    };
    /**
     * Builds the Facebook interstitial with fbListener attached and starts its first load; errors
     * propagate to the caller.
     */
    private InterstitialAd newFbInterstitialAd() throws  Exception {

        fbInterstitialAd = new InterstitialAd(this, Consts.adFB_INT1);
        fbInterstitialAd.setAdListener(fbListener);

        fbInterstitialAd.loadAd();
        return fbInterstitialAd;
    }

    /**
     * Shows the loaded Google interstitial. If none is loaded, or anything fails, it plays
     * currentTVUrl at once instead.
     */
    private void showgInterstitialAd() {
        Lg.ifr("show Google ad" );
        try {
            if (gInterstitialAd.isLoaded()) {
                Lg.ifr("loaded! show Google ad" );
                gInterstitialAd.show();
            } else {
                playTv();
            }
        } catch (Exception e) {
            playTv();
        }
    }

    /**
     * Creates the Facebook interstitial lazily, since the field is null when it was stopped or
     * failed in onCreate. When no ad is loaded yet, the method only starts a load, so nothing is
     * shown on this call and a later call can show it; errors are ignored.
     */
    private void showFbInterstitialAd() {
        Lg.ifr("show FB ad" );
        try{
            if(fbInterstitialAd == null) {
                fbInterstitialAd = newFbInterstitialAd();
            }
            if (fbInterstitialAd.isAdLoaded()) {
                Lg.ifr("loaded show FB ad");
                fbInterstitialAd.show();
            } else {
                fbInterstitialAd.loadAd();
            }
        }catch (Exception e){

        }
    }
    /**
     * Requests a new Google ad with a registered test device; a failure is only logged.
     */
    private void loadGInterstitial() {
        Lg.ifr("load a new Google ad %s", gInterstitialAd);
        try {
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("1E81EE12617B62102921FDDB751CA831")
                    .build();
            gInterstitialAd.loadAd(adRequest);
        } catch (Exception e) {
            Lg.i("", e);
        }
        Lg.ifr("done load a new Google ad");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that a rotation or a process restore reopens the favourites view.
        outState.putBoolean("mFavDisplay", mFavDisplay);
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        Country c = (Country) adapterView.getItemAtPosition(i);
        // The spinner is hidden in the favourites view; its first selection must not replace them.
        if (!mFavDisplay) {
            filterCountry(c);
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Builds the adapter and the country spinner from tvData, then clears the progress area. It
     * runs once per data load, on the main thread.
     */
    private void updateUI() {
        OpenTVAction openTVAction = new OpenTVAction();
        ManageFavAction manageFavAction = new ManageFavAction();
        adapter = new TvRecyclerViewAdapter(this, tvData.allTvs, openTVAction, manageFavAction, favList);
        recyclerView.setAdapter(adapter);
        // Spinner order follows tvData.countries; readCountry fills a LinkedHashMap, so the
        // server's order is kept.
        ArrayList<Country> listCountry = new ArrayList<Country>(tvData.countries.values());
        Spinner spinner =  findViewById(R.id.sp_country);
        ArrayAdapter<Country> dataAdapter = new ArrayAdapter<Country>(
                this, android.R.layout.simple_spinner_item, listCountry);
        spinner.setAdapter(dataAdapter);
        // Registering the listener makes the spinner report its first item, which filterCountry
        // applies unless favourites are shown.
        spinner.setOnItemSelectedListener(this);

        ClickAction clk = new ClickAction();
        Button bnFav = findViewById(R.id.btn_fav);
        bnFav.setOnClickListener(clk);

        ProgressBar p=  findViewById(R.id.progress_bar_data);
        p.setIndeterminate(false);
        p.setVisibility(View.GONE);
        // showProgress does not hide the message text, so it is hidden here.
        findViewById(R.id.txt_msg_data).setVisibility(View.GONE);
        showProgress(false, 0,false);
        // Clearing the flag first makes toggleFav take its enter-favourites branch and end with
        // the flag true again.
        if (mFavDisplay) {
            mFavDisplay = false;
            toggleFav();
        }
    }

    /**
     * Shows or hides the progress bar and, when msgId is non-zero, sets the message; a zero msgId
     * keeps the current text. Error paths pass show=true with indetermite=false, which leaves a
     * static bar beside the error message.
     */
    private void showProgress(boolean show, int msgId, boolean indetermite) {
        ViewGroup pr = findViewById(R.id.ly_progress_data);
        ProgressBar p =  findViewById(R.id.progress_bar_data);
        p.setIndeterminate(indetermite);
        if( show ) {
            p.setVisibility(View.VISIBLE);
        } else {
            p.setVisibility(View.GONE);
        }
        if ( msgId != 0) {
            ((TextView)findViewById(R.id.txt_msg_data)).setText(msgId);
        }
    }

    public void onViewCreated() {
        ApplicationMag mag = ApplicationMag.getInstance();
        mag.getDataUrl();
        Long lastFetch = mag.getLong(ApplicationMag.PREF_LAST_FETCH_DATA, 0L);
        // Both values are in seconds, since saveDataToLocalFile stores currentTimeMillis()/1000,
        // and a missing timestamp defaults to 0, so the first run always fetches. Example: saved
        // at 1000, now 1600 and a wait of 3600 give an elapsed time of 600, so the cached file is
        // tried. When the data is stale, the short-circuit skips reading the file.
        Long elapsed = System.currentTimeMillis() / 1000 - lastFetch;
        Long waitData = mag.getWaitData();
        Lg.ifr("Wait for before fetch [%s]", waitData);
        // Fetch from the server when the cached data is too old or cannot be read
        if (elapsed >= waitData || !loadDataFromLocalFile()) {
            callServer();
        } else {
            updateUI();
        }
    }

    /**
     * Handles a channel tap. Links with a playable prefix start at once, and "local" and "mttp"
     * links are resolved off the main thread by ParseTask, whose result goes through
     * playTv(String). Anything else reaches playTv(String), which rejects it with an error toast.
     */
    protected class OpenTVAction implements TvRecyclerViewAdapter.OnTVClickListener {
        @Override
        public void onTvOpen(TVInfo tv) {
            // Refuses a second tap while the first channel is still loading.
            if( openningTv) {
                Toast.makeText(TVsActivity.this,R.string.loading_channel, Toast.LENGTH_SHORT).show();
                return;
            }
            showProgress(true, R.string.loading_channel, true);
            final String url = tv.urls;
            if(isSupportedLink(url)) {
                openningTv = true;
                playTv(url);
            } else if ( url.startsWith("local") || url.startsWith("mttp") ) {
                openningTv = true;
                new ParseTask().execute(url);
            } else {
                playTv(url);
            }
        }
    }

    /**
     * Routes clicks from the favourites button; other views are ignored.
     */
    protected class ClickAction implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if( view.getId() == R.id.btn_fav ) {
                toggleFav();
            }
        }
    }
    protected class ManageFavAction implements TvRecyclerViewAdapter.OnTVFavClickListener {
        @Override
        public void onTvFav(TVInfo tv, ImageView view) {
            // Ids are compared as strings, so the int id becomes its decimal text, e.g. 7 becomes
            // "7". The icon is updated directly on the row's ImageView, and the set is saved on
            // each tap.
            if(favList.contains(tv.id+"")) {
                favList.remove(tv.id+"");
                view.setImageResource(R.drawable.ic_fav_off);
            }else {
                favList.add(tv.id+"");
                view.setImageResource(R.drawable.ic_fav_on);
            }
            saveFav();
        }
    }

    /**
     * An entry with a null or empty id clears the filter and shows every channel. Otherwise the
     * adapter receives "country=<id>", e.g. "country=12" for id 12.
     */
    protected void filterCountry(Country c) {
        Lg.ifr("Filter on Country %s", c);
        if(c.id == null || c.id.isEmpty() ) {
            adapter.getFilter().filter("");
        } else {
            adapter.getFilter().filter("country="+c.id);
        }
    }

    /**
     * Switches between the favourites view and the country-filtered list. Entering favourites
     * applies the "fav" filter and hides the spinner; leaving shows the spinner again and
     * reapplies its selected country, or the empty filter when none is selected. The flag flips
     * only after the filter is applied, so each branch reads the state being left.
     */
    protected void toggleFav() {
        Button b = findViewById(R.id.btn_fav);
        String filter = "";
        Country c = null;
        int nextResId = R.drawable.ic_fav_off;
        int txtId = R.string.fav;

        if(!mFavDisplay) {
            nextResId = R.drawable.ic_fav_off;
            txtId = R.string.all_chs;
            filter = "fav";
            // INVISIBLE keeps the spinner's space, so the layout does not shift.
            findViewById(R.id.sp_country).setVisibility(View.INVISIBLE);
        } else  {
            nextResId = R.drawable.ic_fav_on;
            txtId = R.string.fav;
            Spinner spinner =  findViewById(R.id.sp_country);
            spinner.setVisibility(View.VISIBLE);
            try {
                c = (Country)spinner.getSelectedItem();
            } catch (Exception e){

            }
        }
        // The icon and text set here describe the view that the next press switches to.
        Drawable drawable = getResources().getDrawable(nextResId);
        b.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        b.setText(txtId);
        if ( filter.isEmpty() && c != null) {
            filterCountry(c);
        }else {
            adapter.getFilter().filter(filter);
        }
        mFavDisplay = !mFavDisplay;
    }

    /**
     * Case-insensitive prefix test; "ext" and "hext" are routing markers that playTv() strips. A
     * null url throws inside the try and gives false.
     */
    public boolean isSupportedLink(String urlStream) {
        try {
            urlStream =  urlStream.toLowerCase();
            return (urlStream.startsWith("http")
                    || urlStream.startsWith("rtsp")
                    || urlStream.startsWith("rtmp")
                    || urlStream.startsWith("hext")
                    || urlStream.startsWith("ext")
                    || urlStream.startsWith("msms"));
        } catch ( Exception e ) {
            return false;
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, which maps
     * to false.
     */
    private boolean isPackageExisted(String targetPackage){
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo(targetPackage,PackageManager.GET_META_DATA);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Picks the first installed external player package, checking the pro one before the free one,
     * and records its activity class. Both fields are cleared first, so an uninstalled player is
     * not reused.
     */
    private boolean verifyMXPackage() {
        MXVPCurrent = "";
        MXVPCurrentClass = "";
        if( isPackageExisted(MX_VP_PRO) ){
            MXVPCurrent = MX_VP_PRO;
            MXVPCurrentClass = MX_VP_PRO_CLASS;
        } else if (isPackageExisted(MX_VP_FREE) ) {
            MXVPCurrent = MX_VP_FREE;
            MXVPCurrentClass = MX_VP_CLASS;
        }

        return true;
    }

    /**
     * Launches currentTVUrl. Every launch uses playCount as its request code, and the return
     * reaches onActivityResult.
     */
    protected void playTv() {
        Lg.ifr("in play tv!!");
        String mUrl = currentTVUrl;
        try {

            // Percent-encoded urls are decoded once; if decoding fails, the url is kept as it was.
            if(mUrl.contains("%")){
                mUrl = URLDecoder.decode(mUrl, "UTF-8");
            }
        } catch (Exception e){

        }
        // Progress and the open-guard are cleared before launching, so the list accepts taps again
        // when the user returns.
        showProgress(false, 0,false);
        openningTv = false;
         if(mUrl.startsWith("hext")) {
            mUrl = mUrl.substring(4);
            Intent i = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(mUrl));
            startActivityForResult(i, playCount);
        }else if(mUrl.startsWith("ext")) {
            mUrl = mUrl.substring(3);
            if (mUrl.contains("youtube.com")) {
                Intent i = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(mUrl));
                startActivityForResult(i, playCount);
            }
            else {
                Intent i = new Intent(this, WebActivity.class);
                i.putExtra("URL", mUrl.trim());
                startActivityForResult(i, playCount);
            }

        }else if( playWithMX && !MXVPCurrent.isEmpty())  {
             Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl));
             intent.putExtra("secure_uri", true);
             intent.putExtra("title", "");
             intent.setPackage(MXVPCurrent);
             intent.setClassName(MXVPCurrent, MXVPCurrentClass);
            startActivityForResult(intent, playCount);
        } else {
            // Fallback: the in-app player receives the trimmed url.
            Intent i = new Intent(this, VPActivity.class);
            i.putExtra("URL", mUrl.trim());
            startActivityForResult(i, playCount);
        }
    }

    /**
     *  Checks the TV url and plays it when supported
     * @param urlStream the url to play
     */
    public void playTv(String urlStream) {
        Lg.ifr("playing url [%s]",  urlStream);
        // Unsupported or empty urls end here, including the "" that a failed ParseTask returns.
        // The guard is reset and an error is shown.
        if(!isSupportedLink(urlStream)) {
            openningTv = false;
            Toast.makeText(this,R.string.link_error,Toast.LENGTH_LONG).show();
            showProgress(false, 0,false);
            return;
        }

        // Stored rather than passed, so showgInterstitialAd's fallback can replay the same
        // channel.
        currentTVUrl = urlStream;
        playTv();

    }

    /**
     * User agents chosen by the agent code of a "local" link: "a" gives Android, "i" gives iPhone,
     * and any other code gives Windows.
     */
    public  static  final String AGENT_IPHONE = "Mozilla/5.0 (iPhone; CPU iPhone OS 8_0 like Mac OS X) AppleWebKit/600.1.3 (KHTML, like Gecko) Version/8.0 Mobile/12A4345d Safari/600.1.4";
    public  static  final String AGENT_ANDROID = "Mozilla/5.0 (Linux; Android 4.3; Nexus 7 Build/JSS15Q) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/42.0.2307.2 Safari/537.36";
    public  static  final String AGENT_WIN = "Mozilla/5.0 (Windows NT 6.3; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/36.0.1985.143 Safari/537.36";

    // Resolves "local:" links (five "#@#"-separated key=value parts: marker, start, end, agent, url)
    // and "mttp" links (the page answers "OK:::<url>") to a playable url.
    private class ParseTask extends AsyncTask<String, Integer, String> {
        /**
         * Runs off the main thread and returns "" when anything fails, so the playTv call in
         * onPostExecute shows the link error.
         */
        protected String doInBackground(String... urls) {
            String url= "";
            try {
                String pageUrl = "";
                String agentCode = "a";
                String end = "h=\";";
                String start = "<source src=\"";
                String link = urls[0];
                if(link.startsWith("local")) {
                    // The "local:" marker is removed wherever it appears. The rest splits on "#@#"
                    // into at most five parts, and each part keeps the text after its first "=",
                    // so values may themselves contain "=".
                    String data = link.replace("local:", "");
                    String[] parts = data.split("#@#", 5);
                    String[] s = parts[0].split("=", 2);
                    String session = s[1];
                    System.out.println(session);
                    s = parts[1].split("=", 2);
                    start = s[1];
                    s = parts[2].split("=", 2);
                    end = s[1];
                    s = parts[3].split("=", 2);
                    agentCode = s[1];
                    s = parts[4].split("=", 2);
                    pageUrl = s[1];
                    String agent = AGENT_WIN;
                    if(agentCode.equalsIgnoreCase("a")) {
                        agent = AGENT_ANDROID;
                    } else if ( agentCode.equalsIgnoreCase("i")) {
                        agent = AGENT_IPHONE;
                    }

                    String content = NetworkUtil.getContentGet(pageUrl, agent);
                    int sessionIndex = content.indexOf(session);
                    int startIndex = -1, endIndex = -1;
                    if(sessionIndex > 0) {
                        startIndex = content.lastIndexOf(start, sessionIndex - 1);
                        endIndex = content.indexOf(end, sessionIndex);
                    }
                    if(startIndex > 0 && endIndex > 0) {
                        url = content.substring(startIndex, endIndex);
                    }

                    Lg.ifr("Url ="+url);
                } else if(link.startsWith("mttp")) {

                    Lg.ifr(" parseMMTP input: %s ",link);
                    // Only the first "mttp" is replaced, which turns the link into the http
                    // address of the page.
                    String httpUrl = link.replaceFirst("mttp","http");
                    try {
                        String cont = NetworkUtil.getContentGet(httpUrl , "");
                        Lg.ifr("cont: " + cont);
                        String[] s =  cont.split(":::");
                        if(s[0].startsWith("OK")) {
                            url = s[1];
                        }
                        Lg.ifr("parseMMTP  result HTTP: %s ", url);
                    }catch (Exception e){

                    }
                }
            } catch (Exception e) {

            }
            return url;
        }

        /**
         * Runs on the main thread, where playTv may touch views.
         */
        protected void onPostExecute(String result) {
            TVsActivity.this.playTv(result);
        }
    }

    /**
     * Rotates ads on every counted return. Example: playCount values 1 and 3 show the StartApp ad,
     * while 2 and 4 (remainders 2 and 0) show the Facebook interstitial.
     */
    public void showAd() {
        playCount ++;
        if(playCount % AD_LOOP== 0 || playCount % AD_LOOP== 2){

            showFbInterstitialAd();
        } else if(playCount % AD_LOOP== 1 || playCount % AD_LOOP== 3){

            StartAppAd.showAd(this);
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Lg.ifr("REsult");
        // Only a RESULT_OK return counts toward the ad rotation; the request code is not checked.
        if (resultCode == RESULT_OK) {
            showAd();
        }

    }
    /**
     * Fetches the channel JSON with Volley, whose callbacks run on the main thread. On success the
     * parsed data is cached to file and shown. A parse failure or network error leaves the error
     * message on screen, with no retry.
     */
    private void callServer() {
        String url =ApplicationMag.getInstance().getDataUrl();
        Lg.ifr("calling server %s", url);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Lg.ifr("get from server: %s", response.toString());
                        if( loadTV(response)) {
                            saveDataToLocalFile();
                            updateUI();
                        } else {
                            showProgress(true, R.string.msg_error_connection, false);
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Lg.ifr("get from server: %s",error.toString() );
                        showProgress(true, R.string.msg_error_connection, false);
                    }
                });

// Add the request to the RequestQueue.
        queue.add(jsObjRequest);
    }

    /**
     * Serializes tvData into app-private storage, then records the fetch time in seconds and
     * starts DownloadLogoSrv with every channel's logo and the logo directory preference. The
     * timestamp is saved only after the file is written, so a failed write does not mark the data
     * as fresh. Errors are logged, and the caller still shows the data.
     */
    private void saveDataToLocalFile() {
        try {
            Lg.ifr("save data from loacl file [%s]",SAVED_DATA_FILE);
            FileOutputStream fOut = openFileOutput(SAVED_DATA_FILE, MODE_PRIVATE);
            ObjectOutputStream os = new ObjectOutputStream(fOut);
            os.writeObject(tvData);
            os.close();

            fOut.close();
            Hashtable h = new Hashtable();
            Long d = System.currentTimeMillis()/1000;
            h.put(ApplicationMag.PREF_LAST_FETCH_DATA,d);
            ApplicationMag mag  = ApplicationMag.getInstance();
            mag.savePref(h);
            Lg.ifr("Save last fetch preference %s", d);
            ArrayList<String> icons = new ArrayList<String>();
            for (TVInfo tv : tvData.allTvs) {
                icons.add(tv.logo);
            }

            Intent intent = new Intent(this, DownloadLogoSrv.class);
            intent.putExtra("ICONS", icons);
            intent.putExtra("url", mag.getPref(ApplicationMag.PREF_LOGO_DIR));
            startService(intent);
            Lg.ifr("Start download service");
        } catch (Exception e) {
            Lg.i("Error", e);
        }
    }

    /**
     * Reads the object written by saveDataToLocalFile back into tvData. It returns true whenever
     * allTvs is non-null, empty lists included. A missing file, a class mismatch or any read error
     * returns false, which makes onViewCreated fetch from the server.
     */
    private boolean loadDataFromLocalFile() {
        FileInputStream fis = null;
        try {
            Lg.ifr("Load data from local file [%s]", SAVED_DATA_FILE );
            fis = openFileInput(SAVED_DATA_FILE);
            ObjectInputStream is = new ObjectInputStream(fis);
            tvData = (TVData) is.readObject();
            for (Country c : tvData.countries.values() ) {
                Lg.ifr("Country from [%s]=%s", c.id, c.name );
            }
            is.close();
            fis.close();
            Lg.ifr("data loaded from [%s]", SAVED_DATA_FILE );

            return (tvData.allTvs != null && tvData.allTvs.size() >= 0);
        } catch ( Exception e) {
            Lg.i("Error LoadData " , e  ) ;
            if (fis != null) {
                try { fis.close(); } catch (IOException ignored) { }
            }
            return false;
        }
    }



    /**
     * Replaces tvData before parsing, so after a failure the field holds the partly filled object.
     * Languages and categories are read best-effort, but a missing or malformed "countries" or
     * "tvs" array throws and gives false.
     */
    private boolean loadTV(JSONObject jsonObject) {
        try {
            tvData = new TVData();
            tvData.langs = readLang(jsonObject);
            tvData.categories = readCategories(jsonObject);
            tvData.countries = readCountry(jsonObject);
            tvData.allTvs = readTVs(jsonObject);
            return tvData.allTvs != null && tvData.allTvs.size() >= 0;
        } catch (Exception e) {
            e.printStackTrace();
            return  false;
        }

    }

    /**
     * Every key is required: one channel lacking, for example, "logo" throws and fails the whole
     * load. "cntry" holds a country id as text, the same kind of key as Country.id.
     */
    private ArrayList<TVInfo> readTVs(JSONObject jsonObject) throws Exception{
        Lg.ifr("Reading TVs................");
        ArrayList<TVInfo> out = new ArrayList<TVInfo>();
        JSONArray jsons = jsonObject.getJSONArray("tvs");
        final int size = jsons.length();
        JSONObject o ;
        for (int i = 0; i < size; i++) {
            o = jsons.getJSONObject(i);
            TVInfo tv = new TVInfo();
            tv.id = o.getInt("id");
            tv.id_category = o.getInt("cat");
            tv.id_country = o.getString("cntry");
            tv.id_lang = o.getString("lang");
            tv.en_name = o.getString("tvName");
            tv.local_name = o.getString("localName");
            tv.logo = o.getString("logo");
            tv.tv_desc = o.getString("desc");
            tv.urls = o.getString("url");
            out.add(tv);
        }
        return  out;
    }

    /**
     * Each entry is an array whose element 0 is the id and element 2 the name; element 1 is not
     * read. Null entries are skipped, and a repeated id replaces the earlier country while keeping
     * its first position in the LinkedHashMap.
     */
    private HashMap<String, Country> readCountry(JSONObject jsonObject) throws Exception{
        Lg.ifr("Reading Countries................");
        HashMap<String, Country> out = new LinkedHashMap<String, Country>();
        JSONArray jsons = jsonObject.getJSONArray("countries");
        Country c =null;
        final int size = jsons.length();
        JSONArray o ;
        for (int i = 0; i < size; i++) {
            if(!jsons.isNull(i)) {
                o = jsons.getJSONArray(i);
                c = new Country();
                c.id = o.getString(0);
                c.name = o.getString(2);
                out.put(c.id,c);
                Lg.ifr("Country added id[%s]=%s", c.id, c.name);
            }
        }
        return out;
    }

    /**
     * Each entry is [id as int, name], keyed by the id's decimal text. A bad entry stops the loop,
     * but categories read before it are kept and no error is reported.
     */
    private Hashtable<String,Category> readCategories(JSONObject jsonObject) {
        Lg.ifr("Reading Categories................");
        Hashtable<String,Category> out  = new Hashtable<String,Category>();
        try{
            JSONArray jsons = jsonObject.getJSONArray("categories");
            final int size = jsons.length();
            JSONArray o ;
            for (int i = 0; i < size; i++) {
                o= jsons.getJSONArray(i);
                Category category = new Category();
                category.id = o.getInt(0);
                category.name = o.getString(1);
                out.put(category.id+"",category);
                Lg.ifr("Category added id[%s]=%s", category.id, category.name);
            }
        } catch (Exception e){

        }
        return out;
    }
    /**
     * Each entry is [id, name], keyed by the id string. As in readCategories, an error ends
     * reading silently and keeps what was already read.
     */
    private Hashtable<String,Lang> readLang(JSONObject jsonObject)  {
        Lg.ifr("Reading Lang................");
        Hashtable<String,Lang> out  = new Hashtable<String,Lang>();
        try{
            JSONArray jsons = jsonObject.getJSONArray("langs");
            final int size = jsons.length();
            JSONArray o ;
            for (int i = 0; i < size; i++) {
                o= jsons.getJSONArray(i);
                Lang lang = new Lang();
                lang.id = o.getString(0);
                lang.name = o.getString(1);
                out.put(lang.id,lang);
                Lg.ifr("Language added id[%s]=%s", lang.id, lang.name);
            }
        } catch (Exception e){

        }
        return out;
    }
}
