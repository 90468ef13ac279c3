package tracking;

/**
 * Tracks the observers of one BindingCoordinator; each coordinator creates its own.
 */
public final class ObserverTracker {
    private ObserverTracker() {
    }

    public static ObserverTracker create() {
        return new ObserverTracker();
    }
}
