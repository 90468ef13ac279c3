/*
 * Sends the point-of-sale app's fiscal operations to a local HTTP fiscal service as JSON POST
 * requests: sales and returns, opening and closing shifts, X and Z reports, cash deposits and
 * withdrawals, and a registration-status check. Each entry point builds a URL with baseUrl() and a
 * body with buildDocJSON, buildOrderJSON or buildCashierJSON, and posts it once through
 * ApiClient.postNoRetry. An anonymous callback then sorts the reply through parseResult into
 * success, pending or error and passes that on to the caller's callback. SharedPreferences hold
 * the shared state: the register type picks the port, an optional URL replaces the address,
 * "pref_name" supplies the cashier, and the fm number saved by onRequest is used by return
 * documents.
 */
package com.mellelor.pos.newcaskg;

import app.analytics.EventTracker;
import app.dialog.fiscal.DialogActionSink;
import app.dialog.fiscal.DialogEventSink;
import app.dialog.fiscal.DialogListener;
import app.dialog.fiscal.DialogState;
import app.dialog.fiscal.FiscalNumberInputDialog;
import app.log.AppLogger;
import app.main.ShiftDetailFragment;
import app.main.ShiftFragment;
import app.model.Document;
import app.model.NamedEntity;
import app.model.Payment;
import app.model.Receipt;
import app.model.SaleItem;
import app.model2.TransactionType;

import com.android.volley.VolleyError;
import com.mellelor.pos.BaseDialogActivity;
import com.mellelor.pos.lib.ApiClient;
import com.mellelor.pos.lib.KktHelper;
import com.mellelor.pos.lib.LibApp;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import printer2.ErrorMessageHelper;
import printer2.Money;

/**
 * The overridden DialogListener methods are the operations: onItemSelected and showMessage
 * fiscalise receipts, onResult opens a shift, setContent closes one, onAction prints an X report,
 * onRequest checks registration, and showDialog and hideDialog register deposits and withdrawals.
 */
public final class NewCasFiscalService implements DialogListener {
    public static final Companion Companion = new Companion(null);

    /**
     * The static block sets this to false, so onItemSelected takes the emulation branch only if
     * that assignment is changed.
     */
    private static final boolean emulated;
    /**
     * getTitle returns this value.
     */
    private final String name = "NewCas";
    private final boolean enabled = true;


    /**
     * Outcome of one service reply as built by parseResult; PendingResult and SuccessResult are
     * singletons, and every caller tells the cases apart with instanceof.
     */
    public interface SendResult {
        final class ErrorResult implements SendResult {
            private final String errorMessage;
            private final String code;

            /**
             * code holds the reply's status as text, or "-1" when there was no response to read a
             * status from.
             */
            public ErrorResult(String errorMessage, String code) {
                Intrinsics.checkNotNullParameter(errorMessage, "errorMessage");
                Intrinsics.checkNotNullParameter(code, "code");

                this.errorMessage = errorMessage;
                this.code = code;
            }

            public final String getErrorMessage() {
                return this.errorMessage;
            }

            public final String getCode() {
                return this.code;
            }
        }
        final class PendingResult implements SendResult {
            public static final PendingResult INSTANCE = new PendingResult();

            private PendingResult(){}
        }
        final class SuccessResult implements SendResult {
            public static final SuccessResult INSTANCE = new SuccessResult();

            private SuccessResult(){}
        }
    }

    /**
     * code is sent as "recType"; buildDocJSON only picks Sale or ReturnSale.
     */
    private enum DocumentType {
        Sale(1),
        ReturnSale(2),
        Purchase(3),
        ReturnPurchase(4);

        private static final EnumEntries<DocumentType> entries = EnumEntriesKt.enumEntries(values());

        private final int code;

        DocumentType(int code){
            this.code = code;
        }

        public final int getCode(){
            return this.code;
        }
    }

    /**
     * The ordinal is the value sent as "payType" (CASH 0, CARD 1), so reordering the constants
     * changes what the service receives.
     */
    private enum PaymentType {
        CASH,
        CARD;

        private static final EnumEntries<PaymentType> entries = EnumEntriesKt.enumEntries(values());
    }

    /**
     * Receives the text entered in the fiscal-number dialog, passed through notifyInput.
     */
    public interface InputListener {
        void onInput(String input);
    }

