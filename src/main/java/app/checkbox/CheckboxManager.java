/*
 * Keeps the set of fiscal accounts, keyed by their edrpou, in SharedPreferences as a JSON array,
 * and sends shift, cash, token, info and sale-document requests for them through
 * ApiClient.postBearer. The singleton's constructor loads the stored accounts. It also moves the
 * older single-account preference keys into the multi-account array once. The static methods read
 * and change the map through getInstance(), and saveAccounts() writes the whole map back after
 * each change. Network results come back asynchronously through Callback. Opening or closing
 * shifts for several accounts runs one request at a time, chaining through the callbacks. A
 * successful sale-document response is kept as the static shift info.
 */
package app.checkbox;

import app.analytics.EventTracker;
import app.log.AppLogger;
import app.model.Checkbox;
import app.model.Document;
import app.model.Product;
import app.model.Receipt;
import app.model.SaleItem;
import app.model.Tax;
import app.model.Tax2;
import app.model2.OperationType2;

import com.android.volley.VolleyError;
import com.mellelor.pos.lib.ApiClient;
import com.mellelor.pos.lib.LibApp;
import com.mellelor.pos.lib.LibUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import printer2.LibCache;
import printer2.Money;
import printer2.ReceiptPrinter;

/**
 * Holds no per-call state: every public entry point is static and reaches the single instance
 * lazily through getInstance().
 */
public class CheckboxManager {

    /**
     * Result sink for every asynchronous request here; onError receives an empty code when the
     * failure comes from the transport layer rather than from a response body.
     */
    public interface Callback {
        void onSuccess(JSONObject result);
        void onError(String code, String description);
    }

    /**
     * Passed unchanged as the first argument of every ApiClient.postBearer call in this class.
     */
    public static final String TAG = "a";
    /**
     * Created on first use by getInstance(); the constructor reads preferences, so
     * LibApp.getPreferences() should be ready before the first call.
     */
    private static CheckboxManager instance;

    /**
     * Account map from edrpou string to Checkbox; it is the in-memory copy of the
     * "pref_checkbox_multi_account" array and is only persisted when saveAccounts() runs.
     */
    private HashMap accounts = new HashMap<>();
    /**
     * Copy of the last successful document response, replaced by setShiftInfo; it starts as an
     * empty object and is not persisted.
     */
    private static JSONObject shiftInfo = new JSONObject();

    /**
     * Builds the account map from the stored JSON array and, when that array yields nothing,
     * migrates the legacy single-account keys.
     */
    private CheckboxManager() {
        //Init of accounts from json in prefs
        try {
            // getAccountsJson() returns "[]" when preferences are unavailable or the key is
            // absent, so a fresh install parses to an empty array instead of throwing.
            JSONArray accountsArray = new JSONArray(getAccountsJson());
            for (int i = 0; i < accountsArray.length(); i++) {
                JSONObject accountJson = accountsArray.optJSONObject(i);
                if (accountJson != null) {
                    Checkbox acc = Checkbox.factory.fromJson(accountJson);
                    // A second stored entry with the same edrpou overwrites the first, because the
                    // map key is the edrpou.
                    accounts.put(acc.getEdrpou(), acc);
                }
            }
        } catch (JSONException e1) {
            // A malformed array leaves the map empty, or partly filled if the failure came after
            // some entries were read, and the constructor continues to the migration check.
            e1.printStackTrace();
        }

        //check for first single account

        if (accounts.isEmpty() && !getEdrpou().isEmpty()) {
            // Migration only runs when no multi-account data was loaded and the legacy edrpou key
            // is non-empty; the legacy values become a single account flagged as default.
            Checkbox a = Checkbox.factory.newBuilder()
                    .setEdrpou(getEdrpou())
                    .setLicense(getLicense())
                    .setLogin(getLogin())
                    .setPassword(getPassword())
                    .setToken(getToken())
                    .setTitle(getOrgTitle())
                    .setTax(getTaxNumber())
                    .setDefault(true)
                    .build();
            accounts.put(getEdrpou(), a);
            //Mapping old single account pref to new multi-account
            JSONArray accounts = new JSONArray();
            accounts.put(a.toJson());
            // The new array holds just the migrated account and replaces whatever was under the
            // multi-account key.
            saveAccountsPref(accounts.toString());
            setDefaultAccount(getEdrpou());

            //Cleaning from old single account pref
            if (LibApp.getPreferences() != null) {
                // Removing the legacy keys makes getEdrpou() return "" afterwards, so the
                // migration above cannot repeat on a later start.
                LibApp.getPreferences()
                        .edit()
                        .remove("pref_checkbox_license")
                        .remove("pref_checkbox_login")
                        .remove("pref_checkbox_password")
                        .remove("pref_checkbox_org_edrpou")
                        .remove("pref_checkbox_org_title")
                        .remove("pref_checkbox_org_tax_number")
                        .remove("pref_checkbox_token")
                        .apply();
            }
        }
    }

