/*
 * Drives a network fiscal register over HTTP with digest authentication. It builds JSON command
 * bodies for sales, refunds, full receipts, empty receipts and reports, and keeps host, login and
 * password in SharedPreferences. Each public command reads those settings, wraps the call in a
 * one-shot AsyncTask that runs off the main thread, and gets the parsed JSON back on the main
 * thread. Most commands then pass the response through handleError or handleShiftError, which find
 * a device error code under "err" and turn it into readable text from a descriptor that is fetched
 * from /desc once and kept in a static field. A subnet scan probes port 80 on the local /24
 * network to find candidate devices.
 */
package fiscal.client;

import app.analytics.EventTracker;

import app.model.Document;
import app.model.Product;
import app.model.Receipt;
import app.model.SaleItem;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.burgstaller.okhttp.AuthenticationCacheInterceptor;
import com.burgstaller.okhttp.CachingAuthenticatorDecorator;
import com.burgstaller.okhttp.digest.Credentials;
import com.burgstaller.okhttp.digest.DigestAuthenticator;

import com.mellelor.pos.R;
import com.mellelor.pos.lib.LibApp;
import com.mellelor.pos.lib.LibUtils;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import printer2.Money;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public abstract class MicroUaApi {

    /**
     * Content type of every body built for Post, Put and Patch requests; Get and Delete requests
     * carry no body.
     */
    public final static MediaType JSON_MEDIA_TYPE
            = MediaType.parse("application/json; charset=utf-8");

    /**
     * Authentication cache shared by every RequestTask and ReportRequestTask. Each task builds its
     * own OkHttpClient, but all of them hand this same map to the caching authenticator and to the
     * interceptor, so authentication state learned by one request is there for the next. It is a
     * ConcurrentHashMap because tasks may run on different background threads.
     */
    private final static Map cache = new ConcurrentHashMap();
    /**
     * Last successful /desc response. Only fetchDescriptor assigns it, and it is not keyed by
     * host, so a descriptor loaded for one host is later used for error lookups against any host.
     * It stays null until the first successful fetch, and while it is null resolveError fetches it
     * again.
     */
    private static JSONObject descriptor = null;

    /**
     * Null removes the key, so getPassword then returns the empty string. Returns false and stores
     * nothing when the preferences are unavailable. apply() writes to disk later, but the new
     * value can be read back straight away.
     */
    public static boolean setPassword(String password) {
        final SharedPreferences preferences = LibApp.getPreferences();
        if (preferences != null) {
            if (password == null) {
                preferences.edit().remove("pref_micro_ua_password").apply();
            } else {
                preferences.edit().putString("pref_micro_ua_password", password).apply();
            }
            return true;
        }
        return false;
    }

    /**
     * Internal result channel between the tasks and the error handlers. The error argument is a
     * code string: an HTTP status such as "401", "-1" when the call threw, or a device error code
     * with optional file and line suffixes.
     */
    public interface JsonCallback {
        void onSuccess(JSONObject result);
        void onError(String error, String message);
    }

    /**
     * Outcome of a command whose successful response carries nothing the caller needs.
     */
    public interface ResultCallback {
        void onDone();
        void onError(String error, String message);
    }

    /**
     * Uses the saved settings. requestDeviceInfo takes them as arguments, so settings that have
     * not been saved yet can be tried.
     */
    public static void fetchDeviceInfo(final DeviceInfoCallback callback) {
        requestDeviceInfo(getHost(), getLogin(), getPassword(), callback);
    }

    public static void requestDeviceInfo(String host, String login, String password,
                                          final DeviceInfoCallback callback) {
        // GETs /cgi/state and maps its model, name and serial fields into a DeviceInfo, with a
        // missing field becoming "". This path skips handleError, so a response that carries an
        // "err" entry with HTTP success is still reported as info.
        final RequestTask request = new RequestTask(HttpMethod.Get,
                "http://" + host + "/cgi/state",
                login, password, null,
                new JsonCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        // With a null callback the request is still sent, and its result is
                        // dropped.
                        if (callback != null) {
                            callback.onInfo(new DeviceInfo(
                                    result.optString("model", ""),
                                    result.optString("name", ""),
                                    result.optString("serial", "")
                            ));
                        }
                    }

                    @Override
                    public void onError(String error, String message) {
                        if (callback != null) {
                            callback.onError(error, message);
                        }
                    }
                });
        request.execute();
    }

    /**
     * Receives either the parsed device identity or the error code and message from the transport.
     */
    public interface DeviceInfoCallback {
        void onInfo(DeviceInfo info);
        void onError(String error, String message);
    }


    /**
     * Posts to /cgi/chk a body of the form {"IO":[...]}. The array holds up to two text rows keyed
     * "C" with a "cm" string (shift number, then comment) and ends with one row keyed "IO" that
     * carries the amount. A Context is needed only to read the label strings.
     */
    public static void sendSale(final Context context, final double sum,
                                final String comment,
                                final ResultCallback callback) {
        final Resources resources = context.getResources();
        final JSONObject cmd = new JSONObject();
        final JSONArray items = new JSONArray();
        try {
            // The shift row is added only when a shift number exists, so with no shift and no
            // comment the array holds just the amount row.
            final String number = LibUtils.getShiftNumber();
            if (!TextUtils.isEmpty(number)) {
                final JSONObject row = new JSONObject();
                final JSONObject rc = new JSONObject();
                rc.put("cm", resources.getString(R.string.fiscal_shift_label) + ": " + number);
                row.put("C", rc);
                items.put(row);
            }
            if (!TextUtils.isEmpty(comment)) {
                final JSONObject row = new JSONObject();
                final JSONObject rc = new JSONObject();
                rc.put("cm", resources.getString(R.string.fiscal_comment_label) + ": " + comment);
                row.put("C", rc);
                items.put(row);
            }
            final JSONObject row = new JSONObject();
            final JSONObject rc = new JSONObject();
            // Rounded to two decimals by Money.round and forced positive, so -12.5 and 12.5 both
            // send 12.5. sendRefund uses the same value negated.
            rc.put("sum", Math.abs(Money.round(sum, 2)));
            row.put("IO", rc);
            items.put(row);
            cmd.put("IO", items);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Settings are read on the calling thread before the task runs. The same values are
        // captured for handleError, so any descriptor lookup goes to the same host with the same
        // credentials.
        final String host = getHost();
        final String login = getLogin();
        final String password = getPassword();
        final RequestTask request = new RequestTask(HttpMethod.Post,
                "http://" + host + "/cgi/chk", login, password, cmd,
                new JsonCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        // The response is checked for device errors only when there is a callback.
                        // With a null callback no descriptor fetch happens either.
                        if (callback != null) {
                            MicroUaApi.handleError(host, login, password, result,
                                    new JsonCallback() {
                                        @Override
                                        public void onSuccess(JSONObject result) {
                                            callback.onDone();
                                        }

                                        @Override
                                        public void onError(String error, String message) {
                                            callback.onError(error, message);
                                        }
                                    });
                        }
                    }

                    @Override
                    public void onError(String error, String message) {
                        if (callback != null) {
                            callback.onError(error, message);
                        }
                    }
                });
        request.execute();
    }

    /**
     * Same body and flow as sendSale, except that the amount row carries a non-positive sum.
     */
    public static void sendRefund(final Context context, final double sum,
                                  final String comment,
                                  final ResultCallback callback) {
        final Resources resources = context.getResources();
        final JSONObject cmd = new JSONObject();
        final JSONArray items = new JSONArray();
        try {
            final String number = LibUtils.getShiftNumber();
            if (!TextUtils.isEmpty(number)) {
                final JSONObject row = new JSONObject();
                final JSONObject rc = new JSONObject();
                rc.put("cm", resources.getString(R.string.fiscal_shift_label) + ": " + number);
                row.put("C", rc);
                items.put(row);
            }
            if (!TextUtils.isEmpty(comment)) {
                final JSONObject row = new JSONObject();
                final JSONObject rc = new JSONObject();
                rc.put("cm", resources.getString(R.string.fiscal_comment_label) + ": " + comment);
                row.put("C", rc);
                items.put(row);
            }
            final JSONObject row = new JSONObject();
            final JSONObject rc = new JSONObject();
            // abs then times -1 makes the sign independent of the input: 12.5 and -12.5 both send
            // -12.5.
            rc.put("sum", Math.abs(Money.round(sum, 2)) * -1);
            row.put("IO", rc);
            items.put(row);
            cmd.put("IO", items);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String host = getHost();
        final String login = getLogin();
        final String password = getPassword();
        final RequestTask request = new RequestTask(HttpMethod.Post,
                "http://" + host + "/cgi/chk", login, password, cmd,
                new JsonCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        if (callback != null) {
                            MicroUaApi.handleError(host, login, password, result,
                                    new JsonCallback() {
                                        @Override
                                        public void onSuccess(JSONObject result) {
                                            callback.onDone();
                                        }

                                        @Override
                                        public void onError(String error, String message) {
                                            callback.onError(error, message);
                                        }
                                    });
                        }
                    }

                    @Override
                    public void onError(String error, String message) {
                        if (callback != null) {
                            callback.onError(error, message);
                        }
                    }
                });
        request.execute();
    }

    /**
     * Uses the given settings rather than the saved ones, and reports done only when the HTTP call
     * succeeds and handleError finds no device error in the state response.
     */
    public static void checkState(String host, String login, String password,
                                  final ResultCallback callback) {
        final RequestTask request = new RequestTask(HttpMethod.Get,
                "http://" + host + "/cgi/state",
                login, password, null,
                new JsonCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        if (callback != null) {
                            MicroUaApi.handleError(host, login, password, result,
                                    new JsonCallback() {
                                        @Override
                                        public void onSuccess(JSONObject result) {
                                            callback.onDone();
                                        }

                                        @Override
                                        public void onError(String error, String message) {
                                            callback.onError(error, message);
                                        }
                                    });
                        }
                    }

                    @Override
                    public void onError(String error, String message) {
                        if (callback != null) {
                            callback.onError(error, message);
                        }
                    }
                });
        request.execute();
    }

    /**
     * The only command that uses ReportRequestTask and handleShiftError. Both log each stage and
     * the full response to EventTracker under "papp_shift_close". Apart from that logging and the
     * null-response error text, the flow matches printShiftReport.
     */
    public static void printDailyReport(final ResultCallback callback) {
        final String host = getHost();
        final String login = getLogin();
        final String password = getPassword();
        // Same printreport endpoint as the other report commands, differing only in the query
        // argument.
        final ReportRequestTask request = new ReportRequestTask(HttpMethod.Get,
                "http://" + host + "/cgi/proc/printreport?0",
                login, password, null,
                new JsonCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        if (callback != null) {
                            MicroUaApi.handleShiftError(host, login, password, result,
                                    new JsonCallback() {
                                        @Override
                                        public void onSuccess(JSONObject result) {
                                            callback.onDone();
                                        }

                                        @Override
                                        public void onError(String error, String message) {
                                            callback.onError(error, message);
                                        }
                                    });
                        }
                    }

                    @Override
                    public void onError(String error, String message) {
                        if (callback != null) {
                            callback.onError(error, message);
                        }
                    }
                });
        request.execute();
    }

    /**
     * GET with argument 1 on the printreport endpoint, checked through handleError.
     */
    public static void printShiftReport(final ResultCallback callback) {
        final String host = getHost();
        final String login = getLogin();
        final String password = getPassword();
        final RequestTask request = new RequestTask(HttpMethod.Get,
                "http://" + host + "/cgi/proc/printreport?1",
                login, password, null,
                new JsonCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        if (callback != null) {
                            MicroUaApi.handleError(host, login, password, result,
                                    new JsonCallback() {
                                        @Override
                                        public void onSuccess(JSONObject result) {
                                            callback.onDone();
                                        }

                                        @Override
                                        public void onError(String error, String message) {
                                            callback.onError(error, message);
                                        }
                                    });
                        }
                    }

                    @Override
                    public void onError(String error, String message) {
                        if (callback != null) {
                            callback.onError(error, message);
                        }
                    }
                });
        request.execute();
    }

    /**
     * Posts {"L":[]}, a command with an empty item list and no amounts, then checks the reply
     * through handleError.
     */
    public static void sendEmptyReceipt(final ResultCallback callback) {
        final JSONObject cmd = new JSONObject();
        try {
            cmd.put("L", new JSONArray());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String host = getHost();
        final String login = getLogin();
        final String password = getPassword();
        final RequestTask request = new RequestTask(HttpMethod.Post,
                "http://" + host + "/cgi/chk", login, password, cmd,
                new JsonCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        if (callback != null) {
                            MicroUaApi.handleError(host, login, password, result,
                                    new JsonCallback() {
                                        @Override
                                        public void onSuccess(JSONObject result) {
                                            callback.onDone();
                                        }

                                        @Override
                                        public void onError(String error, String message) {
                                            callback.onError(error, message);
                                        }
                                    });
                        }
                    }

                    @Override
                    public void onError(String error, String message) {
                        if (callback != null) {
                            callback.onError(error, message);
                        }
                    }
                });
        request.execute();
    }

    /**
     * Passing null makes sendReceiptWithItems derive the payment documents from the receipt
     * itself.
     */
    public static void sendReceipt(final Receipt receipt, final ResultCallback callback) {
        sendReceiptWithItems(receipt, null, callback);
    }

    /**
     * Builds one receipt command in this order: comment rows "C", then each product as an "S" row
     * followed by an optional "D" row, then payment rows "P". The array is stored under "F" for
     * SALE or "R" for RETURN_SALE. The documents list decides how the receipt's cash total is
     * split between non-cash and cash payments.
     */
    public static void sendReceiptWithItems(final Receipt receipt,
                                            final List documents,
                                            final ResultCallback callback) {
        final List docs;
        // With no documents given, they come from Document.buildRequestArray(receipt, true), and
        // any entry that Document.fromJson returns null for is dropped.
        if (documents == null || documents.isEmpty()) {
            docs = new ArrayList();
            final JSONArray array = Document.buildRequestArray(receipt, true);
            for (int i = 0, count = array.length(); i < count; i++) {
                Document doc = Document.fromJson(array.optJSONObject(i));
                if (doc != null) {
                    docs.add(doc);
                }
            }
        } else {
            // A copy, so later changes to the caller's list do not affect this command.
            docs = new ArrayList(documents);
        }
        final JSONObject cmd = new JSONObject();
        final JSONArray items = new JSONArray();
        try {
            final String number = LibUtils.getShiftNumber();
            if (!TextUtils.isEmpty(number)) {
                final JSONObject row = new JSONObject();
                final JSONObject rc = new JSONObject();
                // The labels come from the application's resources, so this method needs no
                // Context, unlike sendSale and sendRefund.
                rc.put("cm", LibApp.getResourcesFromApp().getString(R.string.fiscal_shift_label)
                        + ": " + number);
                row.put("C", rc);
                items.put(row);
            }
            final String name = LibUtils.getName();
            if (!TextUtils.isEmpty(name)) {
                // Worked example: an 8-character label plus ": " plus a 13-character name gives 23
                // characters, which is over 22, so only the name is sent. A name that alone is
                // longer than 22 is still sent whole.
                final String comment = LibApp.getResourcesFromApp().getString(R.string.fiscal_comment_label)
                        + ": " + name;
                // Too long for one printed line: the value is printed without its label
                if (comment.length() > 22) {
                    final JSONObject row = new JSONObject();
                    final JSONObject rc = new JSONObject();
                    rc.put("cm", name);
                    row.put("C", rc);
                    items.put(row);
                } else {
                    final JSONObject row = new JSONObject();
                    final JSONObject rc = new JSONObject();
                    rc.put("cm", comment);
                    row.put("C", rc);
                    items.put(row);
                }
            }
            // Each element is cast to SaleItem. A different element type throws ClassCastException
            // out of this method before any request is made, because only JSONException is caught.
            List products = receipt.getProductsCopy();
            for (int i = 0, count = products.size(); i < count; i++) {
                final JSONObject row = new JSONObject();
                final JSONObject rc = new JSONObject();
                final SaleItem saleItem = (SaleItem) products.get(i);
                final Product product = saleItem.getProduct();
                // The product code is combined with the 1-based row position, so the third product
                // gets position 3.
                rc.put("code", Money.formatCode(product.getCode(), i + 1));
                // Quantity is rounded to three decimals and price to two, both made positive. A
                // return therefore carries positive lines, and only the "R" key marks its
                // direction.
                rc.put("qty", Math.abs(Money.round(saleItem.getQuantity(), 3)));
                rc.put("price", Math.abs(Money.round(saleItem.getPrice(), 2)));
                rc.put("name", product.getName());
                // Tax group number from mapTaxRate, for example 1 for 20.0 when no configured VAT
                // group matches.
                rc.put("tax", mapTaxRate(product.getVat()));
                // The "uktzed" field is sent only when the product has a marking type.
                if (!TextUtils.isEmpty(product.getUaMarkingType())) {
                    rc.put("uktzed", product.getUaMarkingType());
                }
                // A marking code becomes an "excise" array holding one object with that code under
                // "stamp".
                if (!TextUtils.isEmpty(saleItem.getMarkingCode())) {
                    final JSONArray barcodeArray = new JSONArray();
                    final JSONObject barcodeObject = new JSONObject();
                    barcodeObject.put("stamp", saleItem.getMarkingCode());
                    barcodeArray.put(barcodeObject);
                    rc.put("excise", barcodeArray);
                }
                row.put("S", rc);
                items.put(row);
                // A positive paid sum adds a "D" row with the negated amount right after its item.
                // For example, 3.50 becomes {"D":{"sum":-3.5}}. A zero paid sum adds no row.
                final double sum = Math.abs(Money.round(saleItem.getPaidSum(), 2));
                if (sum > 0) {
                    final JSONObject row2 = new JSONObject();
                    final JSONObject rc2 = new JSONObject();
                    rc2.put("sum", sum * -1);
                    row2.put("D", rc2);
                    items.put(row2);
                }
            }
            // Only non-cash documents add to this total, and each adds its absolute sum. Cash
            // documents leave it unchanged. Example: cash 50 and card 30 give noCashSum 30.
            double noCashSum = 0.0;
            for (Object item : docs) {
                final Document doc = (Document) item;
                if (doc != null) {
                    if (doc.isCash()) {
                        Math.abs(doc.getSum());
                    } else {
                        noCashSum += Math.abs(doc.getSum());
                    }
                }
            }
            // With a non-cash total, one "P" row tagged "no" 2 carries that total, followed by a
            // plain "P" row for the rest of receipt.getCash(). Example: cash total 100 and
            // non-cash 30 send P 30 (no 2) and then P 70. With a cash total of 30 the second row
            // is skipped.
            if (noCashSum > 0) {
                final JSONObject row2 = new JSONObject();
                final JSONObject rc2 = new JSONObject();
                rc2.put("sum", Money.round(noCashSum, 2));
                rc2.put("no", 2);
                row2.put("P", rc2);
                items.put(row2);
                final double cashSum = receipt.getCash() - noCashSum;
                if (cashSum > 0) {
                    final JSONObject row = new JSONObject();
                    final JSONObject rc = new JSONObject();
                    rc.put("sum", Money.round(cashSum, 2));
                    row.put("P", rc);
                    items.put(row);
                }
            } else {
                // With no non-cash documents, the whole cash total goes in one untagged "P" row,
                // even when it is zero.
                final JSONObject row2 = new JSONObject();
                final JSONObject rc2 = new JSONObject();
                rc2.put("sum", Money.round(receipt.getCash(), 2));
                row2.put("P", rc2);
                items.put(row2);
            }
            // For any other document type the rows are never attached, and the body is posted as
            // an empty object.
            switch (receipt.getDocType().getType()) {
                case SALE:
                    cmd.put("F", items);
                    break;
                case RETURN_SALE:
                    cmd.put("R", items);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String host = getHost();
        final String login = getLogin();
        final String password = getPassword();
        final RequestTask request = new RequestTask(HttpMethod.Post,
                "http://" + host + "/cgi/chk", login, password, cmd,
                new JsonCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        if (callback != null) {
                            MicroUaApi.handleError(host, login, password, result,
                                    new JsonCallback() {
                                        @Override
                                        public void onSuccess(JSONObject result) {
                                            callback.onDone();
                                        }

                                        @Override
                                        public void onError(String error, String message) {
                                            callback.onError(error, message);
                                        }
                                    });
                        }
                    }

                    @Override
                    public void onError(String error, String message) {
                        if (callback != null) {
                            callback.onError(error, message);
                        }
                    }
                });
        request.execute();
    }

    /**
     * GET with argument 10 on the printreport endpoint, checked through handleError like the shift
     * report.
     */
    public static void printCashReport(final ResultCallback callback) {
        final String host = getHost();
        final String login = getLogin();
        final String password = getPassword();
        final RequestTask request = new RequestTask(HttpMethod.Get,
                "http://" + host + "/cgi/proc/printreport?10",
                login, password, null,
                new JsonCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        if (callback != null) {
                            MicroUaApi.handleError(host, login, password, result,
                                    new JsonCallback() {
                                        @Override
                                        public void onSuccess(JSONObject result) {
                                            callback.onDone();
                                        }

                                        @Override
                                        public void onError(String error, String message) {
                                            callback.onError(error, message);
                                        }
                                    });
                        }
                    }

                    @Override
                    public void onError(String error, String message) {
                        if (callback != null) {
                            callback.onError(error, message);
                        }
                    }
                });
        request.execute();
    }

    public static void fetchDescriptor(String host, String login, String password,
                                        final JsonCallback callback) {
        // GETs /desc with the given settings. The result goes straight to the caller without any
        // "err" check.
        RequestTask request = new RequestTask(HttpMethod.Get,
                "http://" + host + "/desc",
                login, password,
                null,
                new JsonCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        // Replaces any earlier descriptor. An HTTP success with an empty or
                        // unparsable body stores {}, and error lookups then fall back to the raw
                        // code, because getErrorMessage finds no language section.
                        descriptor = result;
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    }

                    @Override
                    public void onError(String error, String message) {
                        if (callback != null) {
                            callback.onError(error, message);
                        }
                    }
                });
        request.execute();
    }

    // Uses the cached device descriptor, loading it first when not yet known
    private static void resolveError(String host, String login, String password,
                                     String error, final MessageCallback callback) {
        final String code = error;
        // With a cached descriptor the callback runs at once on the caller's thread. Otherwise it
        // runs later on the main thread after the fetch. A failed fetch leaves descriptor null and
        // goes to onError, so the next error tries the fetch again.
        if (descriptor != null) {
            callback.onMessage(getErrorMessage(descriptor, code));
        } else {
            fetchDescriptor(host, login, password, new JsonCallback() {
                @Override
                public void onSuccess(JSONObject result) {
                    callback.onMessage(getErrorMessage(result, code));
                }

                @Override
                public void onError(String error, String message) {
                    callback.onError(error, message);
                }
            });
        }
    }

    /**
     * Lookup path is descriptor[locale].err[code], where locale is chosen by
     * LibUtils.getAppLanguage from the descriptor's "def" value. Returns the code itself when the
     * language section or its "err" map is missing, and "" when the map exists but has no entry
     * for the code.
     */
    private static String getErrorMessage(JSONObject descriptor, String code) {
        final JSONObject result = descriptor;
        String locale = LibUtils.getAppLanguage(result.optString("def"));
        JSONObject lang = result.optJSONObject(locale);
        if (lang != null) {
            JSONObject errors = lang.optJSONObject("err");
            if (errors != null) {
                return errors.optString(code);
            }
        }
        return code;
    }

    // An empty "err" array means success; otherwise the first error is reported
    private static void handleError(String host,
                                    String login, String password,
                                    JSONObject data, final JsonCallback callback) {
        // "err" may be a string, an array or an object, and each form is read separately. Traces:
        // {"err":[]} succeeds; {"err":[{"e":"X","f":"a","line":"7"}]} fails with code "X f: a
        // line: 7"; {"err":{"e":"X"}} fails with "X"; {"err":"X"} has no array or object and fails
        // with "X"; a missing "err", or an object whose "e" is empty, succeeds.
        final String error = data.optString("err");
        final JSONArray err = data.optJSONArray("err");
        final JSONObject obj;
        if (err != null && err.length() > 0) {
            obj = err.optJSONObject(0);
        } else {
            obj = data.optJSONObject("err");
        }

        // The empty-array check comes first, so an empty array is success even though
        // optString("err") returns its non-empty text "[]".
        if (err != null && err.length() <= 0) {
            callback.onSuccess(data);
        } else if (obj != null) {
            final String code = obj.optString("e");
            if (!TextUtils.isEmpty(code)) {
                final String file = obj.optString("f");
                final String line = obj.optString("line");
                final String responseError = code;
                // The error code passed to the callback has the file and line appended. The
                // descriptor lookup still uses only the bare code.
                final StringBuilder builder = new StringBuilder(responseError);
                if (!TextUtils.isEmpty(file)) {
                    builder.append(" f: ");
                    builder.append(file);
                }
                if (!TextUtils.isEmpty(line)) {
                    builder.append(" line: ");
                    builder.append(line);
                }
                resolveError(host, login, password, code, new MessageCallback() {
                    @Override
                    public void onMessage(String message) {
                        callback.onError(builder.toString(), message);
                    }

                    @Override
                    public void onError(String error, String message) {
                        // When the descriptor cannot be loaded, the message joins the fetch error
                        // code and its message with a space.
                        callback.onError(builder.toString(), error + " " + message);
                    }
                });
            } else {
                callback.onSuccess(data);
            }
        } else if (!TextUtils.isEmpty(error)) {
            resolveError(host, login, password,
                    error, new MessageCallback() {
                        @Override
                        public void onMessage(String message) {
                            callback.onError(error, message);
                        }

                        @Override
                        public void onError(String error2, String message) {
                            // The name error2 keeps the outer device code available, so the
                            // callback gets the device code first and the fetch failure as its
                            // message.
                            callback.onError(error, error2 + " " + message);
                        }
                    });
        } else {
            callback.onSuccess(data);
        }
    }

    /**
     * Makes the same success and error decisions as handleError, but first logs the whole response
     * to EventTracker. Only printDailyReport uses it.
     */
    private static void handleShiftError(String host,
                                    String login, String password,
                                    JSONObject data, final JsonCallback callback) {
        final String error = data.optString("err");
        final JSONArray err = data.optJSONArray("err");
        final JSONObject obj;
        if (err != null && err.length() > 0) {
            obj = err.optJSONObject(0);
        } else {
            obj = data.optJSONObject("err");
        }
        EventTracker.trackEventPairs("papp_shift_close", "handleError response", data.toString());
        if (err != null && err.length() <= 0) {
            callback.onSuccess(data);
        } else if (obj != null) {
            final String code = obj.optString("e");
            if (!TextUtils.isEmpty(code)) {
                final String file = obj.optString("f");
                final String line = obj.optString("line");
                final String responseError = code;
                final StringBuilder builder = new StringBuilder(responseError);
                if (!TextUtils.isEmpty(file)) {
                    builder.append(" f: ");
                    builder.append(file);
                }
                if (!TextUtils.isEmpty(line)) {
                    builder.append(" line: ");
                    builder.append(line);
                }
                resolveError(host, login, password, code, new MessageCallback() {
                    @Override
                    public void onMessage(String message) {
                        callback.onError(builder.toString(), message);
                    }

                    @Override
                    public void onError(String error, String message) {
                        callback.onError(builder.toString(), error + " " + message);
                    }
                });
            } else {
                callback.onSuccess(data);
            }
        } else if (!TextUtils.isEmpty(error)) {
            resolveError(host, login, password,
                    error, new MessageCallback() {
                        @Override
                        public void onMessage(String message) {
                            callback.onError(error, message);
                        }

                        @Override
                        public void onError(String error2, String message) {
                            callback.onError(error, error2 + " " + message);
                        }
                    });
        } else {
            callback.onSuccess(data);
        }
    }

    /**
     * Carries either the resolved error text or the failure of the descriptor fetch needed to
     * resolve it.
     */
    public interface MessageCallback {
        void onMessage(String message);
        void onError(String error, String message);
    }

    /**
     * The commands shown only use Get and Post. Put and Patch send a JSON body the way Post does,
     * and Delete sends none.
     */
    private enum HttpMethod {
        Get,
        Post,
        Put,
        Patch,
        Delete
    }

    /**
     * One-shot task: the constructor builds the request and client on the calling thread,
     * doInBackground runs the call synchronously on a worker thread, and onPostExecute reports on
     * the main thread. As with any AsyncTask, an instance can be executed only once.
     */
    private static class RequestTask extends AsyncTask<Void, Void, RequestTask.Response> {

        private final OkHttpClient client;
        private final Request request;
        private final JsonCallback callback;

        RequestTask(HttpMethod method, String uri, String login, String password,
                    JSONObject data, JsonCallback callback) {
            // OkHttp's Request.Builder.url throws IllegalArgumentException for a string it cannot
            // parse as an HTTP URL. That exception leaves this constructor on the caller's thread
            // before any task runs.
            final Request.Builder builder = new Request.Builder().url(uri);
            switch (method) {
                case Get:
                    builder.get();
                    break;
                case Post:
                    // A body method with null data sends the literal body {}.
                    if (data == null) {
                        data = new JSONObject();
                    }
                    builder.post(RequestBody.create(data.toString(), JSON_MEDIA_TYPE));
                    break;
                case Put:
                    if (data == null) {
                        data = new JSONObject();
                    }
                    builder.put(RequestBody.create(data.toString(), JSON_MEDIA_TYPE));
                    break;
                case Patch:
                    if (data == null) {
                        data = new JSONObject();
                    }
                    builder.patch(RequestBody.create(data.toString(), JSON_MEDIA_TYPE));
                    break;
                case Delete:
                    builder.delete();
                    break;
                default:
                    throw new IllegalArgumentException("method = " + method);
            }
            this.request = builder.build();
            // Every task gets a fresh authenticator and client, but they share the static cache,
            // so authentication state carries over between commands.
            Credentials credentials = new Credentials(login, password);
            DigestAuthenticator authenticator = new DigestAuthenticator(credentials);
            this.client = new OkHttpClient.Builder()
                    .authenticator(new CachingAuthenticatorDecorator(authenticator, cache))
                    .addInterceptor(new AuthenticationCacheInterceptor(cache))
                    .build();
            this.callback = callback;
        }

        @Override
        protected void onPostExecute(Response response) {
            super.onPostExecute(response);
            if (this.callback != null) {
                if (response != null) {
                    if (response.isSuccess()) {
                        this.callback.onSuccess(response.getJson());
                    } else {
                        this.callback.onError(response.getCode(), response.getMessage());
                    }
                } else {
                    this.callback.onError("-1", "");
                }
            }
        }

        @Override
        protected Response doInBackground(Void... params) {
            try {
                final okhttp3.Response response = this.client.newCall(this.request).execute();
                JSONObject json = null;
                final ResponseBody body = response.body();
                if (body != null) {
                    try {
                        String encoding = response.headers().get("Content-Encoding");
                        String content;
                        // Only a header exactly equal to "deflate" triggers
                        // Money.inflateOrDefault, which is given "{}" as its fallback. Any other
                        // encoding is read as text.
                        if (encoding != null && encoding.equals("deflate")) {
                            content = Money.inflateOrDefault(body.bytes(), "{}");
                        } else {
                            content = body.string();
                        }
                        // A body that is not a JSON object leaves json null, and the next step
                        // turns it into {}.
                        json = new JSONObject(content);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (json == null) {
                    json = new JSONObject();
                }
                // For example, a 401 reply becomes code "401" with success false, so the caller
                // sees onError("401", reason phrase).
                return new Response(String.valueOf(response.code()),
                        response.isSuccessful(), response.message(), json);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Immutable snapshot of the HTTP status, its success flag, reason phrase and parsed body,
         * handed from the worker thread to onPostExecute.
         */
        private static class Response {

            private final JSONObject json;
            private final String code;
            private final String message;
            private final boolean success;

            Response(String code, boolean success, String message, JSONObject json) {
                this.code = code;
                this.success = success;
                this.message = message;
                this.json = json;
            }

            public String getCode() {
                return code;
            }

            public boolean isSuccess() {
                return success;
            }

            public JSONObject getJson() {
                return json;
            }

            public String getMessage() {
                return message;
            }
        }
    }

    /**
     * Same request building and parsing as RequestTask, plus EventTracker events at the start,
     * after the call, on failure and when the result arrives. A null result is reported as ("shift
     * close", "response is null") rather than ("-1", "").
     */
    private static class ReportRequestTask extends AsyncTask<Void, Void, ReportRequestTask.ReportResponse> {

        private final OkHttpClient client;
        private final Request request;
        private final JsonCallback callback;

        ReportRequestTask(HttpMethod method, String uri, String login, String password,
                    JSONObject data, JsonCallback callback) {
            final Request.Builder builder = new Request.Builder().url(uri);
            switch (method) {
                case Get:
                    builder.get();
                    break;
                case Post:
                    if (data == null) {
                        data = new JSONObject();
                    }
                    builder.post(RequestBody.create(data.toString(), JSON_MEDIA_TYPE));
                    break;
                case Put:
                    if (data == null) {
                        data = new JSONObject();
                    }
                    builder.put(RequestBody.create(data.toString(), JSON_MEDIA_TYPE));
                    break;
                case Patch:
                    if (data == null) {
                        data = new JSONObject();
                    }
                    builder.patch(RequestBody.create(data.toString(), JSON_MEDIA_TYPE));
                    break;
                case Delete:
                    builder.delete();
                    break;
                default:
                    throw new IllegalArgumentException("method = " + method);
            }
            this.request = builder.build();
            Credentials credentials = new Credentials(login, password);
            DigestAuthenticator authenticator = new DigestAuthenticator(credentials);
            this.client = new OkHttpClient.Builder()
                    .authenticator(new CachingAuthenticatorDecorator(authenticator, cache))
                    .addInterceptor(new AuthenticationCacheInterceptor(cache))
                    .build();
            this.callback = callback;
        }

        @Override
        protected void onPostExecute(ReportResponse response) {
            super.onPostExecute(response);
            if (this.callback != null) {
                if (response != null) {
                    // Logs the parsed body before deciding success, so failed HTTP statuses are
                    // recorded too.
                    EventTracker.trackEventPairs("papp_shift_close", "full response", response.json.toString());

                    if (response.isSuccess()) {
                        this.callback.onSuccess(response.getJson());
                        return;
                    } else {
                        this.callback.onError(response.getCode(), response.getMessage());
                        return;
                    }
                }
                this.callback.onError("shift close", "response is null");
            }
        }

        @Override
        protected ReportResponse doInBackground(Void... params) {
            EventTracker.trackEventPairs("papp_shift_close", "doInBackground", "Start");
            try {
                final okhttp3.Response response = this.client.newCall(this.request).execute();
                EventTracker.trackEventPairs("papp_shift_close", "response", response.toString());
                // This logs the body object's own string form rather than its content, so the body
                // is still unread when it is parsed below.
                EventTracker.trackEventPairs("papp_shift_close", "response.body", response.body().toString());
                EventTracker.trackEventPairs("papp_shift_close", "response.headers", response.headers().toMultimap().toString());
                JSONObject json = null;
                final ResponseBody body = response.body();
                if (body != null) {
                    try {
                        String encoding = response.headers().get("Content-Encoding");
                        String content;
                        if (encoding != null && encoding.equals("deflate")) {
                            content = Money.inflateOrDefault(body.bytes(), "{}");
                        } else {
                            content = body.string();
                        }
                        json = new JSONObject(content);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (json == null) {
                    json = new JSONObject();
                }
                return new ReportResponse(String.valueOf(response.code()),
                        response.isSuccessful(), response.message(), json);
            } catch (Exception e) {
                e.printStackTrace();
                // The exception text and message are logged, and the null result reaches
                // onPostExecute as the "response is null" error.
                EventTracker.trackEventPairs("papp_shift_close", "response error", e.toString(), "response error message", e.getMessage());
            }
            return null;
        }

        private static class ReportResponse {

            private final JSONObject json;
            private final String code;
            private final String message;
            private final boolean success;

            ReportResponse(String code, boolean success, String message, JSONObject json) {
                this.code = code;
                this.success = success;
                this.message = message;
                this.json = json;
            }

            public String getCode() {
                return code;
            }

            public boolean isSuccess() {
                return success;
            }

            public JSONObject getJson() {
                return json;
            }

            public String getMessage() {
                return message;
            }
        }
    }

    // Configured VAT groups take precedence over the default rate mapping
    private static int mapTaxRate(Double taxRate) {
        if (taxRate == null) {
            return 0;
        }
        // VAT groups are loaded again on every call, which means once per product row. The lookup
        // uses the boxed Double, so a configured entry mapping 20.0 to 4 makes 20.0 return 4
        // instead of 1.
        final Map map = LibUtils.loadVatGroups(
                new HashMap());
        // Values are cast to Integer, so a configured value of another type throws
        // ClassCastException here.
        final Integer value = (Integer) map.get(taxRate);
        if (value != null) {
            return value;
        }
        // Fallback mapping: 20.0→1, 7.0→2, 0.0→3, 5.0→5. Any other rate, for example 14.0, gives
        // 0, the same value returned for a null rate.
        if (taxRate == 20.0) {
            return 1;
        }
        if (taxRate == 7.0) {
            return 2;
        }
        if (taxRate == 0.0) {
            return 3;
        }
        if (taxRate == 5.0) {
            return 5;
        }
        return 0;
    }

    /**
     * Must be called from the main thread, as AsyncTask requires. The listener gets onStart first,
     * then onFound for each responding host as it is found, then onFinished with all of them.
     */
    public static void scanNetwork(ScanListener listener) {
        SubnetScanTask scanTask = new SubnetScanTask(listener);
        scanTask.execute();
    }

    /**
     * Returns "" when nothing is saved or the preferences are unavailable, and every request URL
     * is built from this value.
     */
    public static String getHost() {
        final SharedPreferences preferences = LibApp.getPreferences();
        if (preferences != null) {
            return preferences.getString("pref_micro_ua_host", "");
        }
        return "";
    }

    public static String getLogin() {
        final SharedPreferences preferences = LibApp.getPreferences();
        if (preferences != null) {
            return preferences.getString("pref_micro_ua_login", "");
        }
        return "";
    }

    public static String getPassword() {
        final SharedPreferences preferences = LibApp.getPreferences();
        if (preferences != null) {
            return preferences.getString("pref_micro_ua_password", "");
        }
        return "";
    }

    /**
     * Same contract as setPassword: null removes the key, and false means nothing was stored.
     */
    public static boolean setHost(String host) {
        final SharedPreferences preferences = LibApp.getPreferences();
        if (preferences != null) {
            if (host == null) {
                preferences.edit().remove("pref_micro_ua_host").apply();
            } else {
                preferences.edit().putString("pref_micro_ua_host", host).apply();
            }
            return true;
        }
        return false;
    }

    /**
     * Same contract as setPassword, for the login key.
     */
    public static boolean setLogin(String login) {
        final SharedPreferences preferences = LibApp.getPreferences();
        if (preferences != null) {
            if (login == null) {
                preferences.edit().remove("pref_micro_ua_login").apply();
            } else {
                preferences.edit().putString("pref_micro_ua_login", login).apply();
            }
            return true;
        }
        return false;
    }

    /**
     * onFound and onFinished are called on the main thread. onFinished gets a plain copy of every
     * host found.
     */
    public interface ScanListener {
        void onStart();
        void onFound(String host);
        void onFinished(List list);
    }

    /**
     * Each scan owns its own cached thread pool, so the probes run in parallel, with a new thread
     * created whenever no idle one is free.
     */
    private static class SubnetScanTask extends AsyncTask<Void, String, List> {

        private final ScanListener listener;
        private final ExecutorService executor;

        SubnetScanTask(ScanListener listener) {
            this.listener = listener;
            executor = Executors.newCachedThreadPool();
        }

        /**
         * Runs on the main thread for each publishProgress call made by a probe thread. values[0]
         * is the host that answered.
         */
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            if (listener != null && values != null && values.length > 0) {
                listener.onFound(values[0]);
            }
        }

        /**
         * Runs on the task's worker thread and blocks until every probe has finished.
         */
        protected List doInBackground(Void... params) {
            return scanSubnet(params);
        }

        /**
         * Delivers the final list after all probes are done, so it holds every host that onFound
         * reported.
         */
        protected void onPostExecute(List list) {
            super.onPostExecute(list);
            if (listener != null) {
                listener.onFinished(list);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (listener != null) {
                listener.onStart();
            }
        }

        // Probes every address of the local /24 subnet except the own one
        protected List scanSubnet(Void[] params) {
            final CopyOnWriteArrayList list =
                    new CopyOnWriteArrayList();
            final String localAddress = LibUtils.getLocalIpAddress();
            if (localAddress != null) {
                // Keeps everything up to and including the last dot, then appends 0 to 255, giving
                // 256 candidates of which the own address is skipped. With no local address the
                // scan returns an empty list.
                final int position = localAddress.lastIndexOf(46) + 1;
                final String subnet = localAddress.substring(0, position);
                // Indexed by the last number of the address. The own address leaves a null slot,
                // which the wait loop skips.
                final Future[] futures = new Future[256];
                for (int i = 0; i < 256; i++) {
                    final String host = subnet + i;
                    if (!host.equals(localAddress)) {
                        // The 20 ms pause spaces out the probe starts, so submitting all of them
                        // takes about 255 × 20 ms ≈ 5.1 s, while each probe may wait up to 5 s to
                        // connect.
                        futures[i] = executor.submit(() -> scanHost(host, list));
                        try {
                            TimeUnit.MILLISECONDS.sleep(20L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Waits for each probe in address order. A probe's failure is already handled
                // inside scanHost, so get() here mainly blocks until it ends.
                for (int i = 0; i < 256; i++) {
                    final Future future = futures[i];
                    if (future != null) {
                        try {
                            future.get();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // Hosts appear in the order their connections succeeded, not in address order. The
            // copy gives the listener a plain list.
            return new ArrayList(list);
        }

        // A host counts as found when it accepts a connection on port 80
        private void scanHost(String host, List list) {
            Socket socket = null;
            try {
                final InetSocketAddress inetSocketAddress = new InetSocketAddress(host, 80);
                socket = new Socket();
                // Timeout is 5000 ms. A refused, unreachable or slow host throws, is logged and is
                // simply not added. The shared list is a CopyOnWriteArrayList because many pool
                // threads add to it at once.
                socket.connect(inetSocketAddress, 5000);
                list.add(host);
                publishProgress(host);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (socket != null) {
                        // The socket is closed in every case, whether the connect succeeded or
                        // threw.
                        socket.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
