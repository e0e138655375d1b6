package rs.lib.core.event;

import java.util.ArrayList;
import java.util.List;

public class EventDispatcher<T> {
    private final List<EventListener<T>> listeners = new ArrayList<>();

    public final void add(EventListener<T> listener) {
        this.listeners.add(listener);
    }

    /**
     * Listeners added while dispatching wait for the next dispatch.
     */
    public final void dispatch(T value) {
        for (EventListener<T> listener : new ArrayList<>(this.listeners)) {
            listener.onEvent(value);
        }
    }

    /**
     * Kotlin's bridge for dispatch(value = null): bit 1 of mask leaves value at its default.
     */
    public static void dispatch$default(EventDispatcher dispatcher, Object value, int mask, Object marker) {
        if ((mask & 1) != 0) {
            value = null;
        }
        dispatcher.dispatch(value);
    }
}
