/*
 * Fetches a URL's body over HTTP GET and returns it as UTF-8 text, with 15 s connect and read
 * limits. readAll drains the stream into memory. getContentGet always disconnects, even when it
 * throws.
 */
package com.eldavex.artm.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkUtil {

    /**
     * HTTP GET of url, with the User-Agent set when agent is not empty. Returns the body; throws
     * when the server can't be reached or doesn't answer 200.
     */
    public static String getContentGet(String url, String agent) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        try {
            con.setConnectTimeout(15000);
            con.setReadTimeout(15000);
            if (!Util.emptyStr(agent)) {
                con.setRequestProperty("User-Agent", agent);
            }
            // Any other status fails here, 204 and 404 included, so the caller never gets an error
            // page as content.
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + con.getResponseCode() + " for " + url);
            }
            return new String(readAll(con.getInputStream()), "UTF-8");
        } finally {
            con.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // read blocks until it has at least one byte or returns -1 at the end, so the loop
            // stops only at end of stream.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
