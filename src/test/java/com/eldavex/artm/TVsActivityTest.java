/*
 * Checks TVsActivity against data.json on the local server. It covers fetching, showing and saving
 * the list, the fallback to the saved file, the connection error, the country spinner, favourites
 * across relaunch and recreation, and logo download. The helpers do the waiting. open builds the
 * activity and idles until the list has an adapter or the error text shows. shown waits until the
 * adapter and the laid-out rows both reach a count. shows waits for a filter result, then asserts
 * it.
 */
package com.eldavex.artm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.eldavex.artm.data.DownloadLogoSrv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The channel list, its country filter, favourites and logos. */
@RunWith(RobolectricTestRunner.class)
public class TVsActivityTest {
    ApplicationMag app;

    @Before
    public void serve() throws Exception {
        app = serveData();
    }

    /** Serves stubs/server and sets the prefs that its config gives the channel list. */
    static ApplicationMag serveData() throws Exception {
        StubServer.start();
        ApplicationMag app = ApplicationMag.getInstance();
        // Saving the data and logo URLs here lets TVsActivity run without MainActivity first
        // fetching a config.
        app.savePref(ApplicationMag.PREF_DATA_URL, StubServer.BASE + "data.json");
        app.savePref(ApplicationMag.PREF_LOGO_DIR, StubServer.BASE + "logos/");
        return app;
    }

    static RecyclerView list(TVsActivity tvs) {
        return tvs.findViewById(R.id.tv_list);
    }

    /** Opens the channel list and waits until it shows channels or a message. */
    static ActivityController<TVsActivity> open(Intent intent, Bundle state) throws Exception {
        final ActivityController<TVsActivity> c = Robolectric.buildActivity(TVsActivity.class, intent);
        // Given a Bundle, the activity is created as a recreation, which the favourites test uses
        // to restore its view.
        if (state == null) c.setup(); else c.setup(state);
        final TextView msg = c.get().findViewById(R.id.txt_msg_data);
        // Either data reached the list or the connection message shows; the caller asserts which.
        StubServer.idleUntil(() -> list(c.get()).getAdapter() != null
                || c.get().getString(R.string.msg_error_connection).equals(msg.getText().toString()));
        return c;
    }

    static TVsActivity open() throws Exception {
        return open(null, null).get();
    }

    /** The names the list shows, once it shows count channels. */
    static List<String> shown(TVsActivity tvs, int count) throws Exception {
        final RecyclerView list = list(tvs);
        // Both counts must match: the adapter can hold the items before the RecyclerView lays out
        // their rows, and names reads only laid-out rows.
        StubServer.idleUntil(() -> list.getAdapter().getItemCount() == count && list.getChildCount() == count);
        return names(tvs);
    }

