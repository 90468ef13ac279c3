package app.main;

import F6.F_2;

import fiscal.client.MicroUaApi;
import fiscal.link.LinkReceiptApi;

import fenrivio.FenrivioIntents;
import fenrivio.ReceiptFormatter;
import app.model.ApiResult;
import app.model.Client;
import app.model.Document;
import app.model.Receipt;
import app.model.SaleItem;
import app.model.Tax2;
import app.products.panel.CartPanel;
import app.products.panel.PaymentPanel;
import app.products.panel.ProductPanel;
import app.model2.OperationType2;
import app.clientdisplay.PresentationUpdater;
import app.analytics.EventTracker;
import app.fiscal.shtrih.FiscalUtils;
import app.bralera.BraleraApi;
import app.dialog4.AlertDialogBuilder;
import app.dialog4.DialogHelper;
import app.dialog4.ProgressDialog;
import welvario.WelvarioApi;
import printer2.ErrorMessageHelper;
import printer2.Money;
import printer2.ReceiptPrinter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.mellelor.pos.lib.ApiClient;
import com.mellelor.pos.lib.KktHelper;
import com.mellelor.pos.lib.LibApp;
import com.mellelor.pos.lib.LibUtils;
import com.mellelor.pos.lib.WebKassaApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sale-screen fragment that sends a receipt to one of several fiscal services or cash-register
 * apps. Each path logs the same event trio: "papp_document_try_create" before sending, then
 * "papp_document_created" or "papp_document_error_created", each keyed by KKT code, uuid and
 * document number.
 */
