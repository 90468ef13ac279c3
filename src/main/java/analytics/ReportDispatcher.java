package analytics;

import consent.ConsentManager;
import logging.Log;

import reporting.Reporter;

import java.util.LinkedHashMap;

/**
 * Forwards events to the reporter that {@link SdkHolder} holds, as long as reporting is allowed.
 */
public abstract class ReportDispatcher {

    private static Reporter delegate;

    /**
     * Caches the first non-null reporter, so later SdkHolder.setDelegate calls are not seen. A
     * null result is retried on every call.
     */
    private static synchronized Reporter getDelegate() {
        if (delegate == null) {
            delegate = SdkHolder.getInstance().getDelegate();
        }
        return delegate;
    }

    /**
     * Reports an event; only types 0 and 1 are still collected.
     */
    public static void report(int type, String event, LinkedHashMap data) {
        if (getDelegate() == null || !ConsentManager.getInstance().isAllowed()) {
            return;
        }
        // Other types are logged and dropped.
        if (1 == type || 0 == type) {
            delegate.report(type, event, data);
        } else {
            Log.e("hmsSdk", "Data type no longer collects range.type: " + type);
        }
    }

    public static void reset() {
        if (getDelegate() == null || !ConsentManager.getInstance().isAllowed()) {
            return;
        }
        delegate.setLevel(-1);

    }
}
