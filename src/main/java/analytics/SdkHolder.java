/*
 * Eagerly created single holder of the Reporter that ReportDispatcher reads; it stays null until
 * setDelegate runs, and ReportDispatcher keeps the first non-null one.
 */
package analytics;

import reporting.Reporter;

/**
 * Holds the reporter instance used by {@link ReportDispatcher}.
 */
public class SdkHolder {
    static SdkHolder instance = new SdkHolder();
    Reporter delegate = null;

    public static SdkHolder getInstance() {
        return instance;
    }

    public void setDelegate(Reporter delegate) {
        this.delegate = delegate;
    }

    public Reporter getDelegate() {
        return delegate;
    }

}
