package app.main;

import app.marking.CodeNormalizer;
import app.lifepay.Credentials;
import app.lifepay.PaymentMethods;
import app.analytics.EventTracker;
import app.dialog4.DialogHelper;
import app.log.AppLogger;
import app.model.ApiResult;
import app.model.Client;
import app.model.NamedEntity;
import app.model.Product;
import app.model.Receipt;
import app.model.SaleItem;
import app.model.Store;
import app.model2.OperationType2;
import app.model2.OperationTypeInfo;
import app.printer.SunmiDisplay;
import app.products.panel.CartPanel;
import app.products.panel.PaymentPanel;
import app.products.panel.ProductPanel;
import app.scan.ScanResultParser;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;
import androidx.fragment.app.FragmentActivity;
import com.mellelor.pos.ActMain;
import com.mellelor.pos.R;
import com.mellelor.pos.lib.LibApp;
import com.mellelor.pos.lib.LibUtils;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import pos.router.PaymentRouter;
import pos.trans.AmountOrgRefRequest;
import pos.trans.AmountRequest;
import pos.trans.BaseResponse;
import pos.trans.TransResponse;
import printer2.AnalyticsLogger;
import printer2.LibCache;
import printer2.Money;
import printer2.ReceiptPrinter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.TreeSet;
import java.util.UUID;
import org.json.JSONException;
import org.json.JSONObject;

