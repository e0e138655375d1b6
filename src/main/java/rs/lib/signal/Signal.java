/*
 * An EventDispatcher of plain Objects that adds nothing to it.
 */
package rs.lib.signal;

import rs.lib.core.event.EventDispatcher;

public class Signal extends EventDispatcher<Object> {
}