    //Open shifts for all accounts
    public static void openAllShifts(final Callback callback) {
        // The keys are copied into a new list because openShiftsFor removes entries as it goes;
        // passing the live keySet would remove accounts from the map itself.
        ArrayList keys = new ArrayList<>(getAccounts().keySet());
        openShiftsFor(keys, callback);
    }

    /**
     * Posts one account's token and license to "/shift/open" under a "checkbox" object, and
     * reports success only when the response carries status true.
     */
    private static void openShift(final String token, final String license, final Callback callback) {
        final JSONObject data = new JSONObject();
        JSONObject a = new JSONObject();
        try {
            a.put("is_test", isTest());
            a.put("access_token", token);
            a.put("license_key", license);
            data.put("checkbox", a);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiClient.postBearer(TAG, ApiClient.checkboxUrl + "/shift/open", data,
                new ApiClient.ResponseCallback() {
                    public void handleResponse(JSONObject jsonObject) {
                        if (callback != null) {
                            // A response without a "status" field counts as a failure here,
                            // because the default passed to optBoolean is false.
                            if (jsonObject != null && jsonObject.optBoolean("status", false)) {
                                callback.onSuccess(jsonObject);
                            } else if (jsonObject != null) {
                                callback.onError("", jsonObject.optString("result_desc", ""));
                            } else {
                                callback.onError("", "");
                            }
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (callback != null) {
                            callback.onError("", error.toString());
                        }
                    }

                    @Override
                    public void onResponse(Object o) {
                        // Volley delivers the parsed body as Object; it is cast to JSONObject and
                        // sent through the same status handling.
                        handleResponse((JSONObject) o);
                    }
                }

        );
    }

    /**
     * Opens shifts one account at a time, recursing from each success callback. Example: keys [A,
     * B] opens A, removes A, opens B, removes B, and then reaches the empty list, which reports
     * onSuccess with an empty JSONObject.
     */
    private static void openShiftsFor(final ArrayList keys, final Callback callback){
        if(keys.isEmpty()){
            if(callback!=null) callback.onSuccess(new JSONObject());
        } else {
            // The head of the list is always processed next. Progress depends on the success
            // handler removing that same key, which works because the map is keyed by edrpou.
            final Checkbox a = getAccount((String)keys.get(0));
            if(a!=null)
                openShift(a.getToken(), a.getLicense(), new Callback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        keys.remove(a.getEdrpou());
                        openShiftsFor(keys, callback);
                    }

                    @Override
                    public void onError(String code, String description) {
                        // The first failure stops the chain: later accounts are not tried, and the
                        // error is passed through unchanged.
                        if(callback!=null)
                            callback.onError(code, description);
                    }
                });
        }
    }

    /**
     * Removes an account and, if it was the default, promotes another one before the map is saved.
     */
    public static void removeAccount(String key){
        Checkbox a = (Checkbox) getInstance().accounts.remove(key);
        if(a!=null && a.isDefault()){
            // The default key is cleared first, so it stays "" when the removed account was the
            // last one.
            setDefaultAccount("");
            // The loop breaks after one element, so it promotes whichever account the HashMap
            // iterates first; that is not insertion order.
            Iterator i = getAccounts().values().iterator();
            while(i.hasNext()){
                Checkbox c = (Checkbox) i.next();
                c.setDefault(true);
                setDefaultAccount(c.getEdrpou());
                break;
            }
        }
        // Saving runs even when the key was absent, which rewrites the stored array from the
        // current map.
        saveAccounts();
    }

    //updating accounts into preference
    public static void saveAccounts() {
        //All accounts
        HashMap p = getInstance().accounts;
        // The whole array is rebuilt from the map on each save, so the stored value always mirrors
        // the map, including default flags changed in place.
        JSONArray accounts = new JSONArray();
        //Saving all accounts
        for(Checkbox acc : (Collection<Checkbox>)p.values()){
            accounts.put(acc.toJson());
        }
        //Save it
        saveAccountsPref(accounts.toString());
    }

    /**
     * Same as sendDocumentWithProducts with no replacement product list, so the receipt's own
     * items are sent.
     */
    public static void sendDocument(Receipt doc, final Callback callback) {
        sendDocumentWithProducts(doc, null, callback);
    }