public class MainFragment extends BaseFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    private View root;

    private ProductPanel cardController;
    private CartPanel cart;
    private PaymentPanel panel;
    private EditText barcodeField;
    private AutoCompleteTextView clientInput;

    private Store store;
    public PaymentRouter dataSource;
    private OperationType2 docType;

    private ActionHandler actionHandler;

    private Receipt document;
    private Receipt currentReceipt;
    private ArrayList clientList;
    private ClientAdapter clientAdapter;
    private Client selectedClient;
    private String cashlessCode;

    public void onTextResult(final JSONObject meta) {
        JSONObject resultData = meta.optJSONObject("result_data");
        if (resultData != null) {
            String link = resultData.optString("link", "");

            JSONObject text = resultData.optJSONObject("text");
            if (text != null) {
                String width = ReceiptPrinter.getPrinterWidth() == 58 ? "30" : "42";

                String body = text.optString(width, "");
                final String[] data = body.split("\n");
                ArrayList<String> lines = new ArrayList<>();
                for (String line : data) lines.add(line);
                printLines(false, lines, link, false);
            }
        }
    }

    public void updateSum(double value) { panel.showQrODengi(value); }

    public OperationType2 getDocType() {
        return docType;
    }

    public void onDataResult(JSONObject data) {
        JSONObject resultData = data.optJSONObject("result_data");
        if (resultData == null) return;
        JSONObject dat = resultData.optJSONObject("data");
        if (dat != null) {
            String link = dat.optString("link", "");
            String txt = dat.optString("txt", "");
            Log.v("OFD24", "test is >> " + txt);
            if (!TextUtils.isEmpty(txt)) {
                String[] list = txt.split("\n");
                ArrayList<String> lines = new ArrayList<>();
                for (String line : list) lines.add(line);
                printLines(false, lines, link, false);
            }
        }
    }

    public void setPaymentEnabled(boolean enabled) {
        panel.setQrODengiEnabled(enabled);
    }

    public void showReceiptImage(final Boolean isCut, final JSONObject data, final Boolean mustUseQRCode) {
        String image = data.optString("pf_image", "");
        if (!TextUtils.isEmpty(image) && image.contains(","))
            image = image.split(",")[1];
        if (isCut) ReceiptPrinter.refresh();
        ReceiptPrinter.printImage(image, mustUseQRCode);
    }

    public void resetPanel() {
        panel.showQrYandex();
    }

    public void setQrYandexEnabled(boolean flag) {
        panel.showQrYandexEnabled(flag);
    }

    public HashSet collectItemCodes() {
        HashSet<String> codes = new HashSet<>();

        ArrayList nodes = cart.getItems();
        if (nodes != null) {
            for (SaleItem item : (ArrayList<SaleItem>) nodes) {
                if (!TextUtils.isEmpty(item.getMarkingCode()))
                    codes.add(CodeNormalizer.normalize(item.getMarkingCode()));
            }
        }
        return codes;
    }


    public void showPaymentSheet(final double sum) {
        final FragmentActivity activity = getActivity();
        if (activity == null) return;

        final BottomSheetDialog sheet = new BottomSheetDialog(activity);

        LinearLayout root = (LinearLayout) getLayoutInflater().inflate(R.layout.payment_bottom_sheet, null, false);
        root.findViewById(R.id.cardLayout).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        sheet.dismiss();
                        launchLifePay(PaymentMethods.methods.terminal(), "terminal", sum, null);
                    }
                });
        root.findViewById(R.id.qrLayout).setOnClickListener(
                new View.OnClickListener(){
                    public void onClick(View v) {
                        sheet.dismiss();
                        launchLifePay(PaymentMethods.methods.qr(), "qr", sum, null);
                    }
                });

        sheet.setContentView(root);
        BottomSheetBehavior.from((View) root.getParent()).O0(true);
        BottomSheetBehavior.from((View) root.getParent()).R0(LibApp.getAppResources().getDisplayMetrics().heightPixels);
        sheet.setOnShowListener(new DialogInterface.OnShowListener() {
            public void onShow(DialogInterface dialog) {
                adjustDialogLayout(sheet, dialog);
            }
        });
        View bottomSheet = sheet.getWindow().findViewById(R.id.design_bottom_sheet);
        bottomSheet.setBackgroundResource(android.R.color.transparent);
        sheet.show();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void refreshDocSum() {
        final TreeSet tags = collectTaxNames();
        panel.setAccountTag("");
        if (tags.size() > 1) {
            String selection = (String) tags.toArray()[0];
            panel.setAccountTag(selection);

            AppLogger.logVerbose("TAF", "doc getSum >> " + document.getSum());
            panel.open(cart.getSumForClient(selection));
        } else {
            document.recalc();
            AppLogger.logVerbose("TAF", "doc getSum >> " + document.getSum());
            panel.open(document.getSum());
        }
        barcodeField.clearFocus();
        clientInput.clearFocus();
    }

    // LifePay
    public void launchLifePay(String intentAction, String method, double sum, JSONObject meta) {
        Log.v("LIFEPAY", "runLifeLayRUPayment method >> " + intentAction);

        AnalyticsLogger.logAsync("payment_lifepayru_check",
                "log_key", "Launch LifePay, sum",
                "log_value", String.valueOf(sum));

        Intent intent = new Intent(intentAction);
        HashMap meth = new HashMap();
        meth.put("method", method);

        intent.putExtra("metadata", meth);
        intent.putExtra("amount", Money.parseLongOr(Money.formatCents(sum*100, 0), 0L));
        if (meta != null)
            intent.putExtra("primary_transaction", meta.toString());
        if (method.equals("terminal") &&
                !Credentials.getLogin().isEmpty() &&
                    !Credentials.getPassword().isEmpty()) {
            intent.putExtra("login", Credentials.getLogin());
            intent.putExtra("password", Credentials.getPassword());
        }
        if (method.equals("qr"))
            intent.putExtra("purpose", "Payment from Samplemart");

        if (intent.resolveActivity(getActivity().getPackageManager()) != null)
            startActivityForResult(intent, meta != null ? 33 : 32);
        else if (getActivity() != null && !getActivity().isFinishing()) {
            LibUtils.showToast(getActivity(), R.string.dlg_msg_no_qrcode_app, Toast.LENGTH_LONG);
        }
    }

    public void payByQrCode() {
        actionHandler.performAction(null, R.id.panel_pay_qrcode);
    }

    public Client getSelectedClient() {
        return selectedClient;
    }

    // PSP TERMINAL
    public void launchPspPayment(double sum, String orgRefNo) {
        AnalyticsLogger.logAsync("payment_psp_check",
                "log_key", "Launch PSP, sum",
                "log_value", String.valueOf(sum));

        if (TextUtils.isEmpty(orgRefNo)) {
            AmountRequest request = new AmountRequest();
            request.setAmount(Long.parseLong(Money.formatCents(sum*100, 0)));
            request.setAppName("android.pax.payment.purchase");
            request.setAppPackage("com.pax.psptieto");
            dataSource.send(getActivity(), request);
        } else {
            AmountOrgRefRequest request = new AmountOrgRefRequest();
            request.setOrgRefNo(orgRefNo);
            request.setAmount(Long.parseLong(Money.formatCents(sum*100, 0)));
            request.setAppName("android.pax.payment.refund");
            request.setAppPackage("com.pax.psptieto");
            dataSource.send(getActivity(), request);
        }
    }

    public void launchPosPayUa(double sum, boolean isRefund) {
        Log.v("POSPAY", "runPosPayUAPayment");

        AnalyticsLogger.logAsync("payment_pospayua_check",
                "log_key", "Launch PosPay, sum",
                "log_value", String.valueOf(sum));

        EventTracker.trackEventPairs("papp_payment_pospayua_debug",
                "Launch PosPay, sum", String.valueOf(sum));

        Intent intent = new Intent("pos.pay");

        intent.setType("text/plain");
        intent.putExtra("type", !isRefund ? 1 : 2);
        intent.putExtra("amount", Money.formatCents(sum*100, 0));
        intent.putExtra("discount", "");
        intent.putExtra("merchantId", "0"); // string
        intent.putExtra("option", "false"); // string

        // отсутствие приложения проверяем
        if (intent.resolveActivity(getActivity().getPackageManager()) != null)
            startActivityForResult(intent, !isRefund ? 25 : 26);
        else {
            EventTracker.trackEventPairs("papp_payment_pospayua_no_app", "sum", Money.formatSum(sum));
            if (getActivity() != null && !getActivity().isFinishing()) {
                LibUtils.showToast(getActivity(), R.string.dlg_msg_no_qrcode_app, Toast.LENGTH_LONG);
            }
        }
    }

    public void setClients(List clients, Client presetClient) {
        clientList = new ArrayList<>(clients);
        if (clientAdapter == null) {
            try {
                clientAdapter = new ClientAdapter(getContext(), clientList);
            } catch (Exception e) {
                e.printStackTrace();
                clientAdapter = new ClientAdapter(LibApp.getAppContext(), clientList);
            }
            if (clientInput != null) {
                clientInput.setAdapter(clientAdapter);
                Client client = (presetClient == null ? LibCache.getDefaultClientOr(null) : presetClient);
                if (presetClient != null) {
                    String id = client.getId();
                    if (!TextUtils.isEmpty(id))    // если присланный клиент не полон
                        client = LibCache.getClient(id);
                }
                if (client == null) {
                    selectedClient = null;
                    clientInput.setText("");
                } else {
                    selectedClient = new Client(client);
                    clientInput.setText(selectedClient.getName());
                }
                clientInput.clearFocus();
                barcodeField.requestFocus();
            }
        } else {
            clientAdapter.setItems(clientList);
            Client client = (presetClient == null ? LibCache.getDefaultClientOr(null) : presetClient);
            if (presetClient != null) {
                String id = client.getId();
                if (!TextUtils.isEmpty(id))    // если присланный клиент не полон
                    client = LibCache.getClient(id);
            }
            if (client == null)
                selectedClient = null;
            else
                selectedClient = new Client(client);
            if (clientInput != null) {
                clientInput.setText(client == null ? "" : client.getName());
                clientInput.clearFocus();
                barcodeField.requestFocus();
            }
        }
    }

    public void createNewDocument() {
        OperationTypeInfo opInfo = new OperationTypeInfo(OperationType2.SALE);
        setDocument(new Receipt("prefix_temp_id" + UUID.randomUUID().toString(), opInfo), true);
        AnalyticsLogger.logAsync("doc_created",
                                "doc_type", opInfo.getKey());
    }

    public void showCustomerDisplay() {
        SunmiDisplay.showWelcome();
        ArrayList nodes = cart.getItems();
        SaleItem last = (nodes == null || nodes.isEmpty() ? null : (SaleItem) nodes.get(nodes.size() - 1));
        if (last == null) {
            SunmiDisplay.showBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.discount_tag));
        } else {
            NamedEntity product = last.getProduct();
            if (product != null)
                SunmiDisplay.showText(Money.normalizeName(product.getName()), Money.formatSum(last.getPayable()));
            else
                SunmiDisplay.showBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.discount_tag));
        }
    }

    public void loadCachedData() {
        // после закачки данных загружаем сохраненные данные из кэша

        // клиенты
        setClients(LibCache.getClientsList(), selectedClient);

        cardController.reload();

        // счета
        setPanelList(LibCache.getAccounts());
        loadCurrentClient();

        // коды выбора терминала
        loadTerminalCodes();

        updateConfigViews();

        applyStoreId(store == null ? "" : store.getId());
    }

    public void onDocSent(final Receipt doc, boolean needSend, boolean sendedOk) {
        FragmentActivity act = getActivity();
        if (act instanceof ActMain && doc != null) {
            try {
                ((ActMain) act).removeOpenDocument(doc.getId());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        panel.onDocSended(doc, null);
        Log.v("CLIENT", "Clear Client after onDocSender");
        resetDocument();
    }

    // модификаторы
    public void openModificationGroup(Product product) {
        if (product == null)
            return;

        String groupId = product.getGroupId();
        if (groupId == null || groupId.isEmpty()) {
            return;
        }
        Bundle args = new Bundle();
        args.putString("arg_modification_group_id", groupId);
        showDialog(2131362265, args);
    }

    @Override
    public void onActivityCreated(Bundle savedState) {
        super.onActivityCreated(savedState);

        updateActionBarColor();
        updateActionBarTitle();
        resizeCartLayout();

        if (LibCache.hasCacheData("cache_products") &&
            LibCache.hasCacheData("cache_registers") &&
            LibCache.hasCacheData("cache_shifts") &&
            LibCache.hasCacheData("cache_clients") &&
            LibCache.hasCacheData("cache_categories") &&
            LibCache.hasCacheData("cache_categories_settings") &&
            LibCache.hasCacheData("cache_accounts")) {
            loadCachedData();
        } else {
            Bundle args = new Bundle();
            args.putString("arg_dialog_msg", LibApp.getAppResources().getString(R.string.info_data_loading));
            args.putBoolean("arg_disc_load", false);
            showDialog(2131362259, args);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d("AAA", "FRG requestCode >> " + requestCode);
        Log.d("AAA", "FRG resultCode >> " + resultCode);
        Log.d("AAA", "FRG data >> " + data);

        // универсальный метод отправки результатов внешних плагинов
        String eventValue = "";
        if (requestCode == 22) {
            if (resultCode == Activity.RESULT_OK && data != null)
                eventValue = data.getStringExtra("result_data");
        } else if (requestCode == 25 || requestCode == 26) {
            if (data != null)
                eventValue = data.getStringExtra("response");
        }
        EventTracker.trackEventPairs("papp_document_external_response",
                                "resultType", "",
                                "resultData", eventValue);

        switch(requestCode) {
            // Сканирование...
            case 2: {
                String contents = ScanResultParser.parse(resultCode, data).getContents();
                if (contents != null) {
                    SharedPreferences preferences = LibApp.getPreferences();
                    if (preferences != null) {
                        preferences.edit().putString("arg_barcode", contents).apply();
                        searchBarcodeFromPrefs();
                    } else {
                        setSearchText(contents, R.id.barcodeInput);
                    }
                }
                break;
            }
            // TERMINAL QRCODE
            case 13:
                if (resultCode == Activity.RESULT_OK) {
                    EventTracker.trackEventPairs("papp_payment_qrcode_success");
                    JSONObject meta = new JSONObject();
                    try {
                        meta.put("terminal_type", "qrpass");
                    } catch (JSONException e) { }
                    panel.startPayment("qrpass", meta);
                } else {
                    EventTracker.trackEventPairs("papp_payment_qrcode_cancel");
                }
                break;
            // FENRIVIO
            case 505:
            	handleFenrivioResult(data, resultCode);
            	break;
            // Якассса
            case 22:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Log.d("AAA", "data >> " + data);
                    Log.d("AAA", "data.response >> " + data.getStringExtra("result_data"));
                    JSONObject meta;
                    try {
                        meta = new JSONObject(data.getStringExtra("result_data"));
                        if (meta.optString("status", "ERROR").equals("OK")) {
                            EventTracker.trackEventPairs("papp_document_created", "KKT", "YaKassa", "uuid", currentReceipt.getUuid(), "number", currentReceipt.getNumber());
                            currentReceipt.setFiscal(true);
                            currentReceipt.setKktResponse(meta.toString());
                        } else {
                            EventTracker.trackEventPairs("papp_document_error_created", "KKT", "YaKassa",
                                                        "error", meta.optString("errorDescription", getString(R.string.api_error_unknown)),
                                                            "uuid", currentReceipt.getUuid(),
                                                                "number", currentReceipt.getNumber());
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                String message = meta.optString("errorDescription", getString(R.string.api_error_unknown));
                                DialogHelper.showMessageWithTitle(getActivity(), message, "YaKassa");
                            }
                            break;
                        }
                        try {
                            String qr = meta.optString("qr", "");
                            String[] parts = qr.split("&");
                            for (String value : parts) {
                                if (value.indexOf("fd_number") >= 0) {
                                    String fiscalNum = value.split("=")[1];
                                    currentReceipt.setFiscalNumber(fiscalNum);
                                }
                            }
                        } catch (Exception e) { }
                        currentReceipt.setApiResult(new ApiResult(new ApiResult(true, 0,"", "")));
                        boolean isCash = !meta.optBoolean("cashless", false);
                        if (!isCash) currentReceipt.setPaymentCode(cashlessCode);
                        currentReceipt.setQrData(meta.optString("qr", ""));
                        if (LibUtils.hasCredentials() && currentReceipt.isOnlineReady())
                            createDocumentSimple(currentReceipt, isCash, false, null, false, true);
                        else
                            finishDocument(currentReceipt, isCash, false, null, false, true);
                    } catch (JSONException ignore) { }
                }
                break;
            // POS PAY UNIVERSAL
            case 25:
            case 26:
                if (data != null) {
                    Log.d("AAA", "data >> " + data);
                    Log.d("AAA", "data.response >> " + data.getStringExtra("response"));
                    try {
                        JSONObject resData = new JSONObject(data.getStringExtra("response"));
                        if (!resData.optBoolean("errorCode", true)) {
                            EventTracker.trackEventPairs("papp_payment_pospayua_success");
                            if (TextUtils.equals(panel.layoutTag, "PanelPayment.SplitLayout"))
                                panel.applyCardResult(resData.optJSONObject("data"));
                            else {
                                JSONObject meta = resData.optJSONObject("data");
                                if (meta == null) meta = new JSONObject();
                                try {
                                    meta.put("terminal_type", "pospay_ua");
                                } catch (JSONException e) { }
                                if (requestCode == 25)
                                    panel.startPayment("pospay_ua", meta);
                                else
                                    panel.repeatLastPayment();
                            }
                        } else {
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                String message = resData.optString("errorDescription", getString(R.string.api_error_unknown));
                                DialogHelper.showMessageWithTitle(getActivity(), message, "Brightpay Payments");
                            }
                            EventTracker.trackEventPairs("papp_payment_pospayua_cancel");
                        }
                    } catch (JSONException ignore) { }
                }
                break;
            // LIFE POS
            case 32:
            case 33:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Bundle bundle = data.getExtras();
                    int code = bundle.getInt("code", -1);
                    if (code == 0) {
                        if (!TextUtils.equals(panel.layoutTag, "PanelPayment.SplitLayout")) {
                            // create meta >>
                            try {
                                JSONObject meta = new JSONObject();
                                HashMap meth = (HashMap) data.getExtras().getSerializable("metadata");
                                String method = (String) meth.get("method");
                                try {
                                    JSONObject jsonObject = new JSONObject();
                                    if (method.equals("terminal")) {
                                        jsonObject = new JSONObject(data.getExtras().getString("data", ""));
                                        // show receipt >>
                                        String lline = jsonObject.optString("print_view", "");
                                        if (!lline.isEmpty()) {
                                            ArrayList<String> lls = new ArrayList<>();
                                            lls.add(lline);
                                            ReceiptPrinter.printLineList(lls, true);
                                        }
                                    } else
                                        jsonObject = new JSONObject(data.getExtras().getString("transaction", ""));
                                    meta.put("data", jsonObject);
                                } catch (JSONException ex) {
                                    ex.printStackTrace();
                                }
                                meta.put("method", meth.get("method"));
                                meta.put("request_id", data.getExtras().getString("request_id"));
                                meta.put("terminal_type", "lifepay_ru");
                                Log.v("LIFEPAY", "meta >> " + meta);
                                if (requestCode == 32) {
                                    EventTracker.trackEventPairs("PAPP_LifepayPayment", "operation", "payment");
                                    panel.startPayment("lifepay_ru", meta);
                                } else {
                                    EventTracker.trackEventPairs("PAPP_LifepayPayment", "operation", "cancel");
                                    panel.repeatLastPayment();
                                }

                            } catch (Exception ex) {
                                ex.printStackTrace();
                                Bundle args = new Bundle();
                                args.putString("arg_dialog_title", getString(R.string.pref_life_pos));
                                args.putString("arg_dialog_msg",
                                               "LIFE POS Checkout, response error.\nCan't found data.");
                                showDialog(2131362215, args);
                            }
                        }
                    } else {
                        // error code != 0
                        String message = bundle.getString("message", "");
                        Bundle args = new Bundle();
                        args.putString("arg_dialog_title", getString(R.string.pref_life_pos));
                        args.putString("arg_dialog_msg",
                                       "LIFE POS Checkout, code: " + code + ",\n" + message);
                        showDialog(2131362215, args);
                    }
                }
                break;
            default:
                break;
        }

        // PAX
        Log.d("AAA", "START CHECK");
        BaseResponse resp = dataSource.parseResponse(requestCode, resultCode, data);
        Log.d("AAA", "baseResponse = " + resp);
        if (resp != null) {
            boolean isTransResponse = resp instanceof TransResponse;
            Log.d("AAA", "isTransResponse = " + isTransResponse);
            if (isTransResponse) {
                TransResponse transResponse = (TransResponse) resp;
                if (!TextUtils.isEmpty(transResponse.getRefNo())) {
                    if (TextUtils.equals(panel.layoutTag, "PanelPayment.SplitLayout")) {
                        String selSum = String.valueOf(Integer.valueOf(transResponse.getAmount()));
                        panel.applyTerminalResult(transResponse.getRefNo(), selSum);
                    } else {
                        JSONObject meta = new JSONObject();
                        try {
                            meta.put("terminal_type", "psppay");
                            meta.put("rrn", transResponse.getRefNo());
                        } catch (JSONException e) { }
                        panel.startPayment("psppay", meta);
                    }
                } else if (getActivity() != null && !getActivity().isFinishing()) {
                    DialogHelper.showMessageWithTitle(getActivity(), "Payment canceled.", "PSP Payment");
                }
            } else {
                if (getActivity() != null && !getActivity().isFinishing())
                    LibUtils.showToastText(getActivity(), resp.getResponseMessage(), Toast.LENGTH_LONG);
                Log.d("AAA", "Trans is NOT");
                Log.d("!isTransResponse", resp.getResponseMessage());
            }
        }
    }
}
