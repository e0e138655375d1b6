/*
 * Keeps host values in the private SharedPreferences file named host.
 */
package yo.host.model.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import rs.lib.RsSystemContext;

public final class HostPrefs {
    private static SharedPreferences getPrefs() {
        // The context comes from RsSystemContext, so Host.onCreate must have initialized it first.
        return RsSystemContext.geti().getContext().getSharedPreferences("host", Context.MODE_PRIVATE);
    }

    /**
     * 0 when remote config was never fetched.
     */
    public static long getLastFetchTime() {
        return getPrefs().getLong("lastFetchTime", 0L);
    }

    public static void setLastFetchTime(long time) {
        // apply writes to disk in the background, yet getLastFetchTime sees the new value at once.
        getPrefs().edit().putLong("lastFetchTime", time).apply();
    }
}
