package com.mellelor.pos.lib;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the server domain and the one Volley queue of the app, and sends plain JSON requests.
 * LibApp sets the context and the domain (the "api_server_setting" preference) at start; ApiClient
 * builds its addresses on the same domain and sends through the same queue.
 */
public class RemoteApi {

    /**
     * Default server address, used while no other is stored: the primary server, one of those
     * ActStart.showServerPicker offers. It names no scheme, so it is reached over https.
     */
    public static final String supportHost = "primary.example";

    /** Base of the ekassa requests of Ofd24Client, on the app's server. */
    public static String ekassaUrl = buildBaseUrl(supportHost) + "/api/ekassa";

    /** Time one request may take, in milliseconds. */
    static final int TIMEOUT_MS = 30000;

    private static Context context;
    private static RequestQueue queue;
    private static String domain = supportHost;

    /**
     * Volley delivers the parsed body, a JSONObject (null for an empty body), on the main thread.
     * An implementation overrides either onResponse(Object) or onResponse(JSONObject); each of the
     * two passes the response on to the other.
     */
    public interface ResponseCallback extends Response.Listener<Object>, Response.ErrorListener {
        @Override
        default void onResponse(Object response) {
            onResponse((JSONObject) response);
        }

        default void onResponse(JSONObject response) {
            onResponse((Object) response);
        }
    }

    public static void setContext(Context context) {
        RemoteApi.context = context != null ? context.getApplicationContext() : null;
    }

    /**
     * Sets the server address; ekassaUrl and the addresses of ApiClient are built on it.
     */
    public static void setDomain(String domain) {
        RemoteApi.domain = TextUtils.isEmpty(domain) ? supportHost : domain;
        String base = buildBaseUrl(RemoteApi.domain);
        ekassaUrl = base + "/api/ekassa";
        ApiClient.setBaseUrl(base);
    }

    static String getDomain() {
        return domain;
    }

    /**
     * "host" gives "https://host"; an address that names its scheme is kept. A trailing slash is
     * dropped.
     */
    static String buildBaseUrl(String address) {
        String base = address.contains("://") ? address : "https://" + address;
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base;
    }

    static Context getContext() {
        return context != null ? context : LibApp.getAppContext();
    }

    /**
     * The queue is made on first use, from the context set by setContext or else the app context.
     */
    static synchronized RequestQueue getQueue() {
        if (queue == null) {
            queue = Volley.newRequestQueue(getContext());
        }
        return queue;
    }

    static void cancelAll(String tag) {
        if (queue != null && tag != null) {
            queue.cancelAll(tag);
        }
    }

    /**
     * Posts a JSON body without caching the response.
     */
    public static void postNoCache(String tag, String url, JSONObject body, ResponseCallback callback) {
        JsonBodyRequest request = new JsonBodyRequest(Request.Method.POST, url, toBody(body),
                Collections.<String, String>emptyMap(), false, callback);
        request.setShouldCache(false);
        send(tag, request, 1);
    }

    /**
     * Posts a JSON body to the given address.
     */
    public static void postUrl(String tag, String url, JSONObject body, ResponseCallback callback) {
        send(tag, new JsonBodyRequest(Request.Method.POST, url, toBody(body),
                Collections.<String, String>emptyMap(), false, callback), 1);
    }

    /**
     * Without a body this is a GET, with one a POST of it, as in Volley's JsonObjectRequest.
     */
    public static void sendJson(String tag, String url, ResponseCallback callback, JSONObject body) {
        int method = body == null ? Request.Method.GET : Request.Method.POST;
        send(tag, new JsonBodyRequest(method, url, toBody(body),
                Collections.<String, String>emptyMap(), false, callback), 1);
    }

    /**
     * PUT {base}/api/{client}/company with the company JSON.
     */
    public static void updateCompanySettings(String tag, JSONObject company, ResponseCallback callback) {
        String url = String.format(Locale.US, ApiClient.companyUrl, LibUtils.getClient());
        send(tag, new JsonBodyRequest(Request.Method.PUT, url, toBody(company),
                ApiClient.authHeaders(), false, callback), 1);
    }

    /**
     * PUT {base}/api/{client}/stores/{id} with the store JSON.
     */
    public static void updateStore(String tag, String id, JSONObject store, ResponseCallback callback) {
        String url = String.format(Locale.US, ApiClient.storesUrl, LibUtils.getClient(), "/" + Uri.encode(id));
        send(tag, new JsonBodyRequest(Request.Method.PUT, url, toBody(store),
                ApiClient.authHeaders(), false, callback), 1);
    }

    static String toBody(Object body) {
        return body == null ? null : body.toString();
    }

    static void send(String tag, Request<?> request, int retries) {
        request.setTag(tag);
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, retries, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getQueue().add(request);
    }

    /**
     * A request with a JSON (object or array) text body and extra headers, whose response is
     * parsed to a JSONObject; an empty response gives null. The response text is read in the
     * charset its headers name (UTF-8 when they name none), or always in UTF-8 when forceUtf8 is
     * set.
     */
    static class JsonBodyRequest extends JsonRequest<Object> {
        private final Map<String, String> headers;
        private final boolean forceUtf8;

        JsonBodyRequest(int method, String url, String body, Map<String, String> headers, boolean forceUtf8,
                        Response.Listener<Object> listener) {
            super(method, url, body, listener, listener instanceof Response.ErrorListener
                    ? (Response.ErrorListener) listener : null);
            this.headers = headers;
            this.forceUtf8 = forceUtf8;
        }

        @Override
        public Map<String, String> getHeaders() {
            return headers;
        }

        @Override
        protected Response<Object> parseNetworkResponse(NetworkResponse response) {
            try {
                String charset = forceUtf8 ? PROTOCOL_CHARSET : HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET);
                String text = new String(response.data, charset).trim();
                Object result = text.isEmpty() ? null : new JSONObject(text);
                return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException | JSONException e) {
                return Response.error(new ParseError(e));
            }
        }
    }
}
