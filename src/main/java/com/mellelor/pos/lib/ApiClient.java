package com.mellelor.pos.lib;

import app.log.AppLogger;
import app.model.Receipt;
import app.model2.OperationType2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP client of the app's own server, over Volley. Every address is built on the server address
 * that LibApp loads from the "api_server_setting" preference (see RemoteApi.setDomain): the JSON
 * API lives under {base}/api, and most of it under {base}/api/{client}, the client id that
 * LibUtils.getClient() returns. Requests to the own server carry the stored login and password as
 * HTTP Basic authorization. Each request is tagged, so cancelRequests(tag) drops the pending ones,
 * and its parsed JSONObject response (null for an empty body) reaches the callback on the main
 * thread.
 *
 * The format addresses below are public so that callers can write them into their error texts.
 */
public abstract class ApiClient {

    public static final String supportHost = RemoteApi.supportHost;

    /** Fiscal module of a local device: ip, then a path suffix. */
    public static final String dmExecuteUrl = "http://%s/dm/execute%s";

    /** Server root; shared receipts are {docServerUrl}/print/check/{id}.pdf. */
    public static String docServerUrl;
    public static String profileUrl;
    /** client, suffix */
    public static String taxesUrl;
    /** client */
    public static String accountsUrl;
    /** client, suffix */
    public static String integrationsUrl;
    /** client */
    public static String sourcesUrl;
    /** client, skip, limit */
    public static String shiftItemsUrl;
    /** client */
    public static String registerUrl;
    /** client */
    public static String staffUrl;
    /** client */
    public static String suppliersUrl;
    /** client, suffix */
    public static String storesUrl;
    /** client */
    public static String catalogUrl;
    /** client */
    public static String catalogCategoriesUrl;
    /** client, suffix */
    public static String clientsUrl;
    /** client, suffix */
    public static String loyaltyUrl;
    /** client, skip, limit */
    public static String searchDocsUrl;
    /** client, "sales" or "return_sales" */
    public static String docsUrl;
    /** client, document id */
    public static String docUrl;
    /** client, time in milliseconds */
    public static String ordersUrl;
    public static String checkboxUrl;
    public static String ofdBaseUrl;

    /** client */
    static String companyUrl;
    /** client */
    private static String shiftsUrl;
    /** client */
    private static String markingUrl;
    /** user id */
    private static String userUrl;
    private static String metricsUrl;
    private static String ipLocationUrl;
    private static String webKassaUrl;

    /** Side of the square images when the caller gives none. */
    private static final int DEFAULT_IMAGE_SIZE = 500;

    static {
        setBaseUrl(RemoteApi.buildBaseUrl(RemoteApi.getDomain()));
    }

    /**
     * The parsed JSONObject response arrives in onResponse(Object) or onResponse(JSONObject),
     * whichever the implementation overrides.
     */
    public interface ResponseCallback extends RemoteApi.ResponseCallback {
    }

    /**
     * A callback that handles the response in onResponse(JSONObject).
     */
    public interface Callback extends ResponseCallback {
        @Override
        void onResponse(JSONObject response);
    }

    /**
     * A callback that reads the response as JSON.
     */
    public interface JsonCallback extends ResponseCallback {
    }

    /**
     * Receives the loaded Bitmap in onResponse(Object) or onResponse(Bitmap), whichever the
     * implementation overrides; each of the two passes it on to the other.
     */
    public interface BitmapCallback extends Response.Listener<Object>, Response.ErrorListener {
        @Override
        default void onResponse(Object response) {
            onResponse((Bitmap) response);
        }

        default void onResponse(Bitmap response) {
            onResponse((Object) response);
        }
    }

