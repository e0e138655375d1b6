/*
 * Holds one process-wide switch that says whether internet access is locked; nothing in this class
 * enforces it.
 */
package rs.lib.net;

public final class InternetAccess {
    private static boolean locked;

    public static boolean isLocked() {
        return locked;
    }

    public static void setLocked(boolean value) {
        locked = value;
    }
}
