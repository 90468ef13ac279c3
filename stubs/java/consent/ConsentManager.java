package consent;

/**
 * Stand-in for the HMS analytics SDK's consent holder (used by analytics/ReportDispatcher.java):
 * whether the user allowed data collection. Nothing is allowed until setAllowed(true).
 */
public final class ConsentManager {
    private static final ConsentManager instance = new ConsentManager();
    private volatile boolean allowed;

    private ConsentManager() {
    }

    public static ConsentManager getInstance() {
        return instance;
    }

    public boolean isAllowed() {
        return allowed;
    }

    public void setAllowed(boolean allowed) {
        this.allowed = allowed;
    }
}
