/*
 * Builds JSON commands for a fiscal device reachable over HTTP and posts them through ApiClient,
 * with the device's address and id kept in shared preferences. Every request uses the same
 * envelope (ver 6, source API, device, empty tag, type 1) and a nested fiscal object that holds a
 * numeric task code and the cashier name from LibUtils. Receipts and cash movements add their
 * payload inside that object. A response counts as a success when its errortxt field is empty.
 * Otherwise it goes to Callback.onError together with aq_errortxt, and transport failures reach
 * onError with an empty first argument. Only successful receipt sends are copied into the static
 * lastResponse.
 */
package app.bralera;

import app.model.Counterparty;
import app.model.Client;
import app.model.Document;
import app.model.Payment;
import app.model.Product;
import app.model.Receipt;
import app.model.SaleItem;
import app.model.Tax;
import app.model.Tax2;

import app.model2.OperationType2;
import app.model2.TransactionType;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.mellelor.pos.lib.ApiClient;
import com.mellelor.pos.lib.LibApp;
import com.mellelor.pos.lib.LibUtils;

import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.log.AppLogger;

import printer2.LibCache;
import printer2.Money;

public abstract class BraleraApi {

    /**
     * Volley request tag passed with every post in this class, so all these requests share one
     * tag.
     */
    public static final String requestTag = "a";
    /**
     * Holds the last successful sendDocument response as a separate copy. It starts as an empty
     * object and is only ever replaced by a non-null object, so getLastResponse never returns
     * null.
     */
    private static JSONObject lastResponse = new JSONObject();

