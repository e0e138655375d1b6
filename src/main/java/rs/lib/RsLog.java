/*
 * Sends info, warning and error messages to Android's log, all under one shared tag.
 */
package rs.lib;

import android.util.Log;

public final class RsLog {
    private static final String TAG = "rs";

    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static void warning(String message) {
        Log.w(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }
}
