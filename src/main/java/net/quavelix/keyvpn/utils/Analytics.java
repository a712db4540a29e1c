/*
 * Writes each event name to the Android log under the Analytics tag; the passed context is not
 * read.
 */
package net.quavelix.keyvpn.utils;

import android.content.Context;
import android.util.Log;

/**
 * Logs the app's events
 */
public class Analytics {

    private static final String TAG = "Analytics";

    public static void logConnectSuccess(Context context) {
        Log.i(TAG, "connect_success");
    }

    public static void logConnectFailure(Context context) {
        Log.i(TAG, "connect_failure");
    }
}
