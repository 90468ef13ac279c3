/*
 * Posts an order document built from a Document to the server, choosing the request by the
 * TransactionType of its document type. For MOVE, sendOrder builds a JSONArray of two mirrored
 * entries, a CREDIT and a DEBIT, and sends its string through ApiClient.sendMoneyOperation with
 * OrderSendListener. Every other type becomes one JSONObject sent through ApiClient.createOrder
 * with SingleOrderSendListener. On success both listeners track an analytics event and finish with
 * dialog_result_ok; on a transport error they queue the payload with LibCache.addNosendOrder and
 * also finish with dialog_result_ok. A JSONException while building cancels with an error toast.
 */
package app.actions;

import kotlin.jvm.functions.Function2;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;
import app.analytics.EventTracker;
import app.dialog4.ProgressDialog;
import app.log.AppLogger;
import app.model.Counterparty;
import app.model.Document;
import app.model2.EntityType;
import app.model2.PaymentMethod;
import app.model2.StatusCode;
import app.model2.TransactionType;
import com.android.volley.VolleyError;
import com.mellelor.pos.BaseDialogActivity;
import com.mellelor.pos.R;
import com.mellelor.pos.lib.ApiClient;
import com.mellelor.pos.lib.LibUtils;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import kotlin.Unit;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import printer2.ErrorMessageHelper;
import printer2.LibCache;
import printer2.Money;

/**
 * Отправка накладной.
 *
 * <p>Encapsulates the two distinct order-send paths:
 * <ul>
 *   <li>Regular document types – builds a single JSONObject and sends it via
 *       {@link ApiClient#createOrder}.</li>
 *   <li>Money transfers ({@link TransactionType#MOVE}) – builds a two-element
 *       JSONArray (CREDIT + DEBIT) and sends it via
 *       {@link ApiClient#sendMoneyOperation}.</li>
 * </ul>
 */
public abstract class OrderSender {

    // -------------------------------------------------------------------------
    // Public API
    // -------------------------------------------------------------------------

    public static void launch(final BaseDialogActivity host, final Bundle args) {
        // The lambda casts its arguments to ProgressDialog and Function2, so DialogRunner must pass
        // objects of those types for this dialog id.
        DialogRunner.show(
                host,
                R.id.dialog_order_confirm,
                args,
                (dialog, finish) -> sendOrder(args, host, (ProgressDialog) dialog, (Function2) finish)
        );
    }

    // -------------------------------------------------------------------------
    // Implementation
    // -------------------------------------------------------------------------

