package rs.lib.time;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.TimeZone;

/**
 * Times are ms. A local time is the wall clock of the default time zone counted as if it were UTC,
 * so whole days fall on local midnight. 0 is the unset time.
 */
public final class TimeUtil {
    public static final long DAY_MS = 86400000L;

    public static long utcNow() {
        return System.currentTimeMillis();
    }

    public static long localNow() {
        long now = utcNow();
        return now + TimeZone.getDefault().getOffset(now);
    }

    public static long getDay(long time) {
        return Math.floorDiv(time, DAY_MS);
    }

    public static boolean isNaN(long time) {
        return time == 0L;
    }

    public static String formatTime(long time) {
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(time), ZoneOffset.UTC).toString();
    }

    public static String formatLocalTime(long time) {
        return isNaN(time) ? null : formatTime(time);
    }

    public static long parseLocalTime(String text) {
        return text == null ? 0L : LocalDateTime.parse(text).toInstant(ZoneOffset.UTC).toEpochMilli();
    }
}
