package rs.lib.core;

public final class DebugFlags {
    /**
     * Shortens the app's periods, so that a day's behaviour can be watched in minutes.
     */
    public static boolean devMode;

    /**
     * Turns on checks that throw where a release build goes on.
     */
    public static boolean debug;
}
