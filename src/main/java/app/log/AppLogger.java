/*
 * Static logging helpers that pick a numeric priority and a tag, defaulting to "MelleLorPos", and
 * pass everything to writeLog, so no call produces output while that body stays empty.
 */
package app.log;

import com.android.volley.VolleyError;

public abstract class AppLogger
{
    public static void logInfo(String tag, String message)
    {
        AppLogger.writeLog(3, tag, message);
    }

    public static void logInfoMessage(String message) {
        AppLogger.writeLog(3, "MelleLorPos", message);
    }

    public static void logError(String message) {
        AppLogger.writeLog(6, "MelleLorPos", message);
    }

    /**
     * Same result as logInfo, which it forwards to unchanged.
     */
    public static void logInfoWithTag(String tag, String message) {
        AppLogger.logInfo(tag, message);
    }

    public static void logVerbose(String tag, String message) {
        AppLogger.writeLog(2, tag, message);
    }

    /**
     * A null error is still logged at priority 6 with a fixed placeholder text instead of being
     * dropped.
     */
    public static void logVolleyError(VolleyError error) {
        if (error != null) {
            AppLogger.writeLog(6, "MelleLorPos", error.toString());
            return;
        }
        AppLogger.writeLog(6, "MelleLorPos", "VolleyError");
    }

    public static void logWarning(String message) {
        AppLogger.writeLog(5, "MelleLorPos", message);
    }

    // Intentionally does nothing: log output is disabled.
    public static void writeLog(int logPriority, String tag, String message) {
    }
}
