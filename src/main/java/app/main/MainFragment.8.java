package app.main;

import app.model.BaseEntity;
import app.model.Client;
import app.model.NamedKind;
import app.model.Product;
import app.model.Receipt;
import app.model.SaleItem;
import app.model.Store;

import app.model2.OperationType2;

import app.products.panel.CartPanel;
import app.products.panel.PaymentPanel;
import app.products.panel.ProductPanel;

import app.payment.OdengiApi;
import yandex.YandexPayService;
import app.log.AppLogger;
import app.analytics.EventTracker;
import callback.DialogCallback;

import dialog.AlertDialogBuilder;
import app.dialog4.DialogHelper;
import dialog.ProgressDialog;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.VolleyError;
import com.mellelor.pos.ActDialogProduct;
import com.mellelor.pos.R;
import com.mellelor.pos.lib.ApiClient;
import com.mellelor.pos.lib.KktHelper;
import com.mellelor.pos.lib.LibApp;
import com.mellelor.pos.lib.LibUtils;
import com.mellelor.pos.sberbank.SberAIDLService;

import printer2.DateUtils;
import printer2.ErrorMessageHelper;
import printer2.LibCache;
import printer2.Money;
import printer2.PermissionHelper;
import printer2.QrPaySettings;
import printer2.ReceiptPrinter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainFragment extends BaseFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    private String registerId;
    private Receipt lastDocument;
    private SberAIDLService sberService;
    private OperationType2 docType;
    private Receipt document;
    private EditText barcodeField;
    private AutoCompleteTextView clientInput;
    private ArrayList suggestions;
    private SearchAdapter suggestionAdapter;
    private Client selectedClient;
    private View headerView;
    private View footerView;
    private View extraView;
    private View overlayView;
    private PaymentPanel panel;
    private ProductPanel cardController;
    private CartPanel cart;
    private ActionHandler actionHandler;
    private BroadcastReceiver receiver;
    private Store store;
    private String lastQuery;


    /**
     * Routes the fragment's clicks, focus, key, payment and cart events. The fragment is held only
     * through a WeakReference, so a pending callback does not keep it alive. Each entry point
     * returns early once the fragment is gone.
     */
    static class ActionHandler implements
            View.OnClickListener,
            View.OnFocusChangeListener,
            TextView.OnEditorActionListener,
            PaymentPanel.PaymentListener,
            ProductPanel.ProductSelectionListener,
            CartPanel.ItemActionListener,
            View.OnKeyListener,
            Handler.Callback {

        protected DialogCallback callbackHolder;
        private ProgressDialog progressDialog;
        private long lastClickTime = 0L;
        Boolean cancelled;
        /**
         * The chained assignment sets both cancelled and finished to FALSE. Without it cancelled
         * would stay null, and unboxing it in onRetry would throw a NullPointerException.
         */
        Boolean finished = cancelled = Boolean.FALSE;
        private long createdAt = 0L;
        private WeakReference<MainFragment> fragmentRef;

        public void onResumeCheck() {
            // The payment status is checked on resume only when the QR mode is 1.
            boolean qrEnabled = QrPaySettings.getQrMode() == 1;
            if (qrEnabled)
                checkPaymentStatus();
        }
        public void onRetry() {
            // Polling restarts only while the flow has not been cancelled.
            if (!cancelled)
                startPolling();
        }

        public void onClick2(View v, int id) {
            SharedPreferences pref = LibApp.getPreferences();
            MainFragment fragment = fragmentRef.get();
            if (fragment == null) return;

            switch (id) {
                case R.id.favorites_enable_edit: {
                    fragment.checkClientsLimit();
                    break;
                }
                case R.id.sum_reset: {
                    fragment.cancelDocument();
                    break;
                }
                case R.id.btn_cashier: {
                    fragment.chooseRegister();
                    break;
                }
                case R.id.payment_toggle: {
                    // On phones, if the product panel is open, the first press only hides it and a
                    // second press goes on to the sale. Tablets go straight to the sale.
                    if (fragment.cardController.isPanelVisible() && !LibUtils.isTablet()) {
                        fragment.cardController.hidePanel();
                        return;
                    }
                    fragment.proceedToSale();
                    break;
                }
                case R.id.client_reset: {
                    fragment.clearSelectedClient();
                    break;
                }
                case R.id.barcode_reset: {
                    fragment.barcodeField.setText(null);
                    break;
                }
                case R.id.scan_barcode: {
                    if (!LibUtils.hasCamera()) {
                        FragmentActivity ctx = fragment.getActivity();
                        if(null != ctx)
                            ErrorMessageHelper.showToast(ctx, LibApp.getAppResources().getString(R.string.no_camera_msg));
                        return;
                    }

                    String[] camPermissionList = {
                            Manifest.permission.CAMERA,
                    };
                    // The scanner opens only when ensurePermissions returns true. Request code 102
                    // identifies this camera request.
                    if (PermissionHelper.ensurePermissions(fragment.getActivity(), camPermissionList, 102)) {
                        if(null != pref) {
                            // remember which field gets the scanned code
                            if (fragment.clientInput != null && fragment.clientInput.isFocused())
                                pref.edit().putInt("arg_barcode_field", R.id.barcode_field).apply();
                            else
                                pref.edit().putInt("arg_barcode_field", R.id.barcode_input).apply();
                        }
                        Intent intent = LibUtils.getScanIntent();
                        if (null == intent) {
                            ErrorMessageHelper.showMessage(fragment.requireContext().getString(R.string.no_camera_msg));
                            return;
                        }
                        fragment.startActivity(intent);
                    }
                    break;
                }
                case R.id.scan_barcode_only: {
                    if (!LibUtils.hasCamera()) {
                        FragmentActivity ctx = fragment.getActivity();
                        if(null != ctx)
                            ErrorMessageHelper.showToast(ctx, LibApp.getAppResources().getString(R.string.no_camera_msg));
                        return;
                    }

                    String[] camPermissionList = {
                            Manifest.permission.CAMERA,
                    };
                    // Unlike scan_barcode, the preferences check is part of this condition, so
                    // without preferences the scanner is not started at all.
                    if (PermissionHelper.ensurePermissions(fragment.getActivity(), camPermissionList, 102)
                            && null != pref) {
                        // The scanned code always targets barcode_field here, whatever field has
                        // focus.
                        pref.edit().putInt("arg_barcode_field", R.id.barcode_field).apply();
                        Intent intent = LibUtils.getScanIntent();
                        if (null == intent) {
                            ErrorMessageHelper.showMessage(fragment.requireContext().getString(R.string.no_camera_msg));
                            return;
                        }
                        fragment.startActivity(intent);
                    }
                    break;
                }
                case R.id.barcode_field:
                    // Posted to the view so the dropdown is shown after the current click has been
                    // handled.
                    v.post(() -> showProductDropdown(fragment));
                    break;
                case R.id.show_client_input: {
                    fragment.headerView.setVisibility(View.GONE);
                    fragment.footerView.setVisibility(View.VISIBLE);
                    fragment.barcodeField.clearFocus();
                    fragment.clientInput.requestFocus();
                    break;
                }
                case R.id.clear_client_field:
                    fragment.headerView.setVisibility(View.VISIBLE);
                    fragment.footerView.setVisibility(View.GONE);
                    fragment.clientInput.clearFocus();
                    fragment.barcodeField.requestFocus();
                    break;
                default:
                    break;
            }
        }

        private static void showProductDropdown(MainFragment fragment) {
            if (fragment.clientInput != null) {
                fragment.clientInput.showDropDown();
            }
        }

        // shows the suggestions only while nothing is being paid
        private static void showDropdownIfIdle(MainFragment fragment) {
            if (fragment.clientInput != null && fragment.panel.getItemCount() == 0 && !fragment.panel.isBusy()) {
                fragment.clientInput.showDropDown();
            }
        }

        private static void refocusBarcodeField(MainFragment fragment) {
            fragment.barcodeField.clearFocus();
            fragment.barcodeField.requestFocus();
        }

        private static void restoreBarcodeFocus(MainFragment fragment) {
            fragment.barcodeField.clearFocus();
            fragment.barcodeField.requestFocus();
        }

        private static void resetBarcodeFocus(MainFragment fragment) {
            fragment.barcodeField.clearFocus();
            fragment.barcodeField.requestFocus();
        }

        @Override
        public void onPaymentStart(double cash, double total, double sdacha, ArrayList payTypes, String email, String comment) {
            long currentTime = DateUtils.getNowMillis();
            // Debounce. A start within 5000 ms of the previous accepted one is ignored; for
            // example, presses at 10000 and 13000 ms drop the second, and 16000 ms is accepted.
            // lastClickTime is updated before the checks below, so a start that fails validation
            // still blocks retries for 5 seconds.
            if (Math.abs(currentTime - lastClickTime) < 5000L) return;
            lastClickTime = currentTime;

            MainFragment fragment = fragmentRef.get();
            if (fragment == null) return;

            if (!fragment.cart.hasItems()) {
                fragment.panel.hidePanel();
                return;
            }

            AppLogger.logVerbose("Sum","total doc >> "+fragment.getDocument().getSum());
            AppLogger.logVerbose("Sum","total round >> "+total);
            AppLogger.logVerbose("Sum","total cash >> "+cash);
            AppLogger.logVerbose("Sum","total change >> "+sdacha);

            // A missing or nameless client is replaced by the cached default client, wrapped in a
            // new Client instance, when one exists.
            if (null == fragment.selectedClient || TextUtils.isEmpty(fragment.selectedClient.getName())) {
                Client client = LibCache.getDefaultClientOr(null);
                if(null != client) {
                    // дефолтного клиента нужно сохранить
                    fragment.selectedClient = new Client(client);
                }
            }

            // The checks run in order: client, client name, store, store name. Any failure shows a
            // toast and returns before a sale is created.
            if(null == fragment.selectedClient){
                // должен быть выбран клиент обязательно
                try {
                    // A failing toast is swallowed, so focus still moves to the client input.
                    LibUtils.showToast(fragment.getActivity(), R.string.select_client, 1);
                } catch (Exception ex){
                    ex.printStackTrace();
                }

                if (null != fragment.clientInput) {
                    fragment.clientInput.clearFocus();
                    fragment.clientInput.requestFocus();
                }

                return;
            }

            if (TextUtils.isEmpty(fragment.selectedClient.getName())) {
                // должет быть имя клиента
                try {
                    LibUtils.showToast(fragment.getActivity(), R.string.required_client_name, 1);
                } catch (Exception ex){
                    ex.printStackTrace();
                }

                if(null !=fragment.clientInput) {
                    fragment.clientInput.clearFocus();
                    fragment.clientInput.requestFocus();
                }

                return;
            }

            if(null == fragment.store){
                try {
                    LibUtils.showToast(fragment.getActivity(), R.string.empty_shops, 1);
                } catch (Exception ex){
                    ex.printStackTrace();
                }

                return;
            }


            if (TextUtils.isEmpty(fragment.store.getName())) {
                try {
                    LibUtils.showToast(fragment.getActivity(), R.string.empty_shop_name, 1);
                } catch (Exception ex){
                    ex.printStackTrace();
                }

                return;
            }

            // Only a non-empty email is passed on; otherwise the receipt's client gets an empty
            // list. The emails are set on a new Client instance, not on selectedClient.
            ArrayList emails = new ArrayList();
            if (!TextUtils.isEmpty(email))
                emails.add(email);
            Client client = new Client(fragment.selectedClient);
            client.setEmails(emails);

            Receipt doc = fragment.createSale(fragment.store, client, cash, sdacha, payTypes, comment);
            if (null != doc) {
                // The round difference is the shown total minus the document sum. For example, a
                // sum of 99.97 and a total of 100.00 give 0.03. It is set only when the two
                // doubles differ exactly.
                if (fragment.getDocument().getSum() != total)
                    doc.setRoundDiff(Money.round(total - fragment.getDocument().getSum()));

                EventTracker.trackEventPairs("papp_document_start_payment",
                        "KKT", KktHelper.getKktCode(),
                        "uuid", doc.getUuid(),
                        "number", doc.getNumber()
                        );
                fragment.submitDocument(doc, true, false, null);
            } else {
                try {
                    LibUtils.showToast(fragment.getActivity(), R.string.empty_password, 1);
                } catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        }

        @Override
        public void onProductSelected(Product product) {
            MainFragment fragment = fragmentRef.get();
            if (fragment == null) return;
            fragment.openModificationGroup(product);
        }

        @Override
        public void onProductLongSelected(Product product) {
            MainFragment fragment = fragmentRef.get();
            if (fragment == null) return;
            Intent intent = new Intent(fragment.getActivity(), ActDialogProduct.class);
            intent.putExtra("arg_object", product);
            if(product.isLoaded())
                intent.putExtra("arg_is_modification_base", true);
            Activity act = fragment.getActivity();
            if(null != act)
                act.startActivity(intent);
        }

        @Override
        public void onYandexPayStart(double pay, NamedKind kind) {
            MainFragment fragment = fragmentRef.get();
            if (fragment == null) return;

            progressDialog = DialogHelper.showProgress(fragment.getContext(), "Connecting... YandexPay Terminal");

            Context context = fragment.getContext();
            if (context == null) return;

            // показываем сумму
            fragment.setPanelAmount(pay);
            fragment.getDocument();
            // The integration is looked up by the kind's id. If there is none, no Yandex payment
            // is started.
            BaseEntity eq = LibCache.getIntegration(kind.getKind().getId());
            if (null == eq)
                return;


            YandexPayService.pay(pay, eq.getId(), yandexCallback);

        }

        public void setDialog(DialogCallback format) {
            callbackHolder = format;
        }

        private void showErrorDialog(String title, String message) {
            MainFragment fragment = fragmentRef.get();
            if (fragment == null) return;

            AlertDialogBuilder builder = new AlertDialogBuilder(fragment.getContext());
            builder.setMessage(message);
            builder.setTitle(title);
            builder.setPositiveButtonRes(R.string.btn_ok);
            builder.setCancelable2(true);
            builder.show2();
        }

        @Override
        public void onSberRefund(double sum, String refNum) {
            MainFragment fragment = fragmentRef.get();
            if (fragment == null) return;
            Log.v("TAG", "RfgMain onPaymentSberRefund");
            progressDialog = DialogHelper.showProgress(fragment.getContext(), "Connecting... UPOS Client");

            fragment.sberService.sendRefund(sum, refNum, sberCallback);
        }

        @Override
        public void onItemAction(int action, SaleItem item, int position) {
            MainFragment fragment = fragmentRef.get();
            if (fragment == null) return;

            switch (action) {
                case R.id.item_action_cancel:
                    fragment.cancelDocument();
                    break;
                case R.id.item_action_discount:
                    fragment.showDiscountDialog(item, position);
                    break;
                case R.id.item_action_discount_all:
                    fragment.showTotalDiscountDialog();
                    break;
                case R.id.item_action_weight:
                    fragment.showWeightDialog(item, position);
                    break;
                case R.id.item_action_extra:
                    // Cashiers cannot open the extra dialog for a sale item with a fixed price.
                    // Other roles, other document types and free-price products pass.
                    if (LibUtils.isCashier() && fragment.docType == OperationType2.SALE && !item.getProduct().isFreePrice()) {
                        // выкинуть тост
                        try {
                            LibUtils.showToast(fragment.getActivity(), R.string.cashier_access_denied, 0);
                        } catch (Exception ex){
                            ex.printStackTrace();
                        }
                        return;
                    }
                    fragment.showExtraDialog(item, position);
                    break;
                default:
                    break;
            }
        }

        private void handleUposMessage(String responded) {
            Log.v("FrgMain", "MessageFromUPOS >> " + responded);
            MainFragment fragment = fragmentRef.get();
            if(fragment == null)
                return;

            final Context _context = fragment.getContext();

            // The progress dialog is dismissed before parsing, so it closes for every reply,
            // including one that cannot be parsed.
            if(null != progressDialog && progressDialog.isShowing())
                progressDialog.dismiss();

            JSONObject response;
            String method;
            try {
                response = new JSONObject(responded);

                Log.v("FrgMain", "response >> "+response);
                Log.v("FrgMain", "response.optString(error) >> "+response.optString("ERROR", "error not found"));
                // A missing ERROR key yields "0", so a reply without it takes the success branch.
                final int error = Money.parseInt(response.optString("ERROR", "0"), 0);
                Log.v("FrgMain", "error >> "+error);
                String errorMsg = "Неизвесная ошибка";
                if (error == 0) {
                    // On success the terminal's CHEQUE slip, if present, is printed before the
                    // payment is recorded.
                    String cheque = response.optString("CHEQUE", "");
                    if(!cheque.isEmpty()){
                        ArrayList<String> docList = new ArrayList<String>();
                        docList.add(cheque);
                        ReceiptPrinter.printLineList(docList, true);
                    }

                    // OPERATION defaults to "0", which matches no case in the switch below, so
                    // nothing is recorded.
                    method = response.optString("OPERATION", "0");
                } else {
                    // Codes 99 and 2000 get specific texts. Any other nonzero code shows the
                    // generic text, with the code in the title.
                    if (error == 99)
                        errorMsg = "Нет связи с терминалом приема платежей";
                    else if (error == 2000)
                        errorMsg = "Операция отменена пользователем";

                    // Without a context the error is dropped and no dialog is shown.
                    if (null == _context)
                        return;

                    try {
                        AlertDialogBuilder builder = new AlertDialogBuilder(_context);
                        builder.setTitle("Ошибка оплаты: " + error);
                        builder.setMessage(errorMsg);
                        builder.setCancelable2(false);
                        builder.setPositiveButtonRes(R.string.btn_ok);
                        builder.show2();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }

            try {
                final JSONObject meta = new JSONObject();
                try {
                    meta.put("data", response);
                    // The RRN is stored as both transactionKey and rrn. If it is missing, both are
                    // empty strings.
                    meta.put("transactionKey", response.optString("RRN", ""));
                    meta.put("rrn", response.optString("RRN", ""));
                    meta.put("method", method);
                    meta.put("request_id", response.optString("REQUEST_ID", ""));
                    meta.put("terminal_type", "sberbank_ru");
                } catch (JSONException ex){
                    ex.printStackTrace();
                }
                Log.v("SBER", "meta >> "+meta);

                // "1" records a new payment under sberbank_ru with this meta. "3" and "8" repeat
                // the last payment. Other values are ignored.
                switch (method){
                    case "1":
                        fragment.panel.startPayment("sberbank_ru", meta);
                        break;
                    case "3":
                    case "8":
                        fragment.panel.repeatLastPayment();
                        break;
                }
            } catch (Exception ex){
                ex.printStackTrace();
                if(null != _context) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(_context);
                    builder.setTitle("Неизвесная ошибка");
                    builder.setMessage("Проблема с приемом платежа");
                    builder.setCancelable2(false);
                    builder.setPositiveButtonRes(R.string.btn_ok);
                    builder.show2();
                }
            }
        }

        private void checkPaymentStatus2() {
            MainFragment fragment = fragmentRef.get();
            if (fragment == null) return;

            Context context = fragment.getContext();
            Receipt doc = fragment.getDocument();
            String payType = doc.getPayType();
            String invoiceId = doc.getUuid();

            // The document uuid serves as the invoice id. Without it or a pay type there is
            // nothing to query.
            if (TextUtils.isEmpty(payType) || TextUtils.isEmpty(invoiceId) )
                return;

            OdengiApi.checkStatusByInvoice(payType, invoiceId, new OdengiApi.PaymentCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    JSONObject data = response.optJSONObject("data");
                    if (data != null) {
                        // платеж отменен
                        String status = data.optString("status", "");
                        // On cancel, the QR bitmap is cleared and the panel document cancelled
                        // only if the document still has a pay type. A canceled status never
                        // schedules another check.
                        if ("canceled".equals(status)) {
                            if (!TextUtils.isEmpty(doc.getPayType())) {
                                fragment.setPanelBitmap(null);
                                fragment.panel.cancelDocument();

                                if (context != null)
                                    DialogHelper.showMessage(context, "Платёж отменён.");
                            }
                            return;
                        }

                        // Получаем поле payments
                        JSONArray payments = data.optJSONArray("payments");

                        // Проверяем было ли поле payments задано
                        if (payments != null && payments.length() > 0) {

                            // Проходим по платежам и если найден approved, то успешно
                            for (int i = 0; i < payments.length(); i++) {
                                JSONObject payment = payments.optJSONObject(i);
                                if (payment != null) {
                                    payment.optInt("amount", 0);
                                    String payment_status = payment.optString("status", "");
                                    if ("approved".equals(payment_status)) {
                                        return;
                                    }
                                }
                            }
                        }

                        // No approved payment was found, so another status check is scheduled.
                        // When data is absent, nothing is scheduled.
                        fragment.scheduleRefresh();
                    }
                }

                @Override
                public void onError(String error, String message) {
                    AppLogger.logError(error + " " + message);
                }
            });
        }

        // blocks the worker thread, then clears the flag on the main thread
        private void scheduleRetry() {
            // The flag lets only one retry thread sleep at a time. Polls started during the 5
            // seconds do nothing here until the main thread resets the flag.
            if(!finished){
                finished = Boolean.TRUE;
                try {
                    Thread.sleep(5000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Handler h2 = new Handler(Looper.getMainLooper());
                h2.post(() -> finished = false);
            }
        }

        private void startPolling() {
            // createdAt is in seconds. More than 30 seconds after it, the payment panel is made
            // visible on every poll.
            long diff = DateUtils.getNowSeconds() - this.createdAt;
            if(diff > 30) {
                MainFragment fragment = fragmentRef.get();
                if (fragment != null) {
                    fragment.setPanelVisible(true);
                }
            }

            // The sleep in scheduleRetry runs on this new thread, never on the main thread.
            new Thread(() -> scheduleRetry()).start();
        }

        private void requestPaymentQr(double amount) {
            MainFragment fragment = fragmentRef.get();
            if (fragment == null) return;

            Context context = fragment.getContext();
            if (context == null) return;

            // показываем сумму
            fragment.updateSum(amount);
            // Payment is enabled while the invoice is requested and disabled again once the QR
            // image loads or fails, or the request fails.
            fragment.setPaymentEnabled(true);
            fragment.setPanelBitmap(null);
            final Receipt doc = fragment.getDocument();

            OdengiApi.createInvoice(fragment.getDocument(), new OdengiApi.PaymentCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    JSONObject data = response.optJSONObject("data");
                    if (data != null) {
                        String invoiceId = data.optString("invoice_id", "");
                        if (!TextUtils.isEmpty(invoiceId)) {
                            // The invoice id is kept on the document captured before the request.
                            doc.setInvoiceId(invoiceId);

                            String qr = data.optString("qr", "");
                            if (!TextUtils.isEmpty(qr)) {
                                ApiClient.loadDefaultImage("FrgMain", qr, new ApiClient.BitmapCallback() {
                                    public void onBitmapLoaded(Bitmap bitmap) {
                                        fragment.setPanelBitmap(bitmap);
                                        fragment.setPaymentEnabled(false);
                                    }

                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        fragment.setPanelBitmap(null);
                                        fragment.setPaymentEnabled(false);
                                    }

                                    @Override
                                    public void onResponse(Object response) {
                                        // Volley delivers the image as an Object; it is cast and
                                        // forwarded to onBitmapLoaded.
                                        onBitmapLoaded((Bitmap) response);
                                    }

                                });
                            }

                            // The status refresh is scheduled whenever an invoice id came back,
                            // even if there is no QR to show.
                            fragment.scheduleRefresh();
                            return;
                        }
                    }

                    // ничего не получилось
                    try {
                        fragment.setPaymentEnabled(false);
                        AlertDialogBuilder builder = new AlertDialogBuilder(context);
                        builder.setTitle(LibApp.getAppResources().getString(R.string.connection_error));
                        builder.setPositiveButtonRes(R.string.btn_ok);
                        builder.show2();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onError(String error, String message) {
                    try {
                        fragment.setPaymentEnabled(false);
                        AlertDialogBuilder builder = new AlertDialogBuilder(context);
                        builder.setTitle(LibApp.getAppResources().getString(R.string.connection_error) + " " + error);
                        builder.setMessage(message);
                        builder.setPositiveButtonRes(R.string.btn_ok);
                        builder.show2();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

            });

        }

        private void startQrPayment(double pay) {
            MainFragment fragment = fragmentRef.get();
            if (fragment == null) return;

            Intent intent = new Intent("com.mellelor.apps.core.intents.ACTION_PAYMENT_QR");
            // The amount travels as the data URI, with scheme "amount" and the sum formatted by
            // Money.format to 2 places.
            Uri data = Uri.fromParts("amount", Money.format(pay, 2), null);
            intent.setData(data);

            // Without an app for this action, startActivityForResult would throw. Instead the
            // event is tracked and a toast shown. Request code 13 marks the result.
            if (intent.resolveActivity(LibApp.getAppContext().getPackageManager()) != null) {
                fragment.startActivityForResult(intent, 13);
            } else {
                EventTracker.trackEventPairs("papp_payment_qrcode_no_app", "sum", Money.formatSum(pay));
                LibUtils.showToast(fragment.getContext(), R.string.no_app_payment_qr, 1);
            }
        }
    }

}