    private static Unit sendOrder(
            final Bundle args,
            final BaseDialogActivity host,
            final ProgressDialog dialog,
            final Function2 finish) {

        // A missing or non-Document value cancels with args unchanged before any field is read.
        final Serializable serializable = args.getSerializable("arg_object");
        final Document doc = serializable instanceof Document
                ? (Document) serializable : null;

        if (doc == null) {
            finish.invoke(R.id.dialog_result_cancel, args);
            return Unit.INSTANCE;
        }

        // All fields are read once up front and shared by both branches; getDocType() must be
        // non-null for txnType to be read.
        final Counterparty contragent = doc.getContragent();
        final Counterparty store      = doc.getStore();
        final StatusCode   source     = doc.getSource();
        final String       base       = doc.getBase();
        final long         date       = doc.getDate();
        final boolean      status     = doc.getStatus();
        final String       comment    = doc.getComment();
        final Double       sum        = doc.getSum();
        final String       shift      = doc.getShift();
        final String       register   = doc.getRegister();
        final TransactionType txnType = doc.getDocType().getMethod();

        // The MOVE branch reads contragent and store without null checks, so both must be set for
        // a transfer.
        if (txnType == TransactionType.MOVE) {
            try {
                final JSONArray  ordersArray = new JSONArray();
                // The first entry is the CREDIT side: the document's contragent is the
                // counterparty, the document's store is the account, and the entry keeps the
                // document's uuid.
                final JSONObject orderMove   = new JSONObject();
                final JSONObject contragentJson = new JSONObject();
                contragentJson.put("_id",  contragent.getId());
                contragentJson.put("name", contragent.getName());
                contragentJson.put("type", contragent.getPartyType().getKey());
                orderMove.put("contragent",  contragentJson);
                orderMove.put("store",       store.getId());
                // The CREDIT key comes from a PaymentMethod built for TransactionType.CREDIT,
                // independent of the document type's own key.
                orderMove.put("type",        new PaymentMethod(TransactionType.CREDIT).getKey());
                orderMove.put("source",      source.getCode());
                orderMove.put("base",        base);
                orderMove.put("date",        date);
                orderMove.put("status",      status);
                orderMove.put("comment",     comment);
                //noinspection DataFlowIssue
                orderMove.put("sum",         sum.doubleValue());
                orderMove.put("_register",   register);
                orderMove.put("_shift",      shift);
                orderMove.put("cash",        true);
                orderMove.put("uuid",        doc.getUuid());
                ordersArray.put(orderMove);

                // The second entry mirrors the first as a DEBIT: the store becomes the
                // counterparty and the contragent's id the account, with the same source, base,
                // date, status, comment and sum.
                final JSONObject orderIncome = new JSONObject();
                final JSONObject contragentInc = new JSONObject();
                contragentInc.put("_id",  store.getId());
                contragentInc.put("name", store.getName());
                contragentInc.put("type", store.getPartyType().getKey());
                orderIncome.put("contragent", contragentInc);
                orderIncome.put("store",      contragent.getId());
                orderIncome.put("type",       new PaymentMethod(TransactionType.DEBIT).getKey());
                orderIncome.put("source",     source.getCode());
                orderIncome.put("base",       base);
                orderIncome.put("date",       date);
                orderIncome.put("status",     status);
                orderIncome.put("comment",    comment);
                // sum must be non-null for unboxing. put(String, double) throws JSONException for
                // a NaN or infinite value, which lands in the catch below and cancels.
                orderIncome.put("sum",        sum.doubleValue());
                orderIncome.put("cash",       true);
                // A fresh random uuid keeps the second entry distinct from the first, which reuses
                // doc.getUuid(); this entry also carries no _register or _shift.
                orderIncome.put("uuid",       UUID.randomUUID().toString());
                ordersArray.put(orderIncome);

                // The serialised string is both sent and kept by the listener, so the identical
                // payload can be queued if the request fails in transport.
                final String jsonString = ordersArray.toString();
                ApiClient.sendMoneyOperation(
                        "SendOrder",
                        jsonString,
                        new OrderSendListener(finish, args, doc, jsonString));
            } catch (final JSONException e) {
                e.printStackTrace();
                // The toast is guarded so that a failure to show it still leads to the cancel
                // finish.
                try {
                    LibUtils.showToast(host, R.string.error_json, Toast.LENGTH_SHORT);
                } catch (final Exception ex) {
                    ex.printStackTrace();
                }
                finish.invoke(R.id.dialog_result_cancel, args);
            }
        } else {
            try {
                final JSONObject jsonOrder = new JSONObject();
                // The contragent object is omitted when there is no contragent or its party type
                // is EntityType.NONE, while store, source and sum are still required.
                if (contragent != null
                        && contragent.getPartyType().getType() != EntityType.NONE) {
                    final JSONObject contragentInner = new JSONObject();
                    contragentInner.put("_id",  contragent.getId());
                    contragentInner.put("name", contragent.getName());
                    contragentInner.put("type", contragent.getPartyType().getKey());
                    jsonOrder.put("contragent", contragentInner);
                }
                jsonOrder.put("store",     store.getId());
                // Unlike MOVE, which sends the CREDIT and DEBIT keys, this branch sends the
                // document type's own key.
                jsonOrder.put("type",      doc.getDocType().getKey());
                jsonOrder.put("source",    source.getCode());
                jsonOrder.put("base",      base);
                jsonOrder.put("date",      date);
                jsonOrder.put("status",    status);
                jsonOrder.put("comment",   comment);
                //noinspection DataFlowIssue
                jsonOrder.put("sum",       sum.doubleValue());
                jsonOrder.put("_register", register);
                jsonOrder.put("_shift",    shift);
                jsonOrder.put("cash",      true);
                jsonOrder.put("uuid",      doc.getUuid());
                // doc.getUuid() is passed alongside the body as well as inside it under "uuid".
                ApiClient.createOrder(
                        "SendOrder",
                        jsonOrder,
                        doc.getUuid(),
                        new SingleOrderSendListener(finish, args, doc, jsonOrder));
            } catch (final JSONException e) {
                e.printStackTrace();
                try {
                    LibUtils.showToast(host, R.string.error_json, Toast.LENGTH_SHORT);
                } catch (final Exception ex) {
                    ex.printStackTrace();
                }
                finish.invoke(R.id.dialog_result_cancel, args);
            }
        }
        // By here each branch has either called finish or handed it to a listener that will.
        return Unit.INSTANCE;
    }

