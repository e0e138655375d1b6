/*
 * Forwards messages to RsLog's info level, under its shared tag.
 */
package rs.lib.core;

import rs.lib.RsLog;

public final class Logger {
    public static void log(String message) {
        RsLog.log(message);
    }
}
