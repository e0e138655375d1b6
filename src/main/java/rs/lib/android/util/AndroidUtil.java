/*
 * Reads the app's own versionCode from the package manager.
 */
package rs.lib.android.util;

import android.content.Context;
import android.content.pm.PackageManager;

public final class AndroidUtil {
    /**
     * The versionCode of the app's manifest.
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // The app looks up its own package, so a miss is unexpected and is rethrown unchecked
            // instead of being declared.
            throw new IllegalStateException(e);
        }
    }
}