    // -------------------------------------------------------------------------
    // Listeners
    // -------------------------------------------------------------------------

    /** Handles the result of a money-transfer (MOVE) operation. */
    public static final class OrderSendListener implements ApiClient.ResponseCallback {

        /**
         * finish and args are passed back unchanged; document feeds the analytics event, and
         * orderJson is the exact string that was sent.
         */
        final Function2      finish;
        final Bundle   args;
        final Document document;
        final String   orderJson;

        OrderSendListener(
                final Function2 finish,
                final Bundle args,
                final Document document,
                final String orderJson) {
            this.finish    = finish;
            this.args      = args;
            this.document  = document;
            this.orderJson = orderJson;
        }

        public void handleResult(final JSONObject result) {
            // A reply counts as success only when its "status" field is true; a missing field or a
            // null reply takes the else branch.
            if (result != null && result.optBoolean("status", false)) {
                // Send an event to the analytical system.
                final Map<String, String> params = new HashMap<>();
                // The event always carries the document type key; sum is added only when
                // Money.format returns a non-empty string.
                params.put("type", document.getDocType().getKey());
                final Double sum = document.getSum();
                final String strSum = Money.format(sum);
                if (!TextUtils.isEmpty(strSum)) {
                    params.put("sum", strSum);
                }
                EventTracker.trackEvent("papp_order_created", params, null);
                finish.invoke(R.id.dialog_result_ok, args);
            } else {
                final String error = result != null ? result.optString("error", "") : "";
                // A rejection whose error field is "508" or "409" is treated as done and finishes
                // with dialog_result_ok without showing an error. A null result yields an empty
                // error and falls to the cancel branch.
                if (TextUtils.equals(error, "508") || TextUtils.equals(error, "409")) {
                    finish.invoke(R.id.dialog_result_ok, args);
                } else {
                    ErrorMessageHelper.showErrorFromJson(result);
                    finish.invoke(R.id.dialog_result_cancel, args);
                }
            }
        }

        @Override
        public void onErrorResponse(final VolleyError error) {
            AppLogger.logVolleyError(error);
            ErrorMessageHelper.showError(error);
            // After a transport error the payload is queued through LibCache.addNosendOrder. The
            // flow then ends with R.id.dialog_result_ok, the same code as a confirmed send, not 2131362225.
            LibCache.addNosendOrder(orderJson);
            finish.invoke(R.id.dialog_result_ok, args);
        }

        @Override
        public void onResponse(final Object response) {
            // The response is cast to JSONObject before handleResult; a null goes through and is
            // treated as a rejection.
            handleResult((JSONObject) response);
        }
    }

    /** Handles the result of a single-document order send. */
    public static final class SingleOrderSendListener implements ApiClient.ResponseCallback {

        /**
         * Holds the same values as OrderSendListener, except that orderJson is the JSONObject
         * rather than its string.
         */
        final Function2          finish;
        final Bundle       args;
        final Document document;
        final JSONObject   orderJson;

        SingleOrderSendListener(
                final Function2 finish,
                final Bundle args,
                final Document document,
                final JSONObject orderJson) {
            this.finish    = finish;
            this.args      = args;
            this.document  = document;
            this.orderJson = orderJson;
        }

        public void handleResult(final JSONObject result) {
            // Any failed status, whatever its error code, shows the server error and cancels; this
            // listener has no special case for "508" or "409".
            if (result != null && result.optBoolean("status", false)) {
                final Map<String, String> params = new HashMap<>();
                params.put("type", document.getDocType().getKey());
                final String strSum = Money.format(document.getSum());
                if (!TextUtils.isEmpty(strSum)) {
                    params.put("sum", strSum);
                }
                EventTracker.trackEvent("papp_order_created", params, null);
                finish.invoke(R.id.dialog_result_ok, args);
            } else {
                ErrorMessageHelper.showErrorFromJson(result);
                finish.invoke(R.id.dialog_result_cancel, args);
            }
        }

        @Override
        public void onErrorResponse(final VolleyError error) {
            // Handles a transport error the same way as the MOVE listener: log, show the error,
            // queue the payload and finish with dialog_result_ok.
            AppLogger.logVolleyError(error);
            ErrorMessageHelper.showError(error);
            // The object is serialised only here, so the queued text reflects its contents at the
            // time of the transport error.
            LibCache.addNosendOrder(orderJson.toString());
            finish.invoke(R.id.dialog_result_ok, args);
        }

        @Override
        public void onResponse(final Object response) {
            handleResult((JSONObject) response);
        }
    }
}