    /**
     * Chooses the account for the receipt, wraps that account's credentials with buildDocumentJson
     * output plus shift and cashier fields, and posts to "/doc". On failure it logs the request
     * body without the access token before calling back.
     */
    public static void sendDocumentWithProducts(Receipt doc, List productsCopyForCheck, final Callback callback) {
        // The return flag is worked out before the products may be replaced and is sent as
        // "is_return" at the top level of the request.
        final boolean isReturn = doc.getDocType().getType() == OperationType2.RETURN_SALE;

        // A non-empty replacement list overwrites the receipt's products in place, so the caller's
        // Receipt is changed by this call.
        if(productsCopyForCheck!=null && !productsCopyForCheck.isEmpty())
            doc.setProducts(productsCopyForCheck);
        // Account choice starts with the default key. Only the first item with an empty parent id
        // is checked, and the loop breaks even when that product's enterprise code is empty.
        // Example: default "111" and first top-level product code "222" selects account "222".
        String edrpou = CheckboxManager.getDefaultAccount();
        Iterator i = doc.getProductsCopy().iterator();
        while(i.hasNext()){
            SaleItem s = (SaleItem) i.next();
            if(s!=null && TextUtils.isEmpty(s.getParentId())) {
                String code = s.getProduct().getEnterpriseCode();
                if (!code.isEmpty()) edrpou = code;
                break;
            }
        }
        // If the chosen key is not in the map, for example because the default is "" after the
        // last account was removed, the call ends with onError and no request is made.
        final Checkbox a = getAccount(edrpou);

        if(a==null){
            if(callback!=null) callback.onError("","Can't find Checkbox property.");
            return;
        }

        final JSONObject data = new JSONObject();
        JSONObject checkbox = new JSONObject();
        JSONObject product = new JSONObject();
        try {
            checkbox.put("is_test", isTest());
            checkbox.put("access_token", a.getToken());
            checkbox.put("license_key", a.getLicense());
            data.put("checkbox", checkbox);
            data.put("is_return", isReturn);

            // buildDocumentJson returns null when there is no store, no products or no party, or
            // when JSON building fails. That case is reported before anything is posted.
            final JSONObject docData = buildDocumentJson(doc);
            if (docData == null) {
                if (callback != null) {
                    callback.onError("", "Error converting document to request.");
                }
                return;
            }

            // The shift number from LibUtils is parsed as an int and put into the document object
            // rather than into the top-level request.
            docData.put("shift_number", Integer.parseInt(LibUtils.getShiftNumber()));
            if (LibApp.getPreferences() != null) {
                docData.put("casher_name", LibApp.getPreferences().getString("pref_name", ""));
            }
            docData.put("client_info", "");

            data.put("doc", docData);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The "w" query parameter is the receipt printer width minus one; for a width of 32 the
        // URL ends in "/doc?w=31".
        final String url = ApiClient.checkboxUrl + "/doc?w=" + (ReceiptPrinter.getPrinterWidth() - 1);
        ApiClient.postBearer(TAG, url, data, new ApiClient.ResponseCallback() {
            public void handleResponse(JSONObject resp) {
                    // As with opening shifts, a missing "status" counts as failure. Only a
                    // successful response updates the stored shift info and is tracked as "OK".
                    if (resp != null && resp.optBoolean("status", false)) {
                        // The shift info is replaced by a copy of the whole response, which
                        // getShiftInfo() then returns.
                        CheckboxManager.setShiftInfo(resp);
                        EventTracker.trackEventPairs("papp_checkbox", "Checkbox request", "OK");
                        if (callback != null) callback.onSuccess(resp);
                    } else {
                        String code = "";
                        String message = "";

                        //trying to collect info about doc
                        try {
                            // The request is copied through its string form, so the removals below
                            // do not change the data that was posted.
                            JSONObject dataCopy = new JSONObject(data.toString());
                            JSONObject checkboxCopy = dataCopy.optJSONObject("checkbox");
                            //the access token is not sent to the event log
                            checkboxCopy.remove("access_token");
                            EventTracker.trackEventPairs("papp_checkbox", "Request body (checkbox)", checkboxCopy.toString());
                            dataCopy.remove("checkbox");
                            // Products and orders are tracked as one event per array element and
                            // then removed from the copy, so the final "Request body" event holds
                            // only the remaining document fields.
                            JSONArray products = dataCopy.optJSONObject("doc").optJSONArray("products");
                            for(int i=0; i<products.length(); i++) {
                                JSONObject p = products.getJSONObject(i);
                                EventTracker.trackEventPairs("papp_checkbox", "Request body (products(" + i + "))", p.toString());
                            }
                            dataCopy.optJSONObject("doc").remove("products");
                            JSONArray orders = dataCopy.optJSONObject("doc").optJSONArray("orders");
                            for(int i=0; i<orders.length(); i++) {
                                JSONObject p = orders.getJSONObject(i);
                                EventTracker.trackEventPairs("papp_checkbox", "Request body (orders(" + i + "))", p.toString());
                            }
                            dataCopy.optJSONObject("doc").remove("orders");
                            EventTracker.trackEventPairs("papp_checkbox", "Request body", dataCopy.toString());
                        } catch (JSONException ignored) {
                        }

                        // With a response body present, the error code and description come from
                        // "result_code" and "result_desc". Only the first "result_data" entry's
                        // "msg" is added, after a newline. Example: desc "Bad" and msg "x" give
                        // "Bad\nx".
                        if (resp != null) {
                            code = resp.optString("result_code", "");
                            message = resp.optString("result_desc", "");
                            try {
                                JSONArray resultData = resp.optJSONArray("result_data");
                                if(resultData != null && resultData.length()>0){
                                    message += "\n" +resultData.getJSONObject(0).optString("msg","");
                                }
                            } catch (JSONException ignored) {
                            }
                        }
                        //trying to send info about doc
                        EventTracker.trackEventPairs("papp_checkbox", "Checkbox request", "ERROR", "code", code, "message", message, "response", resp != null ? resp.toString() : "");

                        // The callback runs after the tracking events, with code and message left
                        // "" when the response was null.
                        if (callback != null) callback.onError(code, message);
                    }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                //trying to collect info about doc
                try {
                    // The transport-error path logs the same redacted body as the response-failure
                    // path, then tracks the Volley error text and passes it to onError with an
                    // empty code.
                    JSONObject dataCopy = new JSONObject(data.toString());
                    JSONObject checkboxCopy = dataCopy.optJSONObject("checkbox");
                    //the access token is not sent to the event log
                    checkboxCopy.remove("access_token");
                    EventTracker.trackEventPairs("papp_checkbox", "Request body (checkbox)", checkboxCopy.toString());
                    dataCopy.remove("checkbox");
                    JSONArray products = dataCopy.optJSONObject("doc").optJSONArray("products");
                    for(int i=0; i<products.length(); i++) {
                        JSONObject p = products.getJSONObject(i);
                        EventTracker.trackEventPairs("papp_checkbox", "Request body (products(" + i + "))", p.toString());
                    }
                    dataCopy.optJSONObject("doc").remove("products");
                    JSONArray orders = dataCopy.optJSONObject("doc").optJSONArray("orders");
                    for(int i=0; i<orders.length(); i++) {
                        JSONObject p = orders.getJSONObject(i);
                        EventTracker.trackEventPairs("papp_checkbox", "Request body (orders(" + i + "))", p.toString());
                    }
                    dataCopy.optJSONObject("doc").remove("orders");
                    EventTracker.trackEventPairs("papp_checkbox", "Request body", dataCopy.toString());
                } catch (JSONException ignored) {
                }
                //trying to send info about doc
                EventTracker.trackEventPairs("papp_checkbox", "Checkbox request", "ERROR", "error", error.toString());
                if (callback != null) {
                    callback.onError("", error.toString());
                }
            }

            @Override
            public void onResponse(Object o) {
                handleResponse((JSONObject) o);
            }
        });
    }

    /**
     * Writes the default edrpou to preferences. A null argument removes the key, while "" is
     * stored as an empty string. Returns false only when preferences are unavailable.
     */
    public static boolean setDefaultAccount(String edrpou){
        SharedPreferences pref = LibApp.getPreferences();
        if (pref != null) {
            if(edrpou==null)
                pref.edit().remove("pref_checkbox_default_account").apply();
            else pref.edit().putString("pref_checkbox_default_account", edrpou).apply();
            return true;
        }
        return false;
    }

    /**
     * Raw writer for the multi-account array, with the same null-removes and
     * false-without-preferences rules as setDefaultAccount.
     */
    private static boolean saveAccountsPref(String accounts) {
        SharedPreferences pref = LibApp.getPreferences();
        if (pref != null) {
            if(accounts==null)
                pref.edit().remove("pref_checkbox_multi_account").apply();
            else pref.edit().putString("pref_checkbox_multi_account", accounts).apply();
            return true;
        }
        return false;
    }

    /**
     * Stores a copy built from the response's string form, so later changes to the response object
     * do not reach getShiftInfo(). If parsing fails, the info resets to an empty object.
     */
    private static void setShiftInfo(JSONObject si){
        try {
             shiftInfo = new JSONObject(si.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            shiftInfo = new JSONObject();
        }
    }

    /**
     * Stores the result of account.clone(), so the default flags set below change the stored entry
     * and not the caller's object. An existing entry with the same edrpou is replaced.
     */
    public static void addAccount(Checkbox account){
        getInstance().accounts.put(account.getEdrpou(), account.clone());
        // The new account becomes default when it is flagged default or is the only account. Every
        // other entry then has its flag cleared, which keeps at most one default among the stored
        // accounts.
        if(account.isDefault() || getInstance().accounts.size()==1){
            String key = account.getEdrpou();
            setDefaultAccount(key);
            Iterator i = getAccounts().values().iterator();
            while (i.hasNext()) {
                Checkbox c = (Checkbox)i.next();
                if(c.getEdrpou().equals(key)){
                    c.setDefault(true);
                } else c.setDefault(false);
            }
        }
        saveAccounts();
    }

    /**
     * The keys are copied for the same reason as in openAllShifts: closeShiftsFor removes entries
     * from the list it is given.
     */
    public static void closeAllShifts(final Callback callback) {
        ArrayList keys = new ArrayList<>(getAccounts().keySet());
        closeShiftsFor(keys, callback);
    }

    /**
     * Posts credentials to "/shift/close". Unlike opening, any parsed response is treated as
     * success without checking "status".
     */
    private static void closeShift(String token, String license, final Callback callback) {
        final JSONObject data = new JSONObject();
        JSONObject a = new JSONObject();
        try {
            a.put("is_test", isTest());
            a.put("access_token", token);
            a.put("license_key", license);
            data.put("checkbox", a);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.postBearer(TAG, ApiClient.checkboxUrl + "/shift/close", data,
                new ApiClient.ResponseCallback() {
                    public void handleResponse(JSONObject jsonObject) {
                        if (callback != null) {
                            // A null body is reported as an empty JSONObject, so onSuccess never
                            // receives null here.
                            callback.onSuccess(jsonObject == null ? new JSONObject() : jsonObject);
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (callback != null) {
                            callback.onError("", error.toString());
                        }
                    }

                    @Override
                    public void onResponse(Object o) {
                        handleResponse((JSONObject) o);
                    }
                }
        );
    }

    /**
     * Sequential close chain built like openShiftsFor: the head key is closed, removed on success,
     * and the rest follow. The first error stops the chain.
     */
    private static void closeShiftsFor(final ArrayList keys, final Callback callback) {
        if (keys.isEmpty()) {
            if(callback!=null){
                JSONObject obj = new JSONObject();
                try {
                    obj.put("status", true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // After all accounts are closed the caller receives {"status": true}, while
                // openShiftsFor ends with an empty object.
                callback.onSuccess(obj);
            }
        } else {
            final Checkbox a = getAccount((String) keys.get(0));
            if (a != null)
                closeShift(a.getToken(), a.getLicense(), new Callback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        keys.remove(a.getEdrpou());
                        closeShiftsFor(keys, callback);
                    }

                    @Override
                    public void onError(String code, String description) {
                        if (callback != null)
                            callback.onError(code, description);
                    }
                });
        }
    }

    /**
     * Turns a Receipt into the document object sent to "/doc": one entry per product, then totals,
     * parties, taxes and orders. It also rounds the receipt's subtotal, discount, quantity and sum
     * in place. It returns null when no store can be found, there are no products, both parties
     * are null, or a JSONException occurs.
     */
    public static JSONObject buildDocumentJson(Receipt receipt) {
        JSONObject docData = new JSONObject();

        //checking store
        String store = "";
        // Outgoing-stock types (SALE, RETURN_PURCHASE, CHANGE) take the store from the source
        // entity. Incoming types (MOVEMENT, PURCHASE, RETURN_SALE) take it from the target.
        switch (receipt.getDocType().getType()) {
            case SALE:
            case RETURN_PURCHASE:
                store = receipt.getSourceEntity().getId();
                break;
            case MOVEMENT:
                store = receipt.getTarget().getId();
                break;
            case CHANGE:
                store = receipt.getSourceEntity().getId();
                break;
            case PURCHASE:
            case RETURN_SALE:
                store = receipt.getTarget().getId();
                break;
            // Any other type only logs a warning and leaves the store "", which makes the method
            // return null just below.
            default:
                AppLogger.logWarning("default: "+ receipt.getDocType().getType());

        }
        // The product list is checked before the loop, so an empty receipt never reaches the
        // rounding step.
        if (TextUtils.isEmpty(store) || receipt.getProductsCopy().isEmpty()) {
            //No store or no products in document
            return null;
        }

        try {
            Product prod;
            JSONArray prodArray = new JSONArray();
            for (SaleItem item : (ArrayList<SaleItem>) receipt.getProductsCopy()) {
                // Null items are skipped. An all-null list still produces an empty "products"
                // array rather than returning null.
                if(item==null) continue;
                //get product
                prod = item.getProduct();
                JSONArray taxCodesArray = new JSONArray();
                // prepare json-object of product
                JSONObject prodJson = new JSONObject();
                prodJson.put("_id", prod.getId());
                // Quantity is formatted with precision 3 and money fields with precision 2 through
                // Money.formatAmount, then parsed back with Double.parseDouble so they go out as
                // JSON numbers and not strings.
                prodJson.put("qty", Double.parseDouble(Money.formatAmount(item.getQuantity(), 3)));
                prodJson.put("price", Double.parseDouble(Money.formatAmount(item.getPrice(), 2)));
                prodJson.put("sub", Double.parseDouble(Money.formatAmount(item.getSubtotal(), 2)));
                prodJson.put("discount_sum", Double.parseDouble(Money.formatAmount(item.getPaidSum(), 2)));
                prodJson.put("sum", Double.parseDouble(Money.formatAmount(item.getPayable(), 2)));
                // A missing VAT rate is written as JSONObject.NULL so the key is present with a
                // JSON null rather than left out.
                prodJson.put("vat", prod.getVat()!=null ? prod.getVat() : JSONObject.NULL);
                // Item-level VAT and tax fields are only written when the receipt has tax or VAT
                // enabled. This is also the only place taxCodesArray gets filled.
                if(receipt.isTaxEnabled() || receipt.isVatEnabled()) {
                    prodJson.put("vat_sum", item.getVat()!=null ?
                            Double.parseDouble(Money.formatAmount(item.getVat(), 2)) : JSONObject.NULL);
                    prodJson.put("tax_free", item.getProduct().isTaxFree());
                    prodJson.put("tax_total", item.getCommission());
                    JSONArray sTaxes = new JSONArray();
                    for(Tax2 itax : (ArrayList<Tax2>)item.getTaxes()) {
                        JSONObject tax = itax.toJson();
                        Tax _tax = LibCache.getTax(itax.getId());
                        // A tax code is attached only when the cached Tax exists and its code
                        // parses to a positive int. Codes giving 0 or the -1 default are left off
                        // both the tax object and taxCodesArray.
                        if(_tax!=null && Money.parseIntOrDefault(_tax.getCode(),-1)>0){
                            taxCodesArray.put(Money.parseIntOrDefault(_tax.getCode(),-1));
                            tax.put("code", Money.parseIntOrDefault(_tax.getCode(),-1));
                        }
                        sTaxes.put(tax);
                    }
                    prodJson.put("taxes", sTaxes);
                }
                JSONObject prices = new JSONObject();
                prices.put("cost", prod.getCost());
                prices.put("purchase", prod.getPurchasePrice());
                prices.put("price", prod.getPrice());
                prodJson.put("prices", prices);

                JSONObject productJson = new JSONObject();
                productJson.put("name", prod.getName());
                productJson.put("sku", prod.getSku());
                productJson.put("barcode", prod.getBarcode());
                // When the item's product has no code, the cached product with the same id
                // supplies it; if neither has one, "code" is left out.
                if(!TextUtils.isEmpty(prod.getCode())){
                    productJson.put("code", prod.getCode());
                } else{
                    Product pro = LibCache.getProduct(prod.getId());
                    if(pro!=null) productJson.put("code", pro.getCode());
                }
                if(!TextUtils.isEmpty(item.getMarkingCode()))
                    productJson.put("mark", item.getMarkingCode());
                if(!TextUtils.isEmpty(prod.getUaMarkingType()))
                    productJson.put("uktzed", prod.getUaMarkingType());
                // Codes collected from the item's taxes take priority; the product's own tax code
                // JSON is used only when none were collected, and the key is left out when both
                // are empty.
                if(taxCodesArray.length()>0) {
                    productJson.put("ua_checkbox_taxcode", taxCodesArray);
                } else if(prod.getTaxCodesJson().length()>0){
                    productJson.put("ua_checkbox_taxcode", prod.getTaxCodesJson());
                }
                // The enterprise code is sent as a number only when it parses to a non-zero long;
                // empty or non-numeric codes give 0 and are left out.
                Long ec = Money.parseLongOrDefault(prod.getEnterpriseCode(),0L);
                if(ec!=0L) productJson.put("ua_enterprise_id", ec);
                productJson.put("unit", prod.getUnit());

                JSONObject group = new JSONObject();
                JSONArray properties = new JSONArray();
                JSONObject property;
                for (String key : (Set<String>) prod.getProperties().keySet()) {
                    property = new JSONObject();
                    property.put("key", key);
                    property.put("value", Money.asString((CharSequence) prod.getProperties().get(key)));
                    properties.put(property);
                }
                group.put("property", properties);

                group.put("_id", prod.getGroupId());
                group.put("name", prod.getGroupName());
                productJson.put("group", new JSONObject(group.toString()));

                JSONArray categories = new JSONArray();
                // Categories pass through a HashSet, so duplicates are dropped and the output
                // order is not guaranteed.
                for (Object id : new HashSet<>(prod.getCategories())) {
                    categories.put(id);
                }
                productJson.put("categories", categories);
                productJson.put("type", prod.getType().getKind());

                productJson.put("container", prod.getSetItemsJson());

                prodJson.put("product", productJson);


                prodArray.put(prodJson);
            }
            //rounding subtotal, discount sum, qty and total to pay
            receipt.setSubtotal(Money.roundValue(receipt.getSubtotal(), 2));
            receipt.setDiscountSum(Money.roundValue(receipt.getDiscountSum(), 2));
            receipt.setQty(Money.roundValue(receipt.getQty(), 3));
            // The sum is the rounded subtotal minus the bonus discount, not minus discountSum.
            // Example: subtotal 100.00 and bonus 15.50 give sum 84.50.
            receipt.setSum(Money.roundValue(receipt.getSubtotal()-receipt.getBonusDiscount(), 2));

            if(receipt.getSourceEntity()!=null) {
                JSONObject from = new JSONObject();
                from.put("_id", receipt.getSourceEntity().getId());
                from.put("name", receipt.getSourceEntity().getName());
                from.put("type", receipt.getSourceEntity().getPartyType().getKey());
                docData.put("from", from);
            }
            if(receipt.getTarget()!=null) {
                JSONObject to = new JSONObject();
                to.put("_id", receipt.getTarget().getId());
                to.put("name", receipt.getTarget().getName());
                to.put("type", receipt.getTarget().getPartyType().getKey());
                docData.put("to", to);
            }
            // This party check comes after the product loop and the rounding, so a receipt
            // rejected here has still had its totals rounded.
            if(receipt.getSourceEntity()==null && receipt.getTarget()==null) return null;

            docData.put("_register", receipt.getRegisterNumber());
            docData.put("_shift", receipt.getShift());
            docData.put("type", receipt.getDocType().getKey());
            docData.put("store", store);
            docData.put("products", prodArray);
            docData.put("status", receipt.isStatus());
            docData.put("sub", receipt.getSubtotal());
            // The document-level "discount_sum" is the bonus discount, while each item's
            // "discount_sum" comes from that item's paid sum.
            docData.put("discount_sum", receipt.getBonusDiscount());
            docData.put("sum", receipt.getSum());
            docData.put("qty", receipt.getQty());
            docData.put("date", receipt.getDate());
            docData.put("comment", receipt.getComment());
            docData.put("currency", LibUtils.getCurrency());
            docData.put("cash", receipt.getCash());
            docData.put("change", receipt.getChange());
            docData.put("uds_id", receipt.getUdsId());
            if(!TextUtils.isEmpty(receipt.getNumber())) docData.put("number", receipt.getNumber());
            if(!TextUtils.isEmpty(receipt.getUuid())) docData.put("uuid", receipt.getUuid());
            docData.put("sub_type", receipt.getSubType());
            docData.put("price", receipt.getPrice());

            if(receipt.isTaxEnabled() || receipt.isVatEnabled()) {
                docData.put("vat_sum", receipt.getVatSum()!=null ?
                        Double.parseDouble(Money.formatAmount(receipt.getVatSum(), 2)) : JSONObject.NULL );
                // A receipt without a taxes type is sent as "include". Document taxes get the same
                // positive-code rule as item taxes but do not feed ua_checkbox_taxcode.
                docData.put("tax_type", receipt.getTaxesType()!=null ? receipt.getTaxesType().getKey() : "include");
                docData.put("tax_total", receipt.getTaxTotal());
                JSONArray docTaxes = new JSONArray();
                for(Tax2 itax : (ArrayList<Tax2>)receipt.getTaxes()) {
                    JSONObject tax = itax.toJson();
                    Tax _tax = LibCache.getTax(itax.getId());
                    if(_tax!=null && Money.parseIntOrDefault(_tax.getCode(),-1)>0){
                        tax.put("code", Money.parseIntOrDefault(_tax.getCode(),-1));
                    }
                    docTaxes.put(tax);
                }
                docData.put("taxes", docTaxes);
            }

            // Orders
            docData.put("orders", Document.buildRequestArrayAll(receipt, true));

        } catch (JSONException e) {
            e.printStackTrace();
            // Any JSONException from the steps above drops the whole document and returns null,
            // which sendDocumentWithProducts reports as a conversion error.
            return null;
        }
        return docData;
    }

    /**
     * Posts credentials to "/info". A response without "status" counts as success here, because
     * the default passed to optBoolean is true.
     */
    public static void fetchInfo(String token, String license, final Callback callback) {
        final JSONObject data = new JSONObject();
        JSONObject a = new JSONObject();
        try {
            a.put("is_test", isTest());
            a.put("access_token", token);
            a.put("license_key", license);
            data.put("checkbox", a);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiClient.postBearer(TAG, ApiClient.checkboxUrl + "/info", data,
                new ApiClient.ResponseCallback() {
                    public void handleResponse(JSONObject jsonObject) {
                        if (callback != null) {
                            // Only an explicit "status": false goes to onError, with "result_code"
                            // and "result_desc" passed through.
                            if (jsonObject != null && jsonObject.optBoolean("status", true)) {
                                callback.onSuccess(jsonObject);
                            } else if (jsonObject != null) {
                                callback.onError(jsonObject.optString("result_code", ""), jsonObject.optString("result_desc", ""));
                            } else {
                                callback.onError("", "");
                            }
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (callback != null) {
                            callback.onError("", error.toString());
                        }
                    }

                    @Override
                    public void onResponse(Object o) {
                        handleResponse((JSONObject) o);
                    }
                });
    }

    /**
     * Synchronized lazy creation, so the constructor's preference loading and migration happen
     * only once per process.
     */
    public static synchronized CheckboxManager getInstance() {
        if (instance == null) {
            instance = new CheckboxManager();
        }
        return instance;
    }

    //Get a specific account
    public static Checkbox getAccount(String edrpou){
        // Returns null for an unknown key, which callers such as sendDocumentWithProducts and the
        // shift chains check before using the account.
        return (Checkbox) getInstance().accounts.get(edrpou);
    }

    //Get the key of the default account
    public static String getDefaultAccount(){
        SharedPreferences pref = LibApp.getPreferences();
        // Returns "" when preferences are unavailable or no default has been stored.
        return pref != null ? pref.getString("pref_checkbox_default_account", "") : "";
    }

    public static Set getAccountKeys(){
        // Returns the map's live key view, so removing through it also removes accounts from the
        // map, which is not saved until saveAccounts() runs.
        return getInstance().accounts.keySet();
    }

    //Get full account store
    public static HashMap getAccounts() {
        // Returns the live map, not a copy; the shift chains copy its keys before changing their
        // list.
        return getInstance().accounts;
    }

    //Get full account store as Json
    public static String getAccountsJson() {
        SharedPreferences pref = LibApp.getPreferences();
        // Defaults to "[]" so the constructor can always parse the result as a JSON array.
        return pref != null ? pref.getString("pref_checkbox_multi_account", "[]") : "[]";
    }

    public static JSONObject getShiftInfo(){
        // Returns the stored object itself, so changes made by a caller change the stored shift
        // info until the next successful document.
        return shiftInfo;
    }

    public static String getLicense() {
        SharedPreferences pref = LibApp.getPreferences();
        // This getter and the ones after it read the legacy single-account keys, which the
        // constructor removes after migration. Once migrated they return "".
        return pref != null ? pref.getString("pref_checkbox_license", "") : "";
    }

    public static String getLogin() {
        SharedPreferences pref = LibApp.getPreferences();
        return pref != null ? pref.getString("pref_checkbox_login", "") : "";
    }

    public static String getEdrpou() {
        SharedPreferences pref = LibApp.getPreferences();
        return pref != null ? pref.getString("pref_checkbox_org_edrpou", "") : "";
    }

    public static String getTaxNumber() {
        SharedPreferences pref = LibApp.getPreferences();
        return pref != null ? pref.getString("pref_checkbox_org_tax_number", "") : "";
    }

    public static String getOrgTitle() {
        SharedPreferences pref = LibApp.getPreferences();
        return pref != null ? pref.getString("pref_checkbox_org_title", "") : "";
    }

    public static String getPassword() {
        SharedPreferences pref = LibApp.getPreferences();
        return pref != null ? pref.getString("pref_checkbox_password", "") : "";
    }

    public static String getToken() {
        SharedPreferences pref = LibApp.getPreferences();
        return pref != null ? pref.getString("pref_checkbox_token", "") : "";
    }

    private static boolean isTest() {
        // Every request body carries this flag as "is_test" inside its "checkbox" object.
        return LibUtils.isKktTestAccount();
    }

    /**
     * Exchanges license, login and password for a token at "/token". Success uses the same
     * status-defaults-to-true rule as fetchInfo.
     */
    public static void requestToken(String license, String login, String password, final Callback callback) {
        final JSONObject data = new JSONObject();
        JSONObject a = new JSONObject();
        try {
            a.put("is_test", isTest());
            a.put("license_key", license);
            a.put("login", login);
            a.put("password", password);
            data.put("checkbox", a);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiClient.postBearer(TAG, ApiClient.checkboxUrl + "/token", data,
                new ApiClient.ResponseCallback() {
                    public void handleResponse(JSONObject jsonObject) {
                        if (callback != null) {
                            if (jsonObject != null && jsonObject.optBoolean("status", true)) {
                                callback.onSuccess(jsonObject);
                            } else if (jsonObject != null) {
                                callback.onError(jsonObject.optString("result_code", ""), jsonObject.optString("result_desc", ""));
                            } else {
                                callback.onError("", "");
                            }
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Only this request prints the Volley error stack trace before reporting
                        // it.
                        error.printStackTrace();
                        if (callback != null) {
                            callback.onError("", error.toString());
                        }
                    }

                    @Override
                    public void onResponse(Object o) {
                        handleResponse((JSONObject) o);
                    }
                });
    }

    /**
     * Posts a cash operation at "/cash" using the given account's credentials directly, with no
     * lookup in the account map.
     */
    public static void sendCashOperation(Document doc, Checkbox ch , final Callback callback) {
        final JSONObject data = new JSONObject();
        JSONObject checkbox = new JSONObject();
        JSONObject order = new JSONObject();
        try {
            checkbox.put("is_test", isTest());
            checkbox.put("access_token", ch.getToken());
            checkbox.put("license_key", ch.getLicense());
            data.put("checkbox", checkbox);
            // The order carries only the document's sum, type key and comment.
            order.put("sum", doc.getSum());
            order.put("type", doc.getDocType().getKey());
            order.put("comment", doc.getComment());
            data.put("order", order);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.postBearer(TAG, ApiClient.checkboxUrl + "/cash", data, new ApiClient.ResponseCallback() {
            public void handleResponse(JSONObject resp) {
                if (callback != null) {
                    // Success needs an explicit "status": true. Failure messages are built as in
                    // sendDocumentWithProducts, with the first "result_data" msg added after a
                    // newline, but nothing is tracked.
                    if (resp != null && resp.optBoolean("status", false)) {
                        callback.onSuccess(resp);
                    } else {
                        String code = "";
                        String message = "";
                        if (resp != null) {
                            code = resp.optString("result_code", "");
                            message = resp.optString("result_desc", "");
                            try {
                                JSONArray resultData = resp.optJSONArray("result_data");
                                if(resultData != null && resultData.length()>0){
                                    message += "\n" +resultData.getJSONObject(0).optString("msg","");
                                }
                            } catch (JSONException ignored) {
                            }
                        }
                        callback.onError(code, message);
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    callback.onError("", error.toString());
                }
            }

            @Override
            public void onResponse(Object o) {
                handleResponse((JSONObject) o);
            }
        });
    }

}