    /**
     * Posts the shift-close task using the stored IP and device. Besides the shared envelope it
     * adds need_pf_img "2", as the receipt and cash requests also do.
     */
    public static void closeShift(final Callback callback) {
        final String name = LibUtils.getName();
        final String ip = getIp();
        final String device = getDevice();

        JSONObject body = new JSONObject();
        JSONObject fiscal = new JSONObject();
        // A JSONException is only printed, so the request below is still sent with whatever fields
        // were put before the failure.
        try {
            body.put("ver", 6);
            body.put("source", "API");
            body.put("device", device);
            body.put("tag", "");
            body.put("type", 1);
            body.put("need_pf_img", "2");
            
            fiscal.put("task", 11);
            fiscal.put("cashier", name);
            body.put("fiscal", fiscal);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The same URL is formatted twice, once for the log line and once for the post, from the
        // stored IP and an empty second argument.
        AppLogger.logVerbose("BRALERA","url >> "+String.format(Locale.US, ApiClient.dmExecuteUrl, ip, ""));
        AppLogger.logVerbose("BRALERA","body >> "+body);

        ApiClient.postNoCacheJson(requestTag, String.format(Locale.US, ApiClient.dmExecuteUrl, ip, ""), body, new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(JSONObject response) {
                AppLogger.logVerbose("BRALERA","closeShift response >> "+response);
                // A null response gives empty error text here, so onSuccess is called with null. A
                // non-empty errortxt goes to onError with aq_errortxt as the first argument.
                final String errorText = response != null ? response.optString("errortxt", "") : "";
                final String aq_errorTxt = response != null ? response.optString("aq_errortxt", "") : "";
                if (callback != null) {
                    if (TextUtils.isEmpty(errorText)) {
                        callback.onSuccess(response);
                    } else {
                        callback.onError(aq_errorTxt, errorText);
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failures pass an empty aq_errortxt and the text of the Volley
                // error.
                error.printStackTrace();
                if (callback != null) {
                    callback.onError("", error.toString());
                }
            }
        });
    }

    /**
     * Returns the stored device id, or "" when the key is absent or no preferences are available.
     * The value fills the device field of every request.
     */
    public static String getDevice() {
        SharedPreferences preferences = LibApp.getPreferences();
        if (preferences != null) {
            return preferences.getString("pref_bralera_device", "");
        } else {
            return "";
        }
    }

    /**
     * Returns the stored host, used as the first format argument of the execute URL. It is "" when
     * unset or when preferences are missing, and setLocalhost also writes this key.
     */
    public static String getIp() {
        SharedPreferences preferences = LibApp.getPreferences();
        if (preferences != null) {
            return preferences.getString("pref_bralera_ip", "");
        } else {
            return "";
        }
    }

    /**
     * Requests device information with task 5. Unlike the other requests, it uses the ip and
     * device passed in rather than the stored preferences, so it works with values not yet saved
     * through setIp and setDevice.
     */
    public static void getInfo(final String ip, final String device, final Callback callback) {
        final String name = LibUtils.getName();
        JSONObject body = new JSONObject();
        JSONObject fiscal = new JSONObject();
        try {
            body.put("ver", 6);
            body.put("source", "API");
            body.put("device", device);
            body.put("tag", "");
            body.put("type", 1);

            fiscal.put("task", 5);
            fiscal.put("cashier", name);
            body.put("fiscal", fiscal);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AppLogger.logVerbose("BRALERA","url >> "+String.format(Locale.US, ApiClient.dmExecuteUrl, ip, ""));
        AppLogger.logVerbose("BRALERA","body >> "+body);

        ApiClient.postNoCacheJson(requestTag, String.format(Locale.US, ApiClient.dmExecuteUrl, ip, ""), body, new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(JSONObject response) {
                AppLogger.logVerbose("BRALERA","getInfo response >> "+response);
                final String errorText = response != null ? response.optString("errortxt", "") : "";
                final String aq_errorTxt = response != null ? response.optString("aq_errortxt", "") : "";
                if (callback != null) {
                    if (TextUtils.isEmpty(errorText)) {
                        callback.onSuccess(response);
                    } else {
                        callback.onError(aq_errorTxt, errorText);
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                if (callback != null) {
                    callback.onError("", error.toString());
                }
            }
        });
    }

    /**
     * Returns the cached object itself, not a copy. Changes a caller makes to it are seen by later
     * callers until the next successful sendDocument replaces it.
     */
    public static JSONObject getLastResponse() {
        return lastResponse;
    }

    /**
     * Defaults to true when preferences exist but the flag was never written. Returns false when
     * preferences are unavailable.
     */
    public static Boolean isLocalhost() {
        SharedPreferences preferences = LibApp.getPreferences();
        if (preferences != null) {
            return preferences.getBoolean("pref_bralera_localhost", true);
        } else {
            return false;
        }
    }

    /**
     * Sends a cash movement. DEBIT documents use task 3 and every other method uses task 4.
     * cash.type is 0 for cash documents and 1 otherwise, while the envelope type stays 1.
     */
    public static void moneyOperation(Document document, final Callback callback) {
        final int task = document.getDocType().getMethod() == TransactionType.DEBIT ? 3 : 4;
        final String name = LibUtils.getName();
        final String ip = getIp();
        final String device = getDevice();
        final int type = document.isCash() ? 0 : 1;

        JSONObject body = new JSONObject();
        try {
            body.put("ver", 6);
            body.put("source", "API");
            body.put("device", device);
            body.put("tag", "");
            body.put("type", 1);
            body.put("need_pf_img", "2");
            body.put("need_pf_pdf", "1");
            body.put("need_pf_txt", "1");
            body.put("need_pf_doccmd", "1");

            JSONObject fiscal = new JSONObject();
            fiscal.put("task", task);
            fiscal.put("cashier", name);

            JSONObject cash = new JSONObject();
            cash.put("type", type);
            cash.put("sum", document.getSum());
            cash.put("comment_down", document.getComment());
            fiscal.put("cash", cash);

            body.put("fiscal", fiscal);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        AppLogger.logVerbose("BRALERA","url >> "+String.format(Locale.US, ApiClient.dmExecuteUrl, ip, ""));
        AppLogger.logVerbose("BRALERA","body >> "+body);

        ApiClient.postNoCacheJson(requestTag, String.format(Locale.US, ApiClient.dmExecuteUrl, ip, ""), body, new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(JSONObject response) {
                AppLogger.logVerbose("BRALERA","moneyOperation response >> "+response);
                final String errorText = response != null ? response.optString("errortxt", "") : "";
                final String aq_errorTxt = response != null ? response.optString("aq_errortxt", "") : "";
                if (callback != null) {
                    if (TextUtils.isEmpty(errorText)) {
                        callback.onSuccess(response);
                    } else {
                        callback.onError(aq_errorTxt, errorText);
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                if (callback != null) {
                    callback.onError("", error.toString());
                }
            }
        });
    }

    /**
     * Opens a shift with task 0 and only the shared envelope, without the need_pf flags that the
     * receipt and cash requests send.
     */
    public static void openShift(final Callback callback) {
        final String name = LibUtils.getName();
        final String ip = getIp();
        final String device = getDevice();
        JSONObject body = new JSONObject();
        JSONObject fiscal = new JSONObject();
        {
            try {
                body.put("ver", 6);
                body.put("source", "API");
                body.put("device", device);
                body.put("tag", "");
                body.put("type", 1);

                fiscal.put("task", 0);
                fiscal.put("cashier", name);

                body.put("fiscal", fiscal);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        AppLogger.logVerbose("BRALERA","url >> "+String.format(Locale.US, ApiClient.dmExecuteUrl, ip, ""));
        AppLogger.logVerbose("BRALERA","body >> "+body);

        ApiClient.postNoCacheJson(requestTag, String.format(Locale.US, ApiClient.dmExecuteUrl, ip, ""), body, new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(JSONObject response) {
                AppLogger.logVerbose("BRALERA","openShift response >> "+response);
                final String errorText = response != null ? response.optString("errortxt", "") : "";
                final String aq_errorTxt = response != null ? response.optString("aq_errortxt", "") : "";
                if (callback != null) {
                    if (TextUtils.isEmpty(errorText)) {
                        callback.onSuccess(response);
                    } else {
                        callback.onError(aq_errorTxt, errorText);
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                if (callback != null) {
                    callback.onError("", error.toString());
                }
            }
        });
    }

    /**
     * Rounds to the nearest half unit using the fraction above the floor: 2.24 gives 2, 2.3 gives
     * 2.5 and 2.75 gives 3. For negative input the floor is lower, so -1.3 has a fraction of 0.7
     * and gives -1.5.
     */
    public static double roundToHalf(double x) {
        double d = Math.floor(x);
        if (x - d >= 0.75) {
            return d + 1;
        } else if (x - d >= 0.25) {
            return d + 0.5;
        } else {
            return d;
        }
    }

    /**
     * Sends the receipt with the product list it already holds.
     */
    public static void sendDocument(Receipt receipt, final Callback callback) {
        sendDocumentWithItems(receipt, null, callback);
    }

    /**
     * Fiscalizes a receipt. SALE receipts use task 1 and take the buyer from getTarget; all others
     * use task 2 and getSourceEntity. A non-empty saleItems list replaces the products on the
     * passed receipt before the rows are built, while null or empty keeps what the receipt already
     * holds.
     */
    public static void sendDocumentWithItems(Receipt receipt, List<SaleItem> saleItems, final Callback callback) {
        final int task = receipt.getDocType().getType() == OperationType2.SALE ? 1 : 2;

        if (saleItems != null && !saleItems.isEmpty())
            receipt.setProducts(saleItems);

        final String name = LibUtils.getName();
        final String ip = getIp();
        final String device = getDevice();

        JSONObject body = new JSONObject();
        try {
            body.put("ver", 6);
            body.put("source", "API");
            body.put("device", device);
            body.put("tag", "");
            body.put("type", 1);
            body.put("need_pf_img", "2");
            body.put("need_pf_pdf", "1");
            body.put("need_pf_txt", "1");
            body.put("need_pf_doccmd", "1");

            JSONObject fiscal = new JSONObject();
            // Email and phone come from index 0 of the client's lists. For a counterparty that is
            // not a Client, or null, no userinfo is sent.
            Counterparty client = task == 1 ? receipt.getTarget() : receipt.getSourceEntity();
            if (client instanceof Client) {
                fiscal.put("email", ((Client) client).getEmail(0));
                fiscal.put("phone", ((Client) client).getPhone(0));
                body.put("userinfo", fiscal);
            }

            // A fresh object is needed here because the previous one now sits under userinfo.
            fiscal = new JSONObject();
            fiscal.put("task", task);
            fiscal.put("cashier", name);
            JSONObject receiptItem = new JSONObject();
            receiptItem.put("sum", receipt.getSum());
            // Receipt-level discount, discount type and rounding are always sent as zero.
            receiptItem.put("disc", 0);
            receiptItem.put("disc_type", 0);
            receiptItem.put("round", 0.0);

            // comment_down is left out entirely when the comment is null or empty.
            if (!TextUtils.isEmpty(receipt.getComment()))
                receiptItem.put("comment_down", receipt.getComment());

            JSONArray rows = new JSONArray();

            for (SaleItem si : receipt.getProductsCopy()) {
                // Null entries in the product copy are skipped rather than sent as empty rows.
                if (si == null) continue;
                Product product = si.getProduct();
                JSONObject row = new JSONObject();
                row.put("code", product.getCode());
                row.put("code1", product.getUaMarkingType());
                row.put("code2", product.getUa2MarkingType());
                row.put("name", product.getName());
                row.put("cnt", si.getQuantity());
                row.put("price", si.getPrice());
                row.put("disc", si.getPaidSum());
                row.put("disc_type", 0);
                row.put("cost", si.getSubtotal());
                // Without a product VAT the tax group defaults to 2.0, and the loop below may
                // replace it.
                row.put("taxgrp", product.getVat() != null ? product.getVat().doubleValue() : 2.0);
                // a tax with a positive numeric code overrides the tax group
                for (Tax2 tax2 : si.getTaxes()) {
                    Tax tax = LibCache.getTax(tax2.getId());
                    if (tax != null && Money.parseInt(tax.getCode(), -1) > 0) {
                        row.put("taxgrp", Money.parseInt(tax.getCode(), 2));
                    }
                }
                rows.put(row);
            }

            receiptItem.put("rows", rows);
            JSONArray pays = new JSONArray();
            for (Payment split : receipt.getSplitPayments()) {
                JSONObject payment = new JSONObject();
                // Payment type 1 is sent as type 0, with the receipt's change added to its sum and
                // also reported separately. For example, a split of 80 with change 20 is sent as
                // sum 100, change 20. Every other payment type is sent as type 1 with its own sum.
                if (split.getTypePayment() == 1) {
                    payment.put("sum", Money.round(split.getSum() + receipt.getChange()));
                    payment.put("type", 0);
                    payment.put("change", Money.round(receipt.getChange()));
                } else {
                    payment.put("sum", split.getSum());
                    payment.put("type", 1);
                }
                pays.put(payment);
            }
            receiptItem.put("pays", pays);

            fiscal.put("receipt", receiptItem);
            body.put("fiscal", fiscal);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AppLogger.logVerbose("BRALERA","url >> "+String.format(Locale.US, ApiClient.dmExecuteUrl, ip, ""));
        AppLogger.logVerbose("BRALERA","body >> "+body);

        ApiClient.postNoCacheJson(requestTag, String.format(Locale.US, ApiClient.dmExecuteUrl, ip, ""), body, new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(JSONObject response) {
                AppLogger.logVerbose("BRALERA","sendDocument response >> "+response);
                final String errorText = response != null ? response.optString("errortxt", "") : "";
                final String aq_errorTxt = response != null ? response.optString("aq_errortxt", "") : "";
                if (callback != null) {
                    if (TextUtils.isEmpty(errorText)) {
                        // Only this request caches its response. It does so only when errortxt is
                        // empty and a callback was given, because the call sits inside the
                        // callback check.
                        cacheResponse(response);
                        callback.onSuccess(response);
                    } else {
                        callback.onError(aq_errorTxt, errorText);
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                if (callback != null) {
                    callback.onError("", error.toString());
                }
            }
        });
    }

    /**
     * Stores the device id, and an empty or null value removes the key so getDevice falls back to
     * "". Returns false only when preferences are unavailable.
     */
    public static boolean setDevice(String value) {
        SharedPreferences preferences = LibApp.getPreferences();
        if (preferences != null) {
            if (TextUtils.isEmpty(value)) {
                preferences.edit().remove("pref_bralera_device").apply();
            } else {
                preferences.edit().putString("pref_bralera_device", value).apply();
            }
            return true;
        }
        return false;
    }

    /**
     * Follows the same rule as setDevice for the host key that getIp reads.
     */
    public static boolean setIp(String value) {
        SharedPreferences preferences = LibApp.getPreferences();
        if (preferences != null) {
            if (TextUtils.isEmpty(value)) {
                preferences.edit().remove("pref_bralera_ip").apply();
            } else {
                preferences.edit().putString("pref_bralera_ip", value).apply();
            }
            return true;
        }
        return false;
    }

    /**
     * Stores an independent copy by serializing and reparsing the response, so later changes to
     * the response object do not reach lastResponse. If parsing fails, the cache is reset to an
     * empty object.
     */
    private static void cacheResponse(JSONObject response) {
        try {
            lastResponse = new JSONObject(response.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            lastResponse = new JSONObject();
        }
    }

    /**
     * Writes the flag and the IP in one edit: true stores "localhost" as the IP and false stores
     * "". Turning the flag off therefore also drops any address set earlier.
     */
    public static boolean setLocalhost(Boolean value) {
        SharedPreferences preferences = LibApp.getPreferences();
        if (preferences != null) {
            String ip = value ? "localhost" : "";
            preferences.edit().putBoolean("pref_bralera_localhost", value).putString("pref_bralera_ip", ip).apply();
            return true;
        }
        return false;
    }

    /**
     * Receives the result of every request. onError gets the device's aq_errortxt and errortxt, or
     * "" and the Volley error text when the request itself failed.
     */
    public interface Callback {
        void onError(String aq_errorTxt, String errorText);

        void onSuccess(JSONObject response);
    }
}
