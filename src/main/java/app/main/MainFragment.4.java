package app.main;

import F6.F_2;

import app.analytics.EventTracker;
import app.bonus.BonusService;
import app.bonus.BonusServiceProvider;
import app.bonus.BonusSystemConfig;
import app.customer.DocumentUtils;
import app.dialog4.AlertDialogBuilder;
import app.dialog4.DialogHelper;
import app.dialog4.ProgressDialog;
import app.fiscal.FiscalService;
import app.log.AppLogger;
import app.model.Client;
import app.model.Counterparty;
import app.model.Product;
import app.model.Receipt;
import app.model.Receipt2;
import app.model.SaleItem;
import app.model.Store;
import app.model2.FilterMode;
import app.model2.OperationType2;
import app.model2.ProductKind;
import app.products.panel.CartPanel;
import app.products.panel.PaymentPanel;
import app.products.panel.ProductPanel;
import fenrivio.FenrivioNetwork;
import printer2.DateUtils;
import printer2.ErrorMessageHelper;
import printer2.LibCache;
import printer2.Money;
import printer2.ReceiptPrinter;
import result.model.ErrorMessagesKt;
import result.model.Result;
import uds.PurchaseInfo;
import uds.UdsErrorCode;
import uds.UdsResult;

import com.mellelor.pos.lib.ApiClient;
import com.mellelor.pos.lib.KktHelper;
import com.mellelor.pos.lib.LibApp;
import com.mellelor.pos.lib.LibUtils;
import com.mellelor.pos.sberbank.SberAIDLService;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Toast;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.TreeMap;
import org.json.JSONObject;

public class MainFragment extends BaseFragment implements SharedPreferences.OnSharedPreferenceChangeListener  {

    private AutoCompleteTextView clientInput;
    private EditText barcodeField;
    private View headerView;
    private CartPanel cart;
    private PaymentPanel panel;
    private View footerView;
    private View footerView2;
    private ProductPanel cardController;
    private View addButton;
    private View bonusButton;

    private Receipt document;
    private Store store;
    private OperationType2 docType;
    private String accountId;
    private String cashlessCode;

    private ArrayList clientList;
    private ClientAdapter clientAdapter;
    private Client selectedClient;

