/*
 * Keeps a rotating random landscape: a current id that the app consumes, a next id filled by a
 * background download, and a timer that promotes next to current at fixed period boundaries.
 * consumeCurrent hands out the current id and queues a download when no next id exists. Its first
 * call after a switch also arms the switch timer. A timer tick, or a late updateLandscape, calls
 * switchLandscape, which promotes the next id, clears consumption and queues the next download.
 * State reaches storage through the host: setters call markDirty only after loadState has run, and
 * host.flush writes it out.
 */
package yo.host;

import androidx.work.BackoffPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.crashlytics.android.Crashlytics;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import rs.lib.RsSystemContext;
import rs.lib.core.DebugFlags;
import rs.lib.core.Logger;
import rs.lib.core.event.Event;
import rs.lib.core.event.EventDispatcher;
import rs.lib.core.event.EventListener;
import rs.lib.core.timer.Timer;
import rs.lib.json.JsonUtil;
import rs.lib.time.TimeUtil;

public final class RandomLandscape {
    /**
     * Dispatched with a null payload after each switch, once the new current id has already been
     * flushed.
     */
    public final EventDispatcher<Event> onSwitch = new EventDispatcher<>();
    /**
     * Set at the end of loadState; until then the setters change fields without marking the host
     * dirty, so loading does not cause a write.
     */
    private boolean restored;
    /**
     * UTC time before which the next download should not start; the tick listener sets it to a
     * random point after now, and computeDownloadDelay reads it.
     */
    private long nextDownloadTime;
    private String currentId;
    /**
     * True once consumeCurrent has handed out currentId; switchLandscape and scheduleSwitch both
     * throw without it.
     */
    private boolean consumed;
    /**
     * Downloads counted for the local day of switchLocalTime; reset to zero whenever that time
     * moves to another day.
     */
    private long todayDownloadCount;
    private String nextId;
    private long switchLocalTime;

    private final Timer timer;

    /**
     * Length of one rotation period: TimeUtil.DAY_MS from the constructor, or 60000 ms once start
     * runs in dev mode.
     */
    private long switchPeriodMs;

    public final String getCurrentId() {
        return this.currentId;
    }

    public final void setCurrentId(String value) {
        Objects.requireNonNull(value, "value");
        if (Objects.equals(this.currentId, value)) {
            return;
        }
        this.currentId = value;
        if (this.restored) {
            this.host.markDirty();
        }
    }

    private final void setConsumed(boolean value) {
        if (this.consumed == value) {
            return;
        }
        this.consumed = value;
        if (this.restored) {
            this.host.markDirty();
        }
    }

    public final String getNextId() {
        return this.nextId;
    }

    public final void setNextId(String value) {
        if (Objects.equals(this.nextId, value)) {
            return;
        }
        this.nextId = value;
        if (this.restored) {
            this.host.markDirty();
        }
    }

    /**
     * Resetting the count here means a new day for the switch time starts a fresh daily count;
     * loadState orders its calls around this.
     */
    private final void setSwitchLocalTime(long value) {
        long old = this.switchLocalTime;
        if (old == value) {
            return;
        }
        if (TimeUtil.getDay(old) != TimeUtil.getDay(value)) {
            this.setTodayDownloadCount(0L);
        }
        this.switchLocalTime = value;
        if (this.restored) {
            this.host.markDirty();
        }
    }

    private final void setTodayDownloadCount(long value) {
        if (this.todayDownloadCount == value) {
            return;
        }
        this.todayDownloadCount = value;
        if (this.restored) {
            this.host.markDirty();
        }
    }

    private final EventListener tickListener;

    /**
     * Should follow loadState, since it reads nextId and the consumed flag. With no next id there
     * is nothing to switch to, so only the tick listener is registered.
     */
    public final void start() {
        if (DebugFlags.devMode) {
            this.switchPeriodMs = 60000L;
        }
        this.timer.getOnTick().add(this.tickListener);
        if (this.nextId == null) {
            return;
        }
        this.updateLandscape();
    }

    /**
     * Stores the downloaded id as next and counts it for today. Outside dev mode, a third or later
     * download on the same day is reported to Crashlytics as a non-fatal exception. The flush
     * writes the new id and count before updateLandscape may switch at once.
     */
    public final void onLandscapeDownloaded(String landscapeId) {
        Objects.requireNonNull(landscapeId, "landscapeId");
        this.setNextId(landscapeId);
        this.setTodayDownloadCount(this.todayDownloadCount + 1L);
        if (!DebugFlags.devMode && this.todayDownloadCount > 2) {
            Crashlytics.setLong("todayLandscapeDownloadCount", this.todayDownloadCount);
            Crashlytics.logException(new IllegalStateException("Too many landscape downloads today"));
        }
        this.host.flush();
        this.updateLandscape();
    }