    static List<String> names(TVsActivity tvs) {
        RecyclerView list = list(tvs);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_txt_name)).getText().toString());
        }
        return names;
    }

    /** Waits until the list's filter has settled on these names. */
    static void shows(TVsActivity tvs, String... expected) throws Exception {
        // The filter settles asynchronously, so the wait comes first. If the names never arrive,
        // the assert reports what was shown instead.
        StubServer.idleUntil(() -> names(tvs).equals(List.of(expected)));
        assertEquals(List.of(expected), names(tvs));
    }

    @Test
    public void listIsFetchedShownAndCached() throws Exception {
        MainActivity main = MainActivityTest.launch(StubServer.BASE + "config.properties");
        MainActivityTest.buttons(main).getChildAt(0).performClick();
        TVsActivity tvs = open(shadowOf(main).getNextStartedActivity(), null).get();
        List<String> names = shown(tvs, 8);
        assertEquals("أخبار المغرب", names.get(0));
        assertEquals(2, ((GridLayoutManager) list(tvs).getLayoutManager()).getSpanCount());
        assertEquals(View.GONE, tvs.findViewById(R.id.progress_bar_data).getVisibility());
        // The data is saved to SAVED_DATA_FILE after a good fetch. The next open, with the data
        // URL unreachable, still shows all 8 channels.
        assertTrue(new File(tvs.getFilesDir(), TVsActivity.SAVED_DATA_FILE).isFile());

        app.savePref(ApplicationMag.PREF_DATA_URL, MainActivityTest.UNREACHABLE);
        assertEquals(8, shown(open(), 8).size());
    }

    @Test
    public void unreachableServerOrDataWithoutChannelsShowsConnectionError() throws Exception {
        // A failed fetch and data with no channels end the same way: the connection message, and
        // no saved file written.
        for (String url : new String[]{MainActivityTest.UNREACHABLE, StubServer.BASE + "no_tvs.json"}) {
            app.savePref(ApplicationMag.PREF_DATA_URL, url);
            TVsActivity tvs = open();
            assertEquals(tvs.getString(R.string.msg_error_connection), ((TextView) tvs.findViewById(R.id.txt_msg_data)).getText().toString());
            assertFalse(new File(tvs.getFilesDir(), TVsActivity.SAVED_DATA_FILE).exists());
        }
    }

    @Test
    public void countrySpinnerFiltersTheList() throws Exception {
        TVsActivity tvs = open();
        Spinner spinner = tvs.findViewById(R.id.sp_country);
        // The spinner texts in order: an all entry, three countries, then an all-but entry. Index
        // 4 keeps the rows outside Morocco and Algeria.
        String[] countries = {"All countries", "Morocco", "Algeria", "Egypt", "All but Morocco and Algeria"};
        for (int i = 0; i < countries.length; i++) {
            assertEquals(countries[i], spinner.getItemAtPosition(i).toString());
        }
        spinner.setSelection(1);
        shows(tvs, "أخبار المغرب", "Atlas Musique", "رابط قديم");
        spinner.setSelection(4);
        shows(tvs, "دراما النيل", "Cairo Web", "دلتا");
        spinner.setSelection(0);
        assertEquals(8, shown(tvs, 8).size());
    }

    static void star(TVsActivity tvs, int position) {
        list(tvs).getChildAt(position).findViewById(R.id.tv_fav).performClick();
    }

    @Test
    public void favouritesAreKeptAndShownAlone() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(ApplicationMag.PREF_USE_MX, true).commit();
        TVsActivity tvs = open();
        shown(tvs, 8);
        // Row 3 starred twice is unstarred again, so rows 1 and later 0 are the only favourites.
        star(tvs, 1);
        star(tvs, 3);
        star(tvs, 3);
        assertEquals(R.drawable.ic_fav_on, shadowOf(((ImageView) list(tvs).getChildAt(1).findViewById(R.id.tv_fav)).getDrawable()).getCreatedFromResId());
        // Saving a favourite keeps the other settings.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(ApplicationMag.PREF_USE_MX, false));

        // A relaunch reads them back, and a change to them reaches the preferences file.
        ActivityController<TVsActivity> again = open(null, null);
        tvs = again.get();
        shown(tvs, 8);
        // The preferences file is written in the background, so the wait rereads the XML until it
        // holds the entry.
        star(tvs, 0);
        // The default SharedPreferences live in shared_prefs/<package>_preferences.xml under the
        // data dir, the same file the settings screen writes.
        final File saved = new File(app.getApplicationInfo().dataDir, "shared_prefs/" + app.getPackageName() + "_preferences.xml");
        assertTrue(StubServer.idleUntil(() -> new String(Files.readAllBytes(saved.toPath()), "UTF-8").contains("<string>1</string>")));

        ((Spinner) tvs.findViewById(R.id.sp_country)).setSelection(2);
        // Index 2 is Algeria. The favourites include a channel from the Morocco list, so the
        // favourites view ignores the country filter.
        String[] algeria = {"رياضة الجزائر", "Sahara Sport"};
        String[] favourites = {"أخبار المغرب", "رياضة الجزائر"};
        shows(tvs, algeria);
        Button fav = tvs.findViewById(R.id.btn_fav);
        // The button toggles between the favourites and the filtered list, and its text names the
        // view a click leads to.
        fav.performClick();
        shows(tvs, favourites);
        assertEquals(tvs.getString(R.string.all_chs), fav.getText().toString());
        fav.performClick();
        shows(tvs, algeria);
        assertEquals(tvs.getString(R.string.fav), fav.getText().toString());

        // Recreated in the favourites view: it shows the favourites, and the button leaves them.
        fav.performClick();
        Bundle state = new Bundle();
        again.saveInstanceState(state);
        tvs = open(null, state).get();
        shows(tvs, favourites);
        ((Button) tvs.findViewById(R.id.btn_fav)).performClick();
        shows(tvs, algeria);
    }

    @Test
    public void logosAreDownloadedAndShown() throws Exception {
        TVsActivity tvs = open();
        shown(tvs, 8);
        // Robolectric only records the started service, so the test runs DownloadLogoSrv itself
        // with that intent.
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(DownloadLogoSrv.class.getName(), download.getComponent().getClassName());
        Robolectric.buildService(DownloadLogoSrv.class, download).create().startCommand(0, 1);
        final File last = new File(app.getFilesDir(), "ch8.png");
        StubServer.idleUntil(() -> last.length() > 0);
        // Each logo is copied byte for byte into the files folder under its own name; ch8.png is
        // the last one.
        assertEquals(new File("stubs/server/logos/ch8.png").length(), last.length());

        tvs = open();
        shown(tvs, 8);
        ImageView logo = list(tvs).getChildAt(0).findViewById(R.id.tv_logo);
        // On the next open the row shows the downloaded 32-pixel bitmap instead of the launcher
        // icon.
        assertEquals(32, ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth());
        assertNotEquals(R.mipmap.ic_launcher, shadowOf(logo.getDrawable()).getCreatedFromResId());
    }
}
