/*
 * Collects events in insertion order; enqueue appends each event, duplicates included, to the
 * queue list.
 */
package app.events;

import java.util.ArrayList;
import java.util.Collection;

public class EventBus {
    private final Collection queue = new ArrayList();
    private final Collection listeners = new ArrayList();
    private final Collection history = new ArrayList();

    public final void enqueue(Event event) {
        this.queue.add(event);
    }
}
