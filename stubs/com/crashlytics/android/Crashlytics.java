package com.crashlytics.android;

import android.util.Log;

/**
 * Stand-in for the Crashlytics crash-reporting service: logs the keys and exceptions it is given.
 */
public final class Crashlytics {
    private static final String TAG = "Crashlytics";

    public static void setLong(String key, long value) {
        Log.i(TAG, key + "=" + value);
    }

    public static void setString(String key, String value) {
        Log.i(TAG, key + "=" + value);
    }

    public static void logException(Throwable e) {
        Log.e(TAG, "non-fatal", e);
    }
}