    /**
     * Rebuilds every address on a new server root; RemoteApi.setDomain calls it.
     */
    static void setBaseUrl(String base) {
        String api = base + "/api";
        docServerUrl = base;
        profileUrl = api + "/profile";
        taxesUrl = api + "/%s/taxes%s";
        accountsUrl = api + "/%s/accounts";
        integrationsUrl = api + "/%s/integrations%s";
        sourcesUrl = api + "/%s/sources";
        shiftItemsUrl = api + "/%s/shifts/search?skip=%s&limit=%s";
        registerUrl = api + "/%s/registers";
        staffUrl = api + "/%s/staff";
        suppliersUrl = api + "/%s/suppliers";
        storesUrl = api + "/%s/stores%s";
        catalogUrl = api + "/%s/catalog";
        catalogCategoriesUrl = api + "/%s/catalog/categories";
        clientsUrl = api + "/%s/clients%s";
        loyaltyUrl = api + "/%s/loyalty%s";
        searchDocsUrl = api + "/%s/docs/search?skip=%s&limit=%s";
        docsUrl = api + "/%s/docs/%s";
        docUrl = api + "/%s/doc/%s";
        ordersUrl = api + "/%s/orders?t=%s";
        checkboxUrl = api + "/checkbox";
        ofdBaseUrl = api + "/ofd";
        companyUrl = api + "/%s/company";
        shiftsUrl = api + "/%s/shifts";
        markingUrl = api + "/%s/marking/check";
        userUrl = api + "/users/%s";
        metricsUrl = api + "/metrics";
        ipLocationUrl = api + "/ip-location";
        webKassaUrl = api + "/webkassa";
    }

    public static void setContext(Context context) {
        RemoteApi.setContext(context);
    }

