/*
 * Immutable events carrying a code, a label and a payload, each of which puts itself on the shared
 * EventBus queue while it is being built. Only the nested SimpleEvent can reach the private
 * constructor.
 */
package app.events;

public abstract class Event {
    private final int code;
    private final String label;
    private final Object payload;

    private Event(int code, String label, Object payload) {
        this.code = code;
        this.label = label;
        this.payload = payload;
        EventBusProvider.getBus().enqueue(this);
    }

    public static SimpleEvent create(int code, String label, Boolean value) {
        return new SimpleEvent(code, label, value);
    }

    public static class SimpleEvent extends Event {
        public SimpleEvent(int code, String label, Boolean value) {
            super(code, label, value);
        }
    }
}
