/*
 * An event type with no data; Timer dispatches it as null.
 */
package rs.lib.core.event;

public class Event {
}
