/*
 * Keeps listeners in the order they were added and calls each one with every dispatched value.
 * There is no removal, and a listener added twice is called twice.
 */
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
        // Iterating a copy lets a listener add others during a dispatch without a
        // ConcurrentModificationException.
        for (EventListener<T> listener : new ArrayList<>(this.listeners)) {
            listener.onEvent(value);
        }
    }
}