public class MainFragment extends BaseFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    private ProductPanel cardController;
    private PaymentPanel panel;
    private CartPanel cart;
    private AutoCompleteTextView clientInput;
    private View bonusButton;
    private View headerView, footerView;
    private ClientAdapter clientAdapter;
    private ArrayList clientList;

    private BroadcastReceiver receiver;
    private Client selectedClient;

    private String cashierCode;
    private Receipt currentReceipt;
    private String cashlessCode;
    private Receipt currentOrder;
    private Receipt receipt;

    //-----------------------------------

    public static MainFragment newInstance(Bundle args) {
        MainFragment fragment = new MainFragment();
        if (args != null)
            fragment.setArguments(args);
        return fragment;
    }

    /**
     * Hands the receipt to the external app in package "kg.yaros.kkm" as a JSON string in the
     * "data" extra. The operation is always "INCOME". The payment is marked cashless whenever
     * cashlessCode is non-empty.
     */
    private void sendToYarosKkm(Receipt document, String cashlessCode)
    {
        // getActivity() is used further down without its own check, so a detached fragment stops
        // here instead.
        if (getContext() == null) {
            throw new NullPointerException("context == null");
        }

        Intent intent = new Intent("YAROS_KKM_ACTION");
        intent.setPackage("kg.yaros.kkm");

        JSONObject jSend = new JSONObject();
        try {
            jSend.put("id", document.getUuid());
            jSend.put("operation", "INCOME");
            jSend.put("cashless", !TextUtils.isEmpty(cashlessCode));

            JSONArray jProds = new JSONArray();
            // Returns and sales produce the same item shape because quantity and payable are taken
            // as absolute values.
            for (SaleItem saleItem : (ArrayList<SaleItem>) document.getProductsCopy()) {
                JSONObject jItem = new JSONObject();
                jItem.put("id", saleItem.getProduct().getId());
                jItem.put("name", saleItem.getProduct().getName());
                jItem.put("calcItemAttributeCode", saleItem.getProduct().isCalcAttribute() ? "1" : "0");

                // Unit price is derived from the rounded line total divided by the rounded
                // quantity, then rounded again. For example, a payable of 10.00 with quantity 3
                // gives 3.333…, which is sent as 3.33. The receiving side therefore may not get
                // back exactly the line total by multiplying.
                double qty = Money.round(Math.abs(saleItem.getQuantity()), 3);
                double price = Money.round(Math.abs(saleItem.getPayable()), 2) / qty;
                jItem.put("price", Money.round(Math.abs(price), 2));
                jItem.put("quantity", qty);

                // Only the first tax's rate is sent. Items without taxes carry no "vat_value" key
                // at all.
                if (!saleItem.getTaxes().isEmpty()) {
                    Tax2 tax = (Tax2) saleItem.getTaxes().get(0);
                    jItem.put("vat_value", tax.getRate());
                }

                // "st_value" is sent only when it is positive. Zero and negative values are
                // omitted.
                if (saleItem.getProduct().getStValue() > 0L) {
                    jItem.put("st_value", saleItem.getProduct().getStValue());
                }

                jProds.put(jItem);

            }

            jSend.put("products", jProds);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        intent.putExtra("data", jSend.toString());
        Log.d("AAA", "data >> " + jSend.toString());

        // Stored before the launch check, so these fields are overwritten even when no app handles
        // the intent. The result comes back through onActivityResult with request code 22.
        this.currentReceipt = new Receipt(document);
        this.cashlessCode = cashlessCode;

        // Checking resolveActivity avoids ActivityNotFoundException when the cash-register app is
        // not installed. The toast is skipped if the activity is already finishing.
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            String id = document.getUuid();
            EventTracker.trackEventPairs("papp_document_try_create",
                    "KKT", "YaKassa",
                    "uuid", id,
                    "data", jSend.toString(),
                    "number", document.getNumber());
            startActivityForResult(intent, 22);
        } else if (getActivity() != null && !getActivity().isFinishing()) {
            LibUtils.showToast(getActivity(), R.string.info_not_supported_operation, Toast.LENGTH_LONG);
        }
    }

    /**
     * Sends the receipt through MicroUaApi. On success it marks the receipt synced and continues
     * along the shared completion path. On error it only shows a non-cancelable alert, so the
     * receipt stays unsynced.
     */
    private void createDocumentAlt(final Receipt document, final boolean isWarnLowestPrice,
                                   final boolean isWarnNegativeQty,
                                   final Integer registerNumber)
    {
        String eventName = "papp_document_try_create";

        EventTracker.trackEventPairs(eventName,
                "KKT", KktHelper.getKktCode(),
                "uuid", document.getUuid(),
                "number", document.getNumber());

        String message = LibApp.getResourcesFromApp().getString(R.string.msg_progress_send_data);
        final ProgressDialog progress = DialogHelper.showProgress(getContext(), message);
        MicroUaApi.sendReceipt(document, new MicroUaApi.ResultCallback(){
            @Override
            public void onDone() {
                EventTracker.trackEventPairs("papp_document_created",
                        "KKT", KktHelper.getKktCode(),
                        "uuid", document.getUuid(),
                        "number", document.getNumber());
                // dismiss() can throw once the dialog's window is gone, for example after the
                // fragment has left the screen. That is why dismissal is wrapped and its failure
                // ignored.
                try {
                    // скрываем диалог
                    if (progress.isShowing()) {
                        progress.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                document.setSynced(true);
                // Shared completion branch used by every path: createDocumentSimple when
                // credentials exist and the receipt has a KKM, otherwise finishDocument. Both are
                // called with the same trailing false, true arguments.
                if (LibUtils.hasCredentials() && document.hasKkm()) {
                    createDocumentSimple(document, isWarnLowestPrice, isWarnNegativeQty, registerNumber, false, true);
                } else {
                    finishDocument(document, isWarnLowestPrice, isWarnNegativeQty, registerNumber, false, true);
                }
            }

            @Override
            public void onError(String code, String msg) {
                EventTracker.trackEventPairs("papp_document_error_created",
                        "KKT", KktHelper.getKktCode(),
                        "error", code + "",
                        "uuid", document.getUuid(),
                        "number", document.getNumber());
                try {
                    // скрываем диалог
                    if (progress.isShowing()) {
                        progress.dismiss();
                    }

                    AlertDialogBuilder alertDialog = new AlertDialogBuilder(getContext());
                    alertDialog.setTitle(LibApp.getResourcesFromApp().getString(R.string.error_prepare_data_for_fiscalization) + ": " + code);
                    alertDialog.setMessage(msg);
                    alertDialog.setCancelable2(false);
                    alertDialog.setPositiveButtonRes(R.string.text_alert_btn_ok);
                    alertDialog.show2();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends the receipt through BraleraApi and shows the returned receipt image. Failure shows an
     * alert and leaves the receipt unsynced.
     */
    private void createDocumentWithQr(final Receipt document, final boolean isWarnLowestPrice, final boolean isWarnNegativeQty,
                                      final Integer registerNumber)
    {
        Context context = getContext();
        if (context == null) {
            throw new NullPointerException("context == null");
        }
        String eventName = "papp_document_try_create";
        EventTracker.trackEventPairs(eventName,
                "KKT", KktHelper.getKktCode(),
                "uuid", document.getUuid(),
                "number", document.getNumber());

        String message = LibApp.getResourcesFromApp().getString(R.string.msg_progress_send_data);
        // context is captured here and reused in the callbacks, so the error alert still has a
        // context if the fragment detaches while the request runs.
        final ProgressDialog progress = DialogHelper.showProgress(context, message);

        BraleraApi.sendDocument(document, new BraleraApi.Callback() {
            @Override
            public void onSuccess(JSONObject response) {
                EventTracker.trackEventPairs("papp_document_created",
                        "KKT", KktHelper.getKktCode(),
                        "uuid", document.getUuid(),
                        "number", document.getNumber());
                try {
                    // скрываем диалог
                    if (progress.isShowing()) {
                        progress.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Nothing is added to this map on this path. It is passed on empty.
                TreeMap extra = new TreeMap();

                JSONObject jInfo = response.optJSONObject("info");
                if (jInfo != null) {
                    String qrLink = jInfo.optString("qr", "");
                    // The receipt URL is replaced only by a non-empty "qr" value. The image is
                    // shown only when an "info" object is present.
                    if (!TextUtils.isEmpty(qrLink)) {
                        document.setReceiptUrl(qrLink);
                    }

                    // A receipt with no pay type is treated as an order when showing the image.
                    // The same rule is used in the other paths.
                    boolean isOrder = TextUtils.isEmpty(document.getPayTypeId());

                    showReceiptImage(isOrder, response, Boolean.TRUE);
                }

                document.setSynced(true);
                if (LibUtils.hasCredentials() && document.hasKkm()) {
                    createDocumentSimpleWithExtra(document, isWarnLowestPrice, isWarnNegativeQty, registerNumber, false, true, extra);
                } else {
                    finishDocumentWithExtra(document, isWarnLowestPrice, isWarnNegativeQty, registerNumber, false, true, extra);
                }
            }

            @Override
            public void onError(String code, String msg) {
                EventTracker.trackEventPairs("papp_document_error_created",
                        "KKT", KktHelper.getKktCode(),
                        "error", code + "",
                        "uuid", document.getUuid(),
                        "number", document.getNumber());
                try {
                    // скрываем диалог
                    if (progress.isShowing()) {
                        progress.dismiss();
                    }

                    AlertDialogBuilder alertDialog = new AlertDialogBuilder(context);
                    alertDialog.setTitle(LibApp.getResourcesFromApp().getString(R.string.error_data_transfer_fail) + " " + code);
                    alertDialog.setMessage(msg);
                    alertDialog.setCancelable2(false);
                    alertDialog.setPositiveButtonRes(R.string.text_alert_btn_ok);
                    alertDialog.show2();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends the receipt through LinkReceiptApi. The service may return text lines to print, a link
     * and an operator response.
     */
    private void createDocumentWithLink(final Receipt document, final boolean isWarnLowestPrice, final boolean isWarnNegativeQty,
                                        final Integer registerNumber)
    {
        Context context = getContext();
        if (context == null) {
            throw new NullPointerException("context == null");
        }
        String eventName = "papp_document_try_create";
        EventTracker.trackEventPairs(eventName,
                "KKT", KktHelper.getKktCode(),
                "uuid", document.getUuid(),
                "number", document.getNumber());

        String message = LibApp.getResourcesFromApp().getString(R.string.msg_progress_send_receipt);
        final ProgressDialog progress = DialogHelper.showProgress(context, message);
        LinkReceiptApi.sendDocument(document, new LinkReceiptApi.Callback() {
            @Override
            public void onSuccess(JSONObject response) {
                EventTracker.trackEventPairs("papp_document_created",
                        "KKT", KktHelper.getKktCode(),
                        "uuid", document.getUuid(),
                        "number", document.getNumber());
                try {
                    // скрываем диалог
                    if (progress.isShowing()) {
                        progress.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                TreeMap extra = new TreeMap();

                JSONObject jData = response.optJSONObject("result_data");
                if (jData != null && jData.optJSONObject("data") != null) {
                    JSONObject jQr = jData.optJSONObject("data");

                    String link = jQr.optString("link", "");
                    String txt = jQr.optString("txt", "");

                    // Printing happens only when "txt" is non-empty. "qr_link" is recorded only in
                    // that case too, even though the link is stored on the receipt regardless.
                    if (!TextUtils.isEmpty(txt)){
                        // The service returns the printable receipt as one string. Each
                        // "\n"-separated part becomes one printed line.
                        String[] strings = txt.split("\n");
                        ArrayList lines = new ArrayList();
                        for (String line : strings) {
                            lines.add(line);
                        }

                        boolean isOrder = TextUtils.isEmpty(document.getPayTypeId());
                        printLines(isOrder, lines, link, Boolean.TRUE);
                        extra.put("qr_link", link);
                    }

                    // Set whenever "data" exists, so a missing "link" clears the URL to an empty
                    // string.
                    document.setReceiptUrl(link);
                    if (jQr.optJSONObject("operatorResponse") != null) {
                        // The value under key "1040" becomes the external id. It is an empty
                        // string when the key is absent.
                        String fiscal = jQr.optJSONObject("operatorResponse").optString("1040", "");
                        document.setExternalId(fiscal);
                    }
                }

                document.setSynced(true);
                if (LibUtils.hasCredentials() && document.hasKkm()) {
                    createDocumentSimpleWithExtra(document, isWarnLowestPrice, isWarnNegativeQty, registerNumber, false, true, extra);
                } else {
                    finishDocumentWithExtra(document, isWarnLowestPrice, isWarnNegativeQty, registerNumber, false, true, extra);
                }

            }

            @Override
            public void onError(String code, String msg) {
                EventTracker.trackEventPairs("papp_document_error_created",
                        "KKT", KktHelper.getKktCode(),
                        "error", code + "",
                        "uuid", document.getUuid(),
                        "number", document.getNumber());

                try {
                    // скрываем диалог
                    if (progress.isShowing()) {
                        progress.dismiss();
                    }
                    AlertDialogBuilder alertDialog = new AlertDialogBuilder(context);
                    alertDialog.setTitle(LibApp.getResourcesFromApp().getString(R.string.error_data_transfer_fail) + " " + code);
                    alertDialog.setMessage(msg);
                    alertDialog.setCancelable2(false);
                    alertDialog.setPositiveButtonRes(R.string.text_alert_btn_ok);
                    alertDialog.show2();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends the receipt to WebKassaApi with the "SaveDoc" operation. A response counts as success
     * only when "Errors" is empty or absent and a "Data" object is present.
     */
    private void saveDocument(final Receipt document, final boolean isWarnLowestPrice, final boolean isWarnNegativeQty,
                              final Integer registerNumber)
    {
        Context context = getContext();
        if (context == null) {
            throw new NullPointerException("context == null");
        }
        String eventName = "papp_document_try_create";
        EventTracker.trackEventPairs(eventName,
                "KKT", KktHelper.getKktCode(),
                "uuid", document.getUuid(),
                "number", document.getNumber());

        String message = getString(R.string.msg_progress_kkm_operation);
        final ProgressDialog progress = DialogHelper.showProgress(getContext(), message);

        WebKassaApi.sendCheck("SaveDoc", document, new ApiClient.JsonCallback() {
            public void handleSuccess(JSONObject jResponse) {
                // The dialog is dismissed before the response is parsed, so every outcome below
                // runs without it.
                try {
                    // скрываем диалог
                    if (progress.isShowing()) {
                        progress.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                int errCode = -1;
                String registrationNumber = "";
                if (jResponse != null) {
                    JSONArray jErrors = jResponse.optJSONArray("Errors");
                    // Only the first error is reported. A non-object entry still fails the
                    // request, with code -1 and empty text.
                    if (jErrors != null && jErrors.length() > 0) {
                        JSONObject jErr = jErrors.optJSONObject(0);
                        String errMsg;
                        if (jErr != null) {
                            errCode = jErr.optInt("Code", -1);
                            errMsg = jErr.optString("Text", "");
                        } else {
                            errMsg = "";
                        }
                        EventTracker.trackEventPairs("papp_document_error_created",
                                "KKT", KktHelper.getKktCode(),
                                "error", errCode + ": " + errMsg,
                                "uuid", document.getUuid(),
                                "number", document.getNumber());
                        ApiResult result = new ApiResult(false, errCode, errMsg, "");
                        showErrorDialog(result);
                        return;
                    }

                    JSONObject jData = jResponse.optJSONObject("Data");
                    if (jData != null) {
                        // Check and order numbers fall back to the local document number when the
                        // service omits them.
                        String checkNumber = jData.optString("CheckNumber", document.getNumber());
                        String checkOrderNumber = jData.optString("CheckOrderNumber", document.getNumber());
                        String ticketUrl = jData.optString("TicketUrl", "");
                        String ticketPrintUrl = jData.optString("TicketPrintUrl", "");
                        String dateTime = jData.optString("DateTime", "");
                        String shiftNumber = jData.optString("ShiftNumber", "");
                        String employeeName = jData.optString("EmployeeName");

                        boolean isOfflineMode = jData.optBoolean("OfflineMode", false);

                        JSONObject jCashbox = jData.optJSONObject("Cashbox");
                        if (jCashbox != null) {
                            String cashboxUniqueNumber = jCashbox.optString("UniqueNumber", "");
                            registrationNumber = jCashbox.optString("RegistrationNumber", "");
                            String cashboxIdentityNumber = jCashbox.optString("IdentityNumber", "");
                            String cashboxAddress = jCashbox.optString("Address", "");

                            JSONObject jOfd = jCashbox.optJSONObject("Ofd");
                            if (jOfd != null) {
                                String ofdName = jOfd.optString("Name", "");
                                String ofdHost = jOfd.optString("Host", WebKassaApi.getOfd());
                            }
                        }

                        // The printer is refreshed only for orders, meaning receipts with no pay
                        // type.
                        if (TextUtils.isEmpty(document.getPayTypeId())) {
                            ReceiptPrinter.refresh();
                        }

                        JSONArray jTicketFormat;
                        // A missing or malformed "TicketPrintFormat" is treated as empty. The
                        // printable lines are then fetched separately by uuid instead of being
                        // printed from this response.
                        try {
                            jTicketFormat = jData.getJSONArray("TicketPrintFormat");
                        } catch (JSONException e) {
                            jTicketFormat = new JSONArray();
                            e.printStackTrace();
                        }

                        if (jTicketFormat.length() == 0) {
                            loadRemoteLines(document.getUuid(), true);
                        } else {
                            ReceiptPrinter.printStyledLines(jTicketFormat, Boolean.TRUE);
                        }

                        String eventName = "papp_document_created";
                        EventTracker.trackEventPairs(eventName,
                                "KKT", KktHelper.getKktCode(),
                                "uuid", document.getUuid(),
                                "number", document.getNumber());

                        // The fiscal summary stored on the receipt holds the check number, date,
                        // register number, local total and offline flag. If building the JSON
                        // fails, the receipt keeps its previous fiscal data.
                        try {
                            JSONObject jFiscalData = new JSONObject();
                            jFiscalData.put("CheckNumber", checkNumber);
                            jFiscalData.put("DateTime", dateTime);
                            jFiscalData.put("RegistrationNumber", registrationNumber);
                            jFiscalData.put("Total", document.getSum());
                            jFiscalData.put("IsOffline", isOfflineMode);
                            document.setFiscalData(jFiscalData.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        document.setSynced(true);
                        if (LibUtils.hasCredentials() && document.hasKkm()) {
                            createDocumentSimple(document, isWarnLowestPrice, isWarnNegativeQty, registerNumber, false, true);
                        } else {
                            finishDocument(document, isWarnLowestPrice, isWarnNegativeQty, registerNumber, false, true);
                        }
                        return;
                    }
                }

                // Reached for a null response or one with neither errors nor "Data". It is
                // reported as a generic error -1.
                EventTracker.trackEventPairs("papp_document_error_created",
                        "KKT", KktHelper.getKktCode(),
                        "error", "-1",
                        "uuid", document.getUuid(),
                        "number", document.getNumber());

                showErrorDialog(new ApiResult(false, -1, "", ""));
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // getMessage() may be null here. In that case the alert below falls back to the
                // error's toString().
                EventTracker.trackEventPairs("papp_document_error_created",
                        "KKT", KktHelper.getKktCode(),
                        "error", volleyError.getMessage() ,
                        "uuid", document.getUuid(),
                        "number", document.getNumber());
                try {
                    // скрываем диалог
                    if (progress.isShowing()) {
                        progress.dismiss();
                    }
                    AlertDialogBuilder alertDialog = new AlertDialogBuilder(context);
                    alertDialog.setTitleRes(R.string.error_data_transfer_fail);
                    String msg = volleyError.getMessage();
                    if (!TextUtils.isEmpty(msg)) {
                        String errorText = ErrorMessageHelper.translateKey(msg);
                        alertDialog.setMessage(errorText);
                    } else {
                        alertDialog.setMessage(volleyError.toString());
                    }

                    alertDialog.setCancelable2(false);
                    alertDialog.setPositiveButtonRes(R.string.text_alert_btn_ok);
                    alertDialog.show2();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The Volley response is expected to be a JSONObject. Any other type throws
            // ClassCastException here before handleSuccess runs.
            @Override
            public void onResponse(Object o) {
                handleSuccess((JSONObject) o);
            }
        });
    }

    /**
     * Prints the receipt through FiscalUtils. On success it follows the shared completion path. On
     * error it shows an alert titled with the numeric code.
     */
    private void createDocumentOnline(final Receipt document, final boolean isWarnLowestPrice, final boolean isWarnNegativeQty,
                                      final Integer registerNumber)
    {
        String eventName = "papp_document_try_create";
        EventTracker.trackEventPairs(eventName,
                "KKT", KktHelper.getKktCode(),
                "uuid", document.getUuid(),
                "number", document.getNumber());

        String message = LibApp.getResourcesFromApp().getString(R.string.msg_progress_send_data);
        final ProgressDialog progress = DialogHelper.showProgress(getContext(), message);
        FiscalUtils.printReceipt(document, new FiscalUtils.Callback() {
            @Override
            public void onSuccess() {
                EventTracker.trackEventPairs("papp_document_created",
                        "KKT", KktHelper.getKktCode(),
                        "uuid", document.getUuid(),
                        "number", document.getNumber());
                try {
                    // скрываем диалог
                    if (progress.isShowing()) {
                        progress.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                document.setSynced(true);
                if (LibUtils.hasCredentials() && document.hasKkm()) {
                    createDocumentSimple(document, isWarnLowestPrice, isWarnNegativeQty, registerNumber, false, true);
                } else {
                    finishDocument(document, isWarnLowestPrice, isWarnNegativeQty, registerNumber, false, true);
                }
            }

            @Override
            public void onError(int code, String msg) {
                EventTracker.trackEventPairs("papp_document_error_created",
                        "KKT", KktHelper.getKktCode(),
                        "error", code + "",
                        "uuid", document.getUuid(),
                        "number", document.getNumber());

                try {
                    // скрываем диалог
                    if (progress.isShowing()) {
                        progress.dismiss();
                    }

                    // getContext() is read here at callback time rather than captured, so it
                    // reflects whether the fragment is still attached when the error arrives.
                    AlertDialogBuilder alertDialog = new AlertDialogBuilder(getContext());
                    alertDialog.setTitle(LibApp.getResourcesFromApp().getString(R.string.error_prepare_data_for_fiscalization) + ": " + code);
                    alertDialog.setMessage(msg);
                    alertDialog.setCancelable2(false);
                    alertDialog.setPositiveButtonRes(R.string.text_alert_btn_ok);
                    alertDialog.show2();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * setBonusLoyalty() must run before the client is serialized into the arguments, or the dialog
     * receives the client without it.
     */
    private F_2 openDetailScreen(Client client) {
        Bundle extras = new Bundle();
        client.setBonusLoyalty();
        extras.putSerializable("arg_object", client);
        int typeDialog = R.id.client_detail_dlg;
        showDialog(typeDialog, extras);
        return F_2.a;
    }

    /**
     * Creates the document through WelvarioApi, passing null for both middle arguments. A non-empty
     * "document_id" from the response becomes the external id.
     */
    private void createDocumentV3(final Receipt document, final boolean isWarnLowestPrice, final boolean isWarnNegativeQty,
                                  final Integer registerNumber)
    {
        Context context = getContext();
        if (context == null) {
            throw new NullPointerException("context == null");
        }
        String eventName = "papp_document_try_create";
        EventTracker.trackEventPairs(eventName,
                "KKT", KktHelper.getKktCode(),
                "uuid", document.getUuid(),
                "number", document.getNumber());

        String message = LibApp.getResourcesFromApp().getString(R.string.msg_progress_create_document);
        final ProgressDialog progress = DialogHelper.showProgress(context, message);
        WelvarioApi.sendDocument(document,
                null,
                null,
                new WelvarioApi.Callback() {
            @Override
            public void onSuccess(JSONObject response) {
                EventTracker.trackEventPairs("papp_document_created",
                        "KKT", KktHelper.getKktCode(),
                        "uuid", document.getUuid(),
                        "number", document.getNumber());
                try {
                    // скрываем диалог
                    if (progress.isShowing()) {
                        progress.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // This map stays empty on this path.
                TreeMap extra = new TreeMap();

                JSONObject jData = response.optJSONObject("data");
                if (jData != null) {
                    String id = jData.optString("document_id", "");
                    if (!TextUtils.isEmpty(id)) {
                        document.setExternalId(id);
                    }
                }

                document.setSynced(true);
                if (LibUtils.hasCredentials() && document.hasKkm()) {
                    createDocumentSimpleWithExtra(document, isWarnLowestPrice, isWarnNegativeQty, registerNumber, false, true, extra);
                } else {
                    finishDocumentWithExtra(document, isWarnLowestPrice, isWarnNegativeQty, registerNumber, false, true, extra);
                }
            }

            @Override
            public void onError(String code, String msg) {
                EventTracker.trackEventPairs("papp_document_error_created",
                        "KKT", KktHelper.getKktCode(),
                        "error", code + "",
                        "uuid", document.getUuid(),
                        "number", document.getNumber());

                try {
                    // скрываем диалог
                    if (progress.isShowing()) {
                        progress.dismiss();
                    }
                    AlertDialogBuilder alertDialog = new AlertDialogBuilder(context);
                    alertDialog.setTitle(LibApp.getResourcesFromApp().getString(R.string.error_data_transfer_fail) + " " + code);
                    alertDialog.setMessage(msg);
                    alertDialog.setCancelable2(false);
                    alertDialog.setPositiveButtonRes(R.string.text_alert_btn_ok);
                    alertDialog.show2();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //-------------------------------------------

    private F_2 selectClient() {
        // selectedClient must be set before this is called. Its discount is applied with a null
        // item, index -1 and the "client" tag.
        addSaleItem(null, -1, selectedClient.getDiscount(), "client");
        return F_2.a;
    }

    /**
     * Pushes the current cart items to the client display. A failure does not interrupt the sale.
     * Instead, "error" and "fun" are written into the caller's analyticsData map and the map is
     * sent as a tracking event.
     */
    private void updatePresentation(
            HashMap analyticsData,
            List cartItems
    ) {
        try {
            LibApp.getDisplayController().setContent(
                    new PresentationUpdater.PresentationContent.ReceiptContent(cart.getItems()));
        } catch (Exception e) {
            Log.e("FrgMain", "updatePresentation: ", e);
            analyticsData.put("error", e.getLocalizedMessage());
            analyticsData.put("fun", "presentationNoContextUpdater");
            EventTracker.trackEvent("papp_client_display_error", analyticsData, null);
        }
    }

    //-------------------------------------------

    private void startSaleActivity(Receipt receipt) {
        // Builds the FenriVio sale intent. When the intent is null, no activity starts, yet
        // currentOrder has already been replaced.
        Intent takeIntent = FenrivioIntents.tryGetDocIntent(
                requireContext(),
                receipt,
                OperationType2.SALE
        );
        // handleFenrivioResult completes whatever receipt is held in currentOrder, so it is set
        // before the activity starts.
        currentOrder = new Receipt(receipt);
        if (takeIntent != null) {
            startActivityForResult(takeIntent, 505);
        }
    }

    /**
     * Handles the FenriVio reply for request 505. Without extras or with a non-OK result, it reports
     * the UNKNOWN error. When "isSuccess" is false, it maps the "errors" list to a message.
     */
    private void handleFenrivioResult(Intent data, int resCode) {

        if (data == null || resCode != Activity.RESULT_OK || data.getExtras() == null) {
            FenrivioIntents.ErrorCode errorCode = FenrivioIntents.ErrorCode.UNKNOWN;
            showErrorMessage(requireContext().getString(errorCode.getResourceId().intValue()));
            return;
        }
        Bundle extras = data.getExtras();
        boolean isSuccess = extras.getBoolean("isSuccess");
        if (!isSuccess) {
            ArrayList<String> errors = data.getExtras().getStringArrayList("errors");
            int errorCode = FenrivioIntents.getErrorCode(errors);
            showErrorMessage(requireContext().getString(errorCode));
            return;
        }
        try {
            // The reply must carry a serializable map. A missing map, or a missing currentOrder,
            // ends in the generic fiscalization error.
            HashMap<String, Object> outData = (HashMap<String, Object>) extras.getSerializable("data");
            if (currentOrder != null && outData != null) {
                currentOrder.setReceiptUrl((String) outData.get("url"));
                JSONObject metaTree = new JSONObject(outData);
                Log.d("FrgMain", "onFenrivioResponseReceived: meta = " + metaTree.toString());
                // String.valueOf turns a missing "id" into the text "null" instead of throwing.
                String id = String.valueOf(outData.get("id"));
                currentOrder.setExternalId(id);
                currentOrder.setSynced(true);
                currentOrder.setCashierCode(cashierCode);
                // The same metadata JSON is copied to every order inside the receipt as well as to
                // the receipt itself.
                for (Document doc : (ArrayList<Document>) currentOrder.getOrders()) {
                    doc.setMeta(metaTree.toString());
                }
                currentOrder.setFenrivioMeta(metaTree.toString());
                currentOrder.setFenrivioMeta(metaTree.toString());

                // The receipt is printed before it is finished locally, so a failure in the
                // completion step still leaves a printed receipt.
                ReceiptPrinter.printList(new ReceiptFormatter().buildReceipt(currentOrder), currentOrder.getReceiptUrl(), Boolean.TRUE);
                if (LibUtils.hasCredentials() && currentOrder.hasKkm()) {
                    createDocumentSimple(currentOrder, true, false, null, false, true);
                } else {
                    finishDocument(currentOrder, true, false, null, false, true);
                }

                EventTracker.trackEventPairs("PAPP_FenriVio_sale",
                        "docNum", currentOrder.getNumber(),
                        "docId", currentOrder.getId());
            } else {
                showErrorMessage(getString(R.string.error_prepare_data_for_fiscalization));
            }
        } catch (Exception e) {
            showErrorMessage(e.getLocalizedMessage());
        }
    }
}
