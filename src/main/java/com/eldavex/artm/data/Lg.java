package com.eldavex.artm.data;

import android.util.Log;

/**
 * The app's log. A log call never throws.
 */
public class Lg {
    public static final String TAG = "ArTM";

    /**
     * Logs at info level. The text is formatted only when args are given, since callers pass
     * text that holds '%' with no args.
     */
    public static void ifr(String format, Object... args) {
        try {
            Log.i(TAG, args == null || args.length == 0 ? format : String.format(format, args));
        } catch (Exception e) {
            // A bad format or wrong args fall back to logging the raw format text.
            Log.i(TAG, String.valueOf(format));
        }
    }

    /**
     * Logs msg with the stack trace of t at info level; any failure is swallowed, to keep the
     * never-throws rule.
     */
    public static void i(String msg, Throwable t) {
        try {
            Log.i(TAG, msg, t);
        } catch (Exception e) {
        }
    }
}
