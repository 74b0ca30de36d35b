/*
 * Checks what a channel tap starts for each link kind, the link-error and busy paths, the MX
 * Player choice, the interstitials logged after player results, and the player, web and settings
 * screens on their own. channels opens the list and waits for its 8 rows. tap clicks a row's name,
 * then waits until an activity starts or a toast shows, returning null when a toast came first.
 */
package com.eldavex.artm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.VideoView;

import com.eldavex.artm.data.TVInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

/** Opening a channel, the ads between channels, the player, web and settings screens. */
@RunWith(RobolectricTestRunner.class)
public class OpenChannelTest {
    ApplicationMag app;

    @Before
    public void serve() throws Exception {
        // Allowing MX does not choose it yet: PREF_USE_MX in the default preferences is also
        // needed, as the MX test shows.
        app = TVsActivityTest.serveData();
        app.savePref(ApplicationMag.pref_allow_use_mx, true);
    }

    static TVsActivity channels() throws Exception {
        TVsActivity tvs = TVsActivityTest.open();
        TVsActivityTest.shown(tvs, 8);
        return tvs;
    }

    /** Taps the channel at position and waits for what it starts, or for a toast. */
    static Intent tap(final TVsActivity tvs, int position) throws Exception {
        // Cleared so that a toast from an earlier tap cannot end the wait at once.
        ShadowToast.reset();
        TVsActivityTest.list(tvs).getChildAt(position).findViewById(R.id.tv_txt_name).performClick();
        return started(tvs);
    }

    static Intent started(final TVsActivity tvs) throws Exception {
        final Intent[] started = new Intent[1];
        // The array lets the lambda hand back the intent it popped. If a toast ends the wait, null
        // is returned.
        StubServer.idleUntil(() -> (started[0] = shadowOf(tvs).getNextStartedActivity()) != null || ShadowToast.getLatestToast() != null);
        return started[0];
    }

