/*
 * Records analytics events into the LibCache log store. logAsync hands each event to a
 * single-thread executor, so events are written one at a time in submission order. logEvent builds
 * an AnalyticsEvent through createEvent, which fills in the property map, location, device
 * details, app version and the client and user ids from preferences. It then appends the event
 * under a shared lock, and when no log cache exists yet, it first creates an empty one and records
 * a log_created event. getEventTitle separately maps event names to display titles.
 */
package printer2;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.location.Location;
import android.os.Build;
import android.text.TextUtils;

import app.log.AppLogger;
import app.model.AnalyticsEvent;

import com.mellelor.pos.lib.LibApp;
import com.mellelor.pos.lib.LibUtils;
import com.mellelor.pos.lib.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AnalyticsLogger {

    private static final Object lock = new Object();
    /**
     * volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile AnalyticsLogger sInstance;
    private ExecutorService mExecutor;

    private AnalyticsLogger() {
        mExecutor = Executors.newSingleThreadExecutor();
    }

    /**
     * props are alternating key/value pairs; an odd count or an empty event throws inside the
     * task, where submit keeps the exception in the returned Future, which is discarded, so it
     * never reaches the caller.
     */
    public static void logAsync(final String eventRes, final Object... props) {
        getInstance().getExecutor().submit(() -> logEvent(eventRes, props));
    }

    public static AnalyticsEvent createEvent(String event, Object[] props) {
        if (TextUtils.isEmpty(event))
            throw new IllegalArgumentException("TextUtils.isEmpty(event) == true");

        //noinspection ConstantConditions
        SharedPreferences preferences = LibApp.getPreferences();
        // Without preferences no event is built; logEvent then logs "log == null" and writes
        // nothing.
        if (preferences == null)
            return null;

        AnalyticsEvent log = new AnalyticsEvent(event);
        log.setSended(false);
        log.setProperties(toPropsMap(props));
        log.setLocation(getLocationInfo());
        log.setDevice(getDeviceInfo());
        log.setApp(String.format("pos:%s", LibApp.getVersionName()));
        // Missing client or user ids become empty strings.
        log.setClientId(preferences.getString("pref_client", ""));
        log.setUserId(preferences.getString("pref_user", ""));

        return log;
    }

    public static HashMap getDeviceInfo() {
        HashMap map = new HashMap();
        map.put("android_id", LibUtils.getAndroidId());
        map.put("android_version", Build.VERSION.RELEASE);
        map.put("build_manufacturer", Build.MANUFACTURER);
        map.put("build_model", Build.MODEL);
        return map;
    }

    /**
     * Unknown event names return an empty title and log a warning; the two payment debug events
     * use fixed text instead of resources, and a null event makes the switch throw
     * NullPointerException.
     */
    public static String getEventTitle(String event) {
        String title = "";
        Resources res = LibApp.getResourcesFromApp();
        switch (event) {
            case "client_created":
                title = res.getString(R.string.title_event_client_created);
                break;
            case "client_selected":
                title = res.getString(R.string.title_event_client_selected);
                break;
            case "discount_to_doc":
                title = res.getString(R.string.title_event_discount_to_doc);
                break;
            case "discount_to_prod":
                title = res.getString(R.string.title_event_discount_to_prod);
                break;
            case "doc_canceled":
                title = res.getString(R.string.title_event_doc_canceled);
                break;
            case "doc_cleaned":
                title = res.getString(R.string.title_event_doc_cleaned);
                break;
            case "doc_created":
                title = res.getString(R.string.title_event_doc_created);
                break;
            case "doc_saved":
                title = res.getString(R.string.title_event_doc_saved);
                break;
            case "line_removed":
                title = res.getString(R.string.title_event_line_removed);
                break;
            case "log_created":
                title = res.getString(R.string.title_event_log_created);
                break;
            case "money_check":
                title = res.getString(R.string.title_event_money_check);
                break;
            case "order_created":
                title = res.getString(R.string.title_event_order_created);
                break;
            case "payment_closed":
                title = res.getString(R.string.title_event_payment_closed);
                break;
            case "payment_opened":
                title = res.getString(R.string.title_event_payment_opened);
                break;
            case "payment_psp_check":
                title = "Отладка PSP";
                break;
            case "payment_pospayua_check":
                title = "Debug POSPay";
                break;
            case "price_changed":
                title = res.getString(R.string.title_event_price_changed);
                break;
            case "qty_changed":
                title = res.getString(R.string.title_event_qty_changed);
                break;
            case "session_closed":
                title = res.getString(R.string.title_event_session_closed);
                break;
            case "session_opened":
                title = res.getString(R.string.title_event_session_opened);
                break;
            case "shift_closed":
                title = res.getString(R.string.title_event_shift_closed);
                break;
            case "shift_opened":
                title = res.getString(R.string.title_event_shift_opened);
                break;
            case "store_changed":
                title = res.getString(R.string.title_event_store_changed);
                break;
            case "sync_canceled":
                title = res.getString(R.string.title_event_sync_canceled);
                break;
            case "sync_error":
                title = res.getString(R.string.title_event_sync_error);
                break;
            case "sync_ok":
                title = res.getString(R.string.title_event_sync_ok);
                break;
            case "sync_started":
                title = res.getString(R.string.title_event_sync_started);
                break;
            default:
                AppLogger.logWarning("default: " + event);
        }
        return title;
    }

    public static AnalyticsLogger getInstance() {
        if (sInstance == null) {
            synchronized (AnalyticsLogger.class) {
                if (sInstance == null) {
                    sInstance = new AnalyticsLogger();
                }
            }
        }
        return sInstance;
    }

    public static HashMap getLocationInfo() {
        HashMap map = new HashMap();
        Location location = LibUtils.getLocation();
        // Without a known location the map is empty rather than null.
        if (location != null) {
            map.put("latitude", location.getLatitude());
            map.put("longitude", location.getLongitude());
        }
        return map;
    }

    private static void logEvent(String event, Object[] props) {
        synchronized (lock) {
            // Example: the first doc_saved with no cache_logs file writes log_created and then
            // doc_saved, while logging log_created itself skips this seeding step.
            if (!TextUtils.equals(event, "log_created")) {
                if (!LibCache.hasCacheFile("cache_logs")) {
                    LibCache.saveLogs(new ArrayList<>());
                    AnalyticsEvent log = AnalyticsLogger.createEvent("log_created", null);
                    if (log != null) {
                        log.setSended(false);
                        LibCache.addLog(log);
                    } else {
                        AppLogger.logError("log == null");
                    }
                }
            }
            AnalyticsEvent log = createEvent(event, props);
            if (log != null) {
                log.setSended(false);
                LibCache.addLog(log);
            } else {
                AppLogger.logError("log == null");
            }
        }
    }

    public static HashMap toPropsMap(Object[] props) {
        // Example: {"qty", 2, "price", 10} gives {qty=2, price=10}; keys go through
        // String.valueOf, so a null key becomes "null", a later duplicate key overwrites an
        // earlier one, and null props gives an empty map.
        if (props != null && props.length % 2 != 0)
            throw new IllegalArgumentException("props.length % 2 != 0");

        HashMap map = new HashMap();
        if (props != null) {
            for (int i = 0; i < props.length; i += 2) {
                map.put(String.valueOf(props[i]), props[i + 1]);
            }
        }
        return map;
    }

    public ExecutorService getExecutor() {
        return mExecutor;
    }

}
