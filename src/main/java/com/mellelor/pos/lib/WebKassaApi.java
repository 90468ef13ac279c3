/*
 * Stores the WebKassa settings in the preferences from LibApp, builds the JSON bodies for cashbox
 * requests and sends them through ApiClient. Most requests start from buildBaseRequest, which
 * reads the stored token and the UniqueNumber inside the stored cashbox JSON at call time. So
 * storeToken and storeCashboxJson must run before requests carry real values. Each send wraps the
 * caller's callback in one of the package's callback classes. These inspect the Errors array,
 * refresh the token through refreshTokenAndRetry or request a Z report, and then call back into
 * this class to resend. Two static fields hold shared state: the latest ticket print lines and the
 * resolved QR accounts.
 */
package com.mellelor.pos.lib;

import app.log.AppLogger;
import app.model.Account;
import app.model.Client;
import app.model.Document;
import app.model.Payment;
import app.model.Receipt;
import app.model.SaleItem;
import app.model.Tax2;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import printer2.BarcodeValidator;
import printer2.LibCache;
import printer2.Money;

public abstract class WebKassaApi {

    /**
     * Holds the latest ticket print lines. setTicketPrintFormat replaces it whole from
     * SaleCallback or CheckLinesCallback. It starts empty and keeps its old contents when a reply
     * carries no lines.
     */
    private static JSONArray ticketPrintFormat = new JSONArray();
    /**
     * Raw list of Account objects resolved from the stored QR account names; getQrAccounts clears
     * and refills this same instance, while storeQrAccounts swaps in a new one.
     */
    private static ArrayList qrAccounts = new ArrayList();