    /**
     * Does nothing until the current id is consumed. A switch time that is NaN or already past
     * means the boundary went by unswitched, so the switch happens now; otherwise the timer is
     * re-armed through scheduleSwitch.
     */
    private final void updateLandscape() {
        if (!this.consumed) {
            return;
        }
        if (TimeUtil.isNaN(this.switchLocalTime)) {
            Logger.log("random-landscape.updateLandscape() before switchLandscape(), because switchLocalTime is NaN");
            this.switchLandscape();
            return;
        }
        long now = TimeUtil.localNow();
        long delta = this.switchLocalTime - now;
        if (delta < 0) {
            Logger.log("random-landscape.updateLandscape() before switchLandscape(), because delta is negative, delta=" + delta);
            this.switchLandscape();
            return;
        }
        this.scheduleSwitch();
    }

    /**
     * REPLACE under the fixed unique name keeps at most one pending download, because a new
     * request cancels the queued one. In dev mode failed runs retry with a linear 10 second
     * backoff.
     */
    public final void scheduleDownloadWorker(long initialDelay) {
        Logger.log("random-landscape scheduleNextDownloadWorker(), initialDelay.sec=" + initialDelay / 1000.0F);
        Logger.log("random-landscape");
        OneTimeWorkRequest.Builder builder = DownloadRandomLandscapeWorker.createRequestBuilder();
        if (DebugFlags.devMode) {
            builder.setBackoffCriteria(BackoffPolicy.LINEAR, 10L, TimeUnit.SECONDS);
        }
        builder.setInitialDelay(initialDelay, TimeUnit.MILLISECONDS);
        WorkManager workManager = WorkManager.getInstance(RsSystemContext.geti().getContext());
        workManager.beginUniqueWork("random_landscape_download", ExistingWorkPolicy.REPLACE, builder.build()).enqueue();
    }

    /**
     * Returns currentId either way. The first call after a switch marks it consumed, flushes and
     * arms the switch timer, while later calls return the same id. Each call made while nextId is
     * null queues a download that replaces the previous request.
     */
    public final String consumeCurrent() {
        Logger.log("random-landscape.consumeCurrent(), currentId=" + this.currentId + ", wasConsumed=" + this.consumed);
        if (this.nextId == null) {
            long delay = this.computeDownloadDelay();
            Logger.log("random-landscape.consumeCurrent() before scheduleNextDownloadWorker() because nextId is null, nextLoadDelaySec=" + delay / 1000.0F);
            this.scheduleDownloadWorker(delay);
        }
        if (this.consumed) {
            return this.currentId;
        }
        this.setConsumed(true);
        this.host.flush();
        this.scheduleSwitch();
        return this.currentId;
    }

    /**
     * Milliseconds until nextDownloadTime: 0 when unset or already past, the difference itself up
     * to one day, and switchPeriodMs with a non-fatal report when it lies more than a day ahead.
     */
    private final long computeDownloadDelay() {
        long delay;
        if (TimeUtil.isNaN(this.nextDownloadTime)) {
            return 0;
        } else {
            long now = TimeUtil.utcNow();
            delay = this.nextDownloadTime - now;
            if (delay < 0) {
                return 0;
            } else if (delay > TimeUtil.DAY_MS) {
                Crashlytics.setLong("delayMs", delay);
                Crashlytics.logException(new IllegalStateException("delay exceeds a day, replaced with regular delay"));
                return this.switchPeriodMs;
            } else {
                return delay;
            }
        }
    }

    /**
     * Stores and flushes the next period boundary, then restarts the timer for the remaining time,
     * capped at one day with a report. A negative delay throws after recording both times to
     * Crashlytics.
     */
    private final void scheduleSwitch() {
        if (!this.consumed) {
            throw (new IllegalStateException("current is not consumed yet"));
        } else {
            long now = TimeUtil.localNow();
            this.setSwitchLocalTime(this.computeNextSwitchTime());
            this.host.flush();
            long delay = this.switchLocalTime - now;
            Logger.log("random-landscape scheduleSwitch(), delay.sec=" + delay / 1000.0F);
            Logger.log("random-landscape");
            if (delay < 0) {
                Crashlytics.setString("now", TimeUtil.formatTime(now));
                Crashlytics.setString("localTime", TimeUtil.formatTime(this.switchLocalTime));
                throw (new IllegalStateException("delay is negative"));
            } else if (delay > TimeUtil.DAY_MS) {
                Crashlytics.logException(new IllegalStateException("delta is longer than 24 hours, rescheduled"));
                delay = TimeUtil.DAY_MS;
                this.timer.setDelay(delay);
                this.timer.stop();
                this.timer.start();
            } else {
                this.timer.setDelay(delay);
                this.timer.stop();
                this.timer.start();
            }
        }
    }

