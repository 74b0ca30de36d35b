package com.eldavex.artm;

import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric, its host here (not a test: it asserts nothing). It serves
 * stubs/server, points pref_config_url at its config, builds MainActivity and prints the buttons.
 * Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void run() throws Exception {
        StubServer.start();
        // The url has to be saved before the activity is built, because MainActivity fetches its
        // config while it is set up.
        ApplicationMag.getInstance().savePref(ApplicationMag.PREF_CONFIG_URL, StubServer.BASE + "config.properties");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ViewGroup buttons = main.findViewById(R.id.ly_btns_ids);
        // The buttons come from a Volley answer delivered on the main looper, so the looper is
        // idled until at least one button shows or 10 s pass.
        StubServer.idleUntil(() -> buttons.getChildCount() > 0);
        System.out.println("Main menu of " + main.getString(R.string.app_name) + ", " + buttons.getChildCount() + " buttons:");
        for (int i = 0; i < buttons.getChildCount(); i++) {
            Button b = (Button) buttons.getChildAt(i);
            System.out.println("  [" + b.getText().toString().trim() + "] -> " + b.getTag());
        }
    }
}