    /**
     * Values are read fresh on every call, so after a token refresh the next request carries the
     * new token. With nothing stored, Token and CashboxUniqueNumber are empty strings.
     */
    public static JSONObject buildBaseRequest() {
        JSONObject param = new JSONObject();
        try {
            param.put("Token",           loadToken());
            param.put("CashboxUniqueNumber", getCashboxUniqueNumber());
            param.put("PaperKind",       3);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return param;
    }

    // ── Request builders ──────────────────────────────────────────────────────

    public static JSONObject buildTokenRequest() {
        JSONObject param = new JSONObject();
        try {
            param.put("Token", loadToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return param;
    }

    // ── Preferences — reads ───────────────────────────────────────────────────

    public static boolean isKzUsed() {
        SharedPreferences prefs = LibApp.getPreferences();
        return prefs != null && prefs.getBoolean("pref_webkassa_kz_used", false);
    }

    /**
     * Each load method returns an empty string, and isKzUsed returns false, both when LibApp has
     * no preferences and when the key was never written, so callers cannot tell the two apart.
     */
    public static String loadBin() {
        SharedPreferences prefs = LibApp.getPreferences();
        return prefs != null ? prefs.getString("pref_webkassa_kz_bin", "") : "";
    }

    public static String loadCashboxJson() {
        SharedPreferences prefs = LibApp.getPreferences();
        return prefs != null ? prefs.getString("pref_webkassa_kz_json_cashbox", "") : "";
    }

    public static String loadLogin() {
        SharedPreferences prefs = LibApp.getPreferences();
        return prefs != null ? prefs.getString("pref_webkassa_kz_login", "") : "";
    }

    public static String loadName() {
        SharedPreferences prefs = LibApp.getPreferences();
        return prefs != null ? prefs.getString("pref_webkassa_kz_name", "") : "";
    }

    public static String loadOfd() {
        SharedPreferences prefs = LibApp.getPreferences();
        return prefs != null ? prefs.getString("pref_webkassa_kz_ofd", "") : "";
    }

    public static String loadPassword() {
        SharedPreferences prefs = LibApp.getPreferences();
        return prefs != null ? prefs.getString("pref_webkassa_kz_password", "") : "";
    }

    public static String loadToken() {
        SharedPreferences prefs = LibApp.getPreferences();
        return prefs != null ? prefs.getString("pref_webkassa_kz_token", "") : "";
    }

    /** Returns the selected QR accounts for KZ kassa. */
    public static ArrayList<Account> getQrAccounts() {
        SharedPreferences prefs = LibApp.getPreferences();
        if (prefs != null) {
            qrAccounts.clear();
            for (String accountName : prefs.getStringSet("pref_webkassa_kz_qr_accounts", new HashSet<>())) {
                Account account = (Account) LibCache.getAccountsMap().get(accountName);
                if (account != null) {
                    qrAccounts.add(account);
                }
            }
        }
        return qrAccounts;
    }

    /** Returns the stored QR account names. */
    public static Set loadQrAccountNames() {
        SharedPreferences prefs = LibApp.getPreferences();
        return prefs != null ? prefs.getStringSet("pref_webkassa_kz_qr_accounts", new HashSet<>()) : new HashSet<>();
    }

    // ── Config checks ─────────────────────────────────────────────────────────

    /** True when the cashbox JSON is stored. */
    public static boolean hasCashboxJson() {
        return !TextUtils.isEmpty(loadCashboxJson());
    }

    /** True when a token is stored. */
    public static boolean hasToken() {
        return !TextUtils.isEmpty(loadToken());
    }

    /**
     * True when the integration is fully set up:
     * WebKassa enabled + Kazakhstan zone + token + cashbox JSON stored.
     */
    public static boolean isFullyConfigured() {
        return isWebKassaEnabled() && hasToken() && hasCashboxJson() && LibUtils.isKazakhstan();
    }

    /** True when the WebKassa integration is switched on in preferences. */
    public static boolean isWebKassaEnabled() {
        return isKzUsed();
    }

    // ── Cashbox operations ────────────────────────────────────────────────────

    public static boolean isCashboxReady() {
        return LibUtils.isKktTestAccount();
    }

    /**
     * Sends a money operation to the cashbox.
     *
     * @param url                 cashbox base URL.
     * @param operationUniqueId   sent as ExternalCheckNumber.
     * @param sum                 operation sum.
     * @param operationType       sent as OperationType.
     * @param callback            response callback.
     */
    public static void sendCashOperation(String url,
                                         String operationUniqueId,
                                         double sum,
                                         long   operationType,
                                         final ApiClient.ResponseCallback callback) {
        JSONObject param = buildBaseRequest();
        try {
            // The sum is rounded to two places only in the request body; PaymentCallback keeps the
            // unrounded value, so a resend rounds again from the same input.
            param.put("Sum",                 Money.round(sum, 2));
            param.put("OperationType",       operationType);
            param.put("ExternalCheckNumber", operationUniqueId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // PaymentCallback keeps every argument so that after a token refresh (error code 2) or a Z
        // report (error code 11) the same operation can be resent through this method with the
        // same ExternalCheckNumber.
        ApiClient.postMoneyOperation(url, param, new PaymentCallback(url, callback, operationUniqueId, sum, operationType));
    }

    public static void fetchCashboxStatus(String    url,
                                          boolean   printReport,
                                          ApiClient.ResponseCallback callback) {
        // Uses ApiClient.xReport; when printReport is true, ShiftStatusCallback prints Data as a
        // shift report with its second argument false.
        ApiClient.xReport(url, buildBaseRequest(), new ShiftStatusCallback(url, callback, printReport));
    }

    public static void fetchCashboxInfo(String    url,
                                        boolean   printReport,
                                        ApiClient.ResponseCallback callback) {
        // Uses ApiClient.zReport; when printReport is true, CashboxInfoCallback prints Data with
        // its second argument true. PaymentCallback and SaleCallback call this with true before
        // resending after error code 11.
        ApiClient.zReport(url, buildBaseRequest(), new CashboxInfoCallback(url, callback, printReport));
    }

    // ── Preferences — writes ──────────────────────────────────────────────────

    public static boolean storeKzUsed(boolean value) {
        // Returns the stored value rather than a success flag, so false comes back both when false
        // is stored and when there are no preferences.
        SharedPreferences prefs = LibApp.getPreferences();
        if (prefs != null) {
            prefs.edit().putBoolean("pref_webkassa_kz_used", value).apply();
            return value;
        }
        return false;
    }

    public static boolean storeBin(String value) {
        SharedPreferences prefs = LibApp.getPreferences();
        if (prefs != null) {
            prefs.edit().putString("pref_webkassa_kz_bin", value).apply();
            return true;
        }
        return false;
    }

    public static boolean storeCashboxJson(JSONObject cashbox) {
        SharedPreferences prefs = LibApp.getPreferences();
        if (prefs != null) {
            // A null cashbox removes the entry, after which hasCashboxJson is false and requests
            // carry an empty CashboxUniqueNumber.
            if (cashbox == null) {
                prefs.edit().remove("pref_webkassa_kz_json_cashbox").apply();
            } else {
                prefs.edit().putString("pref_webkassa_kz_json_cashbox", cashbox.toString()).apply();
            }
            return true;
        }
        return false;
    }

    public static boolean storeLogin(String value) {
        SharedPreferences prefs = LibApp.getPreferences();
        if (prefs != null) {
            // Null or empty input removes the login instead of storing it; storePassword and
            // storeToken follow the same rule.
            if (TextUtils.isEmpty(value)) {
                prefs.edit().remove("pref_webkassa_kz_login").apply();
            } else {
                prefs.edit().putString("pref_webkassa_kz_login", value).apply();
            }
            return true;
        }
        return false;
    }

    public static boolean storeName(String value) {
        SharedPreferences prefs = LibApp.getPreferences();
        if (prefs != null) {
            prefs.edit().putString("pref_webkassa_kz_name", value).apply();
            return true;
        }
        return false;
    }

    public static boolean storeOfd(String value) {
        SharedPreferences prefs = LibApp.getPreferences();
        if (prefs != null) {
            prefs.edit().putString("pref_webkassa_kz_ofd", value).apply();
            return true;
        }
        return false;
    }

    public static boolean storePassword(String value) {
        SharedPreferences prefs = LibApp.getPreferences();
        if (prefs != null) {
            if (TextUtils.isEmpty(value)) {
                prefs.edit().remove("pref_webkassa_kz_password").apply();
            } else {
                prefs.edit().putString("pref_webkassa_kz_password", value).apply();
            }
            return true;
        }
        return false;
    }

    /** Saves the selected QR accounts for KZ kassa. */
    public static void storeQrAccounts(Set value) {
        // The cached list is replaced before preferences are checked, so without preferences it
        // ends empty and nothing is saved.
        SharedPreferences prefs = LibApp.getPreferences();
        qrAccounts = new ArrayList();
        if (prefs != null) {
            // Each element is cast to String while iterating, so a non-String element throws
            // ClassCastException after some accounts were added but before the set is saved.
            for (String accountName : (Set<String>) value) {
                Account account = (Account) LibCache.getAccountsMap().get(accountName);
                if (account != null) {
                    qrAccounts.add(account);
                }
            }
            prefs.edit().putStringSet("pref_webkassa_kz_qr_accounts", value).apply();
        }
    }

    public static boolean storeToken(String value) {
        SharedPreferences prefs = LibApp.getPreferences();
        if (prefs != null) {
            if (TextUtils.isEmpty(value)) {
                prefs.edit().remove("pref_webkassa_kz_token").apply();
            } else {
                prefs.edit().putString("pref_webkassa_kz_token", value).apply();
            }
            return true;
        }
        return false;
    }

    /**
     * Logs in again with the stored login and password against the same url. When the reply has
     * Data, it stores Data.Token; a Data without Token stores an empty string, which removes the
     * saved token. The whole reply then goes to callback whether or not it holds Errors. Repeating
     * the original request is left to that callback.
     */
    public static void refreshTokenAndRetry(final String url, final ApiClient.ResponseCallback callback) {
        authorize(url, getLogin(), getPassword(), new ApiClient.ResponseCallback() {
            public void handleResponse(JSONObject response) {
                if (response != null) {
                    JSONObject data = response.optJSONObject("Data");
                    if (data != null) {
                        storeToken(data.optString("Token", ""));
                    }
                }
                if (callback != null) callback.onResponse(response);
            }
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) callback.onErrorResponse(error);
            }
            @Override
            public void onResponse(Object response) {
                // The reply is cast to JSONObject here, as in every wrapper in this package, so a
                // reply of another type throws ClassCastException.
                handleResponse((JSONObject) response);
            }
        });
    }

    // ── Cloud API calls ───────────────────────────────────────────────────────

    public static void authorize(String url, String login, String password, final ApiClient.ResponseCallback callback) {
        // Sends Login and Password through ApiClient.authorizeKkm and relays the reply unchanged;
        // nothing from the reply is stored by this method.
        JSONObject param = new JSONObject();
        try {
            param.put("Login",    login);
            param.put("Password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.authorizeKkm(url, param, new ApiClient.ResponseCallback() {
            public void handleResponse(JSONObject response) {
                if (callback != null) callback.onResponse(response);
            }
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) callback.onErrorResponse(error);
            }
            @Override
            public void onResponse(Object response) {
                handleResponse((JSONObject) response);
            }
        });
    }

    /**
     * Relays the reply of ApiClient.createCashboxes unchanged; this method stores nothing from it.
     */
    public static void fetchCashboxes(String url, final ApiClient.ResponseCallback callback) {
        ApiClient.createCashboxes(url, buildTokenRequest(), new ApiClient.ResponseCallback() {
            public void handleResponse(JSONObject response) {
                if (callback != null) callback.onResponse(response);
            }
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) callback.onErrorResponse(error);
            }
            @Override
            public void onResponse(Object response) {
                handleResponse((JSONObject) response);
            }
        });
    }

    /** Returns the stored BIN. */
    public static String getBin() {
        return loadBin();
    }

    /**
     * Returns the UniqueNumber stored in the cashbox JSON.
     */
    public static String getCashboxUniqueNumber() {
        // Parses the stored cashbox JSON on every call. An empty or unparsable entry throws
        // JSONException here and yields an empty string, as does a missing UniqueNumber key.
        try {
            JSONObject cashbox = new JSONObject(loadCashboxJson());
            return cashbox.optString("UniqueNumber", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Requests ticket print lines for a previously sent check and stores them
     * in the internal ticketPrintFormat cache.
     */
    public static void fetchCheckLines(String url, String uuid, final ApiClient.ResponseCallback callback) {
        // The uuid is sent as ExternalCheckNumber. CheckLinesCallback copies Data.Lines from the
        // reply into the ticketPrintFormat cache before the caller's callback runs.
        JSONObject param = buildBaseRequest();
        try {
            param.put("ExternalCheckNumber", uuid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.printTicket(url, param, new CheckLinesCallback(url, callback, uuid));
    }

    public static JSONArray getTicketPrintFormat() {
        // Returns the cached array itself, so changes a caller makes to it stay in the cache until
        // the next setTicketPrintFormat.
        return ticketPrintFormat;
    }

    static void setTicketPrintFormat(JSONArray lines) {
        try {
            // Copies lines by a string round trip, so later edits to the reply's array do not
            // reach the cache; a parse failure leaves an empty array.
            ticketPrintFormat = new JSONArray(lines.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            ticketPrintFormat = new JSONArray();
        }
    }

    public static String getLogin() { return loadLogin(); }
    public static String getName() { return loadName(); }
    public static String getOfd() { return loadOfd(); }
    public static String getPassword() { return loadPassword(); }

    public static void saveBin(String bin) { storeBin(bin); }

    /** Persists new credentials so that future token-refresh calls use them. */
    public static void saveCredentials(String login, String password) {
        // Empty values remove the stored entries, so the next refreshTokenAndRetry logs in with
        // empty strings.
        storeLogin(login);
        storePassword(password);
    }

    /** Persists the cashbox display name. */
    public static void saveCashboxName(String name) { storeName(name); }

    public static void saveOfd(String ofd) { storeOfd(ofd); }

    /**
     * Sends a check for the receipt without explicit payment documents or return basis details.
     */
    public static void sendCheck(String url, Receipt receipt,
                                 final ApiClient.ResponseCallback callback) {
        // Passes null for both payment documents and return basis details, so payments come from
        // the receipt alone and no ReturnBasisDetails is sent.
        sendCheckWithPayments(url, receipt, null, null, callback);
    }

    /**
     * Builds and sends a check for the receipt. Payments are taken from paymentDocuments when
     * given, otherwise from the receipt's split payments, otherwise from its paid cash sum.
     *
     * @param url                      cashbox base URL
     * @param receipt                  the receipt to send (Sale, Return, etc.)
     * @param paymentDocuments         optional payment documents
     * @param returnBasisDetails       optional JSON string sent as ReturnBasisDetails
     * @param callback                 callback for response
     */
    public static void sendCheckWithPayments(String url, Receipt receipt,
                                           List paymentDocuments,
                                           String returnBasisDetails,
                                           final ApiClient.ResponseCallback callback) {
        Client contact = null;
        String email = null;
        int operationType = 0;

        // Only SALE and RETURN_SALE set a client and an OperationType, 2 and 3; any other document
        // type is sent with OperationType 0 and no customer email. A sale looks the client up from
        // the receipt's target, a return from its source entity.
        switch (receipt.getDocType().getType()) {
            case SALE: {
                contact = LibCache.getClient(receipt.getTarget().getId());
                operationType = 2;
                break;
            }
            case RETURN_SALE: {
                contact = LibCache.getClient(receipt.getSourceEntity().getId());
                operationType = 3;
                break;
            }
        }

        if (contact != null) {
            // Only the client's first email is used.
            email = contact.getEmail(0);
        }

        JSONObject param = buildBaseRequest();
        try {
            param.put("OperationType",       operationType);
            param.put("ExternalCheckNumber", receipt.getUuid());

            // Holds the Positions array, one entry per sale item in the order of the receipt's
            // product copy.
            JSONArray length = new JSONArray();
            ArrayList<SaleItem> productsCopy = receipt.getProductsCopy();
            for (SaleItem item : productsCopy) {
                JSONObject position = new JSONObject();
                position.put("PositionName", Money.sanitize(item.getProduct().getName()));
                // Price and Discount are rounded to two places and Count to three, so fractional
                // quantities keep more precision than money amounts.
                position.put("Price",        Money.round(item.getPrice(), 2));
                position.put("Count",        Money.round(item.getQuantity(), 3));
                position.put("Discount",     Money.round(item.getDiscountSum(), 2));

                // Only the first tax of an item is sent, with its total, its rate and TaxType 100;
                // an item without taxes gets zero Tax, TaxType and TaxPercent.
                if (!item.getTaxes().isEmpty()) {
                    Tax2 firstTax = (Tax2) item.getTaxes().get(0);
                    position.put("Tax",        Money.round(firstTax.getTotal(), 2));
                    position.put("TaxType",    100);
                    position.put("TaxPercent", firstTax.getRate());
                } else {
                    position.put("Tax",        0.0);
                    position.put("TaxType",    0);
                    position.put("TaxPercent", 0);
                }

                // Marking code, GTIN and NTIN are added only when non-empty, so items without them
                // send no such keys.
                if (!TextUtils.isEmpty(item.getMarkingCode())) {
                    position.put("Mark", item.getMarkingCode());
                }
                if (!TextUtils.isEmpty(item.getProduct().getGtin())) {
                    position.put("GTIN", item.getProduct().getGtin());
                }
                if (!TextUtils.isEmpty(item.getProduct().getNtin())) {
                    position.put("NTIN", item.getProduct().getNtin());
                }

                length.put(position);
            }
            param.put("Positions", length);

            JSONArray checkPayments = new JSONArray();
            // Read once per check; an account name found in this set marks a payment as
            // PaymentType 4.
            Set qrAccountNames = loadQrAccountNames();
            
            // Payments come from exactly one source, in this priority: the given payment
            // documents, then the receipt's split payments, then a single payment of the receipt's
            // cash sum.
            if (paymentDocuments != null && !paymentDocuments.isEmpty()) {
                AppLogger.logInfoWithTag("SSS", "create payment 1");
                for (Document doc : (List<Document>) paymentDocuments) {
                    JSONObject payment = new JSONObject();
                    // The absolute value is sent, so a document with a sum of -250 goes out as
                    // 250; non-cash documents get PaymentType 1, cash ones 0.
                    payment.put("Sum", Money.round(Math.abs(doc.getSum().doubleValue()), 2));
                    payment.put("PaymentType", !doc.isCash() ? 1 : 0);
                    checkPayments.put(payment);
                }
            } else if (receipt.getSplitPayments() != null && !receipt.getSplitPayments().isEmpty()) {
                AppLogger.logInfoWithTag("SSS", "create payment 3");
                for (Payment p : (ArrayList<Payment>) receipt.getSplitPayments()) {
                    JSONObject payment = new JSONObject();
                    double paymentAmount = p.getSum();
                    // For a split payment of type 1, the receipt's cash sum replaces the payment's
                    // own sum whenever that cash sum is positive. With a split payment of 500 and
                    // receipt cash of 600, 600 is sent.
                    if (p.getTypePayment() == 1 && receipt.getCash() > 0) {
                        paymentAmount = receipt.getCash();
                    }
                    payment.put("Sum", Money.round(paymentAmount, 2));
                    // No account name gives PaymentType 0, a name stored as a QR account gives 4,
                    // and any other name gives 1.
                    payment.put("PaymentType", TextUtils.isEmpty(p.getAccountName()) ? 0 : qrAccountNames.contains(p.getAccountName()) ? 4 : 1);
                    checkPayments.put(payment);
                }
            } else {
                // Fallback to single payment if no split payments exist
                AppLogger.logInfoWithTag("SSS", "create payment 2");
                JSONObject payment = new JSONObject();
                payment.put("Sum", Money.round(receipt.getCash(), 2));
                // Same mapping as for split payments, keyed on the receipt's pay type string
                // instead of an account name.
                payment.put("PaymentType", TextUtils.isEmpty(receipt.getPayType()) ? 0 : qrAccountNames.contains(receipt.getPayType()) ? 4 : 1);
                checkPayments.put(payment);
            }
            
            param.put("Payments", checkPayments);
            // Change is rounded to two places like the other money amounts.
            param.put("Change", Money.round(receipt.getChange(), 2));
            param.put("RoundType", 0);

            // CustomerEmail is added only when BarcodeValidator accepts the client's first email.
            if (BarcodeValidator.isValidEmail(email)) {
                param.put("CustomerEmail", email);
            }
            
            // The string must hold a JSON object; if it does not parse, the error is printed and
            // the check is sent without ReturnBasisDetails.
            if (!TextUtils.isEmpty(returnBasisDetails)) {
                try {
                    JSONObject basisObj = new JSONObject(returnBasisDetails.toString());
                    param.put("ReturnBasisDetails", basisObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Log a copy of the request without the token
        JSONObject loggedParam;
        // The copy lets the Token be removed for the log without touching the body being sent; if
        // copying fails, an empty object is logged.
        try {
            loggedParam = new JSONObject(param.toString());
            loggedParam.remove("Token");
        } catch (JSONException e) {
            loggedParam = new JSONObject();
        }
        AppLogger.logVerbose("SSS", "WEBKASSA REQEST >> " + loggedParam);
        // SaleCallback keeps the receipt and return basis details so that a resend after error
        // code 2 or 11 can rebuild the same check.
        ApiClient.createCheck(url, param, new SaleCallback(url, callback, receipt, returnBasisDetails));
    }
}
