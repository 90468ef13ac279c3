package app.main;

import app.model.Client;
import app.model.Payment;
import app.model.Product;
import app.model.Receipt;
import app.model.SaleItem;
import app.model.Store;
import app.products.panel.CartPanel;
import app.products.panel.PaymentPanel;
import app.products.panel.ProductPanel;
import app.ui.ScreenController;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mellelor.pos.R;
import com.mellelor.pos.sberbank.SberAIDLService;

import app.dialog4.DialogHelper;
import app.dialog4.ProgressDialog;

import app.analytics.EventTracker;
import app.callback.PaymentCallback;
import app.log.AppLogger;
import app.yandex.YandexPayService;
import com.mellelor.pos.lib.KktHelper;
import com.mellelor.pos.lib.LibUtils;
import printer2.AnalyticsLogger;
import printer2.DateUtils;
import printer2.LibCache;
import printer2.Money;
import printer2.QrPaySettings;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import org.json.JSONException;
import org.json.JSONObject;

public class MainFragment extends BaseFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    // ── State ─────────────────────────────────────────────────────────────────
    private static final int MSG_CHECK_PAYMENT = 1;
    private static final int MSG_PAYMENT_RESULT = 1000;
    private static final int MSG_BIND_RESULT = 1001;
    private static final long DOUBLE_CLICK_THRESHOLD_MS = 5000L;

    private Receipt heldReceipt;
    private Receipt savedReceipt;
    private SberAIDLService sberService;
    private ScreenController screenController;
    private Receipt currentReceipt;
    private EditText barcodeField;
    private AutoCompleteTextView clientInput;
    private ArrayList clientList;
    private ClientAdapter clientAdapter;
    private Client selectedClient;
    private View cartLayout;
    private View paymentLayout;
    private View productsLayout;
    private View clientLayout;
    private View searchLayout;
    private View progressLayout;
    private PaymentPanel panel;
    private ProductPanel cardController;
    private CartPanel cart;
    private ActionHandler actionHandler;
    private Store store;

    static class ActionHandler implements View.OnClickListener,
            View.OnFocusChangeListener,
            TextView.OnEditorActionListener,
            PaymentPanel.PaymentListener,
            ProductPanel.ProductSelectionListener,
            CartPanel.ItemActionListener,
            View.OnKeyListener,
            Handler.Callback {

        /**
         * The weak reference keeps the handler from holding the fragment alive. Every callback
         * returns early once it has been collected.
         */
        private WeakReference<MainFragment> fragmentRef;

        protected PaymentCallback callbackHolder;

        public ActionHandler(MainFragment fgt) {
            this.fragmentRef = new WeakReference<>(fgt);
        }

        private long lastClickTime = 0;

        @Override
        public void onViewReleased(View v) {
            // Resetting to 0 lets the next payment confirm through without waiting for the
            // double-click window.
            lastClickTime = 0;
        }

        @Override
        public void onViewPressed(View v) {
            // Same reset as on release, so pressing the view also re-arms payment confirm.
            lastClickTime = 0;
            MainFragment fragment = fragmentRef.get();
            if (fragment == null) return;

            onResumeCheck();
            fragment.showCustomerDisplay();
        }

        @Override
        public void onClick(View btn) {
            // A null view maps to id 0.
            int btnId = btn != null ? btn.getId() : 0;
            onClick2(btn, btnId);
        }

        public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
            // A null view maps to id 0, which falls to the default branch and returns false.
            int viewId = view != null ? view.getId() : 0;

            MainFragment fragment = fragmentRef.get();
            if (fragment == null) return false;

            switch (viewId) {
                case R.id.action_barcode:
                    // Only the search action or an Enter key is handled. Anything else breaks out
                    // to return false so the system handles it.
                    if (!(actionId == EditorInfo.IME_ACTION_SEARCH || keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                        break;

                    if (this.callbackHolder != null) {
                        this.callbackHolder.complete();
                    }

                    // Focus is cleared before it is requested, so the field is refocused even when
                    // it already holds focus.
                    fragment.barcodeField.clearFocus();
                    fragment.barcodeField.requestFocus();

                    // The filter runs only when isQuery reports false for the current search text.
                    if (!fragment.cardController.isQuery(fragment.getSearchText()))
                        fragment.cardController.filter(fragment.getSearchText());

                    return true;

                case R.id.client_card:
                    if (!(actionId == EditorInfo.IME_ACTION_DONE || keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                        break;

                    if (fragment.clientInput != null) {
                        String searchText = fragment.clientInput.getText().toString().trim();

                        if (!TextUtils.isEmpty(searchText)) {
                            boolean isSelected = false;
                            Client selectedClient = null;

                            // a client is selected only when exactly one card matches
                            boolean matched = false;
                            Client match = null;
                            // A client is chosen only when exactly one discount card matches,
                            // compared without case. A second match breaks out before isSelected
                            // is set, so duplicate cards select nobody, and an empty list selects
                            // nobody too.
                            Iterator cit = fragment.clientList.iterator();
                            while (true) {
                                if (!cit.hasNext()) {
                                    isSelected = matched;
                                    selectedClient = match;
                                    break;
                                }
                                Client client = (Client) cit.next();
                                if (!searchText.equalsIgnoreCase(client.getDiscountCard()))
                                    continue;

                                if (matched)
                                    break;

                                match = client;
                                matched = true;
                            }

                            if (isSelected) {
                                HashMap<String, String> additionalValues = new HashMap<>();
                                Log.v("CLIENT", "setSelectedClient >> frgMain 3897");
                                additionalValues.put("func", "client set with search");
                                LibUtils.setAppClientId(selectedClient.getId());
                                fragment.setSelectedClient(selectedClient);
                            }

                            fragment.clientInput.clearFocus();
                            fragment.clientInput.requestFocus();

                        } else {
                            // With empty input the dropdown is shown later through post.
                            // clientInput is checked again because it may be null by then.
                            fragment.clientInput.post(new Runnable() {
                                public void run() {
                                    if (fragment.clientInput != null) {
                                        fragment.clientInput.showDropDown();
                                    }
                                }
                            });
                        }
                    }

                    if (this.callbackHolder != null) {
                        this.callbackHolder.complete();
                    }

                    return true;

                default:
                    return false;
            }
            return false;
        }

        public boolean onKey(View view, int keyCode, KeyEvent event) {
            return false;
        }

        public void onFocusChange(View view, boolean hasFocus) {
            int viewId = view != null ? view.getId() : 0;
            MainFragment fragment = fragmentRef.get();
            if (fragment == null) return;

            switch (viewId) {
                case R.id.client_card:
                    if (hasFocus) {
                        // The dropdown check is posted so it runs after the focus change has
                        // finished.
                        view.post(new Runnable() {
                            public void run() {
                                showDropdownIfEmpty(fragment);
                            }
                        });
                    }
                    break;
            }
        }

        public void onProductPriced(Product product, int action, double priceValue) {
            MainFragment frg = fragmentRef.get();
            if (frg == null) return;

            frg.cart.addItemWithQty(product, priceValue);
            frg.cart.updateTotals();
            frg.showCustomerDisplay();

            // The barcode field is cleared, and focus reset on the next loop pass, only for action
            // -4.
            if (action == -4 && frg.barcodeField != null) {
                frg.barcodeField.setText(null);
                frg.barcodeField.post(() -> resetFocusThird(frg));
            }

            // If product has free price, open extra dialog for this item
            if (product.isFreePrice()) {
                ArrayList<SaleItem> items = frg.cart.getItems();
                if (items != null && !items.isEmpty()) {
                    SaleItem last = items.get(items.size() - 1);
                    if (last != null && TextUtils.equals(last.getProduct().getId(), product.getId())) {
                        frg.showExtraDialog(new SaleItem(last), items.size() - 1);
                    }
                }
            }
        }

        public void onProductQuantityTap(Product product, int action) {
            MainFragment frg = fragmentRef.get();
            if (frg == null) return;

            frg.cart.addItem(product);
            frg.cart.updateTotals();
            frg.showCustomerDisplay();

            if (action == -2 && frg.barcodeField != null) {
                frg.barcodeField.setText(null);
                frg.barcodeField.post(() -> resetFocusFirst(frg));
            }

            // If product has no marking code and has indicator "by weight", open weight dialog for this item
            if (!product.hasMarkingCode() && product.isWeighed()) {
                ArrayList<SaleItem> items = frg.cart.getItems();
                if (items != null && !items.isEmpty()) {
                    SaleItem last = items.get(items.size() - 1);
                    if (last != null && TextUtils.equals(last.getProduct().getId(), product.getId())) {
                        // The weight dialog starts from a copy with quantity 0. The cart line
                        // itself is not changed here.
                        SaleItem tmp = new SaleItem(last);
                        tmp.setQuantity(0.0);
                        frg.showWeightDialog(tmp, items.size() - 1);
                    }
                }
            }

            // If product has free price, open extra dialog for this item
            if (product.isFreePrice()) {
                ArrayList<SaleItem> items = frg.cart.getItems();
                if (items != null && !items.isEmpty()) {
                    SaleItem last = items.get(items.size() - 1);
                    if (last != null && TextUtils.equals(last.getProduct().getId(), product.getId())) {
                        frg.showExtraDialog(new SaleItem(last), items.size() - 1);
                    }
                }
            }

            // If product has a marking code, open marking dialog for this item
            if (product.hasMarkingCode()) {
                ArrayList<SaleItem> items = frg.cart.getItems();
                if (items != null && !items.isEmpty()) {
                    SaleItem last = items.get(items.size() - 1);
                    if (last != null && TextUtils.equals(last.getProduct().getId(), product.getId())) {
                        frg.showMarkingDialog(new SaleItem(last), items.size() - 1);
                    }
                }
            }
        }

        private ProgressDialog progressDialog;

        private long createdAt = 0;

        @Override
        public void onYandexConnect(String qrOrAcct, double priceValue) {
            MainFragment fragment = fragmentRef.get();
            if (fragment == null) return;

            this.progressDialog = DialogHelper.showProgress(fragment.getContext(),
                    "Connecting... " + "YandexPay Terminal");
            YandexPayService.connect(qrOrAcct, priceValue, yandexCallback);
        }

        @Override
        public void onYandexIdle() {
            // Subscribing happens only while finished is false.
            if (!finished) YandexPayService.subscribe(yandexCallback);
        }

        @Override
        public void onYandexCancel() {
            YandexPayService.disconnect(yandexCallback);
        }

        @Override
        public void onYandexPayMeta() {
            MainFragment frg = fragmentRef.get();
            if (frg == null) return;

            this.cancelled = true;

            JSONObject meta = new JSONObject();
            try {
                // "data" holds the string "{}", not a nested JSON object.
                meta.put("data", "{}");
                meta.put("transactionKey", YandexPayService.getTransactionKey());
                meta.put("paymentMethod", "yandex_pay");
                meta.put("method", "MANUAL_CONFIRM");
                meta.put("terminal_type", "yandex-pay");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            AppLogger.logVerbose("YANDEX", "meta >> " + meta);
            frg.panel.startPayment("yandex-pay", meta);
            frg.clearPanel();
        }

        @Override
        public void onSberPayment(double priceValue) {
            MainFragment frg = fragmentRef.get();
            if (frg == null) return;

            Log.v("TAG", "RfgMain onPaymentSber");
            progressDialog = DialogHelper.showProgress(frg.getContext(),
                    "Connecting... " + "UPOS Client");
            frg.sberService.sendSale(priceValue, sberCallback);
        }

        @Override
        public void onRefresh() {
            MainFragment frg = fragmentRef.get();
            if (frg == null) return;

            frg.refreshScreen();
        }

        @Override
        public void onQrPaymentClick(double amount) {
            EventTracker.trackEventPairs("papp_click_payment_qrcode",
                    "sum", Money.format(amount));

            int mode = QrPaySettings.getQrMode();
            // Modes other than 0 and 1 do nothing.
            switch (mode) {
                case 0:
                    requestPaymentQr(amount);
                    break;
                case 1:
                    startQrPayment(amount);
                    break;
            }
        }

        @Override
        public void onProductCoded(Product product, int action, String barcode) {
            MainFragment frg = fragmentRef.get();
            if (frg == null) return;

            frg.cart.addItemWithCode(product, barcode);
            frg.cart.updateTotals();
            frg.showCustomerDisplay();

            if (action == -3 && frg.barcodeField != null) {
                frg.barcodeField.setText(null);
                frg.barcodeField.post(() -> resetFocusSecond(frg));
            }

            // If product is weighed, open weight dialog for this item
            if (product.isWeighed()) {
                ArrayList<SaleItem> items = frg.cart.getItems();
                if (items != null && !items.isEmpty()) {
                    SaleItem last = items.get(items.size() - 1);
                    if (last != null && TextUtils.equals(last.getProduct().getId(), product.getId())) {
                        SaleItem tmp = new SaleItem(last);
                        tmp.setQuantity(0.0);
                        frg.showWeightDialog(tmp, items.size() - 1);
                    }
                }
            }

            // If product has free price, open extra dialog for this item
            if (product.isFreePrice()) {
                ArrayList<SaleItem> items = frg.cart.getItems();
                if (items != null && !items.isEmpty()) {
                    SaleItem last = items.get(items.size() - 1);
                    if (last != null && TextUtils.equals(last.getProduct().getId(), product.getId())) {
                        frg.showExtraDialog(new SaleItem(last), items.size() - 1);
                    }
                }
            }
        }

        @Override
        public void onPaymentConfirm(double grandSum, double discountRate, ArrayList<Payment> payments, String customerEmail, String notes) {
            // Confirms within 5000 ms of the last accepted one are ignored. For example, a confirm
            // at 10000 ms blocks one at 13000 ms but lets one through at 16000 ms. The timestamp
            // is stored before the fragment and cart checks, so a rejected confirm still starts a
            // new window. Math.abs also blocks when the clock has moved back by less than the
            // threshold.
            long now = DateUtils.getNowMillis();
            if (Math.abs(now - lastClickTime) < DOUBLE_CLICK_THRESHOLD_MS)
                return;
            lastClickTime = now;
            MainFragment frg = fragmentRef.get();
            if (frg == null) return;

            double total = grandSum;
            // With an empty cart the panel is hidden and no sale is built. The debounce window has
            // already started at this point.
            if (!frg.cart.hasItems()) {
                // If no items in cart, hide payment panel
                frg.panel.hidePanel();
                return;
            }

            // A missing client, or one with an empty id, is replaced by the cached default client
            // when one exists. If there is no default, the checks below still run on whatever was
            // there.
            if (frg.selectedClient == null || TextUtils.isEmpty(frg.selectedClient.getId())) {
                Client defaultClient = LibCache.getDefaultClientOr(null);
                if (defaultClient != null)
                    frg.selectedClient = new Client(defaultClient);
            }
            if (frg.selectedClient == null) {
                // An exception from the toast is only printed, and the method still returns
                // without paying.
                try {
                    LibUtils.showToast(frg.getActivity(),
                            R.string.error_client_adding_null, Toast.LENGTH_LONG);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (frg.clientInput != null) {
                    frg.clientInput.clearFocus();
                    frg.clientInput.requestFocus();
                }
                return;
            }
            // If client is found with empty id, skip payment and show error
            if (TextUtils.isEmpty(frg.selectedClient.getId())) {
                try {
                    LibUtils.showToast(frg.getActivity(),
                            R.string.error_client_adding_empty, Toast.LENGTH_LONG);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (frg.clientInput != null) {
                    frg.clientInput.clearFocus();
                    frg.clientInput.requestFocus();
                }
                return;
            }
            Store curStore = frg.store;
            // A null store shows an error and stops. A store with an empty id is handled in the
            // final else.
            if (curStore == null) {
                try {
                    LibUtils.showToast(frg.getActivity(),
                            R.string.error_store_null, Toast.LENGTH_LONG);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return;
            }
            if (!TextUtils.isEmpty(curStore.getId())) {
                boolean hasCash = false;
                boolean hasCard = false;
                // The payment is mixed only when at least one type-1 and at least one type-2
                // payment are both present.
                for (Payment item : payments) {
                    switch (item.getTypePayment()) {
                        case 1: hasCash = true;  break;
                        case 2: hasCard = true;  break;
                    }
                }
                boolean hasMixedPayment = hasCash && hasCard;

                // in case of POS payment we need terminal info
                for (Payment item : payments) {
                    if (item.getTypePayment() == 2
                            && !TextUtils.isEmpty(item.getMeta())) {
                        Receipt doc = frg.getDocument();
                        doc.setMeta(item.getMeta());
                        doc.setZposRrn(item.getZposRrn());
                        doc.setZposCati(item.getZposCati());
                        doc.setPspRrn(item.getPspRrn());
                        break;
                    }
                }

                ArrayList<String> customerEmails = new ArrayList<>();
                if (!TextUtils.isEmpty(customerEmail)) {
                    customerEmails.add(customerEmail);
                }
                // The email list goes onto the new Client, not onto selectedClient. The list holds
                // only the entered email and is empty when none was given.
                Client frgClient = new Client(frg.selectedClient);
                frgClient.setEmails(customerEmails);
                Receipt doc = frg.createSale(curStore, frgClient, total,
                        discountRate, payments, notes);
                // When no document is created, only a toast is shown and nothing is submitted.
                if (doc != null) {
                    EventTracker.trackEventPairs("papp_document_start_payment",
                            "KKT", KktHelper.getKktCode(),
                            "uuid", doc.getUuid(),
                            "number", doc.getNumber());
                } else {
                    try {
                        LibUtils.showToast(frg.getActivity(),
                                R.string.error_document_null, Toast.LENGTH_LONG);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    return;
                }
                if (KktHelper.getKktType() == 10 && frg.panel.isSummaryCosh()) {
                    // acct ends up as the account name of the last payment, or "" when payments is
                    // empty.
                    String acct = "";
                    for (Payment item : payments) {
                        acct = item.getAccountName();
                    }
                    frg.sendToYarosKkm(doc, acct);
                } else {
                    frg.submitDocument(doc, hasCash, hasMixedPayment, null);
                }
            } else {
                try {
                    LibUtils.showToast(frg.getActivity(),
                            R.string.error_store_empty, Toast.LENGTH_LONG);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        public boolean handleMessage(Message msg) {
            final int what = msg.what;
            switch (what) {
                case MSG_CHECK_PAYMENT:
                    checkPaymentStatus2();
                    return true;
                case MSG_PAYMENT_RESULT:
                    // msg.obj must be a String for this message.
                    handleUposMessage((String) msg.obj);
                    return true;
                case MSG_BIND_RESULT: {
                    // This closes the progress dialog opened for a Sber or Yandex connection, if
                    // it is still showing.
                    if (progressDialog!=null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // msg.obj must be a non-null Boolean here, because unboxing null throws.
                    boolean isBound = (Boolean) msg.obj;
                    if (!isBound) {
                        Log.v("FrgMain", "Сервис UPOS недоступен. Установите приложение \"Сбербанк Эквайринг\".");
                    }
                    return true;
                }
            }
            return false;
        }

        Boolean cancelled = false;
        Boolean finished = false;

    }

    private static class ClientItemClickListener implements AdapterView.OnItemClickListener {
        /**
         * A weak reference here too, so a pending click cannot keep the fragment alive.
         */
        private WeakReference<MainFragment> fragmentRef;

        ClientItemClickListener(MainFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            MainFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.clientAdapter == null) return;

            Client cl = (Client) fragment.clientAdapter.getItem(position);

            if (cl != null) {
                String clientId = cl.getId();
                // Client ids containing "prefix_temp_id" are reported to analytics as an empty id.
                String safeId = (!TextUtils.isEmpty(clientId) && clientId.contains("prefix_temp_id")) ? "" : clientId;
                AnalyticsLogger.logAsync("client_selected",
                        "client_id", safeId,
                        "client_discount", cl.getDiscount(),
                        "client_name", cl.getName());
            }
            Log.v("CLIENT", "setSelectedClient >> frgMain 3678");
            HashMap<String, String> values = new HashMap<>();
            values.put("func", "client set with click");
            LibUtils.setAppClientId(cl.getId());
            fragment.setSelectedClient(cl);
        }
    }

}
