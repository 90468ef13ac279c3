/*
 * Connects the point-of-sale app to a remote cash-register web service. Static setters and getters
 * keep account settings and the API token in the app's SharedPreferences. Each request method
 * builds a JSON body, posts it uncached through RemoteApi to the API root plus an endpoint name,
 * and reports back through the Callback interface. Every request except authenticate reads the
 * stored token at call time, and refreshToken saves a replacement token before notifying, so later
 * calls pick it up. sendReceiptWithItems turns a Receipt and its payment Documents into item,
 * cash, card and change figures; results arrive asynchronously, and a Volley error becomes
 * onFailure with an empty status.
 */
package app.aman;

import app.model.Document;
import app.model.Product;
import app.model.Receipt;
import app.model.SaleItem;
import app.model2.ProductKind;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.mellelor.pos.ActAmanCheckImage;
import com.mellelor.pos.lib.LibApp;
import com.mellelor.pos.lib.RemoteApi;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import printer2.Money;

/**
 * Holds only static members and the nested Callback interface; being abstract, it is never
 * instantiated itself.
 */
public abstract class AmanUtils {

    /**
     * Preference keys shared by each setter and getter pair; a string setter given null or ""
     * removes its key, so the getter then returns "" just as if the value had never been set.
     */
    private static final String KEY_BIN              = "pref_aman_bin";
    private static final String KEY_IDENTITY_NUMBER  = "pref_aman_identity_number";
    private static final String KEY_LOGIN            = "pref_aman_login";
    private static final String KEY_NAME              = "pref_aman_name";
    private static final String KEY_OFD               = "pref_aman_ofd";
    private static final String KEY_OPEN_GALLERY      = "pref_aman_open_gallery";
    private static final String KEY_PASSWORD           = "pref_aman_password";
    private static final String KEY_REGISTRATION_NUMBER = "pref_aman_registration_number";
    private static final String KEY_TOKEN               = "pref_aman_token";
    private static final String KEY_UNIQUE_NUMBER = "pref_aman_unique_number";

    /**
     * Outcome of one request: onSuccess never receives null, because the request methods replace a
     * missing response with an empty JSONObject.
     */
    public interface Callback {
        void onSuccess(JSONObject jSONObject);

        /**
         * The first argument is the server's "status" field, or "" for transport errors and for
         * endpoints that do not inspect the response; the second is the server's body.message or
         * the VolleyError text.
         */
        void onFailure(String str, String str2);
    }

    /**
     * The service's API root; the "pref_aman_api_url" setting can point it elsewhere.
     */
    static String getApiUrl() {
        SharedPreferences preferences = LibApp.getPreferences();
        String url = "https://kassa.aman.com.kz/ru/api/v2/";
        // Read again on every request, so changing the preference redirects the next call; with no
        // preferences object the built-in root is used.
        return preferences != null ? preferences.getString("pref_aman_api_url", url) : url;
    }

    public static void setBin(String str) {
        SharedPreferences preferences = LibApp.getPreferences();
        if (preferences != null) {
            // TextUtils.isEmpty covers both null and "", so either one clears the key instead of
            // storing an empty value.
            if (TextUtils.isEmpty(str)) {
                preferences.edit().remove(KEY_BIN).apply();
            } else {
                preferences.edit().putString(KEY_BIN, str).apply();
            }
        }
    }

    public static void setIdentityNumber(String str) {
        SharedPreferences preferences = LibApp.getPreferences();
        if (preferences != null) {
            if (TextUtils.isEmpty(str)) {
                preferences.edit().remove(KEY_IDENTITY_NUMBER).apply();
            } else {
                preferences.edit().putString(KEY_IDENTITY_NUMBER, str).apply();
            }
        }
    }

    public static void setLogin(String str) {
        SharedPreferences preferences = LibApp.getPreferences();
        if (preferences != null) {
            if (TextUtils.isEmpty(str)) {
                preferences.edit().remove(KEY_LOGIN).apply();
            } else {
                preferences.edit().putString(KEY_LOGIN, str).apply();
            }
        }
    }

    public static void setName(String str) {
        SharedPreferences preferences = LibApp.getPreferences();
        if (preferences != null) {
            if (TextUtils.isEmpty(str)) {
                preferences.edit().remove(KEY_NAME).apply();
            } else {
                preferences.edit().putString(KEY_NAME, str).apply();
            }
        }
    }

    public static void setOfd(String str) {
        SharedPreferences preferences = LibApp.getPreferences();
        if (preferences != null) {
            if (TextUtils.isEmpty(str)) {
                preferences.edit().remove(KEY_OFD).apply();
            } else {
                preferences.edit().putString(KEY_OFD, str).apply();
            }
        }
    }

