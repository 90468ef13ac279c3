/*
 * Holds one process-wide EventBus and FlagsManager, both created in the static initializer. getBus
 * reads the instance under the class lock, so it sees the value written there; Event constructors
 * reach the bus through it.
 */
package app.events;

public final class EventBusProvider {
    private static EventBusProvider INSTANCE;
    private final EventBus bus;
    private final FlagsManager manager;

    private EventBusProvider() {
        this.bus = new EventBus();
        this.manager = new FlagsManager();
    }

    static {
        EventBusProvider newInstance = new EventBusProvider();
        synchronized (EventBusProvider.class) {
            INSTANCE = newInstance;
        }
    }

    public static EventBus getBus() {
        return getInstance().bus;
    }

    private static EventBusProvider getInstance() {
        EventBusProvider instance;
        synchronized (EventBusProvider.class) {
            instance = INSTANCE;
        }
        return instance;
    }
}
