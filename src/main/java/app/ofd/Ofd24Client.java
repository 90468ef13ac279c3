/*
 * Client for a remote cash-register service that sends JSON over HTTP POST to endpoints under
 * RemoteApi.ekassaUrl, covering login, closing a shift, money movements and sale documents.
 * Connection settings such as token, kassa id, section, nsp rates, the pay_nds flag, login,
 * password and hashline are kept in the app's SharedPreferences. Each getter falls back to a fixed
 * default when the preferences are unavailable. Every request except login carries an "ekassa"
 * block built from these stored values, and every URL gets a test flag when the account is a test
 * account. Results arrive asynchronously through ResultCallback, and a successful sendDocument
 * also caches its response as shared shift data.
 */
package app.ofd;

import app.log.AppLogger;
import app.model.Document;
import app.model.Product;
import app.model.Receipt;
import app.model.SaleItem;
import app.model.Tax2;

import app.model2.OperationType2;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.VolleyError;
import com.mellelor.pos.lib.LibApp;
import com.mellelor.pos.lib.LibUtils;
import com.mellelor.pos.lib.RemoteApi;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import printer2.LibCache;
import printer2.Money;

/**
 * Has only static members, so the stored settings and the cached shift response are shared by
 * every caller in the process.
 */
public abstract class Ofd24Client {

    /**
     * Passed as the first argument of every RemoteApi.postUrl call made here.
     */
    public static final String TAG = "a";
    /**
     * Starts empty and is replaced only by saveShiftData after a successful sendDocument. Callers
     * that hold an older reference keep the old object.
     */
    private static JSONObject shiftData = new JSONObject();

    /**
     * Read back by isPayNds and sent as "pay_nds" only by sendDocument. Nothing happens when
     * preferences are unavailable.
     */
    public static void setPayNds(boolean payNds) {
        SharedPreferences prefs = LibApp.getPreferences();
        if (prefs != null) {
            prefs.edit().putBoolean("pref_kg_ofd24_pay_nds", payNds).apply();
        }
    }

    /**
     * Zero removes the key rather than storing it, so getSectionId still reads 0 afterwards; the
     * value is sent as "section" in every ekassa block.
     */
    public static void setSectionId(int sectionId) {
        SharedPreferences prefs = LibApp.getPreferences();
        if (prefs != null) {
            if (sectionId == 0) {
                prefs.edit().remove("pref_kg_ofd24_section_id").apply();
            } else {
                prefs.edit().putInt("pref_kg_ofd24_section_id", sectionId).apply();
            }
        }
    }

    /**
     * A null or empty token removes the key, after which getToken returns "".
     */
    public static void setToken(String token) {
        SharedPreferences prefs = LibApp.getPreferences();
        if (prefs != null) {
            if (TextUtils.isEmpty(token)) {
                prefs.edit().remove("pref_kg_ofd24_token").apply();
            } else {
                prefs.edit().putString("pref_kg_ofd24_token", token).apply();
            }
        }
    }

    /**
     * Every endpoint URL ends with this suffix, so test accounts reach the same paths with
     * "?test=1" appended.
     */
    private static String testQuery() {
        return isTestMode() ? "?test=1" : "";
    }