    private final ServiceConnection sberConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The service is only available between connect and disconnect, so code that uses it
            // has to handle null.
            sberService = ((SberAIDLService.ServiceBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared on disconnect so the service is not used after it is gone.
            sberService = null;
        }
    };
    private void createKktDocument(final Receipt document, final boolean showCashDrawer, final boolean printCopy, final Integer printerIndex) {
        final Context ctx = getContext();
        if (ctx == null) {
            // A context is needed for the progress and error dialogs, so a detached fragment fails
            // at once, before anything is sent.
            throw new NullPointerException("ctx == null");
        }

        EventTracker.trackEventPairs("papp_document_try_create", "KKT",
                KktHelper.getKktCode(), "uuid", document.getUuid(), "number", document.getNumber());
        final ProgressDialog progress = DialogHelper.showProgress(ctx, LibApp.p().getString(R.string.dialog_data_wait));
        final Activity activity = getActivity();
        final FiscalService fiscalService = FiscalService.getInstance();
        if (showCashDrawer) {
            ReceiptPrinter.refresh();
        }

        FiscalService.ActionCallback callback = new FiscalService.ActionCallback() {

            @Override
            public void onSuccess() {
                if(activity != null) {
                    // The activity is captured when the call starts. If it was already null,
                    // neither callback does anything, not even dismiss the progress dialog.
                    activity.runOnUiThread(() -> {
                        EventTracker.trackEventPairs("papp_document_created", "KKT",
                                KktHelper.getKktCode(), "uuid", document.getUuid(), "number", document.getNumber());

                        try {
                            // Dismissal is guarded so that a failure here does not stop the
                            // document from being marked and finished.
                            if (progress.isShowing()) {
                                progress.dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The document is marked created before either branch, so both the loyalty
                        // path and finishDocument see it as created.
                        document.markCreated(true);
                        if (LibUtils.hasCredentials() && document.needsKktSend()) {
                            // With credentials and a document that still needs sending, the
                            // loyalty step runs first, with printOnly false and delay2 true.
                            createDocumentSimple(document, showCashDrawer, printCopy, printerIndex, false, true);
                        } else {
                            finishDocument(document, showCashDrawer, printCopy, printerIndex, false, true);
                        }
                    });
                }
            }

            @Override
            public void onError(int err, String msg, int errorcode, String kkmUrl) {
                if(activity != null) {
                    activity.runOnUiThread(() -> {
                        EventTracker.trackEventPairs("papp_document_error_created", "KKT",
                                KktHelper.getKktCode(), "error", "[" + err + "][" + errorcode + "] " + msg, "uuid", document.getUuid(), "number", document.getNumber());
                        try {
                            if (progress.isShowing()) {
                                progress.dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        // If the error dialog cannot be built, the message is still shown through
                        // the fallback below.
                        try {
                            AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(ctx);

                            // The title carries both codes, the result code first and then the
                            // register's own code.
                            String title = getResources().getString(R.string.kkm_error_title, String.valueOf(err), String.valueOf(errorcode));
                            dialogBuilder.setTitle(title);
                            dialogBuilder.setMessage(msg);
                            dialogBuilder.setPositiveButtonRes(R.string.button_ok);
                            dialogBuilder.show2();
                        } catch (Exception e) {
                            e.printStackTrace();
                            ErrorMessageHelper.showErrorMessage(msg);
                        }
                    });
                }
            }
        };

        fiscalService.sendCorrection(document, callback);
    }

    private void showDiscountDialog(SaleItem item, int itemIndex) {
        Bundle bundle = new Bundle();
        bundle.putString("arg_dialog_title", LibApp.p().getString(R.string.dialog_enter_discount_title));
        bundle.putString("arg_product_id", item.getProduct().getId());
        bundle.putInt("arg_product_position", itemIndex);
        bundle.putString("arg_dialog_percent", Money.format(item.getDiscountPercent(), 2, true));
        bundle.putString("arg_dialog_money", Money.format(item.getDiscountSum(), 2, true));
        bundle.putDouble("arg_dialog_total", item.getSubtotal());
        // The sum tab is preselected only when the item has a nonzero sum discount. An exact 0.0
        // opens the percent tab.
        bundle.putInt("arg_dialog_discount_type", item.getDiscountSum() != 0.0d ? R.id.sum_discount : R.id.per_discount);
        showDialog(R.id.dialog_discount, bundle);
    }

    private void createDocumentSimple(final Receipt document, final boolean showCashDrawer, final boolean printCopy, final Integer printerIndex, final boolean printOnly, final boolean delay2) {
        createDocumentWithUds(document, showCashDrawer, printCopy, printerIndex, printOnly, delay2, null);
    }


    private void showMarkingDialog(SaleItem item, int itemIndex) {
        Bundle bundle = new Bundle();
        bundle.putString("arg_product_id", item.getProduct().getId());
        bundle.putString("arg_product_marking_type", item.getProduct().getMarkingType());
        bundle.putInt("arg_product_position", itemIndex);
        bundle.putInt("arg_product_price", Money.toMinor(item.getPrice(), 0));
        bundle.putString("arg_product_name", item.getProduct().getName());
        showDialog(R.id.dialog_marking, bundle);

    }

    final void createDocumentWithUds(final Receipt document, final boolean showCashDrawer,
                                     final boolean printCopy, final Integer printerIndex, final boolean printOnly,
                                     final boolean delay2, final TreeMap extra_info) {
        final Context ctx = getContext();
        if (ctx == null) {
            // This fails before any progress dialog or loyalty request is started.
            throw new NullPointerException("ctx == null");
        }

        final ProgressDialog progress = DialogHelper.showProgress(ctx,
                getString(R.string.loyalty_progress, LibUtils.getIntegrationName()));

        final BonusService bonusService = BonusServiceProvider.Companion.getInstance(
                BonusSystemConfig.fromDefaults());
        // With no bonus service the flow stops here after an error message. The document is
        // neither finished nor retried.
        if (bonusService == null) {
            try {
                if (progress.isShowing()) {
                    progress.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            ErrorMessageHelper.showErrorMessage(LibApp.p().getString(R.string.loyalty_error));
            return;
        }

        final LiveData liveData =
                bonusService.observeLoyalty(DocumentUtils.toSnapshot(document));

        final String title = LibApp.p().getString(R.string.uds_tag, LibUtils.getIntegrationName());
        // Observing with the view lifecycle owner stops delivery once the fragment view is
        // destroyed.
        liveData.observe(getViewLifecycleOwner(), new Observer() {

            @Override
            public void onChanged(Object value) {
                handleResult((Result) value);
            }

            public void handleResult(Result result) {
                // intermediate state, wait for the final one
                if (result instanceof Result.Idle) return;

                try {
                    if (progress.isShowing()) {
                        progress.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // This must stay an anonymous class and not a lambda: "this" has to be the
                // registered observer, or removeObserver would not detach it. Removing it after
                // the first non-idle result keeps later emissions from running the sale flow
                // again.
                liveData.removeObserver(this);

                if (result instanceof Result.Failure) {
                    Context ctx = getContext();
                    if (ctx != null) {
                        try {
                            AlertDialogBuilder builder = new AlertDialogBuilder(ctx);
                            builder.setTitle(title);
                            builder.setMessage(LibApp.p().getString(R.string.loyalty_error));
                            // The dialog cannot be cancelled, so the user has to pick retry or
                            // skip and the sale is never left without a decision.
                            builder.setCancelable2(false);
                            builder.setPositiveButtonWithAction(R.string.retry, () -> {
                                // Retry calls this method again with the same arguments, so it
                                // opens a new progress dialog and a new loyalty observation.
                                createDocumentWithUds(document, showCashDrawer,
                                        printCopy, printerIndex, printOnly, delay2, extra_info);
                                return F_2.a;
                            });
                            builder.setNegativeButtonWithAction(R.string.button_skip, () -> {
                                finishSale(document);
                                return F_2.a;
                            });
                            builder.show2();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return;
                }

                Result.Success success = (Result.Success) result;
                UdsResult udsResult = (UdsResult) success.getValue();

                if (udsResult instanceof UdsResult.Error) {
                    UdsErrorCode error = ((UdsResult.Error) udsResult).getError();
                    EventTracker.trackEventPairs("papp_uds_error",
                            "error", ErrorMessagesKt.codeName(error),
                            "uuid", document.getUuid(),
                            "number", document.getNumber());

                    Context ctx = getContext();
                    if (ctx != null) {
                        try {
                            AlertDialogBuilder builder = new AlertDialogBuilder(ctx);
                            builder.setTitle(title);
                            builder.setMessage(ErrorMessagesKt.describe(error));
                            builder.setCancelable2(false);

                            // Fiscal-type errors open the document with its title, credit-type
                            // errors open it with no title, and any other error can only skip to
                            // finishing the sale.
                            if (isFiscalType(error)) {
                                builder.setPositiveButtonWithAction(R.string.finish, () -> {
                                    openDocument(document, getDocumentTitle(document));
                                    return F_2.a;
                                });
                            } else if (isCreditType(error)) {
                                builder.setPositiveButtonWithAction(R.string.button_close, () -> {
                                    openDocument(document, null);
                                    return F_2.a;
                                });
                            } else {
                                builder.setPositiveButtonWithAction(R.string.button_skip, () -> {
                                    finishSale(document);
                                    return F_2.a;
                                });
                            }

                            // For fiscal and credit errors the negative button still finishes the
                            // sale. For other errors it is a plain cancel with no action attached,
                            // so nothing is finished.
                            if (isFiscalType(error) || isCreditType(error)) {
                                builder.setNegativeButtonWithAction(R.string.button_skip, () -> {
                                    finishSale(document);
                                    return F_2.a;
                                });
                            } else {
                                builder.setNegativeButtonRes(R.string.button_cancel);
                            }
                            builder.show2();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    PurchaseInfo info = (PurchaseInfo) ((UdsResult.Success) udsResult).getValue();

                    EventTracker.trackEventPairs("papp_uds_success",
                            "uuid", document.getUuid(),
                            "number", document.getNumber());

                    // An empty fiscal id from the loyalty result does not overwrite the one the
                    // document already has.
                    if (!TextUtils.isEmpty(info.getFiscalId())) {
                        document.setFiscalId(info.getFiscalId());
                    }
                    finishDocumentWithInfo(document, showCashDrawer, printCopy, printerIndex,
                            printOnly, delay2, extra_info);
                }
            }
        });
    }

    private void searchBarcodeFromPrefs() {
        Log.v("POSPAY", "searchBarcodeByPrefs");
        SharedPreferences pre = LibApp.n();
        if (pre == null) return;

        String code = pre.getString("arg_barcode", "").trim();
        // With no stored field the barcode goes to the barcode field.
        int current = pre.getInt("arg_barcode_field", R.id.et_bar_code);

        Log.v("POSPAY", "searchBarcodeByPrefs bc>>" + code);
        // the stored barcode is consumed only once
        SharedPreferences.Editor editor = pre.edit();
        // The keys are removed before the checks below, so a barcode that arrives while a dialog
        // is pending is dropped, not kept for later.
        editor.remove("arg_barcode");
        editor.remove("arg_barcode_field");
        editor.apply();

        if (!TextUtils.isEmpty(code) && !hasPendingDialog()) {
            Log.v("POSPAY", "searchByBarcode bc>>" + code);
            setSearchText(code, current);
        }
    }

    private void setSearchText(String text, int current) {
        switch (current) {
            case R.id.client_input:
                if (clientInput != null) {
                    // Focus is requested before the text is set, so the text lands in the field
                    // that now has input focus. Any other field id is ignored.
                    clientInput.requestFocus();
                    clientInput.setText(text);
                }
                break;
            case R.id.et_bar_code:
                if (barcodeField != null) {
                    barcodeField.requestFocus();
                    barcodeField.setText(text);
                }
        }

    }

    private void proceedToSale() {
        // Order of checks: the cart must not be empty, then a customer must be chosen, and only
        // then is the confirmation path picked.
        if (cart.hasItems()) {
            if (selectedClient == null) {
                try {
                    LibUtils.showToast(getActivity(), R.string.label_customer_must_not_be_null, Toast.LENGTH_SHORT);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                if (LibUtils.getBonusEnabled()) {
                    // Only a bonus-loyalty client on a SALE gets the confirmation dialog.
                    // Everything else goes straight to payment.
                    if (selectedClient.isBonusLoyalty() && docType == OperationType2.SALE) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("arg_client", selectedClient);
                        bundle.putSerializable("arg_doc", getDocument());
                        showDialog(R.id.dialog_confirm_bonus, bundle);
                    } else {
                        // The returned document is not used here. The call still comes before
                        // confirmPayment, as in the other branches.
                        getDocument();
                        confirmPayment();
                    }
                } else {
                    // Without bonuses the dialog opens only with credentials, a SALE and a taxes
                    // mode of INCLUDE.
                    if (LibUtils.hasCredentials() && docType == OperationType2.SALE
                            && LibUtils.getTaxesType().getMode() == FilterMode.INCLUDE) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("arg_doc", getDocument());

                        // The phone is prefilled only for a non-default client whose first phone
                        // is not empty.
                        if (!selectedClient.isDefaultFlag()) {
                            String phone = selectedClient.getPhone(0);
                            if (!TextUtils.isEmpty(phone)) {
                                bundle.putString("arg_uds_prefill_phone", phone);
                            }
                        }

                        showDialog(R.id.dialog_confirm_bonus, bundle);
                    } else {
                        getDocument();
                        confirmPayment();
                    }
                }
            }
        } else {
            try {
                LibUtils.showToast(getActivity(), R.string.products_must_not_be_null, Toast.LENGTH_SHORT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void saveDocument(final Receipt document, final boolean showCashDrawer,
                              final boolean printCopy, TreeMap extra_info) {
        long nowTime = DateUtils.getNowMillis();
        ApiClient.createDoc("SaveDoc", document, document.getDocType().getOperationType(),
                document.toJson(), new ApiClient.ResponseCallback() {
            public void handleResponse(JSONObject responce) {
                if (responce != null && responce.optBoolean("status", false)) {
                    Log.v("DOC", "responce doc >> " + responce);

                    long nowTime2 = DateUtils.getNowMillis();
                    // Round-trip time of the save request in milliseconds. For example, a start of
                    // 1000 and a response at 1350 give 350.
                    long tm = nowTime2 - nowTime;
                    // The metric is sent only for a response whose status is true.
                    sendDocumentMetric(document, showCashDrawer, printCopy, tm);

                    OperationType2 type = document.getDocType().getOperationType();

                    JSONObject data = responce.optJSONObject("data");
                    // Without a data object the document keeps no server id, is not marked synced
                    // and is not written to the cache.
                    if (data != null) {
                        // A missing "_id" sets an empty id.
                        String docId = data.optString("_id", "");
                        document.setId(docId);
                        document.markSynced(true);

                        Receipt cur = panel.getCurrentDoc();
                        // The open panel is told only when it still shows this document, matched
                        // by name and exact sum. Double.compare counts -0.0 and 0.0 as different.
                        if (panel.isDrawerOpen() && cur != null && TextUtils.equals(cur.getName(), document.getName())
                                && Double.compare(cur.getSum(), document.getSum()) == 0) {
                            panel.onDocSended(document, extra_info);
                        }

                        if (type == OperationType2.SALE) {
                            JSONObject to = data.optJSONObject("to");
                            if (to != null) {
                                Counterparty cagent = document.getPaymentTarget();
                                // Only fields the server returned are changed. A missing "_id" or
                                // "name" keeps the current value.
                                cagent.setId(to.optString("_id", cagent.getId()));
                                cagent.setName(to.optString("name", cagent.getName()));
                                document.setCounterparty(cagent);

                                final String id = cagent.getId();
                                if (!TextUtils.isEmpty(id)) {
                                    ApiClient.getClient("SaveClient", id, new ApiClient.ResponseCallback() {
                                        public void handleResponse(JSONObject client) {
                                            if (client != null && client.optBoolean("status", false)) {
                                                JSONObject obj = client.optJSONObject("data");
                                                if (obj != null) {
                                                    Client cl = Client.fromJson(obj);
                                                    if (cl != null) {
                                                        LibCache.updateClient(cl);
                                                        // The selected client is replaced only when it is
                                                        // the same client that was just reloaded. The list
                                                        // is refreshed either way.
                                                        if (selectedClient != null && TextUtils.equals(selectedClient.getId(), id)) {
                                                            selectedClient = cl;
                                                        }
                                                        setClients(LibCache.getClientsList(), selectedClient);
                                                    }
                                                }
                                            }
                                        }

                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            AppLogger.logVolleyError(error);
                                        }

                                        @Override
                                        public void onResponse(Object response) {
                                            handleResponse((JSONObject) response);
                                        }
                                    });

                                }
                            }
                        }

                        // This runs after the id, the synced flag and the counterparty are set, so
                        // the cached copy carries them.
                        LibCache.replaceDocumentAsync(document);
                    }
                    
                } else {
                    // A null response gives an empty error code, which is not 508 or 409, so it
                    // still reaches the error message.
                    final String errorCode = responce != null ? responce.optString("error", "") : "";
                    // errors 508 and 409 are not shown to the user
                    if (!TextUtils.equals(errorCode, "508") && !TextUtils.equals(errorCode, "409")) {
                        ErrorMessageHelper.showErrorFromJson(responce);
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                AppLogger.logVolleyError(error);
            }

            @Override
            public void onResponse(Object response) {
                handleResponse((JSONObject) response);
            }
        });
    }

    private void showExtraDialog(SaleItem item, int itemIndex) {
        Bundle bundle = new Bundle();
        bundle.putString("arg_dialog_title", LibApp.p().getString(R.string.discount_order));
        bundle.putString("arg_product_id", item.getProduct().getId());
        bundle.putInt("arg_product_position", itemIndex);
        bundle.putString("arg_dialog_ext", Money.format(item.getPrice(), 2, true));
        bundle.putInt("arg_dialog_digit", 2);
        showDialog(R.id.dialog_ext, bundle);
    }

    private void sendDocumentMetric(Receipt doc, boolean showCashDrawer, boolean printPaper, long tm2) {

        // The register name goes into the metric only when a register type is set (not -1).
        // Otherwise the field is null.
        String msg = KktHelper.getKktType() != -1 ? KktHelper.getKktName() : null;

        boolean hasFreePrice = false;
        // Scanning stops at the first free-price item. It reads a copy of the item list, not the
        // document's own list.
        for (SaleItem item : doc.getProductsCopy()) {
            if (item.getProduct().isFreePrice()) {
                hasFreePrice = true;
                break;
            }
        }

        JSONObject json = doc.toCreateJson(showCashDrawer, printPaper, tm2, false, msg, hasFreePrice);
        JSONObject wrap = LibUtils.buildEventJson("createDocument", json);
        Log.v("METRIC", "metric >> " + wrap);
        ApiClient.postMetrics("FrgMain", wrap, new ApiClient.ResponseCallback() {
            public void handleResponse(JSONObject responce) {
                Log.v("METRIC", "response >> " + responce);
                AppLogger.logInfoMessage(String.valueOf(responce));
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.v("METRIC", "error >> " + error.getMessage());
                AppLogger.logVolleyError(error);
            }

            @Override
            public void onResponse(Object response) {
                handleResponse((JSONObject) response);
            }
        });

    }

    private void showWeightDialog(SaleItem item, int itemIndex) {
        Product product = item.getProduct();
        // SET products are edited in whole units, and all other kinds with three decimal places.
        int digits = product.getType().getKind() == ProductKind.SET ? 0 : 3;
        Bundle bundle = new Bundle();
        bundle.putString("arg_dialog_title", LibApp.p().getString(R.string.dialog_weight_title));
        bundle.putString("arg_product_id", product.getId());
        bundle.putInt("arg_product_position", itemIndex);
        bundle.putString("arg_dialog_ext", Money.format(item.getQuantity(), digits, true));
        bundle.putInt("arg_dialog_digit", digits);
        bundle.putBoolean("arg_dialog_is_weight", product.isWeighed());
        showDialog(R.id.dialog_weight, bundle);
    }

    private void chooseRegister() {
        ArrayList registers = LibUtils.getAccountsForUser();
        // With no registers the message depends on whether a sync has ever happened: not loaded
        // yet versus not found.
        if (registers.isEmpty()) {
            if (LibCache.hasSyncTimestamp()) {
                ErrorMessageHelper.showToast(getContext(), LibApp.p().getString(R.string.document_register_not_loaded));
            } else {
                ErrorMessageHelper.showToast(getContext(), LibApp.p().getString(R.string.document_register_not_found));
            }
        } else if (registers.size() == 1) {
            // A single register is opened directly, without the picker.
            onDocItem((Receipt2) registers.get(0));
        } else {
            Bundle bundle = new Bundle();
            bundle.putSerializable("arg_registers", registers);
            showDialog(R.id.dialog_register, bundle);
        }
    }

    private void applyRegister(Receipt2 register) {
        // The shift check runs before the shift is opened for the chosen register.
        FenrivioNetwork.checkShift(requireActivity());
        openShiftForRegister(register);
    }
}