    static String player(Intent intent) {
        // Asserts that the built-in player was chosen before reading the link it was given.
        assertEquals(VPActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("URL");
    }

    @Test
    public void eachLinkKindOpensWhereItPlays() throws Exception {
        TVsActivity tvs = channels();
        // A link holding '%' is percent-decoded.
        assertEquals(StubServer.BASE + "live/ch1.m3u8?title=Maghreb News", player(tap(tvs, 0)));
        assertEquals("rtsp://127.0.0.1:8554/live/ch2", player(tap(tvs, 1)));
        // Rows 2 and 3 go to outside apps through ACTION_VIEW; row 4 opens in WebActivity.
        Intent hext = tap(tvs, 2);
        assertEquals(Intent.ACTION_VIEW, hext.getAction());
        assertEquals(StubServer.BASE + "policy.html", hext.getDataString());
        Intent youtube = tap(tvs, 3);
        assertEquals(Intent.ACTION_VIEW, youtube.getAction());
        assertEquals("https://www.youtube.com/watch?v=atlasmusic", youtube.getDataString());
        Intent web = tap(tvs, 4);
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(StubServer.BASE + "policy.html", web.getStringExtra("URL"));
        // mttp: the server answers OK:::<url>; local: the url is cut out of the page.
        assertEquals(StubServer.BASE + "live/ch6.m3u8", player(tap(tvs, 5)));
        assertEquals(StubServer.BASE + "live/ch7.m3u8", player(tap(tvs, 6)));
    }

    @Test
    public void linksThatCantPlayShowLinkErrorAndATapWhileOpeningWaits() throws Exception {
        TVsActivity tvs = channels();
        // Row 7 cannot be played: nothing starts, link_error shows and the progress bar is hidden
        // again.
        assertNull(tap(tvs, 7));
        assertEquals(tvs.getString(R.string.link_error), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, tvs.findViewById(R.id.progress_bar_data).getVisibility());

        // Row 5 resolves through the server, so the tap on row 0 comes while it is still opening.
        // That tap only shows loading_channel, and only row 5's player starts.
        TVsActivityTest.list(tvs).getChildAt(5).findViewById(R.id.tv_txt_name).performClick();
        TVsActivityTest.list(tvs).getChildAt(0).findViewById(R.id.tv_txt_name).performClick();
        assertEquals(tvs.getString(R.string.loading_channel), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        assertEquals(StubServer.BASE + "live/ch6.m3u8", player(started(tvs)));
        // No second intent is queued, so the waiting tap was dropped, not deferred.
        assertNull(shadowOf(tvs).getNextStartedActivity());

        // A link that fails to resolve shows link_error, and channels open again.
        TVInfo missing = new TVInfo();
        missing.urls = "mttp://127.0.0.1:" + StubServer.PORT + "/missing.txt";
        ShadowToast.reset();
        // OpenTVAction is an inner class, so it is built on tvs. After this link fails to resolve,
        // a tap on row 0 starts again, which proves the busy state was cleared.
        tvs.new OpenTVAction().onTvOpen(missing);
        assertNull(started(tvs));
        assertEquals(tvs.getString(R.string.link_error), ShadowToast.getTextOfLatestToast());
        assertNotNull(tap(tvs, 0));
    }

    @Test
    public void mxPlayerPlaysWhenChosenAllowedAndInstalled() throws Exception {
        // Choosing MX without the package installed still opens the built-in player.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(ApplicationMag.PREF_USE_MX, true).commit();
        player(tap(channels(), 0));

        // Once the package is installed, the intent targets MX's ActivityScreen, with the decoded
        // link as its data.
        PackageInfo mx = new PackageInfo();
        mx.packageName = "com.mxtech.videoplayer.ad";
        shadowOf(app.getPackageManager()).installPackage(mx);
        Intent intent = tap(channels(), 0);
        assertEquals("com.mxtech.videoplayer.ad.ActivityScreen", intent.getComponent().getClassName());
        assertEquals(StubServer.BASE + "live/ch1.m3u8?title=Maghreb News", intent.getDataString());

        // Withdrawing the config's permission brings back the built-in player, although MX is
        // chosen and installed.
        app.savePref(ApplicationMag.pref_allow_use_mx, false);
        player(tap(channels(), 0));
    }

    /**
     * Counts the log lines of tag that start with msg, so the asserts below compare running totals
     * within the test.
     */
    static int logged(String tag, String msg) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(msg)) n++;
        }
        return n;
    }

    @Test
    public void playerReturnsAlternateStartAppAndFbAdsAndAdMobStartsUnlessStopped() throws Exception {
        TVsActivity tvs = channels();
        Intent intent = tap(tvs, 0);
        // Each RESULT_OK shows one interstitial, StartApp then FBAds in turn. RESULT_CANCELED
        // shows none and does not pass the turn on, so the fourth result goes to StartApp again: 2
        // and 1.
        shadowOf(tvs).receiveResult(intent, Activity.RESULT_OK, null);
        assertEquals(1, logged("StartApp", "interstitial shown"));
        assertEquals(0, logged("FBAds", "interstitial shown"));
        shadowOf(tvs).receiveResult(tap(tvs, 0), Activity.RESULT_OK, null);
        assertEquals(1, logged("FBAds", "interstitial shown"));
        shadowOf(tvs).receiveResult(tap(tvs, 0), Activity.RESULT_CANCELED, null);
        shadowOf(tvs).receiveResult(tap(tvs, 0), Activity.RESULT_OK, null);
        assertEquals(2, logged("StartApp", "interstitial shown"));
        assertEquals(1, logged("FBAds", "interstitial shown"));

        // Creating MainActivity initializes AdMob unless PREF_admob_stop is set, so the second
        // build adds no line. StartApp's auto interstitial is logged once across both builds.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(1, logged("AdMob", "initialize"));
        app.savePref(ApplicationMag.PREF_admob_stop, true);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(1, logged("AdMob", "initialize"));
        assertEquals(1, logged("StartApp", "auto interstitial enabled"));
    }

    /**
     * setup runs the whole creation, so the VideoView already holds the URI when the test reads
     * it.
     */
    static ActivityController<VPActivity> play(String url) {
        Intent intent = new Intent(ApplicationMag.getInstance(), VPActivity.class).putExtra("URL", url);
        return Robolectric.buildActivity(VPActivity.class, intent).setup();
    }

    @Test
    public void playerWebAndSettingsScreensDoTheirWork() throws Exception {
        // The device's player answers prepared, then error.
        VPActivity vp = play(StubServer.BASE + "live/ch1.m3u8").get();
        // The VideoView is the only child of the content frame, because VPActivity sets it as the
        // content view.
        ShadowVideoView video = shadowOf((VideoView) ((ViewGroup) vp.findViewById(android.R.id.content)).getChildAt(0));
        assertEquals(StubServer.BASE + "live/ch1.m3u8", video.getVideoURIString());
        // ShadowVideoView does not call the listeners itself, so the test calls onPrepared
        // directly.
        video.getOnPreparedListener().onPrepared(new MediaPlayer());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertEquals(Activity.RESULT_OK, shadowOf(vp).getResultCode());

        vp = play("rtsp://127.0.0.1:8554/none").get();
        video = shadowOf((VideoView) ((ViewGroup) vp.findViewById(android.R.id.content)).getChildAt(0));
        // The error path finishes without setting a result, so the caller sees RESULT_CANCELED.
        video.getOnErrorListener().onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals(vp.getString(R.string.link_error), ShadowToast.getTextOfLatestToast());
        assertTrue(vp.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(vp).getResultCode());

        Intent page = new Intent(app, WebActivity.class).putExtra("URL", "ext" + StubServer.BASE + "policy.html");
        WebActivity web = Robolectric.buildActivity(WebActivity.class, page).setup().get();
        WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(StubServer.BASE + "policy.html", shadowOf(view).getLastLoadedUrl());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListView list = settings.getListView();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(ApplicationMag.PREF_USE_MX, false));
        // The first row of the preference list is the MX choice; a click turns it from false to
        // true.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(ApplicationMag.PREF_USE_MX, false));
    }
}