    /**
     * Sends only the ekassa block (token, kassa, section) to close_shift.php. Unlike the other
     * requests, any response counts as success whatever its "status", and a null response is
     * passed on as an empty object.
     */
    public static void closeShift(final Ofd24Client.ResultCallback callback) {
        final JSONObject postData = new JSONObject();
        JSONObject param = new JSONObject();
        try {

            param.put("token", getToken());
            param.put("kassa", getKassaId());
            param.put("section", getSectionId());
            postData.put("ekassa", param);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.v("OFD24", "body >> " + postData);

        String url = RemoteApi.ekassaUrl + "/close_shift.php" + testQuery();

        RemoteApi.postUrl(TAG, url, postData, new RemoteApi.ResponseCallback() {
            @Override
            public void onResponse(Object response) {
                // The cast requires the response to be a JSONObject; any other type throws
                // ClassCastException.
                handleResponse((JSONObject) response);
            }

            public void handleResponse(JSONObject jobj) {
                if (callback != null) {
                    callback.onSuccess(jobj == null ? new JSONObject() : jobj);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    // Transport failures report an empty code and the VolleyError text as the
                    // message.
                    callback.onError("", error.toString());
                }
            }
        });
    }

    /**
     * Builds the "doc" payload for sendDocument from a Receipt. It returns null when the document
     * type gives no store id, when there are no products, when both parties are missing, or when a
     * JSONException occurs. It also rounds and overwrites the receipt's subtotal, discount sum,
     * qty, discount percent and sum, so the caller's object is changed.
     */
    public static JSONObject documentToJson(Receipt doc) {

        JSONObject final_object = new JSONObject();

        String storeId = null;
        // SALE, RETURN_PURCHASE and CHANGE take the store from the source entity; MOVEMENT,
        // PURCHASE and RETURN_SALE take it from the target.
        switch (doc.getDocType().getType()) {
            case SALE: {
                storeId = doc.getSourceEntity().getId();
                break;
            }
            case RETURN_PURCHASE: {
                storeId = doc.getSourceEntity().getId();
                break;
            }

            case MOVEMENT: {
                storeId = doc.getTarget().getId();
                break;
            }
            case CHANGE: {
                storeId = doc.getSourceEntity().getId();
                break;
            }

            case PURCHASE: {
                storeId = doc.getTarget().getId();
                break;
            }
            case RETURN_SALE: {
                storeId = doc.getTarget().getId();
                break;
            }

            // Any other type gets an empty store id, which makes the method return null after
            // logging the type.
            default: {
                storeId = "";
                AppLogger.logWarning("default: " + doc.getDocType().getType());
                break;
            }

        }

        if (!TextUtils.isEmpty(storeId)) {

            if (!doc.getProductsCopy().isEmpty()) {
                try {

                    final JSONArray tovars = new JSONArray();
                    // The product list is copied again for the loop; null entries are skipped, but
                    // each item's product is used without a null check.
                    for (Object o : doc.getProductsCopy()) {
                        SaleItem item = (SaleItem) o;

                        if (item == null) continue;

                        Product product = item.getProduct();

                        JSONObject tovar = new JSONObject();
                        tovar.put("_id",            product.getId());

                        // Each number is formatted to a fixed number of decimals and parsed back,
                        // so the JSON carries numbers rather than strings: three places for
                        // quantity and two for money values.
                        tovar.put("qty",            Double.parseDouble(Money.formatDecimal(item.getQuantity(), 3)));
                        tovar.put("price",          Double.parseDouble(Money.formatDecimal(item.getPrice(), 2)));
                        tovar.put("sub",            Double.parseDouble(Money.formatDecimal(item.getSubtotal(), 2)));
                        tovar.put("discount_sum",   Double.parseDouble(Money.formatDecimal(item.getPaidSum(), 2)));
                        tovar.put("discount_percent", Double.parseDouble(Money.formatDecimal(item.getPaidPercent(), 2)));
                        tovar.put("sum",            Double.parseDouble(Money.formatDecimal(item.getPayable(), 2)));

                        // The item-level tax fields below are added only when the document has VAT
                        // or tax enabled; otherwise only "vat" is sent.
                        tovar.put("vat",            product.getVat() != null ? product.getVat() : JSONObject.NULL);
                        if (doc.isVatEnabled() || doc.isTaxEnabled()) {
                            tovar.put("vat_sum", item.getVat() != null ? Double.valueOf(Double.parseDouble(Money.formatDecimal(item.getVat().doubleValue(), 2))) : JSONObject.NULL);
                            tovar.put("tax_free", product.isTaxFree());
                            tovar.put("tax_total", item.getCommission());
                            JSONArray taxes = new JSONArray();
                            // The unchecked cast requires getTaxes to return an ArrayList of Tax2.
                            for (Tax2 tax : (ArrayList<Tax2>) item.getTaxes()) {
                                taxes.put(tax.toJson());
                            }
                            tovar.put("taxes", taxes);
                        }

                        JSONObject prices = new JSONObject();
                        prices.put("cost",          product.getCost());
                        prices.put("purchase",      product.getPurchasePrice());
                        prices.put("price",         product.getPrice());
                        tovar.put("prices", prices);


                        JSONObject tovarProduct = new JSONObject();
                        tovarProduct.put("name",    product.getName());
                        tovarProduct.put("sku",     product.getSku());
                        tovarProduct.put("barcode", product.getBarcode());
                        String productCode = product.getCode();
                        // When the item's product has no code, the cached product from LibCache
                        // supplies one. If the cache has no entry either, the "code" key is left
                        // out.
                        if (!TextUtils.isEmpty(productCode)) {
                            tovarProduct.put("code",    product.getCode());
                        } else {
                            Product cacheProduct = LibCache.getProduct(product.getId());
                            if (cacheProduct != null) {
                                tovarProduct.put("code", cacheProduct.getCode());
                            }
                        }
                        tovarProduct.put("unit",    product.getUnit());

                        JSONObject group = new JSONObject();
                        final JSONArray properties = new JSONArray();
                        // Each property becomes a key/value object. Casting the value to
                        // CharSequence throws ClassCastException for non-text values.
                        for (String key : (Set<String>) product.getProperties().keySet()) {
                            JSONObject productProperty = new JSONObject();
                            productProperty.put("key", key);
                            productProperty.put("value", Money.normalizeText((CharSequence) product.getProperties().get(key)));
                            properties.put(productProperty);
                        }
                        group.put("property",       properties);
                        group.put("_id",            product.getGroupId());
                        group.put("name",           product.getGroupName());
                        // Inserts a reparsed copy of the group object rather than the instance
                        // built above.
                        tovarProduct.put("group",   new JSONObject(group.toString()));

                        JSONArray categories = new JSONArray();
                        // Passing categories through a HashSet drops duplicates, so the output
                        // order follows the set and not the product's list.
                        for (String s : new HashSet<String>(product.getCategories())) {
                            categories.put(s);
                        }
                        tovarProduct.put("categories", categories);
                        tovarProduct.put("type", product.getType().getKind());
                        tovarProduct.put("container", product.getSetItemsJson());

                        tovar.put("product", tovarProduct);
                        tovars.put(tovar);
                    }

                    // Document totals are rounded in place only after all items are serialized, so
                    // these rounded values are the ones written below.
                    doc.setSubtotal(Money.roundDecimal(doc.getSubtotal(), 2));
                    doc.setDiscountSum(Money.roundDecimal(doc.getDiscountSum(), 2));
                    doc.setQty(Money.roundDecimal(doc.getQty(), 3));
                    // The guard avoids dividing by zero and leaves the percent unchanged when the
                    // subtotal is 0. For example, a discount sum of 15.00 on a subtotal of 200.00
                    // gives 15 * 100 / 200 = 7.5.
                    if (doc.getSubtotal() != 0)
                        doc.setDiscountPercent(Money.roundDecimal(doc.getDiscountSum() * 100 / doc.getSubtotal(), 2));
                    // The sum subtracts the bonus discount, not the discount sum rounded above.
                    // For example, a subtotal of 200.00 with a bonus discount of 20.00 gives
                    // 180.00.
                    doc.setSum(Money.roundDecimal(doc.getSubtotal() - doc.getBonusDiscount(), 2));

                    if (doc.getSourceEntity() != null) {
                        JSONObject sender = new JSONObject();
                        sender.put("_id", doc.getSourceEntity().getId());
                        sender.put("name", doc.getSourceEntity().getName());
                        sender.put("type", doc.getSourceEntity().getPartyType().getKey());
                        final_object.put("from", sender);
                    }
                    if (doc.getTarget() != null) {
                        JSONObject receiver2 = new JSONObject();
                        receiver2.put("_id", doc.getTarget().getId());
                        receiver2.put("name", doc.getTarget().getName());
                        receiver2.put("type", doc.getTarget().getPartyType().getKey());
                        final_object.put("to", receiver2);
                    }
                    // This runs after the "from" and "to" blocks are built; a document with
                    // neither party yields null.
                    if (doc.getSourceEntity() == null && doc.getTarget() == null) return null;

                    final_object.put("_register", doc.getRegisterNumber());
                    final_object.put("_shift",   doc.getShift());
                    final_object.put("type",    doc.getDocType().getKey());
                    final_object.put("store",   storeId);
                    final_object.put("products",tovars);
                    final_object.put("status",  doc.isStatus());

                    final_object.put("sub",             doc.getSubtotal());
                    // These fields send the bonus discount and the total discount percent, not the
                    // discount sum and discount percent rounded above.
                    final_object.put("discount_sum",    doc.getBonusDiscount());
                    final_object.put("discount_percent",doc.getTotalDiscountPercent());
                    final_object.put("sum",             doc.getSum());
                    final_object.put("qty",             doc.getQty());
                    final_object.put("date",            doc.getDate());
                    final_object.put("comment",         doc.getComment());
                    final_object.put("currency",        LibUtils.getCurrency());
                    final_object.put("cash",            doc.getCash());
                    final_object.put("change",          doc.getChange());

                    final_object.put("uds_id",          doc.getUdsId());
                    // "number" and "uuid" are left out entirely when empty.
                    if (!TextUtils.isEmpty(doc.getNumber())) {
                        final_object.put("number", doc.getNumber());
                    }
                    if (!TextUtils.isEmpty(doc.getUuid())) {
                        final_object.put("uuid", doc.getUuid());
                    }
                    final_object.put("sub_type",        doc.getSubType());
                    final_object.put("price",           doc.getPrice());
                    if (doc.isVatEnabled() || doc.isTaxEnabled()) {
                        final_object.put("vat_sum",         doc.getVatSum() != null ? Double.valueOf(Double.parseDouble(Money.formatDecimal(doc.getVatSum().doubleValue(), 2))) : JSONObject.NULL);
                        // Falls back to "include" when the document has no taxes type.
                        final_object.put("tax_type",        doc.getTaxesType() != null ? doc.getTaxesType().getKey() : "include");
                        final_object.put("tax_total",       doc.getTaxTotal());
                        JSONArray taxes = new JSONArray();
                        for (Tax2 tax : (ArrayList<Tax2>) doc.getTaxes()) {
                            taxes.put(tax.toJson());
                        }
                        final_object.put("taxes", taxes);
                    }

                    // The orders array comes from the receipt's orders, which sendDocument may
                    // replace just before this call.
                    final_object.put("orders", Document.buildRequestArrayLogged(doc, true));

                } catch (JSONException e) {
                    // Any JSON failure discards the partial object; sendDocument treats the null
                    // result as a conversion error.
                    e.printStackTrace();
                    return null;
                }
            } else return null;
        } else return null;
        return final_object;
    }

    /**
     * Creates and stores a random UUID the first time it is read, so later calls return the same
     * value until setHashline replaces or removes it. Returns "" without generating anything when
     * preferences are unavailable.
     */
    public static String getHashline() {
        SharedPreferences prefs = LibApp.getPreferences();
        if (prefs != null) {
            String result = prefs.getString("pref_kg_ofd24_hashline", "");
            if (TextUtils.isEmpty(result)) {
                result = UUID.randomUUID().toString();
                setHashline(result);
            }
            return result;
        }
        return "";
    }

    /**
     * 0 means unset, because setKassaId(0) removes the key.
     */
    public static int getKassaId() {
        SharedPreferences prefs = LibApp.getPreferences();
        if (prefs != null) {
            return prefs.getInt("pref_kg_ofd24_kassa_id", 0);
        }
        return 0;
    }

    /**
     * Returns the cached object itself, not a copy, so changes made by the caller affect what
     * later callers see.
     */
    public static JSONObject getShiftData() {
        return shiftData;
    }

    public static String getLogin() {
        SharedPreferences prefs = LibApp.getPreferences();
        if (prefs != null) {
            return prefs.getString("pref_kg_ofd24_login", "");
        }
        return "";
    }

    /**
     * -1 means unset. The setters remove the key for any negative value, so no negative other than
     * -1 is ever read back.
     */
    public static int getNspCard() {
        SharedPreferences prefs = LibApp.getPreferences();
        if (prefs != null) {
            return prefs.getInt("pref_kg_ofd24_nsp_card", -1);
        }
        return -1;
    }

    /**
     * Same convention as getNspCard: -1 means unset.
     */
    public static int getNspCash() {
        SharedPreferences prefs = LibApp.getPreferences();
        if (prefs != null) {
            return prefs.getInt("pref_kg_ofd24_nsp_cash", -1);
        }
        return -1;
    }

    public static String getPassword() {
        SharedPreferences prefs = LibApp.getPreferences();
        if (prefs != null) {
            return prefs.getString("pref_kg_ofd24_password", "");
        }
        return "";
    }

    public static boolean isPayNds() {
        SharedPreferences prefs = LibApp.getPreferences();
        if (prefs != null) {
            return prefs.getBoolean("pref_kg_ofd24_pay_nds", false);
        }
        return false;
    }

    public static int getSectionId() {
        SharedPreferences prefs = LibApp.getPreferences();
        if (prefs != null) {
            return prefs.getInt("pref_kg_ofd24_section_id", 0);
        }
        return 0;
    }

    /**
     * Posts email, password and hashline to login.php without the ekassa block. This method stores
     * nothing, so the caller must save any returned values.
     */
    public static void login(String email, String password, String hashline, final Ofd24Client.ResultCallback callback) {
        final JSONObject postData = new JSONObject();
        try {
            postData.put("email",       email);
            postData.put("password",    password);
            postData.put("hashline",    hashline);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The request body carries the password, so only the login is logged
        Log.v("TTT", "login >> " + email);

        String url = RemoteApi.ekassaUrl + "/login.php" + testQuery();

        RemoteApi.postUrl(TAG, url, postData, new RemoteApi.ResponseCallback() {
            @Override
            public void onResponse(Object response) {
                handleResponse((JSONObject) response);
            }

            public void handleResponse(JSONObject jobj) {
                Log.v("OFD24", "login response >> " + jobj);
                if (callback != null) {
                    // A missing "status" counts as success here (default true), unlike sendMoney
                    // and sendDocument, which default to false.
                    if (jobj != null && jobj.optBoolean("status", true)) {
                        callback.onSuccess(jobj);
                    } else {
                        if (jobj != null) {
                            JSONObject resultData = jobj.optJSONObject("result_data");
                            if (resultData != null) {
                                JSONArray nonFieldErrors = resultData.optJSONArray("non_field_errors");
                                if (nonFieldErrors != null && nonFieldErrors.length() > 0) {
                                    // Only the first non-field error is reported, with
                                    // "result_code" as the code.
                                    callback.onError(jobj.optString("result_code", ""), nonFieldErrors.optString(0, ""));
                                    return;
                                }
                            }

                            // Failures without a non_field_errors entry report empty code and
                            // message.
                            callback.onError("", "");
                        } else {
                            callback.onError("", "");
                        }
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    callback.onError("", error.toString());
                }
            }
        });
    }

    public static String getToken() {
        SharedPreferences prefs = LibApp.getPreferences();
        if (prefs != null) {
            return prefs.getString("pref_kg_ofd24_token", "");
        }
        return "";
    }

    /**
     * Controls the "?test=1" suffix added by testQuery.
     */
    private static boolean isTestMode() {
        return LibUtils.isKktTestAccount();
    }

    /**
     * Posts the ekassa block and an order holding the document's sum, type key and comment to
     * money.php. It succeeds only when "status" is explicitly true and does not update the shift
     * data.
     */
    public static void sendMoney(Document doc, final Ofd24Client.ResultCallback callback) {
        final JSONObject postData = new JSONObject();
        JSONObject param = new JSONObject();
        JSONObject order = new JSONObject();
        try {
            param.put("token",      getToken());
            param.put("kassa",      getKassaId());
            param.put("section",    getSectionId());
            postData.put("ekassa",  param);
            order.put("sum",        doc.getSum());
            order.put("type",       doc.getDocType().getKey());
            order.put("comment",    doc.getComment());
            postData.put("order",   order);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.v("OFD24", "Send money >>" + postData);

        String url = RemoteApi.ekassaUrl + "/money.php" + testQuery();

        RemoteApi.postUrl(TAG, url, postData, new RemoteApi.ResponseCallback() {
            @Override
            public void onResponse(Object response) {
                handleResponse((JSONObject) response);
            }

            public void handleResponse(JSONObject jobj) {
                Log.v("OFD24", "send doc response >> " + jobj);
                if (callback != null) {
                    if (jobj != null && jobj.optBoolean("status", false)) {
                        callback.onSuccess(jobj);
                    } else {
                        // On failure the code and message come from "result_code" and
                        // "result_desc", or stay empty when the response is null or lacks them.
                        String code = "";
                        String msg  = "";
                        if (jobj != null) {
                            code = jobj.optString("result_code", "");
                            msg = jobj.optString("result_desc", "");
                        }

                        callback.onError(code, msg);
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    callback.onError("", error.toString());
                }
            }
        });
    }

    /**
     * Adds nsp_cash, nsp_card and pay_nds to the base ekassa block and wraps the output of
     * documentToJson as "doc". A non-empty orders list replaces the receipt's orders before
     * serialization; null or empty keeps the existing ones.
     */
    public static void sendDocument(final Receipt doc, List orders, final Ofd24Client.ResultCallback callback) {
        final OperationType2 type = doc.getDocType().getType();
        OperationType2 operationType = OperationType2.NONE;

        if (orders != null && !orders.isEmpty()) {
            doc.setOrders(orders);
        }

        final JSONObject postData   = new JSONObject();
        JSONObject       param      = new JSONObject();
        JSONObject       document2    = new JSONObject();
        try {
            param.put("token",      getToken());
            param.put("kassa",      getKassaId());
            param.put("section",    getSectionId());
            param.put("nsp_cash",   getNspCash());
            param.put("nsp_card",   getNspCard());
            param.put("pay_nds",    isPayNds());
            postData.put("ekassa",  param);
            document2 = documentToJson(doc);
            // A document that cannot be converted is reported through onError, and no request is
            // sent.
            if (document2 == null) {
                if (callback != null) {
                    callback.onError("", "Error converting document to request.");
                }
                return;
            }
            // Integer.parseInt throws NumberFormatException when the shift number is not a decimal
            // integer string. That exception is not a JSONException, so the catch below does not
            // handle it.
            document2.put("shift_number", Integer.parseInt(LibUtils.getShiftNumber()));
            if (LibApp.getPreferences() != null) {
                // The cashier name is read from "pref_name" only when preferences exist;
                // "client_info" is always sent as an empty string.
                document2.put("casher_name", LibApp.getPreferences().getString("pref_name", ""));
            }
            document2.put("client_info", "");
            postData.put("doc", document2);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.v("OFD24", "Send doc body >> " + postData);

        String url = RemoteApi.ekassaUrl + "/doc.php" + testQuery();

        RemoteApi.postUrl(TAG, url, postData, new RemoteApi.ResponseCallback() {
            @Override
            public void onResponse(Object response) {
                handleResponse((JSONObject) response);
            }

            public void handleResponse(JSONObject jobj) {
                Log.v("OFD24", "send doc response >> " + jobj);
                if (callback != null) {
                    if (jobj != null && jobj.optBoolean("status", false)) {
                        // The response is cached before the callback runs, so onSuccess can
                        // already read it through getShiftData.
                        saveShiftData(jobj);
                        callback.onSuccess(jobj);
                    } else {
                        String code = "";
                        String msg  = "";
                        if (jobj != null) {
                            code = jobj.optString("result_code", "");
                            msg = jobj.optString("result_desc", "");

                            JSONObject resultData = jobj.optJSONObject("result_data");
                            if (resultData != null) {
                                JSONArray messages = resultData.optJSONArray("message");
                                if (messages != null && messages.length() > 0) {
                                    // The first entry of result_data.message is appended on a new
                                    // line. For example, desc "Failed" plus message "Shift closed"
                                    // gives "Failed\nShift closed".
                                    msg = msg + "\n" + messages.optString(0, "");
                                }
                            }
                        }

                        callback.onError(code, msg);
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    callback.onError("", error.toString());
                }
            }
        });
    }

    /**
     * Keeps the receipt's existing orders, because a null list skips the replacement.
     */
    public static void sendDocument(Receipt doc, Ofd24Client.ResultCallback callback) {
        sendDocument(doc, null, callback);
    }

    /**
     * Null removes the key, so the next getHashline creates a new UUID; an empty string is stored
     * but also triggers a new UUID on the next read. Returns false only when preferences are
     * unavailable.
     */
    public static boolean setHashline(String hashline) {
        SharedPreferences prefs = LibApp.getPreferences();
        if (prefs != null) {
            if (hashline == null) {
                prefs.edit().remove("pref_kg_ofd24_hashline").apply();
            } else {
                prefs.edit().putString("pref_kg_ofd24_hashline", hashline).apply();
            }
            return true;
        }
        return false;
    }

    /**
     * Zero removes the key, which getKassaId reads back as its default 0.
     */
    public static void setKassaId(int kassaId) {
        SharedPreferences prefs = LibApp.getPreferences();
        if (prefs != null) {
            if (kassaId == 0) {
                prefs.edit().remove("pref_kg_ofd24_kassa_id").apply();
            } else {
                prefs.edit().putInt("pref_kg_ofd24_kassa_id", kassaId).apply();
            }
        }
    }

    /**
     * Reparsing the text gives the cache its own copy, independent of the response object passed
     * to the callback. If parsing fails, the cache resets to an empty object.
     */
    private static void saveShiftData(JSONObject jobj) {
        try {
            shiftData = new JSONObject(jobj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            shiftData = new JSONObject();
        }
    }

    /**
     * An empty or null login removes the key. Returns false only when preferences are unavailable.
     */
    public static boolean setLogin(String login) {
        SharedPreferences prefs = LibApp.getPreferences();
        if (prefs != null) {
            if (TextUtils.isEmpty(login)) {
                prefs.edit().remove("pref_kg_ofd24_login").apply();
            } else {
                prefs.edit().putString("pref_kg_ofd24_login", login).apply();
            }
            return true;
        }
        return false;
    }

    /**
     * Negative values remove the key, and getNspCard then returns -1.
     */
    public static void setNspCard(int nspCard) {
        SharedPreferences prefs = LibApp.getPreferences();
        if (prefs != null) {
            if (nspCard < 0) {
                prefs.edit().remove("pref_kg_ofd24_nsp_card").apply();
            } else {
                prefs.edit().putInt("pref_kg_ofd24_nsp_card", nspCard).apply();
            }
        }
    }

    /**
     * Negative values remove the key, and getNspCash then returns -1.
     */
    public static void setNspCash(int nspCash) {
        SharedPreferences prefs = LibApp.getPreferences();
        if (prefs != null) {
            if (nspCash < 0) {
                prefs.edit().remove("pref_kg_ofd24_nsp_cash").apply();
            } else {
                prefs.edit().putInt("pref_kg_ofd24_nsp_cash", nspCash).apply();
            }
        }
    }

    /**
     * An empty or null password removes the key. Returns false only when preferences are
     * unavailable.
     */
    public static boolean setPassword(String password) {
        SharedPreferences prefs = LibApp.getPreferences();
        if (prefs != null) {
            if (TextUtils.isEmpty(password)) {
                prefs.edit().remove("pref_kg_ofd24_password").apply();
            } else {
                prefs.edit().putString("pref_kg_ofd24_password", password).apply();
            }
            return true;
        }
        return false;
    }

    /**
     * Receives each request's outcome asynchronously. For transport failures onError gets an empty
     * code and the VolleyError text as its message.
     */
    public interface ResultCallback {

        void onSuccess(JSONObject jobj);

        void onError(String code, String message);

    }

}
