/*
 * Sends error reports to Android's error log and then to every registered listener, all through
 * one lazily created shared instance; listeners are kept in a set, so one listener object is
 * notified at most once per report.
 */
package net.quavelix.keyvpn.views.lightview;

import android.util.Log;

import java.util.HashSet;

public class ErrorReporter {

    public interface ErrorListener
    {
        void onError(String tag, String message, Throwable e);
    }

    private static ErrorReporter instance;
    private final HashSet<ErrorListener> listeners = new HashSet<>();


    public static ErrorReporter getInstance() {
        if (null == instance) {
            instance = new ErrorReporter();
        }
        return instance;
    }

    public void report(String tag, Throwable e) {
        report(tag, e, null);
    }



    public void report(String tag, Throwable e, String message) {
        // Message fallback order is the given message, then the exception's message, then "N/A";
        // for example report(tag, new IOException("disk")) logs "disk".
        if (null == message) {
            if (null != e) {
                message = (e.getMessage());
            }
            if (null == message)
                message = "N/A";
        }
        // Passing the exception lets the log include its stack trace.
        if (null != e) {
            Log.e(tag, message, e);
        } else {
            Log.e(tag, message);
        }
        // Listeners receive the resolved message, never null.
        for (ErrorListener listener : listeners) {
            listener.onError(tag, message, e);
        }
    }
}
