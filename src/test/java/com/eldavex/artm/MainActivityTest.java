/*
 * Checks MainActivity against the local HTTP server: the menu and prefs built from
 * config.properties, the connection-error and bad-config paths, reuse of the saved config within
 * its wait, and what each button starts. Every test goes through launch. launch stores the config
 * URL, builds the activity, then idles the main looper until buttons, a toast or the connection
 * message appear, because the answer arrives asynchronously.
 */
package com.eldavex.artm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The main menu, its cached config, its actions. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Port 9 on loopback serves as a URL whose fetch fails, as the connection-error assertions
     * show.
     */
    static final String UNREACHABLE = "http://127.0.0.1:9/config.properties";
    ApplicationMag app;

    @Before
    public void serve() throws Exception {
        StubServer.start();
        app = ApplicationMag.getInstance();
    }

    /** Launches MainActivity against configUrl and waits until its buttons or the error show. */
    static MainActivity launch(String configUrl) throws Exception {
        // Saved before the activity is built, so the creation inside setup already uses this URL.
        ApplicationMag.getInstance().savePref(ApplicationMag.PREF_CONFIG_URL, configUrl);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Any of the three outcomes ends the wait and the caller asserts which one came. After
        // idleUntil's 10 s it returns anyway, and the asserts then fail.
        StubServer.idleUntil(() -> buttons(main).getChildCount() > 0 || ShadowToast.getLatestToast() != null
                || main.getString(R.string.msg_error_connection).equals(((TextView) main.findViewById(R.id.txt_msg)).getText().toString()));
        return main;
    }

    static ViewGroup buttons(MainActivity main) {
        return main.findViewById(R.id.ly_btns_ids);
    }

    @Test
    public void menuIsBuiltFromServerConfigAndItsPrefsSavedTyped() throws Exception {
        MainActivity main = launch(StubServer.BASE + "config.properties");
        ViewGroup buttons = buttons(main);
        // config.properties gives four actions. Index 2 of the compound drawables is the
        // right-hand one.
        assertEquals(4, buttons.getChildCount());
        Button tv = (Button) buttons.getChildAt(0);
        assertEquals("TV channels", tv.getText().toString().trim());
        assertEquals("activity:TvFragment", tv.getTag());
        assertEquals(R.drawable.ic_act_tvs, shadowOf(tv.getCompoundDrawables()[2]).getCreatedFromResId());
        assertEquals(R.drawable.ic_act_settings, shadowOf(((Button) buttons.getChildAt(1)).getCompoundDrawables()[2]).getCreatedFromResId());
        assertEquals(View.GONE, main.findViewById(R.id.ly_progress).getVisibility());

        // The config values are stored typed: the wait as a long and the flags as booleans.
        assertEquals(Long.valueOf(3600), app.getLong(ApplicationMag.PREF_WAIT_CONFIG, 0L));
        assertTrue(app.getBool(ApplicationMag.pref_allow_use_mx));
        assertFalse(app.getBool(ApplicationMag.PREF_admob_stop, true));
        assertEquals(StubServer.BASE + "data.json", app.getDataUrl());
        // The raw config text is kept, so a later launch can rebuild the menu without a fetch.
        assertTrue(app.getPref(ApplicationMag.PREF_CONFIG_STR).contains("actions.size=4"));
    }

    @Test
    public void unreachableServerShowsConnectionError() throws Exception {
        MainActivity main = launch(UNREACHABLE);
        assertEquals(main.getString(R.string.msg_error_connection), ((TextView) main.findViewById(R.id.txt_msg)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ly_progress).getVisibility());
        assertEquals(0, buttons(main).getChildCount());
    }

    @Test
    public void configWithoutActionsShowsErrorToastAndIsNotSaved() throws Exception {
        MainActivity main = launch(StubServer.BASE + "mttp.txt");
        // mttp.txt is served but holds no actions, so it is rejected with a toast and the saved
        // config stays empty.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error loading configuration"));
        assertEquals(0, buttons(main).getChildCount());
        assertEquals("", app.getPref(ApplicationMag.PREF_CONFIG_STR));
    }

    @Test
    public void relaunchUsesCachedConfigAndRecreationItsSavedState() throws Exception {
        launch(StubServer.BASE + "config.properties");
        // Within pref_wait_config: built at once from the saved config, with no answer to wait for.
        app.savePref(ApplicationMag.PREF_CONFIG_URL, UNREACHABLE);
        // With the URL now dead, four buttons can only come from the saved config.
        ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(4, buttons(again.get()).getChildCount());

        // Past the wait: asks the server again.
        app.savePref(ApplicationMag.PREF_LAST_FETCH_CONFIG, System.currentTimeMillis() / 1000 - 3601);
        assertEquals(0, buttons(launch(UNREACHABLE)).getChildCount());

        // The recreation gets all four buttons from the cached activity's saved state, with the
        // URL still unreachable, and leaves queue null.
        Bundle state = new Bundle();
        again.saveInstanceState(state);
        MainActivity recreated = Robolectric.buildActivity(MainActivity.class).setup(state).get();
        assertEquals(4, buttons(recreated).getChildCount());
        assertNull(recreated.queue);
    }

    @Test
    public void eachActionOpensItsScreenAndBackTwiceLeaves() throws Exception {
        MainActivity main = launch(StubServer.BASE + "config.properties");
        ViewGroup buttons = buttons(main);
        Class<?>[] screens = {TVsActivity.class, SettingsActivity.class, WebActivity.class};
        // getNextStartedActivity pops one intent per call, so each click is matched to its class
        // in order.
        for (int i = 0; i < screens.length; i++) {
            buttons.getChildAt(i).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        // The fourth action is an external link: ACTION_VIEW with the page URL as data.
        buttons.getChildAt(3).performClick();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(StubServer.BASE + "policy.html", view.getDataString());
        // The ext prefix reaches the URL extra unchanged; WebActivity drops it when it loads the
        // page.
        main.onActionSelected("exthttp://127.0.0.1/page.html", null);
        assertEquals("exthttp://127.0.0.1/page.html", shadowOf(main).getNextStartedActivity().getStringExtra("URL"));

        // The first back press shows a toast. After 2.1 s idle the second press counts as a first
        // press again, so only the third one, right after it, finishes.
        main.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
