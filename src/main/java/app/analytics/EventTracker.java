/*
 * Sends a named analytics event for the current user through ApiClient.sendUserEvent, with app,
 * OS, device, screen, device-type and time details merged with caller properties into one JSON
 * object. Without a user nothing is sent, and a supplied callback gets a VolleyError instead.
 * trackEventPairs builds the properties from alternating key and value strings and tracks with no
 * callback.
 */
package app.analytics;

import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.mellelor.pos.R;
import com.mellelor.pos.lib.ApiClient;
import com.mellelor.pos.lib.LibApp;
import com.mellelor.pos.lib.LibUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import printer2.DateUtils;

public abstract class EventTracker {


    public static void trackEvent(String eventName, Map properties, ApiClient.ResponseCallback responseCallback) {

        String user = LibUtils.getUser();

        if (!TextUtils.isEmpty(user)) {
            JSONObject data = new JSONObject();
            try {
                data.put("$browser", "PAPP " + LibApp.getVersionName() + " (" + LibApp.getVersionCode() + ") (posshop)");
                data.put("$os", "Android " + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")");
                data.put("$device", Build.MANUFACTURER + " " + Build.MODEL);

                Point ss = LibUtils.getRealScreenSize(LibApp.getAppContext());
                // The resolution is written larger side first, so orientation does not change it:
                // a 1080x1920 portrait screen gives "1920x1080". A zero or negative side leaves
                // the key out.
                if (ss.x > 0 && ss.y > 0) {
                    data.put("$resolution", Math.max(ss.x, ss.y) + "x" + Math.min(ss.x, ss.y));
                }
                data.put("$device_type", LibApp.getResourcesFromApp().getString(R.string.analytics_device_type));

                data.put("device_time", DateUtils.formatDateTime(DateUtils.getNowMillis()));

                // Caller properties are put last, so a key such as "$os" replaces the built-in
                // value. Keys are cast to String, and a non-String key throws ClassCastException,
                // which the JSONException handler below does not catch.
                if(properties != null && !properties.isEmpty()) {
                    for (Map.Entry property : (Set<Map.Entry>) properties.entrySet()) {
                        data.put((String) property.getKey(), property.getValue());
                    }
                }
            } catch (JSONException e) {
                // A JSONException stops filling at the failing put, but the event is still sent
                // with the keys added before it.
                e.printStackTrace();
            }

            ApiClient.sendUserEvent("CarrotUtils", user, eventName, data, responseCallback);
        } else if (responseCallback != null) {
            responseCallback.onErrorResponse(new VolleyError("TextUtils.isEmpty(userId)"));
        }
    }

    public static void trackEventPairs(String event, String... params) {
        // Null params are allowed and yield an empty property map; an odd count throws before
        // anything is built or sent.
        if (params != null && params.length % 2 != 0) {
            throw new IllegalArgumentException("params.length % 2 != 0");
        }
        Map<String, Object> properties = new HashMap<>();
        if (params != null) {
            // i steps over the value slots, so ("table","4","seats","2") gives {table=4, seats=2},
            // and a repeated key keeps its later value.
            for (int i = 1; i < params.length; i += 2) {
                properties.put(params[i - 1], params[i]);
            }
        }
        trackEvent(event, properties, null);
    }
}