    /**
     * Stored even when false, unlike the string setters, which remove their key on empty input;
     * isOpenGallery returns false while the key is unset.
     */
    public static void setOpenGallery(boolean z) {
        SharedPreferences preferences = LibApp.getPreferences();
        if (preferences != null) {
            preferences.edit().putBoolean(KEY_OPEN_GALLERY, z).apply();
        }
    }

    public static void setPassword(String str) {
        SharedPreferences preferences = LibApp.getPreferences();
        if (preferences != null) {
            if (TextUtils.isEmpty(str)) {
                preferences.edit().remove(KEY_PASSWORD).apply();
            } else {
                preferences.edit().putString(KEY_PASSWORD, str).apply();
            }
        }
    }

    public static void setRegistrationNumber(String str) {
        SharedPreferences preferences = LibApp.getPreferences();
        if (preferences != null) {
            if (TextUtils.isEmpty(str)) {
                preferences.edit().remove(KEY_REGISTRATION_NUMBER).apply();
            } else {
                preferences.edit().putString(KEY_REGISTRATION_NUMBER, str).apply();
            }
        }
    }

    /**
     * refreshToken calls this only with a non-empty new token; clearing the token makes every
     * later request send an empty api_token.
     */
    public static void setToken(String str) {
        SharedPreferences preferences = LibApp.getPreferences();
        if (preferences != null) {
            if (TextUtils.isEmpty(str)) {
                preferences.edit().remove(KEY_TOKEN).apply();
            } else {
                preferences.edit().putString(KEY_TOKEN, str).apply();
            }
        }
    }

    public static void setUniqueNumber(String str) {
        SharedPreferences preferences = LibApp.getPreferences();
        if (preferences != null) {
            if (TextUtils.isEmpty(str)) {
                preferences.edit().remove(KEY_UNIQUE_NUMBER).apply();
            } else {
                preferences.edit().putString(KEY_UNIQUE_NUMBER, str).apply();
            }
        }
    }

    public static String getBin() {
        SharedPreferences preferences = LibApp.getPreferences();
        // Returns "" both when preferences are unavailable and when the key is absent, so callers
        // cannot tell those two cases apart.
        return preferences != null ? preferences.getString(KEY_BIN, "") : "";
    }

    public static String getIdentityNumber() {
        SharedPreferences preferences = LibApp.getPreferences();
        return preferences != null ? preferences.getString(KEY_IDENTITY_NUMBER, "") : "";
    }

    public static String getLogin() {
        SharedPreferences preferences = LibApp.getPreferences();
        return preferences != null ? preferences.getString(KEY_LOGIN, "") : "";
    }

    public static String getName() {
        SharedPreferences preferences = LibApp.getPreferences();
        return preferences != null ? preferences.getString(KEY_NAME, "") : "";
    }

    public static String getOfd() {
        SharedPreferences preferences = LibApp.getPreferences();
        return preferences != null ? preferences.getString(KEY_OFD, "") : "";
    }

    public static String getPassword() {
        SharedPreferences preferences = LibApp.getPreferences();
        return preferences != null ? preferences.getString(KEY_PASSWORD, "") : "";
    }

    public static String getRegistrationNumber() {
        SharedPreferences preferences = LibApp.getPreferences();
        return preferences != null ? preferences.getString(KEY_REGISTRATION_NUMBER, "") : "";
    }

    /**
     * Has three outcomes: null for a null response or one without a "body" object, "" when the
     * body has no "check" value, and otherwise that value; openCheckImage treats null and ""
     * alike.
     */
    public static String getCheck(JSONObject jSONObject) {
        if (jSONObject == null) {
            return null;
        }
        JSONObject optJSONObject = jSONObject.optJSONObject("body");
        if (optJSONObject != null) {
            return optJSONObject.optString("check", "");
        }
        return null;
    }

    public static String getToken() {
        SharedPreferences preferences = LibApp.getPreferences();
        return preferences != null ? preferences.getString(KEY_TOKEN, "") : "";
    }

    public static String getUniqueNumber() {
        SharedPreferences preferences = LibApp.getPreferences();
        return preferences != null ? preferences.getString(KEY_UNIQUE_NUMBER, "") : "";
    }

    public static boolean isOpenGallery() {
        SharedPreferences preferences = LibApp.getPreferences();
        return preferences != null && preferences.getBoolean(KEY_OPEN_GALLERY, false);
    }

