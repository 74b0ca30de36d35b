package com.eldavex.artm.data;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * Downloads the channel logos named in the "ICONS" extra from the base url in the "url" extra,
 * each into a file of the same name in the files folder, where TvRecyclerViewAdapter reads it.
 * IntentService runs this off the main thread.
 */
public class DownloadLogoSrv extends IntentService {

    public DownloadLogoSrv() {
        super("DownloadLogoSrv");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ArrayList<String> icons = intent.getStringArrayListExtra("ICONS");
        String base = intent.getStringExtra("url");
        // If either extra is missing there is nothing to fetch, so the intent is dropped.
        if (icons == null || base == null) {
            return;
        }
        // Each logo is tried on its own: a failure is logged and the remaining logos still
        // download.
        for (String name : icons) {
            // The name is appended to base as it stands, so base must end with '/', as in
            // ".../logos/" + "ch8.png".
            try (InputStream in = new URL(base + name).openStream();
                 OutputStream out = new FileOutputStream(new File(getFilesDir(), name))) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                Lg.ifr("Logo downloaded [%s]", name);
            } catch (Exception e) {
                Lg.i("Logo not downloaded " + name, e);
            }
        }
    }
}
