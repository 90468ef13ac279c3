package app.main;

import fiscal.client.MicroUaApi;

import app.model.ApiResult;
import app.model.Client;
import app.model.Receipt;
import app.model.Receipt2;
import app.model.SaleItem;
import app.model.Store;

import app.products.panel.CartPanel;
import app.products.panel.ExtraPanel;
import app.products.panel.PaymentPanel;
import app.products.panel.ProductPanel;

import app.model2.OperationType2;

import app.checkbox.CheckboxManager;
import app.clientdisplay.ListCallback;
import app.dialog.fiscal.DialogEventSink;
import app.dialog4.AlertDialogBuilder;
import app.dialog4.DialogHelper;
import app.dialog4.ProgressDialog;
import app.fiscal.shtrih.FiscalUtils;
import app.log.AppLogger;
import app.ofd.OfdClient;
import app.bralera.BraleraApi;

import atol.AtolUtils;
import welvario.WelvarioApi;
import pos.zpos.ZposOperations;
import payment.PaymentRouter;
import ui.DialogHost;

import printer2.AnalyticsLogger;
import printer2.ErrorMessageHelper;
import printer2.LibCache;
import printer2.Money;
import printer2.ReceiptPrinter;
import printer2.DateUtils;

import com.android.volley.VolleyError;
import com.mellelor.pos.BaseDialogActivity;
import com.mellelor.pos.R;
import com.mellelor.pos.lib.ApiClient;
import com.mellelor.pos.lib.KktHelper;
import com.mellelor.pos.lib.LibApp;
import com.mellelor.pos.lib.LibUtils;
import com.mellelor.pos.lib.WebKassaApi;
import com.mellelor.pos.sberbank.SberAIDLService;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Главный экран продажи.
public class MainFragment extends BaseFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Выбор клиента из выпадающего списка.
     */
    private static class ClientItemClickListener implements AdapterView.OnItemClickListener {
        /**
         * Held weakly so the listener attached to the view does not keep the fragment alive.
         * Clicks after the fragment is gone do nothing.
         */
        private WeakReference fragmentRef;

        ClientItemClickListener(MainFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            MainFragment fragment = (MainFragment) fragmentRef.get();
            if (fragment != null && fragment.clientAdapter != null) {
                Client item = fragment.clientAdapter.getItem(position);
                if (item != null) {
                    String clientId = item.getId();
                    // временный id клиента в событие не передаётся
                    AnalyticsLogger.logEvent("client_selected", "client_id",
                            !TextUtils.isEmpty(clientId) && clientId.contains("prefix_temp_id") ? "" : clientId, "client_discount",
                            item.getDiscount(), "client_name", item.getName());
                }
                Log.v("CLIENT", "setSelectedClient >> frgMain 3678");
                new HashMap<>().put("func", "client set with click");
                // The app-wide client id is set before the fragment's own selection.
                LibUtils.setAppClientId(item.getId());
                fragment.setSelectedClient(item);
            }
        }
    }

    public PaymentRouter paymentController;

    private Receipt currentReceipt;

    private String cashlessCode;

    private Receipt currentOrder;

    private SberAIDLService sberService;

    private OperationType2 docType;

    private Receipt document;

    private EditText barcodeField;
    private AutoCompleteTextView clientInput;

    private ArrayList clientList;
    private ClientAdapter clientAdapter;

    private Client selectedClient;

    private View headerView;
    private View footerView;
    private View addButton;
    private View footerView2;
    private View emptyPanel;
    private View bonusButton;

    private PaymentPanel panel;
    private ProductPanel cardController;
    private CartPanel cart;
    private ActionHandler actionHandler;//обработчик событий
    private BroadcastReceiver receiver;

    private Store store;//текущий склад

    private String cashierCode;
    private String registerId;
    private String accountId;

    private ExtraPanel extraPanel;

    /**
     * Соединение с SberAIDLService.
     */
    private final ServiceConnection sberConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            sberService = ((SberAIDLService.ServiceBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // sberService is null until bound and after a disconnect, so each use must check it.
            sberService = null;
        }
    };

    /**
     * Операция через AtolUtils с индикатором прогресса.
     * При успехе вызывается proceedAfterSync, при ошибке показывается сообщение.
     * @param dialogData
     */
    private void syncTerminalDataThen(Receipt2 dialogData) {

        // proceedAfterSync runs only after AtolUtils reports success. On error the flow stops at
        // the message.
        ProgressDialog progressDialog = DialogHelper.showProgress(getContext(), LibApp.getResourcesFromApp().getString(R.string.message_operation_start));

        AtolUtils.openShiftAsync(getContext(), LibUtils.getName(), new AtolUtils.OperationCallback() {
            @Override
            public void onSuccess() {
                // Dismiss is wrapped because the callback can arrive after the window is gone. Its
                // failure is swallowed so proceedAfterSync still runs.
                try {
                    if (progressDialog.isShowing()) progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                proceedAfterSync(dialogData);
            }
            @Override
            public void onError(int errorCode, String message) {
                // Dismiss and the message share one try, so if dismiss throws, no message is
                // shown. An empty message falls back to the generic error text.
                try {
                    if (progressDialog.isShowing()) progressDialog.dismiss();

                    AlertDialogBuilder messageDialog = new AlertDialogBuilder(getContext());
                    messageDialog.setTitleRes(R.string.message_error);
                    messageDialog.setMessage(TextUtils.isEmpty(message) ? LibApp.getResourcesFromApp().getString(R.string.message_error_operation_title) : message);
                    messageDialog.setPositiveButtonRes(R.string.message_ok);
                    messageDialog.show2();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Операция через CheckboxManager с индикатором прогресса.
     * При успехе вызывается proceedAfterSync, при ошибке показывается сообщение.
     * @param dialogData
     */
    private void loadShiftDataThen(Receipt2 dialogData) {

        // proceedAfterSync runs only after CheckboxManager reports success.
        ProgressDialog progressDialog = DialogHelper.showProgress(getContext(), LibApp.getResourcesFromApp().getString(R.string.message_checking_opened_shift));

        CheckboxManager.openAllShifts(new CheckboxManager.Callback() {
            @Override
            public void onError(String vkey, String message) {
                try {
                    if (progressDialog.isShowing()) progressDialog.dismiss();

                    AlertDialogBuilder infoDialog = new AlertDialogBuilder(getContext());
                    infoDialog.setTitleRes(R.string.message_error);
                    infoDialog.setMessage(TextUtils.isEmpty(message) ? LibApp.getResourcesFromApp().getString(R.string.message_error_operation_title) : message);
                    infoDialog.setPositiveButtonRes(R.string.message_ok);
                    infoDialog.show2();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onSuccess(JSONObject dataObject) {
                try {
                    if (progressDialog.isShowing()) progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                proceedAfterSync(dialogData);
            }
        });

    }

    /**
     * Операция через MicroUaApi с индикатором прогресса.
     * При успехе вызывается proceedAfterSync, при ошибке показывается сообщение.
     * @param dialogData
     */
    private void syncOrdersThen(Receipt2 dialogData) {

        // proceedAfterSync runs only after MicroUaApi reports completion through onDone.
        ProgressDialog progressDialog = DialogHelper.showProgress(getContext(), LibApp.getResourcesFromApp().getString(R.string.message_operation_start));

        MicroUaApi.printShiftReport(new MicroUaApi.ResultCallback() {
            @Override
            public void onError(String vkey, String message) {
                try {
                    if (progressDialog.isShowing()) progressDialog.dismiss();

                    AlertDialogBuilder infoDialog = new AlertDialogBuilder(getContext());
                    infoDialog.setTitleRes(R.string.message_error);
                    infoDialog.setMessage(TextUtils.isEmpty(message) ? LibApp.getResourcesFromApp().getString(R.string.message_error_operation_title) : message);
                    infoDialog.setPositiveButtonRes(R.string.message_ok);
                    infoDialog.show2();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onDone() {
                try {
                    if (progressDialog.isShowing()) progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                proceedAfterSync(dialogData);
            }
        });
    }

    /**
     * Первое значение из collectTaxNames, которого нет среди идентификаторов ККТ.
     */
    private String nextAvailableCode() {
        Set<String> opened = KktHelper.getKktIdentifiers();

        for (String rate : (TreeSet<String>) collectTaxNames()) {
            if (opened.contains(rate)) continue;

            return Money.normalizeCode(rate);
        }

        return "";
    }

    /**
     * Операция через OfdClient с индикатором прогресса.
     * При успехе вызывается proceedAfterSync, при ошибке показывается сообщение.
     * @param dialogData
     */
    private void refreshCatalogThen(Receipt2 dialogData) {

        // proceedAfterSync runs only after OfdClient reports success.
        ProgressDialog progressDialog = DialogHelper.showProgress(getContext(), LibApp.getResourcesFromApp().getString(R.string.message_checking_opened_shift_start));

        OfdClient.openShift(new OfdClient.OfdCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                try {
                    if (progressDialog.isShowing()) progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                proceedAfterSync(dialogData);
            }
            @Override
            public void onError(String vkey, String message) {
                try {
                    if (progressDialog.isShowing()) progressDialog.dismiss();

                    AlertDialogBuilder infoDialog = new AlertDialogBuilder(getContext());
                    infoDialog.setTitleRes(R.string.message_error);
                    infoDialog.setMessage(TextUtils.isEmpty(message) ? LibApp.getResourcesFromApp().getString(R.string.message_error_operation_title) : message);
                    infoDialog.setPositiveButtonRes(R.string.message_ok);
                    infoDialog.show2();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Изменение размера панели оплаты:<br/>
     * на планшетах (кроме Штрих) ширина - половина экрана<br/>
     */
    private void resizeCartLayout() {

        // Returns silently when the fragment is detached.
        Activity activity = getActivity();
        if (activity == null) return;

        Display defaultDisplay = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        defaultDisplay.getSize(size);

        // On a tablet other than Shtrih, a 1920 px wide screen gives a 960 px panel. The height
        // always stays the panel's own.
        if (LibUtils.isTablet() && !LibUtils.isShtrihPos()) size.x /= 2;

        size.y = panel.getPanelHeight();

        panel.setPanelSize(size);
    }

    /**
     * Информационный диалог до добавления клиента
     */
    private void showAddClientDialog() {

        SharedPreferences prefs = LibApp.getPreferences();
        // The confirmation dialog is shown unless the preference is turned off. It defaults to on.
        if (prefs.getBoolean("show_confirm_add_client", true)) {
            Resources res = LibApp.getResourcesFromApp();
            Bundle args = new Bundle();
            args.putString("arg_dialog_title", res.getString(R.string.add_client));
            args.putString("arg_dialog_msg", res.getString(R.string.new_client_dialog_msg, res.getString(R.string.check_list)));
            showDialog(2131362239, args);
        } else showDialog(2131362214, new Bundle());
    }

    /**
     * Операция через WelvarioApi с индикатором прогресса.
     * При успехе вызывается proceedAfterSync, при ошибке показывается сообщение.
     */
    private void uploadOrdersThen(Receipt2 dialogData) {

        // proceedAfterSync runs only after WelvarioApi reports success.
        ProgressDialog progressDialog = DialogHelper.showProgress(getContext(), LibApp.getResourcesFromApp().getString(R.string.message_send_new_orders));

        WelvarioApi.tryOpenShift(new WelvarioApi.Callback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    if (progressDialog.isShowing()) progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                proceedAfterSync(dialogData);
            }
            @Override
            public void onError(String vkey, String message) {
                try {
                    if (progressDialog.isShowing()) progressDialog.dismiss();

                    AlertDialogBuilder messageDialog = new AlertDialogBuilder(getContext());
                    messageDialog.setTitleRes(R.string.message_error);
                    messageDialog.setMessage(TextUtils.isEmpty(message) ? LibApp.getResourcesFromApp().getString(R.string.message_error_operation_title) : message);
                    messageDialog.setPositiveButtonRes(R.string.message_ok);
                    messageDialog.show2();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Операция через FiscalUtils с индикатором прогресса.
     * При успехе вызывается proceedAfterSync, при ошибке показывается сообщение.
     * @param dialogData
     */
    private void syncSettingsThen(Receipt2 dialogData) {

        // proceedAfterSync runs only after FiscalUtils reports success.
        ProgressDialog progressDialog = DialogHelper.showProgress(getContext(), LibApp.getResourcesFromApp().getString(R.string.message_operation_start));

        FiscalUtils.openSession(new FiscalUtils.Callback() {
            @Override
            public void onSuccess() {
                try {
                    if (progressDialog.isShowing()) progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                proceedAfterSync(dialogData);
            }
            @Override
            public void onError(int errorCode, String errorMessage) {
                try {
                    if (progressDialog.isShowing()) progressDialog.dismiss();

                    AlertDialogBuilder messageDialog = new AlertDialogBuilder(getContext());
                    messageDialog.setTitleRes(R.string.message_error);
                    messageDialog.setMessage(TextUtils.isEmpty(errorMessage) ? LibApp.getResourcesFromApp().getString(R.string.message_error_operation_title) : errorMessage);
                    messageDialog.setPositiveButtonRes(R.string.message_ok);
                    messageDialog.show2();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Сброс выбранного клиента.
     */
    private void clearSelectedClient() {
        LibUtils.setAppClientId(null);
        setSelectedClient(null);
    }

    /**
     * Операция через BraleraApi с индикатором прогресса.
     * При успехе вызывается proceedAfterSync, при ошибке показывается сообщение.
     * @param dialogData
     */
    private void startBraleraThen(Receipt2 dialogData) {

        // proceedAfterSync runs only after BraleraApi reports success.
        ProgressDialog progressDialog = DialogHelper.showProgress(getContext(), LibApp.getResourcesFromApp().getString(R.string.message_operation_start));

        BraleraApi.start(new BraleraApi.Callback() {
            @Override
            public void onError(String code, String message) {
                try {
                    if (progressDialog.isShowing()) progressDialog.dismiss();

                    AlertDialogBuilder messageDialog = new AlertDialogBuilder(getContext());
                    messageDialog.setTitleRes(R.string.message_error);
                    messageDialog.setMessage(TextUtils.isEmpty(message) ? LibApp.getResourcesFromApp().getString(R.string.message_error_operation_title) : message);
                    messageDialog.setPositiveButtonRes(R.string.message_ok);
                    messageDialog.show2();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onSuccess(JSONObject data) {
                try {
                    if (progressDialog.isShowing()) progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                proceedAfterSync(dialogData);
            }
        });
    }

    /**
     * The ZPOS amount is taken off the subtotal and rounded to two places, for example 100.00 -
     * 12.345 = 87.655, rounded to 87.66 or 87.65 depending on Money.round. The receipt-wide
     * discount is then applied again to the new subtotal. Without a ZPOS amount the subtotal is
     * left as is.
     */
    private void finishSale(final Receipt newReceipt) {
        Double zposCati = newReceipt.getPosCacheZposCati();
        if (zposCati != null) {
            double newSubtotal = Money.round(newReceipt.getSubtotal() - zposCati, 2);
            newReceipt.setSubtotal(newSubtotal);
            newReceipt.applyDiscountPercentAll();
        }
        // All POS cache fields are cleared even when no ZPOS amount was set, so split, PSP and
        // flag data never carry over into the next document.
        newReceipt.setPosCacheSplitRrn(null);
        newReceipt.setPosCachePsp(null);
        newReceipt.setPosCacheZposCati(null);
        newReceipt.setPosCacheSplitCount(null);
        newReceipt.setPosCacheFlags(null);
        // The document is replaced before the panel is cancelled.
        setDocument(newReceipt, false);

        panel.cancelPanel();
    }

    // Выбор способа проведения в зависимости от использования ZPOS.
    private void syncOrDefer(final Receipt2 dialogData) {
        // With ZPOS the data goes to runWithContext, otherwise to dispatchByMode.
        if (ZposOperations.isZposUsed()) runWithContext(dialogData);
        else dispatchByMode(dialogData);
    }

    private void loadProductsIntoCart() {
        final HashMap savedItems = new HashMap<>();
        // One savedItems map is shared by every later cart update through this listener.
        ListCallback callback = products -> updatePresentation(savedItems, products);
        cart.setListener(callback);
        // Called once right away so the view reflects the current cart without waiting for a
        // change.
        callback.onResult(cart.getItems());
    }

    /**
     * Returns null when preferences are unavailable or the operation type is neither SALE nor
     * RETURN_SALE, so callers must handle null.
     */
    private Receipt createSale(Store stock, Client client, double spentBonus, double earnedBonus, ArrayList splitPayments, String groupId) {
        if (LibApp.getPreferences() == null) return null;

        Store freshStock = stock;
        // A store without a name is swapped for a copy of the cached store with the same id. On a
        // cache miss the given store is kept.
        if (TextUtils.isEmpty(stock.getName())) {
            Store cached = LibCache.getStore(stock.getId());
            if (cached != null) freshStock = new Store(cached);
        }

        // All changes below go to a new Receipt built from the current document.
        Receipt doc = new Receipt(getDocument());
        OperationType2 txType = doc.getDocType().getOperationType();
        doc.setTimestamp(DateUtils.getNowSeconds());

        // Without a group id the whole cart goes on the receipt. With one, only items of that
        // group are taken, plus items without a group when the group id equals the KKT serial
        // number.
        if (TextUtils.isEmpty(groupId)) doc.setItems(cart.getItems());
        else {
            ArrayList<SaleItem> filtered = new ArrayList<>();
            String barCategory = KktHelper.getSerialNumber();
            for (SaleItem item : (ArrayList<SaleItem>) cart.getItems()) {
                String gid = item.getProduct().getGroupId();
                if (groupId.equals(gid) || (TextUtils.isEmpty(gid) && groupId.equals(barCategory)))
                    filtered.add(new SaleItem(item));
            }
            doc.setItems(filtered);
        }

        // The seller defaults to the current user only when the document has none. The name is
        // looked up either way.
        if (TextUtils.isEmpty(doc.getSellerId())) doc.setSellerId(LibUtils.getUser());
        doc.setSellerName(LibCache.getStaffName(doc.getSellerId()));
        doc.setDocNumber(LibUtils.nextDocumentNumber(txType));
        doc.setBonusSpent(spentBonus);
        doc.setBonusEarned(earnedBonus);
        doc.setComment2("");
        doc.setSplitPayments(splitPayments);
        // Register, account and cashier codes come from loadTerminalCodes, so it must have run
        // before a sale is built.
        doc.setRegisterId(registerId);
        doc.setAccountId(accountId);
        doc.setCashierCode(cashierCode);
        // For SALE, goods move from the store to the client. For RETURN_SALE, they move from the
        // client back to the store. Each side gets its own Store copy.
        switch (txType) {
            case SALE: {
                doc.setSourceEntity(new Store(freshStock));
                doc.setTargetEntity(client);
                doc.recalc();
                return doc;
            }
            case RETURN_SALE: {
                doc.setSourceEntity(client);
                doc.setTargetEntity(new Store(freshStock));
                doc.recalc();
                return doc;
            }
            default:
                AppLogger.logWarning("default: " + txType.toString());
                return null;
        }
    }

    /**
     * Загрузка кода кассира, номера кассы и id аккаунта.
     */
    private void loadTerminalCodes() {

        // cashierCode holds the shift id.
        cashierCode = LibUtils.getShiftId();
        registerId = LibUtils.getRegisterId();
        accountId = LibUtils.getAccountId();

    }

    /**
     * Requires actionHandler, docType and document to be set first. They are wired into the panels
     * here and the cart is filled from the document.
     */
    private void bindViews(View view) {

        BaseDialogActivity activity = (BaseDialogActivity) getActivity();
        // Fails fast when the fragment is not attached to an activity.
        if (activity == null) throw new NullPointerException("activity == null");

        //PANEL <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<
        panel = new PaymentPanel(activity, view);
        panel.setPaymentListener(actionHandler);
        panel.setDialogHandler(dialogHandler);
        panel.setFragment(this);

        //PRODUCTS <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<
        cardController = new ProductPanel(activity, view);
        cardController.setListener(actionHandler);
        cardController.showPanel();
        if (docType == OperationType2.RETURN_SALE) cardController.setShowEmptyQty(true);
        SharedPreferences prefs = LibApp.getPreferences();
        if (prefs != null) cardController.setShowEmptyQty(prefs.getBoolean("pref_empty_qty", true));

        // Any products_updated broadcast reloads the product panel.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                cardController.reload();
            }
        };

        int SDK_INT = Build.VERSION.SDK_INT;
        // RECEIVER_NOT_EXPORTED exists only from TIRAMISU on. With it, broadcasts from other apps
        // are not delivered. Older versions register without the flag.
        if (SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // notExported receiver.
            requireActivity().registerReceiver(receiver, new IntentFilter("products_updated"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            requireActivity().registerReceiver(receiver, new IntentFilter("products_updated"));
        }

        //CART <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<
        cart = new CartPanel(activity, view);
        cart.setSaleType(docType);
        cart.setItems(document.getProductsCopy());
        cart.setItemListener(actionHandler);
        cart.updateTotals();

        // Both pay buttons exist only in some layouts, hence the null checks.
        View button = view.findViewById(R.id.btn_google_pay);
        if (button != null) button.setOnClickListener(actionHandler);

        button = view.findViewById(R.id.btn_google_gpay);
        if (button != null) button.setOnClickListener(actionHandler);

        //клиент
        headerView = view.findViewById(R.id.header_view);
        footerView = view.findViewById(R.id.footer_view);
        button = view.findViewById(R.id.button_info);
        button.setOnClickListener(actionHandler);

        final ImageButton clientClearButton = (ImageButton) view.findViewById(R.id.button_clear_client);
        clientClearButton.setOnClickListener(actionHandler);
        clientInput = (AutoCompleteTextView) view.findViewById(R.id.edit_client_auto);
        clientInput.setOnItemClickListener(new ClientItemClickListener(this));
        clientInput.setOnClickListener(actionHandler);
        clientInput.setOnFocusChangeListener(actionHandler);
        clientInput.setOnEditorActionListener(actionHandler);
        clientInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is shown only while the client field has text.
                String text = s.toString();
                if (TextUtils.isEmpty(text)) {
                    clientClearButton.setVisibility(View.GONE);
                } else clientClearButton.setVisibility(View.VISIBLE);
            }
        });

        //штрихкод
        final ImageButton searchClearButton = (ImageButton) view.findViewById(R.id.button_clear_search);
        searchClearButton.setOnClickListener(actionHandler);
        final View searchHint = view.findViewById(R.id.search_hint);

        barcodeField = (EditText) view.findViewById(R.id.edit_barcode);
        barcodeField.clearFocus();
        barcodeField.requestFocus();
        barcodeField.setOnEditorActionListener(actionHandler);
        barcodeField.setOnKeyListener((v, keyCode, event) -> onSearchKey(v, keyCode, event));
        barcodeField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                // The query is trimmed, so input of only spaces counts as empty and drops the
                // filter.
                final String query = s.toString().trim();
                Log.v("SEARCH", "query>>" + query + "   lenght>>" + query.length());

                if (query.isEmpty()) {
                    searchHint.setVisibility(View.VISIBLE);
                    searchClearButton.setVisibility(View.GONE);
                    cardController.filter(null);
                } else {
                    searchHint.setVisibility(View.GONE);
                    searchClearButton.setVisibility(View.VISIBLE);
                    if (query.length() >= 1) {
                        // Filtering waits 500 ms so that fast typing or scanning does not refilter
                        // on every character.
                        cardController.filterDelayed(getSearchText(), 500);
                    } else cardController.filter(null);
                }
            }
        });

        button = view.findViewById(R.id.button_barcode_scan);
        button.setOnClickListener(actionHandler);
        // The view mode button is optional in the layout.
        if (view.findViewById(R.id.button_view_mode) != null) {
            button = view.findViewById(R.id.button_view_mode);
            button.setOnClickListener(actionHandler);
        }

        // Without a camera the scan button is hidden.
        if (LibUtils.hasCamera()) {
            button = view.findViewById(R.id.button_barcode_scan);
            button.setVisibility(View.VISIBLE);
        } else {
            button = view.findViewById(R.id.button_barcode_scan);
            button.setVisibility(View.GONE);
        }

        addButton = view.findViewById(R.id.add_to_cart);
        addButton.setOnClickListener(actionHandler);
        footerView2 = view.findViewById(R.id.button_panel);
        emptyPanel = view.findViewById(R.id.empty_container);
        emptyPanel.setOnClickListener(actionHandler);

        //бонусы
        bonusButton = view.findViewById(R.id.button_bonus);
        // The bonus button starts hidden.
        bonusButton.setVisibility(View.GONE);


        // Only on API 21 exactly is the loading spinner tinted white.
        if (SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            ProgressBar pb = (ProgressBar) view.findViewById(R.id.loading);
            pb.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        }

        // Dialogs are routed through the activity only when it is a DialogHost.
        if (getActivity() instanceof DialogHost) {
            DialogHost ac = (DialogHost) getActivity();
            actionHandler.setDialog(ac);
        }
    }

    /**
     * Загрузка текущего склада; при отсутствии имени оно берётся из кэша.
     */
    private void loadCurrentStore() {
        // Fallback chain: the store from LibUtils, then the cached store by id, then a new store
        // with the cached name. A missing name is filled from the cache and a copy is kept.
        String storeId = LibUtils.getStoreId();
        Store current = LibUtils.getStore();
        if (current == null) {
            current = LibCache.getStore(storeId);
        }
        if (current == null) {
            current = new Store(storeId, LibCache.getStoreName(storeId));
        }
        if (TextUtils.isEmpty(current.getName())) {
            current.setName(LibCache.getStoreName(storeId));
        }
        store = new Store(current);
    }

    /**
     * Диалог скидки на весь чек.
     */
    private void showDiscountDialog() {
        // Does nothing on an empty cart.
        if (!cart.hasItems()) return;

        Bundle args = new Bundle();
        args.putString("arg_dialog_title", getString(R.string.discount_dialog_title));
        args.putString("arg_product_id", "");
        args.putString("arg_dialog_percent", Money.format(cart.getDiscountAmount(), 2, true));
        args.putString("arg_dialog_money", Money.format(cart.getTotalWithTax(), 2, true));
        args.putDouble("arg_dialog_total", cart.getTotalQty());
        // Opens in percent mode when the total is non-zero and in money mode otherwise, since a
        // percentage of zero means nothing.
        args.putInt("arg_dialog_discount_type", cart.getTotalWithTax() != 0 ? R.id.radio_percent : R.id.radio_money);

        showDialog(2131362243, args);
    }

    /**
     * Показ сообщения об ошибке.
     */
    private void showErrorMessage(String text) {
        try {
            // Not cancelable, so the user must press OK. When detached, requireContext throws and
            // the error is swallowed, so nothing is shown.
            AlertDialogBuilder errDialog = new AlertDialogBuilder(requireContext());
            errDialog.setTitle(LibApp.getResourcesFromApp().getString(R.string.error_title));
            errDialog.setMessage(text);
            errDialog.setCancelable2(false);
            errDialog.setPositiveButtonRes(R.string.message_ok);
            errDialog.show2();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Обработчик результата фискальной операции с индикатором прогресса.
    private DialogEventSink createOperationCallback(final Receipt2 dialogData) {
        String platform = LibApp.getPlatform() != null ? LibApp.getPlatform().getName() : KktHelper.getKktName();
        // The progress dialog appears as soon as this handler is created, not when the fiscal
        // operation starts. The platform name comes from LibApp when set, otherwise from the KKT
        // name.
        final ProgressDialog progressDialog = DialogHelper.showProgress(getContext(), LibApp.getResourcesFromApp().getString(R.string.message_print_check_fiscal, platform));

        return new DialogEventSink() {
            @Override
            public void onConfirm(Object data) {
                try {
                    if (progressDialog.isShowing()) progressDialog.dismiss();

                    String message = "";
                    if (data instanceof String) message = (String) data;
                    else if (data instanceof Integer) message = LibApp.getResourcesFromApp().getString((Integer) data);

                    AlertDialogBuilder messageDialog = new AlertDialogBuilder(getContext());
                    messageDialog.setTitleRes(R.string.message_error);
                    messageDialog.setMessage(TextUtils.isEmpty(message) ? LibApp.getResourcesFromApp().getString(R.string.message_error_operation_title) : message);
                    messageDialog.setPositiveButtonRes(R.string.message_ok);
                    messageDialog.show2();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onCancel() {
                try {
                    if (progressDialog.isShowing()) progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                 proceedAfterSync(dialogData);
            }
        };
    }

    // Загрузка строк чека с сервера и их печать.
    private void loadRemoteLines(String orderKey, final boolean print) {
        final ProgressDialog progressDialog = DialogHelper.showProgress(getContext(), getString(R.string.message_order_data_loading));

        WebKassaApi.fetchCheckLines("FrgMain", orderKey, new ApiClient.ResponseCallback() {
            public void handleResponse(JSONObject response) {
                try {
                    if (progressDialog.isShowing()) progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (response != null) {
                    JSONArray errors = response.optJSONArray("Errors");
                    if (errors != null && errors.length() > 0) {
                        JSONObject error = errors.optJSONObject(0);
                        if (error != null) {
                            showErrorDialog(new ApiResult(false,
                                    error.optInt("Code", -1),
                                    error.optString("Text", ""), ""));
                        }
                        return;
                    }

                    // When Data is present the lines are printed and handling stops. A missing
                    // Lines array is only logged, with no message to the user.
                    JSONObject data = response.optJSONObject("Data");
                    if (data != null) {
                        try {
                            ReceiptPrinter.printStyledLines(data.getJSONArray("Lines"), print);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return;
                    }

                }

                // Reached for a null response or one with neither Errors nor Data.
                ErrorMessageHelper.showErrorMessage("");
            }

            @Override
            public void onResponse(Object response) {
                handleResponse((JSONObject) response);
            }

            // The progress dialog is closed before the error is shown and logged.
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    if (progressDialog.isShowing()) progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ErrorMessageHelper.showError(error);
                AppLogger.logVolleyError(error);
            }
        });
    }
}
