/*
 * Holds one analytics record: an event name, client and user ids, a millisecond timestamp, app and
 * description strings, a sent flag, and three string-keyed maps for location, device and
 * properties. fromJson builds a record from a JSONObject, toJson and toJsonString write it back
 * under the same keys, and matches runs a case-insensitive text search over it. Every constructor
 * funnels into the ten-argument one, so an event built without maps starts with three empty ones
 * and sended false. Setters and constructors store the maps as given, so the caller and the event
 * share them.
 */
package app.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsEvent implements Serializable {
    private String app;
    private String clientId;
    private HashMap device;
    private String description;
    private String event;
    private HashMap location;
    private HashMap properties;
    /**
     * Only toJsonString writes this flag; toJson leaves it out.
     */
    private boolean sended;
    private long time;
    private String userId;

    public AnalyticsEvent() {
        this("");
    }

    /**
     * Returns null for a null object. Absent or mistyped fields fall back to defaults: empty
     * strings, time 0 and sended true. A parsed event without "time" therefore has time 0, not the
     * construction time set by the no-argument constructor.
     */
    public static AnalyticsEvent fromJson(JSONObject obj) {
        if (obj == null) {
            return null;
        }
        AnalyticsEvent e = new AnalyticsEvent();
        e.setEvent(obj.optString("event", ""));
        e.setClientId(obj.optString("client_id", ""));
        e.setUserId(obj.optString("user_id", ""));
        e.setTime(obj.optLong("time", 0));
        e.setApp(obj.optString("app", ""));
        e.setDescription(obj.optString("description", ""));
        // Defaults to true, unlike the constructors, which start at false, so JSON written by
        // toJson (which omits the flag) reads back with sended true.
        e.setSended(obj.optBoolean("sended", true));
        // Each nested map is flattened to string values, so {"count": 3} becomes count -> "3", and
        // keys that come back empty are skipped. If the field is missing or is not an object, the
        // event keeps the empty map from its constructor.
        JSONObject objLocation = obj.optJSONObject("location");
        if (objLocation != null) {
            HashMap location = new HashMap();
            JSONArray names = objLocation.names();
            if (names != null) {
                int length = names.length();
                for (int i = 0; i < length; i++) {
                    String key = names.optString(i, "");
                    if (!TextUtils.isEmpty(key)) {
                        location.put(key, objLocation.optString(key, ""));
                    }
                }
            }
            e.setLocation(location);
        }
        JSONObject objDevice = obj.optJSONObject("device");
        if (objDevice != null) {
            HashMap device = new HashMap();
            JSONArray names = objDevice.names();
            if (names != null) {
                int length = names.length();
                for (int i = 0; i < length; i++) {
                    String key = names.optString(i, "");
                    if (!TextUtils.isEmpty(key)) {
                        device.put(key, objDevice.optString(key, ""));
                    }
                }
            }
            e.setDevice(device);
        }
        JSONObject objProps = obj.optJSONObject("properties");
        if (objProps != null) {
            HashMap props = new HashMap();
            JSONArray names = objProps.names();
            if (names != null) {
                int length = names.length();
                for (int i = 0; i < length; i++) {
                    String key = names.optString(i, "");
                    if (!TextUtils.isEmpty(key)) {
                        props.put(key, objProps.optString(key, ""));
                    }
                }
            }
            e.setProperties(props);
        }
        return e;
    }

    public long getTime() {
        return this.time;
    }

    /**
     * Returns null when there is no device map or no such key.
     */
    public Object getDeviceValue(String key) {
        return this.device != null ? this.device.get(key) : null;
    }

    public String getEvent() {
        return this.event;
    }

    /**
     * Writes each non-null map as a nested object, then the scalar fields, but never sended. Each
     * put has its own try, so a failed entry is logged and skipped while the rest are still
     * written. Android's JSONObject.put drops the key when the value is null, so a null string
     * field is left out.
     */
    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        if (this.location != null) {
            JSONObject objLocation = new JSONObject();
            Iterator it = this.location.entrySet().iterator();
            while (it.hasNext()) {
                // Keys are cast to String and values are put as they are, so a map filled by
                // fromJson writes strings even where the source held numbers.
                Entry pair = (Entry) it.next();
                try {
                    objLocation.put((String) pair.getKey(), pair.getValue());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            try {
                obj.put("location", objLocation);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (this.device != null) {
            JSONObject objDevice = new JSONObject();
            Iterator it = this.device.entrySet().iterator();
            while (it.hasNext()) {
                Entry pair = (Entry) it.next();
                try {
                    objDevice.put((String) pair.getKey(), pair.getValue());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            try {
                obj.put("device", objDevice);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (this.properties != null) {
            JSONObject objProperties = new JSONObject();
            Iterator it = this.properties.entrySet().iterator();
            while (it.hasNext()) {
                Entry pair = (Entry) it.next();
                try {
                    objProperties.put((String) pair.getKey(), pair.getValue());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            try {
                obj.put("properties", objProperties);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            obj.put("event", this.event);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            obj.put("client_id", this.clientId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            obj.put("user_id", this.userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            obj.put("time", this.time);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            obj.put("app", this.app);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            obj.put("description", this.description);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Adds the sended flag to toJson's output and renders it as a compact JSON string; fromJson
     * can recover sended only from this form.
     */
    public String toJsonString() {
        JSONObject obj = toJson();
        try {
            obj.put("sended", this.sended);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    public HashMap getProperties() {
        return this.properties;
    }

    public String getUserId() {
        return this.userId;
    }

    /**
     * A null or empty query matches everything. Otherwise the lowered query is searched for as a
     * substring, first in the description, then in each property value's toString.
     */
    public boolean matches(String query) {
        if (TextUtils.isEmpty(query)) {
            return true;
        }
        String lowerQuery = query.toLowerCase();
        if (this.description != null && this.description.toLowerCase().contains(lowerQuery)) {
            return true;
        }
        // Search property values, skipping id-like keys
        for (Entry e : (Set<Entry>) this.properties.entrySet()) {
            String key = (String) e.getKey();
            Object val = e.getValue();
            // The key test is a plain substring check: with query "42", {order_id: "42", qty:
            // "42"} matches through qty, but {order_id: "42"} alone does not.
            if (val != null && val.toString().toLowerCase().contains(lowerQuery) && !key.contains("_id")) {
                return true;
            }
        }
        return false;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDevice(HashMap device) {
        this.device = device;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public void setLocation(HashMap location) {
        this.location = location;
    }

    public void setProperties(HashMap properties) {
        this.properties = properties;
    }

    public void setSended(boolean sended) {
        this.sended = sended;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Stamps the event with the current wall-clock time in milliseconds.
     */
    public AnalyticsEvent(String event) {
        this(event, System.currentTimeMillis());
    }

    public AnalyticsEvent(String event, long time) {
        this(event, "", time);
    }

    /**
     * Sets clientId, app and description to empty strings, sended to false, and gives each map its
     * own new HashMap.
     */
    public AnalyticsEvent(String event, String userId, long time) {
        this(event, "", userId, time, "", "", false, new HashMap(), new HashMap(), new HashMap());
    }

    /**
     * The arguments come in the order properties, location, device, unlike the field order; all
     * values are stored as passed, without copying.
     */
    public AnalyticsEvent(String event, String clientId, String userId, long time, String app, String description, boolean sended, HashMap properties, HashMap location, HashMap device) {
        this.event = event;
        this.clientId = clientId;
        this.userId = userId;
        this.time = time;
        this.app = app;
        this.description = description;
        this.sended = sended;
        this.properties = properties;
        this.location = location;
        this.device = device;
    }
}