    /**
     * Posts the amount unrounded as "summ", with the stored token, to the deposit endpoint. The
     * response is passed on without looking at its "operation" flag, so a refusal by the server
     * still arrives as onSuccess.
     */
    public static void deposit(double d, Callback callback) {
        JSONObject jSONObject = new JSONObject();
        // A JSONException here is only printed, and the request is still sent with the fields put
        // so far; the other request methods handle it the same way.
        try {
            jSONObject.put("api_token", getToken());
            jSONObject.put("summ", d);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RemoteApi.postNoCache("AmanUtils", getApiUrl() + "deposit", jSONObject, new RemoteApi.ResponseCallback() {
            // Substitutes an empty object for a null response so Callback.onSuccess never sees
            // null; when no callback was given, the result is dropped.
            public void onSuccess(JSONObject response) {
                Callback target = callback;
                if (target != null) {
                    if (response == null) {
                        response = new JSONObject();
                    }
                    target.onSuccess(response);
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Callback target = callback;
                if (target != null) {
                    // Transport and HTTP errors carry no server status, so the status is empty and
                    // the message is the VolleyError's string form.
                    target.onFailure("", volleyError.toString());
                }
            }

            @Override
            public void onResponse(Object o) {
                // The cast throws ClassCastException for any non-null response that is not a
                // JSONObject; null passes through to the empty-object substitution.
                onSuccess((JSONObject) o);
            }
        });
    }

    /**
     * Uses the same body and handling as deposit but sends it to the withdrawal endpoint; the sign
     * of d is sent as given.
     */
    public static void withdraw(double d, Callback callback) {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("api_token", getToken());
            jSONObject.put("summ", d);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RemoteApi.postNoCache("AmanUtils", getApiUrl() + "withdrawal", jSONObject, new RemoteApi.ResponseCallback() {
            public void onSuccess(JSONObject response) {
                Callback target = callback;
                if (target != null) {
                    if (response == null) {
                        response = new JSONObject();
                    }
                    target.onSuccess(response);
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Callback target = callback;
                if (target != null) {
                    target.onFailure("", volleyError.toString());
                }
            }

            @Override
            public void onResponse(Object o) {
                onSuccess((JSONObject) o);
            }
        });
    }

    /**
     * Sends only the token; the caller has to read the response to learn whether the server closed
     * the shift, because any reply counts as success here.
     */
    public static void closeShift(Callback callback) {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("api_token", getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RemoteApi.postNoCache("AmanUtils", getApiUrl() + "close_smena", jSONObject, new RemoteApi.ResponseCallback() {
            public void onSuccess(JSONObject response) {
                Callback target = callback;
                if (target != null) {
                    if (response == null) {
                        response = new JSONObject();
                    }
                    target.onSuccess(response);
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Callback target = callback;
                if (target != null) {
                    target.onFailure("", volleyError.toString());
                }
            }

            @Override
            public void onResponse(Object o) {
                onSuccess((JSONObject) o);
            }
        });
    }

    /**
     * Token-only request; the response, or an empty object in its place, goes straight to
     * onSuccess.
     */
    public static void fetchLastTicket(Callback callback) {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("api_token", getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RemoteApi.postNoCache("AmanUtils", getApiUrl() + "last_ticket", jSONObject, new RemoteApi.ResponseCallback() {
            public void onSuccess(JSONObject response) {
                Callback target = callback;
                if (target != null) {
                    if (response == null) {
                        response = new JSONObject();
                    }
                    target.onSuccess(response);
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Callback target = callback;
                if (target != null) {
                    target.onFailure("", volleyError.toString());
                }
            }

            @Override
            public void onResponse(Object o) {
                onSuccess((JSONObject) o);
            }
        });
    }

    /**
     * The only request sent without api_token, carrying email and password instead. The response
     * is handed over as is, and no token from it is stored here, unlike in refreshToken.
     */
    public static void authenticate(String str, String str2, Callback callback) {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("email", str);
            jSONObject.put("password", str2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RemoteApi.postNoCache("AmanUtils", getApiUrl() + "authenticate", jSONObject, new RemoteApi.ResponseCallback() {
            public void onSuccess(JSONObject response) {
                Callback target = callback;
                if (target != null) {
                    if (response == null) {
                        response = new JSONObject();
                    }
                    target.onSuccess(response);
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Callback target = callback;
                if (target != null) {
                    target.onFailure("", volleyError.toString());
                }
            }

            @Override
            public void onResponse(Object o) {
                onSuccess((JSONObject) o);
            }
        });
    }

    public static void openCheckImage(Context context, String str) {
        // Starts ActAmanCheckImage with the check text under its extra key only when the check is
        // non-empty and the open-gallery preference is on; otherwise it does nothing.
        if (!TextUtils.isEmpty(str) && isOpenGallery()) {
            Intent intent = new Intent(context, ActAmanCheckImage.class);
            intent.putExtra("com.mellelor.pos.ActAmanCheckImage.KEY_CHECK", str);
            context.startActivity(intent);
        }
    }

    /**
     * Token-only request with the same pass-through handling as closeShift.
     */
    public static void openShift(Callback callback) {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("api_token", getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RemoteApi.postNoCache("AmanUtils", getApiUrl() + "open_smena", jSONObject, new RemoteApi.ResponseCallback() {
            public void onSuccess(JSONObject response) {
                Callback target = callback;
                if (target != null) {
                    if (response == null) {
                        response = new JSONObject();
                    }
                    target.onSuccess(response);
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Callback target = callback;
                if (target != null) {
                    target.onFailure("", volleyError.toString());
                }
            }

            @Override
            public void onResponse(Object o) {
                onSuccess((JSONObject) o);
            }
        });
    }

    public static void refreshToken(Callback callback) {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("api_token", getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RemoteApi.postNoCache("AmanUtils", getApiUrl() + "refresh_token", jSONObject, new RemoteApi.ResponseCallback() {
            public void onSuccess(JSONObject response) {
                JSONObject optJSONObject;
                // Follows body.user.api_token, and a missing level or an empty token leaves the
                // stored token unchanged. The token is saved before the callback runs, so the
                // callback, and any request it starts, already sees the new token.
                if (!(response == null || (optJSONObject = response.optJSONObject("body")) == null)) {
                    JSONObject optJSONObject2 = optJSONObject.optJSONObject("user");
                    if (optJSONObject2 != null) {
                        String optString = optJSONObject2.optString("api_token", "");
                        if (!TextUtils.isEmpty(optString)) {
                            AmanUtils.setToken(optString);
                        }
                    }
                }
                Callback target = callback;
                if (target != null) {
                    if (response == null) {
                        response = new JSONObject();
                    }
                    target.onSuccess(response);
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Callback target = callback;
                if (target != null) {
                    target.onFailure("", volleyError.toString());
                }
            }

            @Override
            public void onResponse(Object o) {
                onSuccess((JSONObject) o);
            }
        });
    }

    /**
     * Unlike the pass-through requests, this one inspects the reply, and only "operation" true
     * counts as success.
     */
    public static void reportX(Callback callback) {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("api_token", getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RemoteApi.postNoCache("AmanUtils", getApiUrl() + "report_x", jSONObject, new RemoteApi.ResponseCallback() {
            public void onSuccess(JSONObject response) {
                Callback target = callback;
                if (target != null) {
                    // A null response, a missing flag or false all fail. Example:
                    // {"operation":false,"status":"401","body":{"message":"x"}} gives
                    // onFailure("401", "x"), while a reply with no body gives an empty message.
                    if (response == null || !response.optBoolean("operation", false)) {
                        String optString = response != null ? response.optString("status", "") : "";
                        JSONObject optJSONObject = response != null ? response.optJSONObject("body") : null;
                        String optString2 = optJSONObject != null ? optJSONObject.optString("message", "") : "";
                        target.onFailure(optString, optString2);
                        return;
                    }
                    target.onSuccess(response);
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Callback target = callback;
                if (target != null) {
                    target.onFailure("", volleyError.toString());
                }
            }

            @Override
            public void onResponse(Object o) {
                onSuccess((JSONObject) o);
            }
        });
    }

    public static void sendReceipt(Receipt receipt, Callback callback) {
        // Passes no documents, so the payment rows are rebuilt from the receipt itself.
        sendReceiptWithItems(receipt, null, callback);
    }

    public static void sendReceiptWithItems(Receipt receipt, List<Document> list, Callback callback) {
        String alias;
        // Only SALE and RETURN_SALE map to an endpoint; any other type reports the type's label
        // through onFailure, and no request is sent.
        switch (receipt.getDocType().getType()) {
            case SALE:
                alias = "sell";
                break;
            case RETURN_SALE:
                alias = "sell_return";
                break;
            default:
                alias = null;
                break;
        }
        if (TextUtils.isEmpty(alias)) {
            if (callback != null) {
                callback.onFailure("", "Неизвестный тип документа: " + receipt.getDocType().getLabel());
            }
            return;
        }
        List<Document> arrayList;
        // Without caller documents, payment rows come from Document.buildRequestArray(receipt,
        // true), parsed back with Document.fromJson, and rows it returns null for are dropped;
        // caller documents are copied into a new list.
        if (list == null || list.isEmpty()) {
            arrayList = new ArrayList<>();
            JSONArray jSONArrayBuildRequestArray = Document.buildRequestArray(receipt, true);
            for (int i = 0; i < jSONArrayBuildRequestArray.length(); i++) {
                Document documentFromJson = Document.fromJson(jSONArrayBuildRequestArray.optJSONObject(i));
                if (documentFromJson != null) {
                    arrayList.add(documentFromJson);
                }
            }
        } else {
            arrayList = new ArrayList<>(list);
        }

        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("api_token", getToken());
            JSONObject jSONObject2 = new JSONObject();
            List<SaleItem> copy = receipt.getProductsCopy();
            JSONArray jSONArray = new JSONArray();
            // "s" when every item is a service, otherwise "g"
            boolean type = true;
            // Null entries are skipped but still use up an index, so articul numbers can have
            // gaps; for example, items [A, null, B] become articul 1 and 3.
            for (int i2 = 0; i2 < copy.size(); i2++) {
                SaleItem item = copy.get(i2);
                if (item != null) {
                    Product product = item.getProduct();
                    product.getSku();
                    // An empty item list leaves type true, so a receipt with no items is sent as
                    // "s".
                    if (type && product.getType().getKind() != ProductKind.SERVICE) type = false;
                    JSONObject jSONObject3 = new JSONObject();
                    jSONObject3.put("articul", (i2 + 1));
                    // The sign is dropped. Example: quantity -2.7 is sent as "2.7", and 3 as
                    // "3".
                    jSONObject3.put("cnt", BigDecimal.valueOf(Math.abs(item.getQuantity())).stripTrailingZeros().toPlainString());
                    // The line price is price minus discount sum, made positive: price 500 with
                    // discount sum 50 gives 450, and a negative pair of -500 and -50 also gives
                    // 450.
                    jSONObject3.put("price", Math.abs(item.getPrice() - item.getDiscountSum()));
                    jSONObject3.put("name", String.valueOf(product.getName()).trim());
                    // The marking code is sent as "excise" only when it is non-empty; otherwise
                    // the key is left out of the item.
                    if (!TextUtils.isEmpty(item.getMarkingCode())) {
                        jSONObject3.put("excise", item.getMarkingCode());
                    }
                    jSONArray.put(jSONObject3);
                }
            }
            jSONObject2.put("type", type ? "s" : "g");
            jSONObject2.put("items", jSONArray);
            // Only non-cash payments add up to the card sum
            double d = 0.0;
            for (Document document : arrayList) {
                if (document != null) {
                    if (document.isCash()) {
                        Math.abs(document.getSum().doubleValue());
                        continue;
                    }
                    d += Math.abs(document.getSum().doubleValue());
                }
            }
            // Example: non-cash payments of 30 against a receipt cash figure of 100 give card 30
            // and nal 70, while card 120 against 100 gives nal 0 instead of a negative value. With
            // no non-cash payment, the whole cash figure goes to nal and card is 0.
            if (d > 0.0) {
                jSONObject2.put("card", Money.round(d, 2));
                double totalCashPaid = receipt.getCash() - d;
                if (totalCashPaid > 0.0) {
                    jSONObject2.put("nal", Money.round(totalCashPaid, 2));
                } else {
                    jSONObject2.put("nal", 0);
                }
            } else {
                jSONObject2.put("nal", Money.round(receipt.getCash(), 2));
                jSONObject2.put("card", 0);
            }
            // Change is sent as a positive amount, whatever sign the receipt stores.
            jSONObject2.put("sdacha", Money.round(Math.abs(receipt.getChange()), 2));
            // The data object is embedded as a JSON string rather than a nested object, so the
            // server receives text under "data".
            jSONObject.put("data", jSONObject2.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The endpoint is the API root plus "sell" or "sell_return", and only "operation" true in
        // the reply reaches onSuccess, the same rule as in reportX.
        RemoteApi.postNoCache("AmanUtils", getApiUrl() + alias, jSONObject, new RemoteApi.ResponseCallback() {
            public void onSuccess(JSONObject response) {
                Callback target = callback;
                if (target != null) {
                    if (response == null || !response.optBoolean("operation", false)) {
                        String optString = response != null ? response.optString("status", "") : "";
                        JSONObject optJSONObject = response != null ? response.optJSONObject("body") : null;
                        String optString2 = optJSONObject != null ? optJSONObject.optString("message", "") : "";
                        target.onFailure(optString, optString2);
                        return;
                    }
                    target.onSuccess(response);
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Callback target = callback;
                if (target != null) {
                    target.onFailure("", volleyError.toString());
                }
            }

            @Override
            public void onResponse(Object o) {
                onSuccess((JSONObject) o);
            }
        });
    }
}