    /**
     * Rounds up to the next multiple of switchPeriodMs strictly after now. With a period of 60000
     * ms and now at 125000, (185000 / 60000) * 60000 gives 180000; an exact boundary such as
     * 120000 also gives 180000, a full period later.
     */
    private final long computeNextSwitchTime() {
        long now = TimeUtil.localNow();
        return ((now + this.switchPeriodMs) / this.switchPeriodMs) * this.switchPeriodMs;
    }

    /**
     * Promotes nextId to current and marks it unconsumed, so no further switch is scheduled until
     * consumeCurrent runs again. The flush comes before onSwitch listeners run, and the following
     * download waits for the time chosen by the tick listener.
     */
    public final void switchLandscape() {
        Logger.log("random-landscape switchLandscape() selecting " + this.nextId + ", old=" + this.currentId);
        Logger.log("random-landscape");
        if (!this.consumed) {
            throw (new IllegalStateException("current is not consumed yet"));
        } else {
            String nextId = this.nextId;
            if (nextId == null) {
                throw (new IllegalStateException("nextId is null unexpectedly"));
            } else {
                this.setCurrentId(nextId);
                this.setConsumed(false);
                this.setNextId(null);
                this.host.flush();
                this.onSwitch.dispatch(null);
                this.scheduleDownloadWorker(this.computeDownloadDelay());
            }
        }
    }

    private final RandomLandscapeHost host;

    public final void saveState(JSONObject parent) {
        Objects.requireNonNull(parent, "parent");
        JSONObject node;
        // The constructor's default id is not written; dropping the node lets a later load keep
        // that default.
        if (!"http://landscape.app.example/l/269".equals(this.currentId)) {
            node = JsonUtil.getOrCreateJson(parent, "current", true);
            if (node == null) {
                throw (new IllegalStateException("node is null"));
            }

            JsonUtil.setString(node, "id", this.currentId);
            JsonUtil.setBoolean(node, "consumed", this.consumed);
        } else {
            JsonUtil.remove(parent, "current");
        }

        if (this.nextId != null) {
            node = JsonUtil.getOrCreateJson(parent, "next", true);
            if (node == null) {
                throw (new IllegalStateException("node is null"));
            }

            JsonUtil.setString(node, "id", this.nextId);
        } else {
            JsonUtil.remove(parent, "next");
        }

        JsonUtil.setString(parent, "switchLocalTime", TimeUtil.formatLocalTime(this.switchLocalTime));
        JsonUtil.setLong(parent, "todayLandscapeDownloadCount", this.todayDownloadCount);
    }

    public final void loadState(JSONObject parent) {
        JSONObject node = JsonUtil.getJson(parent, "current");
        String id;
        if (node != null) {
            id = JsonUtil.getString(node, "id");
            if (id == null) {
                throw (new IllegalStateException("current id is null"));
            }

            this.setCurrentId(id);
            this.setConsumed(JsonUtil.getBoolean(node, "consumed"));
        }

        // Cleared first so that a missing next node leaves no stale id behind.
        this.setNextId(null);
        node = JsonUtil.getJson(parent, "next");
        if (node != null) {
            this.setNextId(JsonUtil.getString(node, "id"));
        }

        // Switch time loads before the count, so the day-change reset cannot overwrite the stored
        // count.
        this.setSwitchLocalTime(TimeUtil.parseLocalTime(JsonUtil.getString(parent, "switchLocalTime")));
        this.setTodayDownloadCount(JsonUtil.getLong(parent, "todayLandscapeDownloadCount", 0L));
        this.restored = true;
    }

    public RandomLandscape(RandomLandscapeHost host) {
        Objects.requireNonNull(host, "host");

        this.host = host;
        this.timer = new Timer(TimeUtil.DAY_MS, 1);
        this.switchPeriodMs = TimeUtil.DAY_MS;
        this.currentId = "http://landscape.app.example/l/269";
        // A tick switches only when a next id is ready. First it sets the next download time
        // uniformly at random within a window after now: 7200000 ms normally, or switchPeriodMs /
        // 12 in dev mode (5000 ms once start has set 60000). switchLandscape then queues the
        // worker with that delay.
        this.tickListener = new EventListener() {
            @Override
            public void onEvent(Object value) {
                this.onTickSwitch((Event) value);
            }

            public final void onTickSwitch(Event event) {
                Logger.log("random-landscape onTickSwitch()");
                if (RandomLandscape.this.getNextId() == null) {
                    Logger.log("random-landscape nextId is null, skipped");
                } else {
                    double period = DebugFlags.devMode ? RandomLandscape.this.switchPeriodMs / 12 : 7200000L;
                    double delta = period * Math.random();
                    RandomLandscape.this.nextDownloadTime = TimeUtil.utcNow() + (long) delta;
                    RandomLandscape.this.switchLandscape();
                }
            }
        };
    }
}
