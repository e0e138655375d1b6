package rs.lib;

import android.content.Context;

/**
 * The app's context for code that has none of its own. The app's start sets it.
 */
public final class RsSystemContext {
    private static RsSystemContext instance;

    private final Context context;

    private RsSystemContext(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        instance = new RsSystemContext(context);
    }

    public static RsSystemContext geti() {
        return instance;
    }

    public final Context getContext() {
        return this.context;
    }
}
