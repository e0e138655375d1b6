/*
 * Repeats a delayed callback on a Handler bound to the main looper. Each tick counts itself,
 * queues the next tick while repeats remain, and only then dispatches onTick with a null value.
 * Because of that order, a listener that calls stop cancels the tick just queued.
 */
package rs.lib.core.timer;

import android.os.Handler;
import android.os.Looper;

import rs.lib.core.event.Event;
import rs.lib.core.event.EventDispatcher;

/**
 * Ticks on the main looper every delay ms, repeatCount times, or without end when it is 0.
 */
public final class Timer {
    private final EventDispatcher<Event> onTick = new EventDispatcher<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single Runnable instance lets removeCallbacks in stop find what postDelayed queued.
     */
    private final Runnable tick = this::tick;
    private final int repeatCount;
    private long delay;
    private int count;

    public Timer(long delay) {
        this(delay, 0);
    }

    public Timer(long delay, int repeatCount) {
        this.delay = delay;
        this.repeatCount = repeatCount;
    }

    public final EventDispatcher<Event> getOnTick() {
        return this.onTick;
    }

    public final long getDelay() {
        return this.delay;
    }

    /**
     * A new delay takes effect from the next scheduling; a tick that is already queued keeps its
     * time.
     */
    public final void setDelay(long delay) {
        this.delay = delay;
    }

    public final void start() {
        // Resetting the count gives a restarted timer its full repeatCount again.
        this.count = 0;
        this.handler.postDelayed(this.tick, this.delay);
    }

    public final void stop() {
        // Stop only drops the queued tick; the count is reset by the next start.
        this.handler.removeCallbacks(this.tick);
    }

    private void tick() {
        this.count++;
        // With repeatCount 3, ticks 1 and 2 queue another tick and tick 3 does not, so exactly
        // three ticks fire.
        if (this.repeatCount == 0 || this.count < this.repeatCount) {
            this.handler.postDelayed(this.tick, this.delay);
        }
        this.onTick.dispatch(null);
    }
}
