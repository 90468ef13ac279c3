package app.main;

import app.model.Store;
import app.model.Client;
import app.model.NamedEntity;
import app.model.Receipt;

import app.products.panel.WeakCallbackHandler;
import app.products.panel.CartPanel;
import app.products.panel.PaymentPanel;
import app.products.panel.ProductPanel;

import app.model2.OperationType2;
import app.printer.SunmiDisplay;
import app.log.AppLogger;
import app.payment.OdengiApi;
import app.prefs.KeyValueStore;
import app.yandexpay.YandexPayCallback;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import com.mellelor.pos.R;
import com.mellelor.pos.lib.KktHelper;
import com.mellelor.pos.lib.LibApp;
import com.mellelor.pos.lib.ApiClient;
import com.mellelor.pos.lib.LibUtils;
import com.mellelor.pos.sberbank.SberAIDLService;
import app.dialog4.ProgressDialog;
import app.dialog4.AlertDialogBuilder;

import printer2.DateUtils;
import printer2.LibCache;
import printer2.Money;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;
import org.json.JSONException;
import org.json.JSONObject;

public class MainFragment extends BaseFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    public app.payment.PaymentRouter dataSource;
    private Receipt currentReceipt;
    private String cashlessCode;
    private Receipt currentOrder;
    private OperationType2 docType;

    private Receipt document;
    private PaymentPanel panel;
    private ProductPanel cardController;

    private AutoCompleteTextView clientInput;
    private EditText barcodeField;
    private View addButton, footerView2, emptyPanel;
    private View bonusButton;
    private CartPanel cart;

    private ActionHandler actionHandler;
    private WeakCallbackHandler paymentController;
    private String cashierCode;
    private String accountId;
    private String registerId;

    private ArrayList clientList;
    private ClientAdapter clientAdapter;
    private BroadcastReceiver receiver;

    private Client selectedClient;

    private Store store;

    /**
     * onServiceConnected casts the binder to SberAIDLService.ServiceBinder, so it expects the
     * local service's binder.
     */
    private final ServiceConnection sberConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            sberService = ((SberAIDLService.ServiceBinder) binder).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            sberService = null;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("FrgMain", "onCreate: ");

        SharedPreferences pref = LibApp.getPreferences();
        if (pref != null)
            pref.registerOnSharedPreferenceChangeListener(this);

        LibCache.init2(LibApp.getAppContext(), LibUtils.getClient());
        ApiClient.setup(LibApp.getAppContext());

        // Saved state wins over the fragment arguments. onSaveInstanceState writes the same keys,
        // so a recreated fragment resumes the edited document and not the one it was started with.
        Bundle arguments = savedInstanceState;
        if (savedInstanceState == null)
            arguments = getArguments();

        if (arguments != null) {
            store = (Store) arguments.getSerializable("arg_store");
            cashierCode = arguments.getString("arg_shift_id", "");
            registerId = arguments.getString("arg_register_id", "");
            accountId = arguments.getString("arg_account_id", "");

            document = (Receipt) arguments.getSerializable("arg_doc");

            // docType falls back to SALE when no document was passed.
            docType = document != null ? document.getDocType().getType() : app.model2.OperationType2.SALE;

            currentReceipt = (Receipt) arguments.getSerializable("arg_yakassa_doc");
            cashlessCode = arguments.getString("arg_yakassa_terminal_id", "");

            currentOrder = (Receipt) arguments.getSerializable("fenrivio_doc");
        }

        loadCurrentClient();
        loadTerminalCodes();

        // Without a document, a temporary one is made whose id starts with "prefix_temp_id" and
        // ends in a random UUID, so each new receipt gets a distinct id.
        if (document == null) {
            setDoc(new Receipt("prefix_temp_id" + UUID.randomUUID().toString(),
                    new app.model2.OperationTypeInfo(docType == null ? app.model2.OperationType2.SALE : docType)));
        }

        actionHandler = new ActionHandler(this);
        paymentController = new WeakCallbackHandler(actionHandler);
        SunmiDisplay.connect();

        dataSource = app.payment.PaymentRouterFactory.create();
    }

    @SuppressLint("InflateParams")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg3_main, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        requireActivity().unregisterReceiver(receiver);
        SharedPreferences pref = LibApp.getPreferences();
        if (pref != null)
            pref.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Drops every LibCache cache, so later reads must tolerate reloading.
        LibCache.clearAllCaches();
    }

    @Override
    public void onPause() {
        // The customer display is switched to idle content before the fragment pauses. A failure
        // is reported to analytics and not rethrown, so pausing always continues.
        if (LibApp.hasPresentationDisplay()) {
            Map<String, String> errorData = new HashMap<>();
            try {
                LibApp.getDisplayController().setContent(app.clientdisplay.PresentationUpdater.PresentationContent.IdleContent.INSTANCE);
            } catch (Exception e) {
                errorData.put("error", e.getLocalizedMessage());
                errorData.put("fun", "frg main onPause send show splash");
                app.analytics.EventTracker.trackEvent("papp_client_display_error", errorData, null);
            }
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The cart is reloaded on resume only when a presentation display is attached.
        if (LibApp.hasPresentationDisplay()) {
            loadProductsIntoCart();
        }

        searchBarcodeFromPrefs();
    }


    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {

        outState.putSerializable("arg_doc", getDocument());
        outState.putString("arg_shift_id", cashierCode);
        outState.putString("arg_register_id", registerId);
        outState.putString("arg_account_id", accountId);
        // The store is written only when present. The other fields are written even when null, and
        // onCreate reads them back under the same keys.
        Store store = this.store;
        if (store != null)
            outState.putSerializable("arg_store", store);

        outState.putSerializable("arg_yakassa_doc", currentReceipt);
        outState.putSerializable("fenrivio_doc", currentOrder);
        outState.putString("arg_yakassa_terminal_id", cashlessCode);

        // Panel and catalog state are saved alongside the document so that onViewCreated can
        // restore them.
        panel.onSaveState(outState);
        cardController.saveState(outState);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
        switch (key) {
            // The empty-quantity flag defaults to true. Changing the catalog list recreates the
            // whole activity, and other keys are ignored.
            case "pref_empty_qty":
                cardController.setShowEmptyQty(sp.getBoolean(key, true));
                break;
            case "pref_product_modification_mode":
                cardController.refresh();
                break;
            case "pref_catalog_list":
                requireActivity().recreate();
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (bonusButton != null)
            bonusButton.setVisibility(View.GONE);

        updateConfigViews();

        showCustomerDisplay();

        // The service is started explicitly before binding, which keeps it running after onStop
        // unbinds it.
        if (!SberAIDLService.isServiceRunning) {
            Intent service = new Intent(getActivity(), SberAIDLService.class);
            getActivity().startService(service);
        }

        // Поключаем сервис
        Intent intent = new Intent(getActivity(), SberAIDLService.class);
        getActivity().bindService(intent, sberConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the bindService call in onStart.
        getActivity().unbindService(sberConnection);
        // Cancels the requests made under the "FrgMain" tag.
        ApiClient.cancelRequests("FrgMain");
    }

    /**
     * bindViews must run first, because every step below uses the bound views.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        // The observer is tied to the view lifecycle, so category updates stop when the view is
        // destroyed.
        LibCache.getCategorySettingsLiveData().observe(getViewLifecycleOwner(), categories -> MainFragment.onProductsLoaded(MainFragment.this, (List) categories));
        // Panel and catalog state are restored before setDoc. setDoc then refills the cart from
        // the document and hides the panel.
        panel.onRestoreState(savedInstanceState);
        cardController.restoreState(savedInstanceState);
        setDoc(document);

        // An incomplete configuration shows only the empty panel and hides the add button and the
        // footer.
        if (isConfigComplete()) {
            emptyPanel.setVisibility(View.GONE);
            addButton.setVisibility(View.VISIBLE);
            footerView2.setVisibility(View.VISIBLE);
        } else {
            emptyPanel.setVisibility(View.VISIBLE);
            addButton.setVisibility(View.GONE);
            footerView2.setVisibility(View.GONE);
        }
        // An empty id is passed when there is no store or it has no id.
        applyStoreId(store != null ? store.getId() : "");
    }

    public void confirmPayment() {
        // With no KKT serial number, the tax and code checks are skipped and the panel opens right
        // away.
        if (TextUtils.isEmpty(KktHelper.getSerialNumber())) {
            AppLogger.logVerbose("TAF", "doc getSum >> " + document.getSum());
            document.recalc();
            AppLogger.logVerbose("TAF", "doc getSum >> " + document.getSum());
            panel.open(document.getSum());
            barcodeField.clearFocus();
            clientInput.clearFocus();
            return;
        }
        // Only KKT types 2, 0 and 6 get the pre-payment checks. Any other type goes straight to
        // the panel.
        if (KktHelper.getKktType() == 2 || KktHelper.getKktType() == 0 || KktHelper.getKktType() == 6) {
            String availableCode = nextAvailableCode();
            // A non-empty code blocks payment. Type 6 shows its own message, and the other types
            // show a message that includes the code.
            if (!TextUtils.isEmpty(availableCode)) {
                AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(getContext());
                dialogBuilder.setTitleRes(R.string.alert_error);
                dialogBuilder.setMessage(KktHelper.getKktType() == 6 ? LibApp.getResourcesFromApp().getString(R.string.fiscal_terminal_no_money) : LibApp.getResourcesFromApp().getString(R.string.kkt_no_hasp, availableCode));
                dialogBuilder.setCancelable2(false);
                dialogBuilder.setPositiveButtonRes(R.string.action_close);
                dialogBuilder.show2();
                return;
            }
            TreeSet set = collectTaxNames();
            // More than one tax name in the cart blocks payment. Each one is listed as a numbered
            // line, for example "1) <name> <amount>" then "2) <name> <amount>".
            if (set.size() > 1) {
                StringBuilder b = new StringBuilder();
                int i = 1;
                for (String next : (TreeSet<String>) set) {
                    b.append(i + ") ");
                    b.append(Money.formatName(next));
                    b.append(" ");
                    b.append(Money.formatAmount(cart.getSumForClient(next)));
                    b.append("\n");
                    i++;
                }
                Resources res = LibApp.getResourcesFromApp();
                Bundle bdl = new Bundle();
                bdl.putString("arg_dialog_title", res.getString(R.string.kkt_no_support_tax_title));
                bdl.putString("arg_dialog_msg", res.getString(R.string.kkt_no_support_tax_message, "" + set.size(), b));
                showDialog(R.id.act_products, bdl);
                return;
            }
        }
        // recalc runs before open so the panel receives the current total.
        document.recalc();
        AppLogger.logVerbose("TAF", "doc getSum >> " + document.getSum());
        panel.open(document.getSum());
        barcodeField.clearFocus();
        clientInput.clearFocus();
    }

    @Override
    protected int statusBarColor() {
        // Return documents color the status bar red, and every other type colors it orange.
        switch (docType) {
            case RETURN_SALE:
                return ContextCompat.getColor(requireContext(), R.color.red);
            default:
                return ContextCompat.getColor(requireContext(), R.color.orange);
        }
    }

    /**
     * Each item change also updates the totals, except addItemWithComment, which does not.
     */
    public void addSaleItem(String code, int series, double qty, String comment) {
        cart.applyDiscount(code, series, qty, comment);
        cart.updateTotals();
    }

    public void addReturnItem(String code, int series, double qty, String comment) {
        cart.applyLineDiscount(code, series, qty, comment);
        cart.updateTotals();
    }

    public void addItemWithComment(String code, int series, String price, String comment) {
        cart.addMarking(code, series, price, comment);
    }

    public void updateItemPrice(String code, int series, double price) {
        cart.setPrice(code, series, price);
        cart.updateTotals();
    }

    public void updateItemQuantity(String code, int series, double quantity) {
        cart.setQty(code, series, quantity);
        cart.updateTotals();
    }

    public void onDocItem(app.model.Receipt2 doc) {
        syncOrDefer(doc);
    }

    public void showProducts(List products) {
        cardController.setCategories(products);
    }

    public void setDoc(Receipt doc) {
        setDocument(doc, true);
    }

    /**
     * Works on a new Receipt built from doc, while the partner checks in the switch below still
     * read the passed doc. A null doc is replaced by an empty receipt of the current docType (SALE
     * if none is known), with a toast.
     */
    public void setDocument(Receipt doc, boolean closePanel) {
        if (doc == null) {
            doc = new Receipt(new app.model2.OperationTypeInfo(docType == null ? app.model2.OperationType2.SALE : docType));

            // A failing toast must not stop the document from being set.
            try {
                LibUtils.showToast(getActivity(), R.string.doc_empty_settings, Toast.LENGTH_SHORT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        document = new Receipt(doc);

        if (TextUtils.isEmpty(document.getSellerId())) {
            document.setSellerId(LibUtils.getUser());
        }
        document.setStaffName(LibCache.getStaffName(document.getSellerId()));

        docType = document.getDocType().getType();
        updateActionBarColor();
        updateActionBarTitle();
        cart.clear2();
        cart.setSaleType(docType);
        cart.setClient(document.getCommentText());
        cart.setItems(document.getProductsCopy());
        Map<String, String> logData = new HashMap<>();
        logData.put("func", "frgMain 1076");
        Client client;
        logData.put("mSelectedClient 1", "" + selectedClient);
        // The default client is used unless the document already names one
        client = LibCache.getDefaultClientOr(null);
        // The partner roles swap by type. On RETURN_SALE the client becomes the owner and the
        // store the partner. On SALE the client is the partner and the store the owner. Other
        // types set neither.
        switch (docType) {
            case RETURN_SALE:
                NamedEntity supplier = doc.getSourceEntity();
                if (supplier == null || TextUtils.isEmpty(supplier.getId())) {
                    if (client != null) {
                        document.setOwner(client);
                        // The client's discount is copied only when the document has none of its
                        // own, meaning an empty getRegister and a getShift of 0.0. This is the
                        // same pair later handed to cart.setDiscount.
                        if (client.getDiscount() != 0 && TextUtils.isEmpty(document.getRegister())
                                && document.getShift() == 0.0) {
                            document.setDiscount(client.getDiscount());
                            document.setDiscountSource("client");
                        }
                    }
                } else {
                    // When the document already names a partner, only selectedClient follows it.
                    // The document itself is left unchanged.
                    client = LibCache.getClient(supplier.getId());
                }

                if (store != null && !TextUtils.isEmpty(store.getId()))
                    document.setPartner(store);
                break;
            case SALE:
                NamedEntity buyer = doc.getPaymentTarget();
                if (buyer == null || TextUtils.isEmpty(buyer.getId())) {
                    if (client != null) {
                        document.setPartner(client);
                        if (client.getDiscount() != 0 && TextUtils.isEmpty(document.getRegister())
                                && document.getShift() == 0.0) {
                            document.setDiscount(client.getDiscount());
                            document.setDiscountSource("client");
                        }
                    }
                } else {
                    client = LibCache.getClient(buyer.getId());
                }

                if (store != null && !TextUtils.isEmpty(store.getId()))
                    document.setOwner(store);
                break;
            default:
                break;
        }
        // Keeps the app-wide client id in step with the shown client. A client without an id
        // clears it.
        selectedClient = client;
        if (selectedClient != null && !TextUtils.isEmpty(selectedClient.getId()))
            LibUtils.setAppClientId(selectedClient.getId());
        else
            LibUtils.setAppClientId(null);
        logData.put("mSelectedClient 2", "" + selectedClient);

        if (clientInput != null) {
            clientInput.setText(selectedClient != null ? selectedClient.getName() : "");
            clientInput.clearFocus();
            barcodeField.requestFocus();
        }

        cart.setDiscount(document.getShift(), document.getRegister());
        cart.updateTotals();

        // With closePanel true, any open payment panel is hidden so it never shows a sum from the
        // previous document.
        if (closePanel)
            panel.hidePanel();

        barcodeField.requestFocus();
    }

    /**
     * The handler keeps the fragment only through a WeakReference, so pending payment callbacks do
     * not keep it alive. Every callback returns at once when the fragment is gone.
     */
    static class ActionHandler implements View.OnClickListener, View.OnFocusChangeListener, TextView.OnEditorActionListener,
            PaymentPanel.PaymentListener, ProductPanel.ProductSelectionListener, CartPanel.ItemActionListener, View.OnKeyListener, Handler.Callback {

        private long lastClickTime = 0;
        private WeakReference fragmentRef;
        Boolean cancelled = false;
        Boolean finished = false;
        protected app.callback.CallbackHolder callbackHolder;
        private ProgressDialog progressDialog;
        private long createdAt = 0;

        private YandexPayCallback yandexCallback = new YandexPayCallback() {
            private void showError(@NonNull MainFragment fragment, String errorRequest, String message) {
                if (progressDialog != null)
                    progressDialog.dismiss();
                showErrorDialog(fragment.getString(R.string.error_title) + errorRequest, message);
            }

            private void dismissProgress() {
                if (progressDialog != null)
                    progressDialog.dismiss();
            }

            @Override
            public void onError(String errorRequest, String message) {
                MainFragment fragment = ((MainFragment) fragmentRef.get());
                if (fragment == null)
                    return;
                fragment.getActivity().runOnUiThread(() -> { showError(fragment, errorRequest, message); });
            }

            @Override
            public void onOperation(@NonNull String method, @NonNull JSONObject message) {
                MainFragment fragment = ((MainFragment) fragmentRef.get());
                if (fragment == null)
                    return;

                // A method whose data is missing, or whose code is not 1, leaves the switch
                // without acting. The progress dialog is still dismissed after the switch for
                // every method.
                switch (method) {
                    case "OPERATION_CREATE":
                        JSONObject m = message.optJSONObject("data");
                        // Code 1 means the operation was created. The panel is reset and shown,
                        // cancelled is cleared and createdAt is set to the current time in
                        // seconds.
                        if (m == null || m.optInt("code", 0) != 1)
                            break;

                        fragment.resetPanel();
                        fragment.setPanelVisible2(true);

                        cancelled = false;
                        createdAt = DateUtils.getNowSeconds();

                        onRetry();
                        break;
                    case "OPERATION_RESULT":
                        JSONObject responseData = message.optJSONObject("data");
                        if (responseData == null)
                            break;

                        int status = responseData.optInt("status", 0);
                        // Any status other than 1 is treated as not final yet and goes back to
                        // onRetry.
                        if (status != 1) {
                            onRetry();
                            break;
                        }

                        // Status 1 is final. cancelled is set whether or not the payment itself
                        // succeeded.
                        cancelled = true;

                        // Only a successful result starts the payment. A final result without
                        // success just ends the operation.
                        if (responseData.optBoolean("result", false)) { // Был ли факт успешной оплаты
                            JSONObject meta = new JSONObject();
                            try {
                                meta.put("data", responseData.toString());
                                // sale_token is stored as transactionKey and defaults to an empty
                                // string when absent.
                                meta.put("transactionKey", responseData.optString("sale_token", ""));
                                meta.put("paymentMethod", "yandex_pay");
                                meta.put("method", "OPERATION_RESULT");
                                meta.put("terminal_type", "yandex-pay");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            AppLogger.logVerbose("YANDEX", "meta >> " + meta);
                            app.analytics.EventTracker.trackEventPairs("PAPP_YandexpayPayment",
                                    "operation", "payment",
                                    "endpoint", "main");
                            fragment.panel.startPayment("yandex-pay", meta);
                            fragment.clearPanel();
                            break;
                        }
                        break;
                    case "OPERATION_CANCEL":
                        JSONObject d = message.optJSONObject("data");
                        if (d == null || d.optInt("code", 0) != 1)
                            break;

                        app.analytics.EventTracker.trackEventPairs("PAPP_YandexpayPayment",
                                "operation", "cancel",
                                "endpoint", "main");
                        cancelled = true;
                        fragment.clearPanel();
                        break;
                    case "OPERATION_RETURN":
                        JSONObject r = message.optJSONObject("data");
                        if (r == null || r.optInt("code", 0) != 1)
                            break;

                        // A confirmed return repeats the last payment on the panel.
                        fragment.panel.repeatLastPayment();
                        break;
                }
                fragment.getActivity().runOnUiThread(() -> dismissProgress());
            }
        };

        /**
         * The callbacks are mapped as follows: put shows an error, update dismisses the progress
         * and handles the message, and delete only replaces the progress text.
         */
        private KeyValueStore sberCallback = new KeyValueStore() {
            private void showError(@NonNull MainFragment fragment, String errorRequest, String message) {
                if (progressDialog != null)
                    progressDialog.dismiss();
                showErrorDialog(fragment.getString(R.string.error_title) + errorRequest, message);
            }

            private void showHint(String message) {
                if (progressDialog != null)
                    progressDialog.setMessage(message);
            }

            private void handleAndDismiss(String message) {
                if (progressDialog != null)
                    progressDialog.dismiss();
                handleUposMessage(message);
            }

            @Override
            public void put(String errorRequest, String message) {
                MainFragment fragment = ((MainFragment) fragmentRef.get());
                if (fragment == null)
                    return;
                fragment.getActivity().runOnUiThread(() -> { showError(fragment, errorRequest, message); });
            }

            @Override
            public void update(String param, String message) {
                MainFragment fragment = ((MainFragment) fragmentRef.get());
                if (fragment == null)
                    return;
                fragment.getActivity().runOnUiThread(() -> { handleAndDismiss(message); });
            }

            @Override
            public void delete(String param, String message) {
                MainFragment fragment = ((MainFragment) fragmentRef.get());
                if (fragment == null)
                    return;
                fragment.getActivity().runOnUiThread(() -> { showHint(message); });
            }
        };

        ActionHandler(MainFragment fragment) {
            this.fragmentRef = new WeakReference(fragment);
        }

        private void checkPaymentStatus() {
            MainFragment fragment = ((MainFragment) fragmentRef.get());
            if (fragment == null)
                return;

            // An empty payType means there is nothing to cancel remotely, so the document is
            // cancelled directly.
            String externalId = fragment.getDocument().getPayType();
            if (TextUtils.isEmpty(externalId)) {
                fragment.panel.cancelDocument();
                return;
            }

            // Payment is enabled for the duration of the remote cancel and disabled again in both
            // outcomes. The document is cancelled whether the remote cancel succeeds or fails.
            fragment.setPaymentEnabled(true);
            fragment.setPanelBitmap(null);
            OdengiApi.cancelInvoice(externalId, new OdengiApi.PaymentCallback() {
                @Override
                public void onError(@Nullable String req, @Nullable String error) {
                    fragment.setPaymentEnabled(false);
                    fragment.panel.cancelDocument();
                }

                @Override
                public void onSuccess(@Nullable JSONObject response) {
                    fragment.setPaymentEnabled(false);
                    fragment.panel.cancelDocument();
                }
            });
        }
    }

    /**
     * The adapter keeps two lists: allClients is the full set, and shownClients is the current
     * filter result. getItem and getCount read shownClients, so the dropdown follows the filter
     * and not the list held by the parent class.
     */
    private static class ClientAdapter extends ArrayAdapter<Client> {

        private final List<Client> allClients;
        private final List<Client> shownClients;

        ClientAdapter(@NonNull Context context, @NonNull List<Client> objects) {
            super(context, R.layout.view_person, R.id.view_person_name, objects);
            allClients = new ArrayList<>(objects);
            shownClients = new ArrayList<>(objects);
        }

        @Nullable
        @Override
        public Client getItem(int position) {
            return shownClients.get(position);
        }

        /**
         * Both lists are replaced together. A null or empty list leaves the adapter empty.
         */
        void setItems(@Nullable List<Client> clients) {
            allClients.clear();
            shownClients.clear();
            if (clients != null && !clients.isEmpty()) {
                allClients.addAll(clients);
                shownClients.addAll(clients);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return shownClients.size();
        }

        @Override
        public Filter getFilter() {
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults result = new FilterResults();
                    // An empty constraint matches every client.
                    if (TextUtils.isEmpty(constraint)) {
                        result.values = allClients;
                        result.count = allClients.size();
                        return result;
                    }
                    String constraintStr = String.valueOf(constraint);
                    ArrayList<Client> resultList = new ArrayList<>();
                    for (Client client : allClients) {
                        if (client.matches(constraintStr))
                            resultList.add(client);
                    }
                    result.values = resultList;
                    result.count = resultList.size();
                    return result;
                }

                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    shownClients.clear();
                    // Null results fall back to the full list, so the dropdown never stays stuck
                    // on an old filter.
                    if (results != null)
                        shownClients.addAll((List<Client>) results.values);
                    else
                        shownClients.addAll(allClients);
                    notifyDataSetChanged();
                }
            };
        }

        @NonNull
        @Override
        @SuppressLint("InflateParams")
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            Client client = getItem(position);
            View view = super.getView(position, convertView, parent);
            // name, address, debt
            TextView name = view.findViewById(R.id.view_person_name);
            TextView juridic = view.findViewById(R.id.view_person_address);
            TextView debt = view.findViewById(R.id.view_person_debt);
            TextView discount2 = view.findViewById(R.id.view_person_discount2);
            name.setVisibility(View.VISIBLE);
            juridic.setVisibility(View.VISIBLE);
            debt.setVisibility(View.GONE);
            discount2.setVisibility(View.GONE);
            if (client != null) {
                String clientName = client.getName();
                String clientPhone = client.getPhone(0);
                String clientEmail = client.getEmail(0);
                String clientCard = client.getDiscountCard();
                double clientDebt = client.getDebt();

                name.setText(clientName);

                // Joins phone, email and card with ", " and skips the empty ones. For example, a
                // phone and a card without an email give "<phone>, <card>".
                String clientInfo = "";
                if (!TextUtils.isEmpty(clientPhone)) {
                    if (!TextUtils.isEmpty(clientInfo))
                        clientInfo += ", ";
                    clientInfo += clientPhone;
                }
                if (!TextUtils.isEmpty(clientEmail)) {
                    if (!TextUtils.isEmpty(clientInfo))
                        clientInfo += ", ";
                    clientInfo += clientEmail;
                }
                if (!TextUtils.isEmpty(clientCard)) {
                    if (!TextUtils.isEmpty(clientInfo))
                        clientInfo += ", ";
                    clientInfo += clientCard;
                }
                if (TextUtils.isEmpty(clientInfo))
                    juridic.setText("");
                else
                    juridic.setText(clientInfo);

                // The debt line is shown only for a positive value.
                if (clientDebt > 0) {
                    debt.setVisibility(View.VISIBLE);
                    debt.setText(LibApp.getResourcesFromApp().getString(R.string.hint_bonus) + ": " + Money.formatAmount(clientDebt));
                } else
                    debt.setVisibility(View.GONE);

                // Bonus loyalty takes precedence over the discount. A discount is shown divided by
                // 100, so 1500 is passed as 15.0 to formatValue with 0.
                if (client.isBonusLoyalty()) {
                    discount2.setVisibility(View.VISIBLE);
                    discount2.setText(Money.formatBalance(client.getBonusBalance(), 2, ""));
                } else if (client.getDiscount() > 0) {
                    discount2.setVisibility(View.VISIBLE);
                    discount2.setText(Money.formatValue(client.getDiscount() / 100.0, 0));
                } else {
                    discount2.setVisibility(View.GONE);
                }
            }

            return view;
        }
    }
}