    @Override
    public String getTitle() {
        return name;
    }


    public NewCasFiscalService() {
    }

    static {
        emulated = false;
    }

    /**
     * Maps a receipt reply onto ApiCallback in a fixed way: onSuccess receives a String, an
     * ErrorResult or a VolleyError, and onFailure receives the fd number text for both pending and
     * successful replies.
     */
    private final ApiClient.ResponseCallback createSaveDocListener(KktHelper.ApiCallback callback) {
        return new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("NewCasUtils", "getOnSaveDocListener onResponse: " + response);
                // A missing body reaches onSuccess as the plain string "UNKNOWN_ERROR", not as an
                // ErrorResult.
                if (response == null) {
                    if (callback != null) {
                        callback.onSuccess("UNKNOWN_ERROR");
                    }
                } else {
                    SendResult result = parseResult(response);
                    if (result instanceof SendResult.ErrorResult) {
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    } else if (result instanceof SendResult.PendingResult) {
                        // On a pending reply the service is first asked to reprint its last
                        // document; that request's reply is only logged.
                        dismiss();
                        if (callback != null) {
                            callback.onFailure(parseFdNumber(response));
                        }
                    } else if (result instanceof SendResult.SuccessResult) {
                        if (callback != null) {
                            callback.onFailure(parseFdNumber(response));
                        }
                    } else {
                        throw new NoWhenBranchMatchedException();
                    }
                }
            }
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("NewCasUtils", "-[=: " + error);
                // A null VolleyError produces no callback at all.
                if (error != null && callback != null) {
                    callback.onSuccess(error);
                }
            }
        };
    }

    /**
     * Body for registerDeposit and registerWithdrawal: the document sum formatted to two decimals,
     * plus "withdrawPos" false only when the document type's method is CREDIT.
     */
    private final JSONObject buildOrderJSON(Document order) {
        try {
            JSONObject json = new JSONObject();
            Number sum = order.getSum();
            Intrinsics.checkNotNullExpressionValue(sum, "getSum(...)");
            json.put("amount", Money.format(sum.doubleValue(), 2));
            if (order.getDocType().getMethod() == TransactionType.CREDIT) {
                json.put("withdrawPos", false);
            }
            Log.d("NewCasUtils", "getDocJSON: " + json);
            return json;
        } catch (Throwable thrown) {
            // JSONObject.put declares JSONException; sneakyThrow passes it to the caller unchanged
            // and undeclared.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Converts an account type code to a PaymentType ordinal: 1 gives 0 (CASH), 2 gives 1 (CARD),
     * and any other code, such as 3, also gives 0.
     */
    private final int toPaymentTypeOrdinal(int accountTypeCode){
        return switch (accountTypeCode) {
            case 1 -> PaymentType.CASH.ordinal();
            case 2 -> PaymentType.CARD.ordinal();
            default -> 0;
        };
    }

    /**
     * Step one of opening a shift: a null body, a non-success reply or a transport error goes
     * straight to requestOpenShift, while a successful reply is checked for the current day state.
     */
    private final ApiClient.ResponseCallback createCheckShiftListener(DialogEventSink callback) {
        return new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("NewCasUtils", "getCheckShiftJSONListener onResponse: " + response);
                SendResult sendResult = response != null ? parseResult(response) : null;
                NewCasFiscalService service = NewCasFiscalService.this;
                if (!(sendResult instanceof SendResult.SuccessResult)) {
                    service.requestOpenShift(callback);
                } else {
                    // dayState is compared against DialogState ordinals, so the service's
                    // numbering must match that enum's order; a missing key gives null, and a
                    // non-numeric value throws from readIntOrNull.
                    Integer dayState = readIntOrNull(response, "dayState");
                    int code = DialogState.Opened.ordinal();
                    if (dayState != null && dayState == code) {
                        Log.d("NewCasUtils", "onResponse getCheckShiftJSONListener: shift opened");
                        NewCasFiscalService service2 = NewCasFiscalService.this;
                        // An already opened shift is closed first, then a new one is opened.
                        service2.setContent(new ShiftFragment.PaymentCallback() {
                            // The close result is not checked: openDay is requested whether
                            // closeDay failed or succeeded.
                            @Override
                            public void onError2(String errorMessage) {
                                service2.requestOpenShift(callback);
                            }
                            @Override
                            public void onSuccess() {
                                service2.requestOpenShift(callback);
                            }
                        });
                    } else {
                        int i = DialogState.Closed.ordinal();
                        // When dayState is absent or matches neither Opened nor Closed, neither
                        // branch runs and callback is never invoked.
                        if (dayState != null && dayState == i) {
                            Log.d("NewCasUtils", "onResponse getCheckShiftJSONListener: shift closed");
                            service.requestOpenShift(callback);
                        }
                    }
                }
            }
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("NewCasUtils", "onErrorResponse getCheckShiftJSONListener: " + (error != null ? error.getMessage() : null));
                requestOpenShift(callback);
            }
        };
    }

    /**
     * Close-day outcome: success calls onSuccess, an error passes its message to onError2, and
     * pending prints the last Z-report and then calls onSuccess.
     */
    private final ApiClient.ResponseCallback createCloseShiftListener(ShiftFragment.PaymentCallback callback) {
        return new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("NewCasUtils", "closeShift response: " + response);
                SendResult result = response != null ? parseResult(response) : null;
                if (result instanceof SendResult.SuccessResult) {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } else if (result instanceof SendResult.ErrorResult) {
                    if (callback != null) {
                        callback.onError2(((SendResult.ErrorResult) result).getErrorMessage());
                    }
                } else if (result instanceof SendResult.PendingResult) {
                    requestLastZReport();
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } else {
                    // result is null only when the response was null, because parseResult returns
                    // one of the three SendResult types.
                    if (result != null) {
                        throw new NoWhenBranchMatchedException();
                    }
                    if (callback != null) {
                        callback.onError2("UNKNOWN_ERROR");
                    }
                }
            }
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    // Status code and message are joined with a space here, while
                    // requestOpenShift, showDialog and hideDialog join them with no separator.
                    callback.onError2(ErrorMessageHelper.getStatusCode(error) + " " + ErrorMessageHelper.getMessageFor(error));
                }
                Log.d("NewCasUtils", "closeShift onErrorResponse: " + error);
            }
        };
    }

    @Override
    public void setContent(ShiftFragment.PaymentCallback callback) {
        String requestUrl = baseUrl() + "/fiscal/shifts/closeDay/";
        JSONObject json = buildCashierJSON();
        ApiClient.postNoRetry("NewCasUtils", requestUrl, json, createCloseShiftListener(callback));
    }

    @Override
    public void onItemSelected(KktHelper.ApiCallback callback, Receipt doc) {
        Intrinsics.checkNotNullParameter(doc, "doc");
        EventTracker.trackEventPairs("PAPP_NewCasSale", "docNum", doc.getNumber(), "docId", doc.getDocId());
        if (emulated) {
            Log.d("NewCasUtils", "saveSaleDocument: EMULATION ON \u2014 fake success without NewCas service");
            // The fake result is posted to the main looper after 300 ms, so callback runs on the
            // UI thread.
            new Handler(Looper.getMainLooper()).postDelayed(() -> emulatedSaveSuccess(callback), 300L);
            return;
        }
        String requestUrl = baseUrl() + "/fiscal/bills/openAndCloseRec/";
        JSONObject json = buildDocJSON(doc, "", CollectionsKt.emptyList());
        ApiClient.postNoRetry("NewCasUtils", requestUrl, json, createSaveDocListener(callback));
    }

    @Override
    public void dismiss() {
        String dismissUrl = baseUrl() + "/fiscal/commons/printLastDocument/";
        ApiClient.ResponseCallback dismissListener = new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("NewCasUtils", "onResponse printLastDocument: " + response);
            }
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("NewCasUtils", "onErrorResponse printLastDocument: " + error);
            }
        };
        ApiClient.postNoRetry("NewCasUtils", dismissUrl, new JSONObject(), dismissListener);
    }

    /**
     * A non-empty sourceFdNumber is the only thing that marks a return. For example, "" gives Sale
     * with recType 1, and "57" gives ReturnSale with recType 2, plus the source fm and fd numbers
     * and payItems built from orders rather than from split payments.
     */
    private final JSONObject buildDocJSON(Receipt doc, String sourceFdNumber, List orders) {
        try {
            boolean isReturn = sourceFdNumber.length() > 0;
            DocumentType type = isReturn ? DocumentType.ReturnSale : DocumentType.Sale;

            JSONObject jsonDoc = new JSONObject();
            jsonDoc.put("recType", type.getCode());
            if (type == DocumentType.ReturnSale) {
                SharedPreferences sharedPref2 = LibApp.getPreferences();
                // The fm number comes from the value stored by storeFmNumber, and is "" if none
                // was stored; with no preferences the value is null, and JSONObject.put with null
                // removes the key.
                jsonDoc.put("sourceFMNumber", sharedPref2 != null ? sharedPref2.getString("new_cas_fm_number_key", "") : null);
                jsonDoc.put("sourceFDNumber", sourceFdNumber);
            }

            JSONArray productsArray = new JSONArray();
            for (SaleItem item : doc.getProductsCopy()) {
                JSONObject product = new JSONObject();
                product.put("count", item.getQuantity());
                product.put("price", item.getPrice());
                product.put("itemName", item.getProduct().getName());
                product.put("article", item.getProduct().getSku());
                product.put("total", item.getPayable());
                // Products without a marking code send an empty "mark".
                product.put("mark", item.getProduct().hasMarkingCode() ? item.getMarkingCode() : "");
                product.put("unit", item.getProduct().getUnit());
                // 1 marks a weighed product, 0 a piece-counted one.
                product.put("calcType", item.getProduct().isWeighed() ? 1 : 0);
                // Only the first tax's rate is sent, and "vatRate" is left out when the item has
                // no taxes.
                if (!item.getTaxes().isEmpty()) {
                    product.put("vatRate", item.getTaxes().get(0).getRate());
                }
                // "stRate" is added only for a positive value, so zero and negative values are
                // left out.
                if (item.getProduct().getNsp() > 0) {
                    product.put("stRate", item.getProduct().getNsp());
                }
                productsArray.put(product);
            }
            jsonDoc.put("goods", productsArray);

            JSONArray discountsArray = new JSONArray();
            JSONObject discount = new JSONObject();
            // One discount entry with the receipt's total discount is always sent, even when that
            // total is zero.
            discount.put("amount", doc.getDiscountSum());
            discountsArray.put(discount);
            jsonDoc.put("discounts", discountsArray);

            if (isReturn) {

                JSONArray payItemsArray = new JSONArray();

                // The raw list is cast element by element, so any element that is not a Document
                // throws ClassCastException here.
                for (Document order : (List<Document>) orders) {
                    JSONObject payItem = new JSONObject();
                    // A return pays back each order as CASH when isCash() is true and as CARD
                    // otherwise, with the order's sum sent as an unformatted double.
                    PaymentType paymentType = order.isCash() ? PaymentType.CASH : PaymentType.CARD;
                    payItem.put("payType", paymentType.ordinal());
                    Number sum = order.getSum();
                    Intrinsics.checkNotNullExpressionValue(sum, "getSum(...)");
                    payItem.put("total", sum.doubleValue());
                    payItemsArray.put(payItem);
                }
                jsonDoc.put("payItems", payItemsArray);
            } else {
                JSONArray payItemsArray = new JSONArray();

                for (Payment payment : doc.getSplitPayments()) {
                    JSONObject payItem = new JSONObject();

                    // A null payment is sent as cash with an empty title and a total formatted
                    // from 0.0.
                    payItem.put("payType", payment != null ? toPaymentTypeOrdinal(payment.getTypePayment()) : PaymentType.CASH.ordinal());
                    payItem.put("paid", false);
                    String paymentTitle = "";
                    if (payment != null) {
                        NamedEntity account = payment.getAccount();
                        if (account != null) {
                            String accountName = account.getName();
                            if (accountName != null) {
                                paymentTitle = accountName;
                            }
                        }
                    }

                    payItem.put("title", paymentTitle);
                    payItem.put("total", Money.formatSum(payment != null ? payment.getSum() : 0.0, 2));
                    payItemsArray.put(payItem);
                }

                jsonDoc.put("payItems", payItemsArray);
            }

            Log.d("NewCasUtils", "getDocJSON: " + jsonDoc);
            return jsonDoc;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * optInt falls back to 0, so a missing or non-numeric "fdNumber" gives "0", and a null
     * response gives the text "null" via String.valueOf.
     */
    private final String parseFdNumber(JSONObject response) {
        String fdText;
        Integer fdNumber = response != null ? response.optInt("fdNumber", 0) : null;
        fdText = String.valueOf(fdNumber);
        return fdText;
    }

    @Override
    public void showMessage(KktHelper.ApiCallback callback, Receipt doc, String sourceFdNumber, List orders) {
        Intrinsics.checkNotNullParameter(doc, "doc");
        Intrinsics.checkNotNullParameter(orders, "orders");

        String requestUrl = baseUrl() + "/fiscal/bills/openAndCloseRec/";
        JSONObject json = buildDocJSON(doc, sourceFdNumber != null ? sourceFdNumber : "", orders);
        ApiClient.postNoRetry("NewCasUtils", requestUrl, json, createSaveDocListener(callback));
    }

    private String getPort() {
        String port = "4447";
        SharedPreferences preferences = LibApp.getPreferences();
        // The stored int indexes RegisterType.values(); without preferences index 0 is used, and a
        // stored value outside the enum's range throws ArrayIndexOutOfBoundsException.
        int registerType = preferences != null ? preferences.getInt("kkt_new_cas_register_type", NewCaseViewModel.RegisterType.Cloud.ordinal()) : 0;
        // Cloud selects port 4445; every other register type keeps 4447.
        if (NewCaseViewModel.RegisterType.values()[registerType] == NewCaseViewModel.RegisterType.Cloud) {
            port = "4445";
        }

        return port;
    }

    /** Maps the service status: 0 is success, 9-10 pending, anything else an error. */
    private SendResult parseResult(JSONObject response) {
        // optInt returns 0 for a missing or non-numeric status, so a reply without "status" counts
        // as success; optString returns "" rather than null, so the "UNKNOWN_ERROR" fallback
        // applies only to a null response. Example: {"status":3,"errorMessage":"x"} gives
        // ErrorResult("x", "3").
        Integer status = response != null ? response.optInt("status") : null;
        String errorMessage = response != null ? response.optString("errorMessage") : null;
        if (errorMessage == null) {
            errorMessage = "UNKNOWN_ERROR";
        }
        return status != null && status == 0 ? SendResult.SuccessResult.INSTANCE :
                status != null && new IntRange(9, 10).contains(status) ? SendResult.PendingResult.INSTANCE :
                        new SendResult.ErrorResult(
                                errorMessage,
                                String.valueOf(status != null ? status : -1)
                        );
    }

    /** Requests openDay on the NewCas service and reports back through {@code callback}. */
    private void requestOpenShift(DialogEventSink callback) {
        // Success calls onCancel; any other reply calls onConfirm with the service's message,
        // which is "" when the reply has no "errorMessage" because optString never returns null.
        String openUrl = baseUrl() + "/fiscal/shifts/openDay/";
        JSONObject body = buildCashierJSON();
        ApiClient.postNoRetry("NewCasUtils", openUrl, body, new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("NewCasUtils", "openKkmShift response: " + response);
                SendResult result = response != null ? parseResult(response) : null;
                if (result instanceof SendResult.SuccessResult) {
                    if (callback != null) {
                        callback.onCancel();
                    }
                } else {
                    if (callback != null) {
                        String errorMessage = response != null ? response.optString("errorMessage") : null;
                        String message = errorMessage != null ? errorMessage : "UNKNOWN_ERROR";
                        callback.onConfirm(message);
                    }
                }
            }
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    StringBuilder sb = new StringBuilder();
                    String statusCode = ErrorMessageHelper.getStatusCode(error);
                    String messageFor = ErrorMessageHelper.getMessageFor(error);
                    // Status code and message are concatenated directly, with no separator.
                    String message = sb.append(statusCode).append(messageFor).toString();
                    callback.onConfirm(message);
                }
            }
        });
    }

    /** Asks NewCas to print its latest Z-report. */
    private void requestLastZReport() {
        // Fire-and-forget: the closing listener calls onSuccess without waiting for this print.
        String zUrl = baseUrl() + "/fiscal/commons/printLastZReport/";
        JSONObject zBody = new JSONObject();
        ApiClient.postNoRetry("NewCasUtils", zUrl, zBody, new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("NewCasUtils", "onResponse: " + response);
            }
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("NewCasUtils", "onErrorResponse: " + error);
            }
        });
    }

    /**
     * Body for openDay and closeDay: the "pref_name" preference as "cashierName", or "" when it is
     * absent or preferences are unavailable.
     */
    private JSONObject buildCashierJSON() {
        try {
            JSONObject body = new JSONObject();
            String defaultName = "";
            SharedPreferences preferences = LibApp.getPreferences();
            String storedName;
            if (preferences != null) {
                storedName = preferences.getString("pref_name", defaultName);
            } else {
                storedName = null;
            }

            String cashierName = storedName;
            if (cashierName == null) {
                cashierName = "";
            }

            body.put("cashierName", cashierName);
            return body;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Saves the registration reply's "fmNumber" for later return documents; a missing field is
     * stored as "", overwriting any earlier value, and apply() writes asynchronously.
     */
    private final void storeFmNumber(JSONObject response) {
        String fmNumber = response != null ? response.optString("fmNumber") : null;
        SharedPreferences preferences = LibApp.getPreferences();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                SharedPreferences.Editor updated = editor.putString("new_cas_fm_number_key", fmNumber);
                if (updated != null) {
                    updated.apply();
                }
            }
        }
    }

    @Override
    public void onResult(DialogEventSink callback) {
        Log.d("NewCasUtils", "openShift: ");
        String checkUrl = baseUrl() + "/fiscal/shifts/getDayState/";
        JSONObject checkBody = new JSONObject();
        ApiClient.postNoRetry("NewCasUtils", checkUrl, checkBody, createCheckShiftListener(callback));
    }

    @Override
    public void onAction(ShiftDetailFragment.ErrorCallback listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        String xUrl = baseUrl() + "/fiscal/shifts/printXReport/";
        JSONObject xBody = new JSONObject();
        ApiClient.ResponseCallback xReportListener = new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("NewCasUtils", "onResponse printXReport: " + response);
                // Only error and pending reach the listener; a successful print is only logged.
                SendResult result = parseResult(response);
                if (result instanceof SendResult.ErrorResult) {
                    listener.onError(((SendResult.ErrorResult) result).getErrorMessage());
                } else if (result instanceof SendResult.PendingResult) {
                    // Pending is reported to the listener with the service's message, and success
                    // only logs.
                    listener.onError(response.optString("errorMessage", "UNKNOWN_ERROR"));
                } else {
                    Log.d("NewCasUtils", "printXReport: successfully printed");
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                ShiftDetailFragment.ErrorCallback errorCallback = listener;
                // For a transport failure the listener gets the VolleyError's own message, or
                // "UNKNOWN_ERROR" when that message is null.
                String errorMessage = error != null ? error.getMessage() : null;
                String message = errorMessage != null ? errorMessage : "UNKNOWN_ERROR";
                errorCallback.onError(message);
            }
        };
        ApiClient.postNoRetry("NewCasUtils", xUrl, xBody, xReportListener);
    }

    @Override
    public void onRequest(KktHelper.ResultCallback callback) {
        String statusUrl = baseUrl() + "/fiscal/commons/getRegistrationStatus/";
        ApiClient.postNoRetry("NewCasUtils", statusUrl, new JSONObject(), new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("NewCasUtils", "onResponse checkConnection: " + response);
                SendResult result = response != null ? parseResult(response) : null;
                if (result instanceof SendResult.SuccessResult) {
                    if (callback != null) {
                        callback.onResult(true);
                    }
                    storeFmNumber(response);
                    EventTracker.trackEventPairs("PAPP_NewCasConnect");
                } else {
                    if (callback != null) {
                        callback.onResult(false);
                    }
                }
            }
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("NewCasUtils", "onErrorResponse checkConnection: " + error);
                if (callback != null) {
                    callback.onResult(false);
                }
            }
        });
    }

    @Override
    public void showDialog(Document order, DialogActionSink callback) {
        Intrinsics.checkNotNullParameter(order, "order");
        String depositUrl = baseUrl() + "/fiscal/bills/registerDeposit/";
        JSONObject depositBody = buildOrderJSON(order);
        ApiClient.postNoRetry("NewCasUtils", depositUrl, depositBody, new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(JSONObject response) {
                AppLogger.logInfoWithTag("NewCasUtils", "registerDeposit response: " + response);
                SendResult result = response != null ? parseResult(response) : null;
                if (result instanceof SendResult.SuccessResult) {
                    if (callback != null) {
                        callback.onClose();
                    }
                } else {
                    if (callback != null) {
                        String errorMessage = response != null ? response.optString("errorMessage") : null;
                        String errorMsg = errorMessage != null ? errorMessage : "UNKNOWN_ERROR";
                        callback.onSelect(errorMsg);
                    }
                }
            }
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    StringBuilder sb = new StringBuilder();
                    String statusCode = ErrorMessageHelper.getStatusCode(error);
                    String message = ErrorMessageHelper.getMessageFor(error);
                    String errorMsg = sb.append(statusCode).append(message).toString();
                    callback.onSelect(errorMsg);
                }
            }
        });
    }

    @Override
    public void hideDialog(Document order, DialogActionSink callback) {
        Intrinsics.checkNotNullParameter(order, "order");
        String withdrawUrl = baseUrl() + "/fiscal/bills/registerWithdrawal/";
        JSONObject withdrawBody = buildOrderJSON(order);
        ApiClient.postNoRetry("NewCasUtils", withdrawUrl, withdrawBody, new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(JSONObject response) {
                AppLogger.logInfoWithTag("NewCasUtils", "registerDeposit response: " + response);
                SendResult result = response != null ? parseResult(response) : null;
                if (result instanceof SendResult.SuccessResult) {
                    if (callback != null) {
                        callback.onClose();
                    }
                } else {
                    if (callback != null) {
                        String errorMessage = response != null ? response.optString("errorMessage") : null;
                        String errorMsg = errorMessage != null ? errorMessage : "UNKNOWN_ERROR";
                        callback.onSelect(errorMsg);
                    }
                }
            }
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    StringBuilder sb = new StringBuilder();
                    String statusCode = ErrorMessageHelper.getStatusCode(error);
                    String message = ErrorMessageHelper.getMessageFor(error);
                    String errorMsg = sb.append(statusCode).append(message).toString();
                    callback.onSelect(errorMsg);
                }
            }
        });
    }

    private String baseUrl() {
        // The service is reached over plain HTTP on the device itself, with the port taken from
        // the stored register type, unless the preference "pref_new_cas_url" names its address.
        String address = "http://localhost:" + getPort();
        // A stored "pref_new_cas_url" replaces the whole base including the port, so getPort has
        // no effect once it is set.
        return LibApp.getPreferences() != null ? LibApp.getPreferences().getString("pref_new_cas_url", address) : address;
    }

    /**
     * Adapts the dialog's Kotlin lambda to InputListener, returning Unit; a null input throws
     * before the listener is called.
     */
    private static final Unit notifyInput(InputListener listener, String input) {
        Intrinsics.checkNotNullParameter(input, "input");
        listener.onInput(input);
        return Unit.INSTANCE;
    }

    public final void showFiscalNumberInput(Context context, InputListener onInputListener) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(onInputListener, "onInputListener");
        // The dialog can only be shown through a BaseDialogActivity; any other context logs an
        // error and the listener is never called.
        BaseDialogActivity actBase = context instanceof BaseDialogActivity ? (BaseDialogActivity) context : null;
        if (actBase != null) {
            BaseDialogActivity activity = actBase;
            activity.runTransaction(FiscalNumberInputDialog.createFiscalNumberInputDialog(itx -> notifyInput(onInputListener, (String) itx)));
        } else {
            AppLogger.logError("showInputFiscalNumberDialog: context is not ActBase");
        }
    }

    /**
     * Emulated success goes through onFailure with a fixed fd text, the same callback a real
     * successful save uses.
     */
    private static final void emulatedSaveSuccess(KktHelper.ApiCallback callback) {
        if (callback != null) {
            callback.onFailure("EMULATED_FD_0001");
        }
    }

    /**
     * Returns null only when the key is absent; getInt converts numeric strings, and a non-numeric
     * value throws JSONException through sneakyThrow.
     */
    private final Integer readIntOrNull(JSONObject json, String key) {
        try {
            if (json.has(key)) {
                int value = json.getInt(key);
                return value;
            } else {
                return null;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /** Rethrows a checked exception without declaring it. */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }
}