    /**
     * Sets the context and makes the folder of the cached images.
     */
    public static void setup(Context context) {
        setContext(context);
        File dir = getImagesDir();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            AppLogger.logWarning("Images folder was not created: " + dir);
        }
    }

    public static void cancelRequests(String tag) {
        RemoteApi.cancelAll(tag);
    }

    // ── Own server: session, company, catalogue ──────────────────────────────

    /** GET {api}/profile, authorized with the stored login and password. */
    public static void getProfile(String tag, ResponseCallback callback) {
        send(tag, Request.Method.GET, profileUrl, null, authHeaders(), callback);
    }

    /** GET {api}/profile, authorized with the given login and password. */
    public static void getProfileByCredentials(String tag, String login, String password, ResponseCallback callback) {
        send(tag, Request.Method.GET, profileUrl, null, basicAuth(login, password), callback);
    }

    public static void getTaxes(String tag, ResponseCallback callback) {
        get(tag, String.format(Locale.US, taxesUrl, client(), ""), callback);
    }

    public static void getAccounts(String tag, ResponseCallback callback) {
        get(tag, String.format(Locale.US, accountsUrl, client()), callback);
    }

    public static void getIntegrations(String tag, ResponseCallback callback) {
        get(tag, String.format(Locale.US, integrationsUrl, client(), ""), callback);
    }

    public static void getLoyaltyIntegration(String tag, ResponseCallback callback) {
        get(tag, String.format(Locale.US, loyaltyUrl, client(), ""), callback);
    }

    public static void getSources(String tag, ResponseCallback callback) {
        get(tag, String.format(Locale.US, sourcesUrl, client()), callback);
    }

    public static void getRegisters(String tag, ResponseCallback callback) {
        get(tag, String.format(Locale.US, registerUrl, client()), callback);
    }

    public static void getRegisterItem(String tag, String id, ResponseCallback callback) {
        get(tag, String.format(Locale.US, registerUrl, client()) + "/" + Uri.encode(id), callback);
    }

    public static void getStaff(String tag, ResponseCallback callback) {
        get(tag, String.format(Locale.US, staffUrl, client()), callback);
    }

    public static void getSuppliers(String tag, ResponseCallback callback) {
        get(tag, String.format(Locale.US, suppliersUrl, client()), callback);
    }

    public static void getStores(String tag, ResponseCallback callback) {
        get(tag, String.format(Locale.US, storesUrl, client(), ""), callback);
    }

    public static void getProducts(String tag, int skip, int limit, ResponseCallback callback) {
        get(tag, String.format(Locale.US, catalogUrl, client()) + page("?", skip, limit), callback);
    }

    public static void getCatalogCategories(String tag, ResponseCallback callback) {
        get(tag, String.format(Locale.US, catalogCategoriesUrl, client()), callback);
    }

    // ── Own server: clients ───────────────────────────────────────────────────

    public static void getClients(String tag, int skip, int limit, ResponseCallback callback) {
        get(tag, String.format(Locale.US, clientsUrl, client(), "") + page("?", skip, limit), callback);
    }

    /** The clients that owe money: the client list with debt=true. */
    public static void getClientsWithDebt(String tag, int skip, int limit, ResponseCallback callback) {
        get(tag, String.format(Locale.US, clientsUrl, client(), "") + "?debt=true" + page("&", skip, limit), callback);
    }

    public static void getClient(String tag, String id, ResponseCallback callback) {
        get(tag, String.format(Locale.US, clientsUrl, client(), "/" + Uri.encode(id)), callback);
    }

    /** POST of a new client; uuid marks the request, so a repeated one makes no second client. */
    public static void createClient(String tag, JSONObject data, String uuid, ResponseCallback callback) {
        String url = String.format(Locale.US, clientsUrl, client(), "") + uuidQuery("?", uuid);
        send(tag, Request.Method.POST, url, data, authHeaders(), callback);
    }

    public static void updateClient(String tag, String id, JSONObject data, ResponseCallback callback) {
        String url = String.format(Locale.US, clientsUrl, client(), "/" + Uri.encode(id));
        send(tag, Request.Method.PUT, url, data, authHeaders(), callback);
    }

    // ── Own server: shifts ────────────────────────────────────────────────────

    public static void openShift(String tag, JSONObject data, ResponseCallback callback) {
        send(tag, Request.Method.POST, String.format(Locale.US, shiftsUrl, client()), data, authHeaders(), callback);
    }

    public static void closeShift(String tag, String id, JSONObject data, ResponseCallback callback) {
        String url = String.format(Locale.US, shiftsUrl, client()) + "/" + Uri.encode(id) + "/close";
        send(tag, Request.Method.POST, url, data, authHeaders(), callback);
    }

    public static void getShift(String tag, String id, ResponseCallback callback) {
        get(tag, String.format(Locale.US, shiftsUrl, client()) + "/" + Uri.encode(id), callback);
    }

    /** POST of the filters to the shift search. */
    public static void getShifts(String tag, JSONObject filters, int skip, int limit, ResponseCallback callback) {
        String url = String.format(Locale.US, shiftItemsUrl, client(), skip, limit);
        send(tag, Request.Method.POST, url, filters, authHeaders(), callback);
    }

    // ── Own server: documents and orders ──────────────────────────────────────

    /** POST of the filters to the document search. */
    public static void getDocs(String tag, JSONObject filters, int skip, int limit, ResponseCallback callback) {
        String url = String.format(Locale.US, searchDocsUrl, client(), skip, limit);
        send(tag, Request.Method.POST, url, filters, authHeaders(), callback);
    }

    public static void getDoc(String tag, String id, ResponseCallback callback) {
        get(tag, String.format(Locale.US, docUrl, client(), Uri.encode(id)), callback);
    }

    /**
     * POST of a new document to the collection of its type; the document's uuid marks the request.
     */
    public static void createDoc(String tag, Receipt document, OperationType2 type, JSONObject data, ResponseCallback callback) {
        String url = String.format(Locale.US, docsUrl, client(), docCollection(type)) + uuidQuery("?", document.getUuid());
        send(tag, Request.Method.POST, url, data, authHeaders(), callback);
    }

    /** PUT of the data of a stored document, with its collection as "type". */
    public static void updateDocument(String tag, String id, OperationType2 type, JSONObject data, ResponseCallback callback) {
        String url = String.format(Locale.US, docUrl, client(), Uri.encode(id)) + "?type=" + docCollection(type);
        send(tag, Request.Method.PUT, url, data, authHeaders(), callback);
    }

    /** POST of one order; uuid marks the request and may be null. */
    public static void createOrder(String tag, JSONObject order, String uuid, ResponseCallback callback) {
        String url = String.format(Locale.US, ordersUrl, client(), System.currentTimeMillis()) + uuidQuery("&", uuid);
        send(tag, Request.Method.POST, url, order, authHeaders(), callback);
    }

    /** POST of a JSON array of orders, given as text. */
    public static void createOrders(String tag, String orders, ResponseCallback callback) {
        postOrders(tag, orders, callback);
    }

    /** POST of a JSON array of money orders (payments, transfers), given as text. */
    public static void sendMoneyOperation(String tag, String orders, ResponseCallback callback) {
        postOrders(tag, orders, callback);
    }

    private static void postOrders(String tag, String orders, ResponseCallback callback) {
        String url = String.format(Locale.US, ordersUrl, client(), System.currentTimeMillis());
        send(tag, Request.Method.POST, url, orders, authHeaders(), callback);
    }

    // ── Own server: marking, analytics, location ──────────────────────────────

    /** POST of {"codes": [...]}; the answer holds a result per code under "codes". */
    public static void checkMarkingCodes(String tag, JSONObject data, ResponseCallback callback) {
        send(tag, Request.Method.POST, String.format(Locale.US, markingUrl, client()), data, authHeaders(), callback);
    }

    public static void postMetrics(String tag, JSONObject data, ResponseCallback callback) {
        send(tag, Request.Method.POST, metricsUrl, data, authHeaders(), callback);
    }

    /** POST of property operations ({"op", "key", "value"} items) of a user. */
    public static void updateUserProperties(String tag, String userId, JSONArray operations, ResponseCallback callback) {
        String url = String.format(Locale.US, userUrl, Uri.encode(userId)) + "/props";
        send(tag, Request.Method.POST, url, operations, authHeaders(), callback);
    }

    /** POST of {"event": name, "params": params} for a user. */
    public static void sendUserEvent(String tag, String userId, String event, JSONObject params, ResponseCallback callback) {
        JSONObject data = new JSONObject();
        try {
            data.put("event", event);
            data.put("params", params != null ? params : new JSONObject());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = String.format(Locale.US, userUrl, Uri.encode(userId)) + "/events";
        send(tag, Request.Method.POST, url, data, authHeaders(), callback);
    }

    /** The public address of the device as the server sees it: "query", "lat" and "lon". */
    public static void getIpLocation(String tag, ResponseCallback callback) {
        get(tag, ipLocationUrl, callback);
    }

    // ── WebKassa, through the own server ──────────────────────────────────────

    public static void authorizeKkm(String tag, JSONObject data, ResponseCallback callback) {
        postWebKassa(tag, "/authorize", data, callback);
    }

    public static void createCashboxes(String tag, JSONObject data, ResponseCallback callback) {
        postWebKassa(tag, "/cashboxes", data, callback);
    }

    public static void createCheck(String tag, JSONObject data, ResponseCallback callback) {
        postWebKassa(tag, "/check", data, callback);
    }

    public static void postMoneyOperation(String tag, JSONObject data, ResponseCallback callback) {
        postWebKassa(tag, "/money-operation", data, callback);
    }

    public static void printTicket(String tag, JSONObject data, ResponseCallback callback) {
        postWebKassa(tag, "/ticket", data, callback);
    }

    public static void xReport(String tag, JSONObject data, ResponseCallback callback) {
        postWebKassa(tag, "/x-report", data, callback);
    }

    public static void zReport(String tag, JSONObject data, ResponseCallback callback) {
        postWebKassa(tag, "/z-report", data, callback);
    }

    private static void postWebKassa(String tag, String path, JSONObject data, ResponseCallback callback) {
        send(tag, Request.Method.POST, webKassaUrl + path, data, authHeaders(), callback);
    }

    // ── Requests to given addresses ───────────────────────────────────────────

    /** POST with "Authorization: Bearer" and the app key. */
    public static void postBearer(String tag, String url, JSONObject data, ResponseCallback callback) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + LibApp.getApiKey());
        send(tag, Request.Method.POST, url, data, headers, callback);
    }

    public static void postJson(String tag, String url, JSONObject data, ResponseCallback callback) {
        send(tag, Request.Method.POST, url, data, Collections.<String, String>emptyMap(), callback);
    }

    /** POST whose answer is read as UTF-8 whatever charset its headers name. */
    public static void postJsonUtf8(String tag, String url, JSONObject data, ResponseCallback callback) {
        RemoteApi.send(tag, new RemoteApi.JsonBodyRequest(Request.Method.POST, url, RemoteApi.toBody(data),
                Collections.<String, String>emptyMap(), true, callback), 1);
    }

    /** POST whose answer is not cached. */
    public static void postNoCacheJson(String tag, String url, JSONObject data, ResponseCallback callback) {
        RemoteApi.postNoCache(tag, url, data, callback);
    }

    /** POST that is sent once: a timeout is not retried. */
    public static void postNoRetry(String tag, String url, JSONObject data, ResponseCallback callback) {
        RemoteApi.send(tag, new RemoteApi.JsonBodyRequest(Request.Method.POST, url, RemoteApi.toBody(data),
                Collections.<String, String>emptyMap(), false, callback), 0);
    }

    public static void getWelvaRio(String tag, String url, ResponseCallback callback) {
        send(tag, Request.Method.GET, url, null, Collections.<String, String>emptyMap(), callback);
    }

    public static void postWelvaRio(String tag, String url, JSONObject data, ResponseCallback callback) {
        send(tag, Request.Method.POST, url, data, Collections.<String, String>emptyMap(), callback);
    }

    // ── Images ────────────────────────────────────────────────────────────────

    public static void loadDefaultImage(String tag, String url, BitmapCallback callback) {
        RemoteApi.send(tag, new ImageRequest(url, bitmap -> callback.onResponse((Object) bitmap), 0, 0,
                ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.ARGB_8888, callback), 1);
    }

    /** Loads the image cut to a size x size square around its centre. */
    public static void loadSquareImage(String tag, String url, int size, BitmapCallback callback) {
        RemoteApi.send(tag, new ImageRequest(url,
                bitmap -> callback.onResponse((Object) ThumbnailUtils.extractThumbnail(bitmap, size, size)),
                size, size, ImageView.ScaleType.CENTER_CROP, Bitmap.Config.ARGB_8888, callback), 1);
    }

    public static void loadDefaultSquareImage(String tag, String url, BitmapCallback callback) {
        loadSquareImage(tag, url, DEFAULT_IMAGE_SIZE, callback);
    }

    /**
     * Loads the image and keeps it in the images folder, in the given format, where
     * getCachedImage finds it; then hands it to the callback, which may be null.
     */
    public static void loadJpegImage(String tag, String url, Bitmap.CompressFormat format, BitmapCallback callback) {
        RemoteApi.send(tag, new ImageRequest(url, bitmap -> {
            saveImage(url, bitmap, format);
            if (callback != null) {
                callback.onResponse((Object) bitmap);
            }
        }, 0, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.ARGB_8888, error -> {
            if (callback != null) {
                callback.onErrorResponse(error);
            }
        }), 1);
    }

    /** The image that loadJpegImage kept for this address, or null. */
    public static Bitmap getCachedImage(String url) {
        File file = getImageFile(url);
        if (file == null || !file.exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    /** Folder of the kept images; null without a context. */
    public static File getImagesDir() {
        Context context = RemoteApi.getContext();
        return context != null ? new File(context.getFilesDir(), "images") : null;
    }

    private static File getImageFile(String url) {
        File dir = getImagesDir();
        if (dir == null || TextUtils.isEmpty(url)) {
            return null;
        }
        return new File(dir, md5(url));
    }

    private static void saveImage(String url, Bitmap bitmap, Bitmap.CompressFormat format) {
        File file = getImageFile(url);
        if (file == null || bitmap == null) {
            return;
        }
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return;
        }
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                builder.append(String.format(Locale.US, "%02x", b));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            return String.valueOf(text.hashCode());
        }
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    private static String client() {
        return Uri.encode(LibUtils.getClient());
    }

    private static String page(String separator, int skip, int limit) {
        return separator + "skip=" + skip + "&limit=" + limit;
    }

    private static String uuidQuery(String separator, String uuid) {
        return TextUtils.isEmpty(uuid) ? "" : separator + "uuid=" + Uri.encode(uuid);
    }

    /** "sales" for a sale, "return_sales" for a sale return, else the type's name in lower case. */
    private static String docCollection(OperationType2 type) {
        if (type == OperationType2.SALE) {
            return "sales";
        } else if (type == OperationType2.RETURN_SALE) {
            return "return_sales";
        }
        return type != null ? type.name().toLowerCase(Locale.US) : "";
    }

    /** The stored login and password as HTTP Basic authorization; none while no login is stored. */
    static Map<String, String> authHeaders() {
        return basicAuth(LibUtils.getLogin(), LibUtils.getPassword());
    }

    private static Map<String, String> basicAuth(String login, String password) {
        Map<String, String> headers = new HashMap<>();
        if (!TextUtils.isEmpty(login)) {
            String pair = login + ":" + (password != null ? password : "");
            headers.put("Authorization", "Basic " + Base64.encodeToString(pair.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        }
        return headers;
    }

    private static void get(String tag, String url, ResponseCallback callback) {
        send(tag, Request.Method.GET, url, null, authHeaders(), callback);
    }

    private static void send(String tag, int method, String url, Object body, Map<String, String> headers,
                             ResponseCallback callback) {
        RemoteApi.send(tag, new RemoteApi.JsonBodyRequest(method, url, RemoteApi.toBody(body), headers, false, callback), 1);
    }
}
