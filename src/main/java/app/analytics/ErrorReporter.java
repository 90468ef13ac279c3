/*
 * Turns an exception into a string-keyed report and passes it to logEvent with the event name
 * "papp_client_display_error". reportError works on a copy of the caller's map, so its added
 * "error" entry never alters the caller's map. logEvent copies the entries into a new HashMap and
 * adds the function name under "fun". The overloads that take an int mask fill in defaults before
 * delegating.
 */
package app.analytics;

import kotlin.collections.MapsKt;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public abstract class ErrorReporter {
    public static final void reportError(String funName, Exception e, Map additionalInfo) {
        Intrinsics.checkNotNullParameter(funName, "funName");
        Intrinsics.checkNotNullParameter(e, "e");
        Intrinsics.checkNotNullParameter(additionalInfo, "additionalInfo");
        Map map = MapsKt.toMutableMap(additionalInfo);
        String localizedMessage = e.getLocalizedMessage();
        // Short-circuit order matters here: getMessage is read only when the localized message is
        // null, and the fixed text is used only when both are null, so "error" never maps to null.
        if (localizedMessage == null && (localizedMessage = e.getMessage()) == null) {
            localizedMessage = "message is null";
        }
        map.put("error", localizedMessage);
        logEvent(funName, map, "papp_client_display_error");
    }

    public static void reportError(String str, Exception exc, Map map, int i, Object obj) {
        // Bit 4 of the mask replaces the map with an empty one; the trailing Object is never read.
        if ((i & 4) != 0) {
            map = MapsKt.emptyMap();
        }
        reportError(str, exc, map);
    }

    public static final void logEvent(String funName, Map additionalInfo, String event) {
        Intrinsics.checkNotNullParameter(funName, "funName");
        Intrinsics.checkNotNullParameter(additionalInfo, "additionalInfo");
        Map map = new HashMap();
        for (Map.Entry entry : (Set<Map.Entry>) additionalInfo.entrySet()) {
            map.put(entry.getKey(), entry.getValue());
        }
        map.put("fun", funName);
    }

    public static void logEvent(String str, Map map, String str2, int i, Object obj) {
        // Bit 2 replaces the map with an empty one and bit 4 passes a null event instead of str2;
        // for example, mask 6 applies both.
        if ((i & 2) != 0) {
            map = MapsKt.emptyMap();
        }
        logEvent(str, map, (i & 4) != 0 ? null : str2);
    }
}
