package logging;

/**
 * Stand-in for the log of the HMS analytics SDK (used by analytics/LogLevelHelper.java,
 * ReportDispatcher.java): a level set through setLogLevel; messages at or above it go to logcat.
 * Levels follow android.util.Log (3 DEBUG ... 6 ERROR).
 */
public final class Log {
    private static volatile int level = android.util.Log.DEBUG;

    private Log() {
    }

    public static void setLogLevel(int logLevel) {
        level = logLevel;
    }

    public static void e(String tag, String message) {
        if (level <= android.util.Log.ERROR) {
            android.util.Log.e(tag, message);
        }
    }
}
