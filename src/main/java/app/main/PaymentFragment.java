/*
 * Shows a customer's unpaid sales documents in a list, lets the cashier pick one, and records
 * payments against it through a PaymentPanel. PaymentCallback receives the panel's events. It
 * posts money operations through sendOrders, starts outside payment apps by intent or through
 * PaymentRouter, and runs a YandexPayService session whose results feed back into the panel.
 * Results from launched apps come back in onActivityResult, keyed by request code, and become
 * panel startPayment or repeatLastPayment calls. bindCustomer needs the views from onCreateView
 * and the panel from onViewCreated, and onActivityCreated calls it after both. After a successful
 * money operation, applyPaidItems lowers the customer's debt and the selected receipt's
 * outstanding sum.
 */
package app.main;

import app.model.BaseEntity;
import app.model.Client;
import app.model.Document;
import app.model.NamedKind;
import app.model.Payment;
import app.model.Receipt;
import app.model.Receipt2;

import app.model2.PaymentMethod;
import app.model2.StatusCode;
import app.model2.TransactionType;

import app.products.panel.PaymentPanel;

import app.analytics.EventTracker;
import app.log.AppLogger;
import app.dialog3.BaseBottomSheetDialog;
import app.dialog4.AlertDialogBuilder;
import app.dialog4.DialogHelper;
import app.dialog4.ProgressDialog;

import app.payment.PaymentRouter;
import app.payment.PaymentRouterFactory;

import pos.trans.AmountOrgRefRequest;
import pos.trans.AmountRequest;
import pos.trans.BaseResponse;
import pos.trans.TransResponse;

import app.yandexpay.YandexPayCallback;
import app.yandex.YandexPayService;

import app.lifepay.Credentials;
import app.lifepay.PaymentMethods;

import printer2.AnalyticsLogger;
import printer2.DateUtils;
import printer2.ErrorMessageHelper;
import printer2.LibCache;
import printer2.Money;
import printer2.QrPaySettings;
import printer2.ReceiptPrinter;

import com.mellelor.pos.BaseDialogActivity;
import com.mellelor.pos.R;
import com.mellelor.pos.lib.ApiClient;
import com.mellelor.pos.lib.LibApp;
import com.mellelor.pos.lib.LibUtils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentFragment extends BaseFragment {
    /**
     * Tag passed to each ApiClient request made from this screen, so the requests of loadDocs,
     * loadClient and sendOrders all carry the same tag.
     */
    private static final String requestTag = PaymentFragment.class.getSimpleName();

    /**
     * Created in onCreate. launchPsp sends its requests through it, and onActivityResult hands it
     * every result, whatever the request code, so it must exist before any result arrives.
     */
    public PaymentRouter paymentRouter;

    /**
     * Stays null until onCreateView runs. bindCustomer and updateDue treat null as "no views yet"
     * and skip all view work.
     */
    private ViewGroup panelLayout;
    private View headerView;

    /**
     * Header fields filled by bindCustomer: initialsView, nameView, sumView with the balance,
     * dueView with the first phone and changeView with the first email.
     */
    private TextView initialsView, nameView, sumView, dueView, changeView;

    /**
     * Set by bindCustomer to a Client built from its argument. applyPaidItems lowers its debt, and
     * onSaveInstanceState stores it under "arg_object", the key onActivityCreated reads back.
     */
    private Client customer;

    /**
     * Built in onViewCreated and null before that, so setPanelEnabled, updateSum, closePanel and
     * the result handlers need the view to exist.
     */
    private PaymentPanel paymentPanel;
    /**
     * Created in onCreateView, which runs before onViewCreated, so it already exists when
     * onViewCreated registers it as the panel's listener.
     */
    private PaymentCallback paymentCallback;

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private PaymentAdapter adapter;

    private SwipeRefreshLayout refreshLayout;

    /**
     * Swipe-to-refresh hook. Reloading the customer also reloads the documents, because a
     * successful loadClient ends in bindCustomer, which calls loadDocs.
     */
    private void refreshClient() {
        loadClient();
    }

    /**
     * Receives every panel event and drives the Yandex session. It holds the fragment only through
     * a WeakReference, which does not keep the fragment reachable, so most entry points read the
     * reference again and return when it has been cleared. The fields paid and busy are shared
     * with PollResetRunnable, which runs on the main thread.
     */
    static class PaymentCallback implements
            PaymentPanel.PaymentListener,
            View.OnClickListener, Handler.Callback {
        /**
         * Millisecond time of the last confirm that onPaymentConfirm accepted. onViewReleased and
         * onViewPressed reset it to 0 so the next confirm is not debounced.
         */
        private long lastClickTime = 0L;
        /**
         * Seconds timestamp stamped when an OPERATION_CREATE succeeds. startPolling measures the
         * 30-second window from it.
         */
        private long lastStartTime = 0L;

        /**
         * Raw WeakReference, so every read casts the result back to PaymentFragment.
         */
        private final WeakReference fragmentRef;

        /**
         * Progress dialog from the latest onYandexPayStart or onYandexConnect. Each of those calls
         * assigns a new dialog, and the Yandex callback dismisses whichever one is current.
         */
        private ProgressDialog progressDialog;

        PaymentCallback(PaymentFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        /**
         * Becomes true once the Yandex payment has a final result, is cancelled, or is confirmed
         * by hand. While it is true, pollIfIdle and PollResetRunnable stop the poll loop, and an
         * OPERATION_CREATE clears it again.
         */
        Boolean paid = false;
        /**
         * Poll lock. scheduleReset sets it under the callback's monitor, PollResetRunnable clears
         * it on the main thread after the wait, and onYandexIdle subscribes only while it is
         * false.
         */
        Boolean busy = false;

        private void startPolling() {
            // Once more than 30 seconds have passed since lastStartTime, the panel's confirm
            // button is enabled again; for example, creation at 100 and now at 131 gives 31 > 30.
            // The wait thread below starts every time, whether or not the button was enabled.
            long now = DateUtils.getNowSeconds();
            if (now - lastStartTime > 30) {
                PaymentFragment fragment = (PaymentFragment) fragmentRef.get();
                if (fragment != null) {
                    fragment.setPanelEnabled(true);
                }
            }

            PaymentCallback parent = this;
            // Each call starts a new thread; scheduleReset drops every thread after the first one
            // until busy is cleared.
            Thread thread = new Thread(() -> parent.scheduleReset());
            thread.start();
        }

        // runs on a worker thread: waits 5 s, then asks for the next poll on the main thread
        private void scheduleReset() {
            // Only one thread per cycle gets past this check. Later threads return at once, so at
            // most one PollResetRunnable is waiting to run at any time.
            synchronized (this) {
                if (busy) {
                    return;
                }

                busy = true;
            }
            try {
                // The 5-second sleep sets the poll interval. If the thread is interrupted, the
                // wait ends early and the reset is still posted.
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Posting to the main looper makes PollResetRunnable clear busy and call onYandexIdle
            // on the UI thread, the same thread the panel calls run on.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new PollResetRunnable(this));
        }

        /**
         * Keeps the loop going only while no final result has arrived, so each poll after a
         * finished payment is dropped here.
         */
        public void pollIfIdle() {
            if (!paid) {
                startPolling();
            }
        }

        /**
         * Single listener passed to every YandexPayService call. Each branch acts only when
         * data.code or data.status equals 1. After any operation type, including unknown ones, the
         * current progress dialog is dismissed on the UI thread.
         */
        private YandexPayCallback yandexCallback = new YandexPayCallback() {
            @Override
            public void onOperation(String operationType, JSONObject response) {
                PaymentFragment fragment = (PaymentFragment) fragmentRef.get();
                if (fragment == null) {
                    return;
                }

                switch (operationType) {
                    // A created operation switches the panel to the enabled QR view, clears paid,
                    // stamps lastStartTime and starts the poll loop through pollIfIdle.
                    case "OPERATION_CREATE": {
                        JSONObject data = response.optJSONObject("data");
                        if (data != null) {
                            int code = data.optInt("code", 0);
                            if (code == 1) {
                                fragment.clearPanel();
                                fragment.setQrYandexEnabled(true);
                                paid = false;

                                lastStartTime = DateUtils.getNowSeconds();

                                pollIfIdle();
                            }
                        }
                        break;
                    }

                    // Status 1 is final, so paid becomes true and polling stops. A true result
                    // records the payment, while a false result just ends the session. Any other
                    // status polls again.
                    case "OPERATION_RESULT": {
                        JSONObject data = response.optJSONObject("data");
                        if (data != null) {
                            int status = data.optInt("status", 0);
                            if (status == 1) {
                                paid = true;
                                boolean result = data.optBoolean("result", false);
                                if (result) {
                                    // The payload keeps the whole data object as a string under
                                    // "data" and takes the transaction key from sale_token, which
                                    // is empty when that field is absent.
                                    JSONObject payload = new JSONObject();
                                    try {
                                        payload.put("data", data.toString());
                                        payload.put("transactionKey", data.optString("sale_token", ""));
                                        payload.put("paymentMethod", "yandex_pay");
                                        payload.put("method", "OPERATION_RESULT");
                                        payload.put("terminal_type", "yandex-pay");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    EventTracker.trackEventPairs("PAPP_YandexpayPayment", "operation", "payment", "endpoint", "main");
                                    // The payment is handed to the panel first, then the panel
                                    // returns to its main view.
                                    fragment.paymentPanel.startPayment("yandex-pay", payload);
                                    fragment.closePanel();
                                }
                            } else {
                                pollIfIdle();
                            }
                        }
                        break;
                    }

                    // A successful return asks the panel to repeat its last payment. It leaves
                    // paid and the poll loop unchanged.
                    case "OPERATION_RETURN": {
                        JSONObject data = response.optJSONObject("data");
                        if (data != null) {
                            int code = data.optInt("code", 0);
                            if (code == 1) {
                                fragment.paymentPanel.repeatLastPayment();
                            }
                        }
                        break;
                    }

                    // A confirmed cancel sets paid so polling stops, then closes the panel without
                    // recording any payment.
                    case "OPERATION_CANCEL": {
                        JSONObject data = response.optJSONObject("data");
                        if (data != null) {
                            int code = data.optInt("code", 0);
                            if (code == 1) {
                                EventTracker.trackEventPairs("PAPP_YandexpayPayment", "operation", "cancel", "endpoint", "credit");
                                paid = true;
                                fragment.closePanel();
                            }
                        }
                        break;
                    }
                }

                // Dialog work goes through the activity's UI thread because this callback is not
                // limited to the main thread.
                fragment.getActivity().runOnUiThread(() -> {
                    dismissProgress();
                });
            }

            @Override
            public void onError(String title, String msg) {
                // Errors are likewise moved to the UI thread before any dialog is touched.
                PaymentFragment fragment = (PaymentFragment) fragmentRef.get();
                if (fragment == null) {
                    return;
                }

                fragment.getActivity().runOnUiThread(() -> {
                    reportError(fragment, title, msg);
                });
            }

            //running in main thread
            private void reportError(PaymentFragment fragment, String title, String msg) {
                // Any progress dialog is dismissed first so the alert is not hidden behind it; the
                // title is the payment_error string joined directly to the given title.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                showError(fragment.getString(R.string.payment_error) + title, msg);
            }

            //running in main thread
            private void dismissProgress() {
                // No-op when no progress dialog has been shown yet.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        };

        public void handleClick(View v, int id) {
            LibApp.getPreferences();
            PaymentFragment fragment = (PaymentFragment) fragmentRef.get();
        }

        public void handleModeChange() {
            // Mode 1 is the same value onQrPaymentClick routes to launchAlternate; any other mode
            // leaves the terminal untouched.
            int mode = QrPaySettings.getQrMode();
            if (mode == 1) {
                resetTerminal();
            }
        }

        private void resetTerminal() {
        }

        //-------------------------------PaymentListener Impl-----------------------------------//

        @Override
        public void onPaymentConfirm(double sum, double card, ArrayList list, String terminal, String debug) {
            // Debounce: a confirm less than 5000 ms after the last accepted one is ignored. For
            // example, with a confirm accepted at 10 000 ms, one at 13 000 is dropped and one at
            // 15 500 passes. Math.abs also drops a confirm when the clock has moved back by less
            // than 5 s.
            long now = DateUtils.getNowMillis();
            if (Math.abs(now - lastClickTime) < 5000L) {
                return;
            }
            // The time is stored before the fragment check, so a confirm made after the fragment
            // is gone still starts a new 5-second window.
            lastClickTime = now;
            PaymentFragment fragment = (PaymentFragment) fragmentRef.get();
            if (fragment == null) {
                return;
            }

            // Only the payment list goes on; sendOrders builds and posts the money operations from
            // it.
            fragment.sendOrders(list);
        }

        private void launchAlternate(double sum) {
        }

        private void launchQrPayment(double sum) {
            // The outside QR app is started from the fragment, so its result arrives in this
            // fragment's onActivityResult under REQ_PAYMENT_QR.
            Fragment fragment = (PaymentFragment) fragmentRef.get();
            if (fragment == null) {
                return;
            }
            Intent intent = new Intent("com.mellelor.apps.core.intents.ACTION_PAYMENT_QR");
            // The amount travels as the scheme-specific part of the intent data, formatted by
            // Money.formatAmount with two decimal places.
            intent.setData(Uri.fromParts("amount", Money.formatAmount(sum, 2), null));
            // The app is started only when some installed activity handles the action; otherwise
            // the miss is logged with the sum and a long toast is shown.
            if (intent.resolveActivity(LibApp.getAppContext().getPackageManager()) != null) {
                fragment.startActivityForResult(intent, REQ_PAYMENT_QR);
            } else {
                EventTracker.trackEventPairs("papp_payment_qrcode_no_app", "sum", Money.formatMoney(sum));
                LibUtils.showToast(fragment.getContext(), R.string.error_qr_injector_not_found, Toast.LENGTH_LONG);
            }
        }

        /**
         * The click is logged first, then routed by the stored QR mode: 0 starts the outside QR
         * app and 1 calls launchAlternate. Any other mode does nothing after the log.
         */
        @Override
        public void onQrPaymentClick(double sum) {
            EventTracker.trackEventPairs("papp_click_payment_qrcode", "sum", Money.formatMoney(sum));

            int mode = QrPaySettings.getQrMode();
            switch (mode) {
                case 0: {
                    launchQrPayment(sum);
                    break;
                }

                case 1: {
                    launchAlternate(sum);
                    break;
                }
            }
        }

        private void showError(String title, String message) {
            // Returns silently when the fragment is gone; otherwise shows a cancelable alert with
            // a single close button.
            Fragment fragment = (PaymentFragment) fragmentRef.get();
            if (fragment == null) {
                return;
            }

            AlertDialogBuilder builder = new AlertDialogBuilder(fragment.getContext());
            builder.setMessage(message);
            builder.setTitle(title);
            builder.setPositiveButtonRes(R.string.close);
            builder.setCancelable2(true);
            builder.show2();
        }

        /**
         * Shows a progress dialog, pushes the sum to the panel, and looks up the integration
         * cached for the payment kind's id. With no integration, the dialog is dismissed and
         * nothing is sent; otherwise pay starts and its answers arrive in yandexCallback.
         */
        @Override
        public void onYandexPayStart(double sum, NamedKind kind) {
            PaymentFragment fragment = (PaymentFragment) fragmentRef.get();
            if (fragment == null) {
                return;
            }

            progressDialog = DialogHelper.showProgress(fragment.getContext(),
                    "Connecting... YandexPay Terminal");

            // A detached fragment stops here, after the dialog is shown and before any payment
            // request is made.
            if (fragment.getContext() == null) {
                return;
            }

            fragment.updateSum(sum);

            fragment.getCurrentReceipt();

            BaseEntity integration = LibCache.getIntegration(kind.getKind().getId());

            if (integration == null) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                return;
            }

            YandexPayService.pay(sum, integration.getId(), yandexCallback);
        }

        /**
         * Unsubscribes yandexCallback from the service so no later operations reach the fragment.
         */
        @Override
        public void onYandexCancel() {
            YandexPayService.disconnect(yandexCallback);
        }

        /**
         * Rejoins an existing transaction by its key, with the same progress dialog and listener
         * as a new payment.
         */
        @Override
        public void onYandexConnect(String transactionKey, double sum) {
            Fragment fragment = (PaymentFragment) fragmentRef.get();
            if (fragment == null) {
                return;
            }

            progressDialog = DialogHelper.showProgress(fragment.getContext(),
                    "Connecting... YandexPay Terminal");

            YandexPayService.connect(transactionKey, sum, yandexCallback);
        }

        @Override
        public void onSberPayment(double sum) {
            PaymentFragment fragment = (PaymentFragment) fragmentRef.get();
        }

        @Override
        public void onSberRefund(double sum, String paymentId) {
            PaymentFragment fragment = (PaymentFragment) fragmentRef.get();
        }

        @Override
        public void onPaymentStart(double cardSum, double qrSum, double cashSum, ArrayList list, String terminal, String debug) {
        }

        /**
         * Releasing the confirm view clears the debounce, so the next confirm is accepted at once.
         */
        @Override
        public void onViewReleased(View v) {
            this.lastClickTime = 0L;
        }

        @Override
        public void onRefresh() {
            PaymentFragment fragment = (PaymentFragment) fragmentRef.get();
        }

        /**
         * Called by PollResetRunnable after each 5-second wait. Subscribing again gets the next
         * update into onOperation, which may call pollIfIdle and start another round; while busy,
         * no subscription is made.
         */
        @Override
        public void onYandexIdle() {
            if (!busy) {
                YandexPayService.subscribe(yandexCallback);
            }
        }

        /**
         * Manual confirmation path. It marks the session paid, which stops polling, and records a
         * yandex-pay payment using the service's current transaction key, an empty "{}" data
         * string and the method MANUAL_CONFIRM.
         */
        @Override
        public void onYandexPayMeta() {

            PaymentFragment fragment = (PaymentFragment) fragmentRef.get();
            if (fragment == null) {
                return;
            }

            paid = true; // pay completed

            JSONObject data1 = new JSONObject();

            try {
                data1.put("data", "{}");
                data1.put("transactionKey", YandexPayService.getTransactionKey());
                data1.put("paymentMethod", "yandex_pay");
                data1.put("method", "MANUAL_CONFIRM");
                data1.put("terminal_type", "yandex-pay");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            fragment.paymentPanel.startPayment("yandex-pay", data1);

            fragment.closePanel();
        }

        /**
         * Only message 1 is consumed; any other message returns false so the next handler can take
         * it.
         */
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what != 1) {
                return false;
            }

            onTimeout();
            return true;
        }

        private void onTimeout() {
        }

        //--------------------------------View.OnClickListener Implement---------------------------//
        @Override
        public void onClick(View v) {
            // A null view maps to id 0 and is still passed on to handleClick.
            int id = (v == null) ? 0 : v.getId();

            handleClick(v, id);
        }

        /**
         * Pressing the view clears the debounce, then re-checks the QR mode through
         * handleModeChange.
         */
        @Override
        public void onViewPressed(View v) {
            this.lastClickTime = 0L;
            PaymentFragment fragment = (PaymentFragment) fragmentRef.get();
            if (fragment == null) {
                return;
            }
            handleModeChange();
        }
    }

    /**
     * Widens the bottom sheet only on tablets, using the width from BaseBottomSheetDialog and full
     * height; phones keep the default size. It runs from the show listener, once the dialog window
     * exists.
     */
    private static void setDialogWidth(BottomSheetDialog dialog, DialogInterface d) {
        if (!LibApp.isTablet()) {
            //phone
            return;
        }

        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }

        int dWidth = BaseBottomSheetDialog.getDialogWidth(dialog);
        int dHeight = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setLayout(dWidth, dHeight);

    }

    public PaymentFragment() {
        super();
    }

    /**
     * Arguments may carry the customer under "arg_object", which onActivityCreated reads when
     * there is no saved state.
     */
    public static PaymentFragment newInstance(Bundle args) {
        PaymentFragment fragment = new PaymentFragment();

        if (args != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    /**
     * Needs paymentPanel, so it only works after onViewCreated.
     */
    public void setPanelEnabled(boolean value) {
        paymentPanel.setConfirmEnabled(value);
    }

    /**
     * Tolerates calls made before onViewCreated has set refreshLayout, since requests can finish
     * at any time.
     */
    private void setRefreshing(boolean value) {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(value);
        }
    }

    /**
     * Each app launch has its own request code so onActivityResult can tell the results apart. The
     * ADJUST and CANCEL variants lead to repeatLastPayment instead of startPayment.
     */
    public static final int REQ_PAYMENT_QR_LIFEPAY = 32;
    public static final int REQ_PAYMENT_QR_LIFEPAY_ADJUST = 33;

    public static final int REQ_PAYMENT_QR_POSPAY_UA = 25;
    public static final int REQ_PAYMENT_QR_POSPAY_UA_CANCEL = 26;

    /**
     * Private, yet the nested PaymentCallback uses it when it starts the QR app.
     */
    private static final int REQ_PAYMENT_QR = 13;

    /**
     * Offers two choices in a bottom sheet. Each one dismisses the sheet and calls launchLifePay
     * with method "terminal" or "qr" and no earlier transaction, so the plain payment request code
     * is used.
     */
    public void showLifePayMethodDialog(double sum) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        BottomSheetDialog dialog = new BottomSheetDialog(activity);
        View view = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_lifepay_method, null, false);
        view.findViewById(R.id.uiLifePayTerminal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                launchLifePay(PaymentMethods.methods.terminal(), "terminal", sum, null);
            }
        });
        view.findViewById(R.id.uiLifePayQr).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                launchLifePay(PaymentMethods.methods.qr(), "qr", sum, null);
            }
        });
        dialog.setContentView(view);

        // This lookup needs setContentView to have run first, because only then is the view's
        // parent the sheet container. The peek height is set to the full screen height so the
        // sheet opens fully shown.
        BottomSheetBehavior.from((View) view.getParent()).setHideable(true);
        BottomSheetBehavior.from((View) view.getParent()).setPeekHeight(LibApp.getResourcesFromApp().getDisplayMetrics().heightPixels);

        dialog.setOnShowListener(d -> setDialogWidth(dialog, d));
        // The sheet container is made transparent so the inflated layout's own background is what
        // shows.
        dialog.getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
        dialog.show();
    }

    /**
     * The packageName argument is used as the intent action. The chosen method goes in a
     * "metadata" map, which onActivityResult reads back to tell a terminal result from a QR one.
     */
    public void launchLifePay(String packageName, String methodName, double sum, JSONObject transaction) {
        Log.v("LIFEPAY", "runLifeLayRUPayment method >> " + packageName);

        AnalyticsLogger.logAsync("payment_lifepayru_check", "log_key", "Launch LifePay, sum", "log_value", String.valueOf(sum));

        Intent intent = new Intent(packageName);
        HashMap<String, String> methodData = new HashMap<String, String>();
        methodData.put("method", methodName);//terminal, qr

        intent.putExtra("metadata", methodData);
        // Converts to minor units: the sum is scaled by 100 and formatted with zero decimals, so
        // 12.50 gives 1250.0 before formatting. Money.toAmount then parses that string with 0L
        // passed as the fallback.
        String formattedSum = Money.formatAmount(sum * 100, 0);
        long sumAmount = Money.toAmount(formattedSum, 0L);

        intent.putExtra("amount", sumAmount);

        // A non-null transaction marks an adjustment of an earlier payment; it is sent as a string
        // and switches the request code to ADJUST.
        if (transaction != null) {
            intent.putExtra("primary_transaction", transaction.toString());
        }

        // Stored login and password are added only for the terminal method, and only when both are
        // non-empty.
        if (methodName.equals("terminal")) {
            if (Credentials.getLogin().isEmpty() == false && Credentials.getPassword().isEmpty() == false) {
                intent.putExtra("login", Credentials.getLogin());
                intent.putExtra("password", Credentials.getPassword());
            }
        }

        if (methodName.equals("qr")) {
            intent.putExtra("purpose", "Payment from Tillpoint");
        }

        // The app is started only if some activity resolves the action; otherwise a toast is
        // shown, unless the activity is finishing.
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            int code = REQ_PAYMENT_QR_LIFEPAY;
            if (transaction != null) {
                code = REQ_PAYMENT_QR_LIFEPAY_ADJUST;
            }
            startActivityForResult(intent, code);
        } else if (getActivity() != null && getActivity().isFinishing() == false) {
            LibUtils.showToast(getActivity(), R.string.payment_app_not_found, Toast.LENGTH_LONG);
        }
    }

    /**
     * An empty rrn sends a purchase request; a non-empty one sends a refund tied to that original
     * reference number. In both cases the amount is the sum in minor units parsed as a long, and
     * paymentRouter returns the outcome through onActivityResult.
     */
    public void launchPsp(double sum, String rrn) {
        AnalyticsLogger.logAsync("payment_psp_check", "log_key", "Launch PSP, sum", "log_value", String.valueOf(sum));
        if (TextUtils.isEmpty(rrn)) {
            AmountRequest request = new AmountRequest();
            String amount2 = Money.formatAmount(sum * 100, 0);

            request.setAmount(Long.parseLong(amount2));
            request.setAppName("android.pax.payment.purchase");
            request.setAppPackage("com.pax.psptieto");

            paymentRouter.send(getActivity(), request);
        } else {
            AmountOrgRefRequest request = new AmountOrgRefRequest();
            request.setOrgRefNo(rrn);
            String amount2 = Money.formatAmount(sum * 100, 0);
            request.setAmount(Long.parseLong(amount2));
            request.setAppName("android.pax.payment.refund");
            request.setAppPackage("com.pax.psptieto");

            paymentRouter.send(getActivity(), request);
        }
    }

    /**
     * Type 1 asks the app for a payment and type 2 for a void. The void flag also picks the CANCEL
     * request code, which onActivityResult turns into repeatLastPayment.
     */
    public void launchPosPayUa(double sum, boolean isVoid) {
        Log.v("POSPAY", "runPosPayUAPayment");

        AnalyticsLogger.logAsync("payment_pospayua_check", "log_key", "Launch PosPay, sum", "log_value", String.valueOf(sum));
        EventTracker.trackEventPairs("papp_payment_pospayua_debug", "Launch PosPay, sum", String.valueOf(sum));
        Intent intent = new Intent("pos.pay");
        intent.setType("text/plain");
        intent.putExtra("type", isVoid ? 2 : 1);

        // amount in minor units
        String formattedAmount = Money.formatAmount(sum * 100, 0);

        // Unlike launchLifePay, this amount is passed as the formatted string, not a long.
        intent.putExtra("amount", formattedAmount);

        // Fixed values: an empty discount, merchant "0" and option "false".
        intent.putExtra("discount", "");

        intent.putExtra("merchantId", "0");
        intent.putExtra("option", "false");

        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            int code = isVoid ? REQ_PAYMENT_QR_POSPAY_UA_CANCEL : REQ_PAYMENT_QR_POSPAY_UA;
            startActivityForResult(intent, code);
        } else {
            EventTracker.trackEventPairs("papp_payment_pospayua_no_app", "sum", Money.formatMoney(sum));
            if (getActivity() != null && getActivity().isFinishing() == false) {

                LibUtils.showToast(getActivity(), R.string.payment_app_not_found, Toast.LENGTH_LONG);
            }
        }
    }

    private void selectPaymentMethod(int position) {
        // Positions outside the list, such as -1 from an unreadable row tag, give null, and the
        // click is ignored.
        Receipt selected = adapter.getItem(position);
        if (selected == null) {
            return;
        }
        adapter.setSelected(selected);

        // The panel opens with the outstanding amount of the selected receipt: a sum of 1000 with
        // 250 already paid opens it at 750.
        double sum = getCurrentReceipt().getSum() - getCurrentReceipt().getPaidSum();
        paymentPanel.open(sum);
    }

    /**
     * Loads the customer's sales documents with the payment flag false and status true, in a
     * single page of at most 500 starting at 0. Documents past the first 500 are not fetched.
     */
    private void loadDocs() {
        setRefreshing(true);

        JSONObject filters = new JSONObject();
        try {
            filters.put("type", "sales");
            filters.put("to", customer.getId());
            filters.put("payment", false);
            filters.put("status", true);
        } catch (JSONException ignored) {
        }

        int skip = 0;
        int limit = 500;

        Log.v("LibVolley", "getDocs (updateDocs) >> " + filters.toString());

        ApiClient.getDocs(requestTag, filters, skip, limit, new ApiClient.ResponseCallback() {
            public void onSuccess(JSONObject response) {
                setRefreshing(false);

                Log.v("LibVolley", "getDocs (updateDocs) Response >> " + response.toString());
                // A response without a "status" field counts as an error.
                boolean hasError = response.optBoolean("status", false) == false;
                if (hasError) {
                    ErrorMessageHelper.showErrorFromJson(response);
                    return;
                }

                ArrayList<Receipt> receipts = new ArrayList<>();
                JSONArray data = response.optJSONArray("data");
                // Items that Receipt.fromJson cannot parse are dropped. When "data" is missing the
                // list keeps its contents, which bindCustomer has already cleared.
                if (data != null) {
                    for (int i = 0, N = data.length(); i < N; i++) {
                        JSONObject item = data.optJSONObject(i);
                        Receipt order = Receipt.fromJson(item);
                        if (order != null) {
                            receipts.add(order);
                        }
                    }
                    adapter.setItems(receipts, true);
                }

            }

            @Override
            public void onErrorResponse(VolleyError error) {
                setRefreshing(false);

                // The URL in the sync-error text is built from ApiClient.searchDocsUrl with the
                // fixed arguments 0 and 100; it only labels the logged message.
                String query = String.format(Locale.US, ApiClient.searchDocsUrl, LibUtils.getClient(), 0, 100);
                LibApp.appendSyncError("Error for [POST] \"" + query + "\" msg: " + error.getMessage());

                AppLogger.logVolleyError(error);
            }

            @Override
            public void onResponse(Object response) {
                // The raw response is cast to JSONObject and handled by the same onSuccess path.
                onSuccess((JSONObject) response);
            }
        });

    }

    /**
     * Does nothing without a bound customer. On success the cached client is replaced and
     * bindCustomer runs again, which also reloads the documents.
     */
    private void loadClient() {
        if (customer == null) {
            return;
        }
        setRefreshing(true);

        ApiClient.getClient(requestTag, customer.getId(), new ApiClient.ResponseCallback() {
            public void onSuccess(JSONObject response) {
                setRefreshing(false);

                Log.v("LibVolley", "getClient Response >> " + response.toString());
                boolean hasError = response.optBoolean("status", false) == false;
                if (hasError) {
                    ErrorMessageHelper.showErrorFromJson(response);
                } else {
                    JSONObject data = response.optJSONObject("data");
                    if (data != null) {
                        Client client = Client.fromJson(data);
                        if (client != null) {
                            LibCache.replaceClient(client);
                            bindCustomer(client);
                        }
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                setRefreshing(false);

                // The client URL is formatted with an empty id, only for the sync-error text.
                String query = String.format(Locale.US, ApiClient.clientsUrl, LibUtils.getClient(), "");
                LibApp.appendSyncError("Error for [POST] \"" + query + "\" msg: " + error.getMessage());

                AppLogger.logVolleyError(error);
            }

            @Override
            public void onResponse(Object response) {
                onSuccess((JSONObject) response);
            }
        });

    }

    /**
     * Builds one money operation per payment, skipping type 3. Cash (type 1) is booked to the
     * current register's account and any other type to the payment's account name. Every item
     * shares one timestamp in seconds and gets its own UUID. The array is posted as one body;
     * success lowers the debt through applyPaidItems, and a network failure caches the body.
     */
    public void sendOrders(final ArrayList payments) {
        final Context context = getContext();
        if (context == null) {
            // Fails loudly instead of returning, because the progress dialog below needs a
            // context.
            throw new NullPointerException("ctx == null");
        }

        JSONArray array = new JSONArray();

        Long now = DateUtils.getNowSeconds();
        for (int i = 0, N = payments.size(); i < N; i++) {
            Payment payment = (Payment) payments.get(i);
            // Type 3 is skipped here and in applyPaidItems alike, so the debt change matches the
            // operations that were sent.
            if (payment.getTypePayment() == 3) {
                continue;
            }

            try {
                JSONObject item = new JSONObject();
                JSONObject contragent = new JSONObject();
                if (payment.getTypePayment() == 1) {
                    item.put("cash", true);
                    Receipt2 register = LibCache.getRegister(LibUtils.getRegisterId());
                    // A missing register stops the whole send: the method returns before the
                    // dialog and the request, and any items already built are dropped.
                    if (register == null) {
                        LibUtils.showToast(getActivity(), R.string.register_not_found_error, Toast.LENGTH_SHORT);
                        return;
                    }
                    item.put("store", register.getAccountId());

                } else {
                    item.put("cash", false);
                    item.put("store", payment.getAccountName());
                }
                contragent.put("_id", customer.getId());
                contragent.put("name", customer.getName());
                contragent.put("type", customer.getPartyType().getKey());
                item.put("contragent", contragent);
                item.put("date", now);
                item.put("doc_id", getCurrentReceipt().getId());
                item.put("uuid", UUID.randomUUID().toString());
                item.put("source", new StatusCode(100).getCode());
                item.put("base", getCurrentReceipt().getDisplayName());
                item.put("status", true);


                item.put("meta", payment.getMeta());
                item.put("sum", payment.getSum());
                item.put("type", new PaymentMethod(TransactionType.DEBIT).getKey());
                item.put("_register", LibUtils.getRegisterId());
                item.put("_shift", LibUtils.getShiftId());

                array.put(item);
            } catch (JSONException e) {
                e.printStackTrace();
                try {
                    LibUtils.showToast(getActivity(), R.string.error_create_order, Toast.LENGTH_SHORT);

                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
        // The dialog and request go out even when the array is empty, for example when every
        // payment is type 3.
        final ProgressDialog progress = DialogHelper.showProgress(context,
                LibApp.getResourcesFromApp().getString(R.string.operations_progress_dialog));
        final String bodyCache = array.toString();
        ApiClient.sendMoneyOperation(requestTag, bodyCache, new ApiClient.ResponseCallback() {
            public void onSuccess(JSONObject response) {
                try {
                    // Errors while dismissing are caught and printed, so the response is still
                    // handled.
                    if (progress.isShowing()) {
                        progress.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.v("CREDIT", "send orders response>> " + response.toString());
                boolean hasError = response.optBoolean("status", false) == false;
                if (hasError) {
                    String errorStr = response.optString("error", "");
                    // Errors "508" and "409" are not shown. Like any error, they leave the debt
                    // and the list unchanged.
                    if (!TextUtils.equals(errorStr, "508") && !TextUtils.equals(errorStr, "409")) {
                        ErrorMessageHelper.showErrorFromJson(response);
                    }

                } else {
                    applyPaidItems(payments);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    if (progress.isShowing()) {
                        progress.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The error is logged and shown, then the body is kept in LibCache so it can be
                // sent again later.
                AppLogger.logVolleyError(error);
                ErrorMessageHelper.showError(error);
                // keep the request body to resend it later
                LibCache.addNosendOrder(bodyCache);
            }

            @Override
            public void onResponse(Object response) {
                onSuccess((JSONObject) response);
            }
        });
    }

    public void updateSum(double sum) {
        paymentPanel.setSum(sum);
    }

    /**
     * Stores a Client built from the argument, then fills the header, resets the panel, clears the
     * list and reloads the documents. Without views it only stores the customer.
     */
    public void bindCustomer(Client customer) {
        this.customer = new Client(customer);

        if (panelLayout == null) {
            return;
        }

        panelLayout.setVisibility(View.VISIBLE);

        // Initials come from at most two parts, split at the first space of the trimmed name:
        // "anna maria ivanova" splits into "anna" and "maria ivanova", giving "AM". Empty parts
        // are skipped.
        String name = customer.getName().trim();
        String[] words = name.split(" ", 2);

        String initials = "";
        for (String word : words) {
            if (word.isEmpty()) {
                continue;
            }
            initials += word.toUpperCase(Locale.ROOT).charAt(0);
        }
        initialsView.setText(initials);

        nameView.setText(customer.getName());
        // The balance shown is the customer's debt, formatted by Money.formatMoney.
        sumView.setText(LibApp.getResourcesFromApp().getString(R.string.balance) + ": " + Money.formatMoney(customer.getDebt()));

        // Only the first phone and the first email are shown; an empty one shows the not_specified
        // text.
        String phone = customer.getPhone(0);
        dueView.setText(TextUtils.isEmpty(phone) ? LibApp.getResourcesFromApp().getString(R.string.not_specified) : phone);

        String email = customer.getEmail(0);
        changeView.setText(TextUtils.isEmpty(email) ? LibApp.getResourcesFromApp().getString(R.string.not_specified) : email);


        // The panel is reset and the old list cleared before loading, so documents of a previous
        // customer do not stay on screen while the new ones load.
        paymentPanel.cancelPanel();
        adapter.clearItems();
        loadDocs();
    }

    public Receipt getCurrentReceipt() {
        // Before any row is picked, this is the empty Receipt the adapter starts with, not null.
        return adapter.getSelected();
    }

    public Client getCustomer() {
        return customer;
    }

    /**
     * Resets the panel's document and adds up the sums of all payments except type 3. It then
     * lowers the debt and saves the client to LibCache. For example, payments of 300 (type 1), 200
     * (type 2) and 50 (type 3) give 500, so a debt of 1200 becomes 700.
     */
    public void applyPaidItems(ArrayList payments) {
        paymentPanel.setDoc(new Document());

        double sum = 0;
        for (int i = 0, N = payments.size(); i < N; i++) {
            Payment payment = (Payment) payments.get(i);
            if (payment.getTypePayment() == 3) {
                continue;
            }

            sum += payment.getSum();
        }

        customer.setDebt(customer.getDebt() - sum);
        LibCache.replaceClient(customer);

        updateDue(sum);
    }

    /**
     * The new balance is shown only when views exist. The paid sum is always added to the selected
     * receipt, which leaves the list once fully paid.
     */
    public void updateDue(double sum) {
        if (panelLayout == null) {
            return;
        }
        sumView.setText(LibApp.getResourcesFromApp().getString(R.string.balance) + ": " + Money.formatMoney(customer.getDebt()));

        adapter.addPaidSum(sum);

    }

    public void closePanel() {
        // Returns the panel from a sub-view such as the QR screen to its main view.
        paymentPanel.showMain();
    }

    public void setQrYandexEnabled(boolean b) {
        paymentPanel.showQrYandexEnabled(b);

    }

    public void clearPanel() {
        // Switches the panel to its QR view, called when a Yandex operation has been created.
        paymentPanel.showQrYandex();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // Saved under the same "arg_object" key that onActivityCreated reads, followed by the
        // panel's own state.
        if (customer != null) {
            outState.putSerializable("arg_object", customer);
        }

        paymentPanel.onSaveState(outState);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The router is created before any view, so it exists for launchPsp and for every
        // onActivityResult call.
        super.onCreate(savedInstanceState);
        paymentRouter = PaymentRouterFactory.create();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_payment, container, false);


        // Cast to RelativeLayout; bindCustomer makes it visible once a customer is bound.
        panelLayout = (RelativeLayout) rootView.findViewById(R.id.uiProfilePanel);

        headerView = rootView.findViewById(R.id.uiMetaHeader);


        initialsView = rootView.findViewById(R.id.uiMetaInitials);
        nameView = rootView.findViewById(R.id.uiPaymentName);
        sumView = rootView.findViewById(R.id.uiMetaPaymentSum);

        dueView = rootView.findViewById(R.id.uiMetaPhoneDue);
        changeView = rootView.findViewById(R.id.uiMetaPhoneChange);

        adapter = new PaymentAdapter(getActivity());

        layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.uiPaymentRecyclerView);
        recyclerView.setLayoutManager(layoutManager);

        RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(animator);
        recyclerView.setAdapter(adapter);

        paymentCallback = new PaymentCallback(this);

        return rootView;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle args = getArguments();
        if (customer == null) {
            if (savedInstanceState != null) {
                customer = (Client) savedInstanceState.getSerializable("arg_object");
            } else if (args != null) {
                customer = (Client) args.getSerializable("arg_object");
            }
        }
        Client customer = this.customer;
        if (customer != null) {
            bindCustomer(customer);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d("AAA", "FRG requestCode >> " + requestCode);
        Log.d("AAA", "FRG resultCode >> " + resultCode);
        Log.d("AAA", "FRG data >> " + data);

        switch (requestCode) {
            case REQ_PAYMENT_QR_LIFEPAY:
            case REQ_PAYMENT_QR_LIFEPAY_ADJUST: {

                // Handled only for RESULT_OK with data. Code 0 is success, any other code shows a
                // dialog with the code and message, and a missing code reads as -1.
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        Bundle extras = data.getExtras();
                        int code = extras.getInt("code", -1);

                        if (code == 0) {
                            // When the panel shows the split layout, a successful result is not
                            // turned into a payment here.
                            if (!TextUtils.equals(paymentPanel.layoutTag, "PanelPayment.SplitLayout")) {

                                try {
                                    JSONObject metaJson = new JSONObject();
                                    // The metadata map is the one launchLifePay sent; its "method"
                                    // value picks how the result is read. A missing map throws and
                                    // ends in the error dialog below.
                                    HashMap<String, String> metaMap = (HashMap<String, String>) extras.getSerializable("metadata");
                                    String method = (String) metaMap.get("method");
                                    // a broken transaction payload is logged and the payment goes on without "data"
                                    try {
                                        JSONObject txJson = new JSONObject();
                                        // A terminal result carries JSON in "data"; a non-empty
                                        // print_view in it is printed as a single slip. A QR
                                        // result carries its JSON in "transaction".
                                        if (method.equals("terminal")) {
                                            String terminalData = extras.getString("data", "");
                                            txJson = new JSONObject(terminalData);

                                            String printView = txJson.optString("print_view", "");
                                            if (printView.isEmpty() == false) {
                                                //print
                                                ArrayList<String> slips = new ArrayList<String>();
                                                slips.add(printView);
                                                ReceiptPrinter.printLineList(slips, true);
                                            }

                                        } else {//QR
                                            String string = data.getExtras().getString("transaction", "");
                                            txJson = new JSONObject(string);
                                        }
                                        metaJson.put("data", txJson);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    String methodName = (String) metaMap.get("method");
                                    metaJson.put("method", methodName);
                                    metaJson.put("request_id", data.getExtras().getString("request_id"));
                                    metaJson.put("terminal_type", "lifepay_ru");


                                    Log.v("LIFEPAY", "meta >> " + metaJson);

                                    // A plain launch records a lifepay_ru payment with the built
                                    // meta, while an adjustment repeats the panel's last payment.
                                    if (requestCode == REQ_PAYMENT_QR_LIFEPAY) {
                                        EventTracker.trackEventPairs("PAPP_LifepayPayment", "operation", "payment");
                                        paymentPanel.startPayment("lifepay_ru", metaJson);
                                    } else {
                                        EventTracker.trackEventPairs("PAPP_LifepayPayment", "operation", "cancel");
                                        paymentPanel.repeatLastPayment();
                                    }

                                } catch (Exception e) {

                                    // Any other failure while reading the result, such as a
                                    // missing extra, shows an error dialog through the host
                                    // activity.
                                    e.printStackTrace();

                                    Bundle args = new Bundle();
                                    args.putString("arg_dialog_title", getString(R.string.error));
                                    args.putString("arg_dialog_msg",
                                            "LIFE POS Checkout, response error.\n" +
                                                    "Can't found data.");
                                    BaseDialogActivity activity = (BaseDialogActivity) this.requireActivity();
                                    activity.showMessageDialog(args);
                                }
                            }
                        } else {
                            String message = extras.getString("message", "");
                            Bundle args = new Bundle();
                            args.putString("arg_dialog_title", getString(R.string.error));
                            args.putString("arg_dialog_msg",
                                    "LIFE POS Checkout, code: " + code + ",\n" + message);
                            BaseDialogActivity activity = (BaseDialogActivity) this.requireActivity();
                            activity.showMessageDialog(args);
                        }
                    }
                }

                break;
            }

            case REQ_PAYMENT_QR_POSPAY_UA:
            case REQ_PAYMENT_QR_POSPAY_UA_CANCEL: {
                // The result code is not checked; a missing data intent is ignored, and a missing
                // "response" string counts as a cancel.
                if (data != null) {

                    Log.d("AAA", "data >> " + data);
                    Log.d("AAA", "data.response >> " + data.getStringExtra("response"));

                    try {
                        String response = data.getStringExtra("response");
                        if (response == null) {
                            EventTracker.trackEventPairs("papp_payment_pospayua_cancel");
                            break;
                        }
                        JSONObject json = new JSONObject(response);
                        // A missing errorCode defaults to true, so only an explicit false counts
                        // as success.
                        boolean isError = json.optBoolean("errorCode", true);
                        if (isError == false) {
                            EventTracker.trackEventPairs("papp_payment_pospayua_success");

                            // In the split layout, the card result goes to the panel for both
                            // request codes; otherwise the request code decides between a new
                            // payment and a repeat.
                            if (TextUtils.equals(paymentPanel.layoutTag, "PanelPayment.SplitLayout")) {
                                JSONObject jsonData = json.optJSONObject("data");

                                paymentPanel.applyCardResult(jsonData);
                            } else {
                                // The data object, or an empty one when missing, gets
                                // terminal_type pospay_ru... pospay_ua, then goes to the panel.
                                JSONObject jsonData = json.optJSONObject("data");
                                if (jsonData == null) {
                                    jsonData = new JSONObject();
                                }

                                try {
                                    jsonData.put("terminal_type", "pospay_ua");
                                } catch (JSONException ignored) {
                                }

                                if (requestCode == REQ_PAYMENT_QR_POSPAY_UA) {
                                    paymentPanel.startPayment("pospay_ua", jsonData);
                                } else {
                                    paymentPanel.repeatLastPayment();
                                }
                            }
                        } else {
                            // An error result shows errorDescription, or the payment_error text
                            // when absent, unless the activity is finishing.
                            if (getActivity() != null && getActivity().isFinishing() == false) {
                                DialogHelper.showMessageWithTitle(getActivity(),
                                        json.optString("errorDescription", getString(R.string.payment_error)),
                                        "Kestrel Payments");
                            }
                            EventTracker.trackEventPairs("papp_payment_pospayua_cancel");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (getActivity() != null && getActivity().isFinishing() == false) {
                            DialogHelper.showMessageWithTitle(getActivity(),
                                    getString(R.string.payment_error),
                                    "Kestrel Payments");
                        }
                    }
                }
                break;
            }

            case REQ_PAYMENT_QR: {
                // Only RESULT_OK counts; it records a qrpass payment whose data holds nothing but
                // terminal_type.
                if (resultCode == Activity.RESULT_OK) {
                    EventTracker.trackEventPairs("papp_payment_qrcode_success");
                    JSONObject jsonData = new JSONObject();
                    try {
                        jsonData.put("terminal_type", "qrpass");
                    } catch (JSONException ignored) {
                    }
                    paymentPanel.startPayment("qrpass", jsonData);
                } else {
                    EventTracker.trackEventPairs("papp_payment_qrcode_cancel");
                }
                break;
            }
        }

        Log.d("AAA", "START CHECK");
        // Called for every result, including the codes handled above; what it returns for those
        // depends on the router.
        BaseResponse isBaseResponse = paymentRouter.parseResponse(requestCode, resultCode, data);
        Log.d("AAA", "baseResponse = " + isBaseResponse);

        if (isBaseResponse != null) {
            boolean isTransResponse = isBaseResponse instanceof TransResponse;
            Log.d("AAA", "isTransResponse = " + isTransResponse);
            if (isTransResponse) {

                TransResponse transResponse = (TransResponse) isBaseResponse;
                // A non-empty reference number means the transaction went through.
                if (!TextUtils.isEmpty(transResponse.getRefNo())) {
                    // In the split layout, the panel gets the reference number and the amount
                    // passed through Integer.valueOf into a string.
                    if (TextUtils.equals(paymentPanel.layoutTag, "PanelPayment.SplitLayout")) {
                        String checkAmout = String.valueOf(Integer.valueOf(transResponse.getAmount()));
                        paymentPanel.applyTerminalResult(transResponse.getRefNo(), checkAmout);
                    } else {
                        // Otherwise a psppay payment is recorded, carrying the reference number as
                        // "rrn".
                        JSONObject jsonData = new JSONObject();
                        try {
                            jsonData.put("terminal_type", "psppay");
                            jsonData.put("rrn", transResponse.getRefNo());
                        } catch (JSONException ignored) {
                        }
                        paymentPanel.startPayment("psppay", jsonData);
                    }
                } else {
                    // An empty reference number is reported as a cancelled payment.
                    if (getActivity() != null && getActivity().isFinishing() == false) {
                        DialogHelper.showMessageWithTitle(getActivity(),
                                "Payment canceled.",
                                "PSP Payment");
                    }
                }
            } else {
                // A response that is not a TransResponse shows its message as a long toast, unless
                // the activity is finishing.
                if (getActivity() != null && getActivity().isFinishing() == false) {
                    LibUtils.showToastText(getActivity(), isBaseResponse.getResponseMessage(), Toast.LENGTH_LONG);
                }
                Log.d("AAA", "Trans is NOT");
                Log.d("!isTransResponse", isBaseResponse.getResponseMessage());
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        FragmentActivity activity = getActivity();
        if (activity == null) {
            // Throws instead of returning, because the panel cannot be built without an activity.
            throw new NullPointerException("activity == null");
        }
        paymentPanel = new PaymentPanel(activity, view);
        paymentPanel.setPaymentListener(paymentCallback);
        paymentPanel.setDialogHandler(dialogHandler);
        paymentPanel.setFragment(this);
        paymentPanel.onRestoreState(savedInstanceState);
        paymentPanel.cancelPanel();

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.uiSwipeLayout);
        refreshLayout.setOnRefreshListener(() -> refreshClient());
    }

    /**
     * Holds the outstanding receipts and one selected Receipt. The selected one is highlighted by
     * equals, and addPaidSum drops it from the list once it is fully paid.
     */
    private class PaymentAdapter extends RecyclerView.Adapter {

        private Resources resources;
        private final ItemClickListener clickListener;
        private Context context;
        private LayoutInflater inflater;
        private final ArrayList items;

        /**
         * These hold color resource ids, not color values; onBindViewHolder passes them to
         * setBackgroundResource.
         */
        private final int selectedColor;
        private final int normalColor;
        /**
         * Starts as an empty Receipt so getCurrentReceipt has a value before the first click.
         */
        private Receipt selected;

        PaymentAdapter(Context context) {
            super();

            selectedColor = R.color.colorListSelect;
            normalColor = R.color.colorBackgroundLight;
            this.context = context;
            this.resources = context.getResources();
            this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.items = new ArrayList<>();
            this.clickListener = new ItemClickListener();
            this.selected = new Receipt();
        }

        /**
         * Adds the paid amount to the selected receipt and removes it from the list once paid
         * reaches its sum. For example, a sum of 750 with 250 paid plus 500 gives 750 ≥ 750, so it
         * is removed. The selected field keeps pointing at it.
         */
        public void addPaidSum(double sum) {
            selected.setPaidSum(selected.getPaidSum() + sum);
            if (selected.getPaidSum() >= selected.getSum()) {
                items.remove(selected);
            }
            notifyDataSetChanged();
        }

        public void clearItems() {
            items.clear();
            notifyDataSetChanged();
        }

        public Receipt getItem(int position) {
            // An out-of-range position returns null and asks for a full redraw, since the view
            // that was clicked no longer matches the data.
            if (position < 0 || position >= items.size()) {
                notifyDataSetChanged();
                return null;
            }
            return (Receipt) items.get(position);
        }

        public Receipt getSelected() {
            return selected;
        }

        /**
         * Replaces the contents. With load false no change is signalled, so the caller must notify
         * the adapter.
         */
        public void setItems(final ArrayList list, boolean load) {
            items.clear();
            items.addAll(list);
            if (load) {
                notifyDataSetChanged();
            }
        }

        public void setSelected(Receipt item) {
            selected = item;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            ((PaymentViewHolder) holder).bind((Receipt) items.get(position), position);
            // Each row is bound, then highlighted when its receipt equals the selected one.
            Receipt item = getItem(position);
            boolean currentlySelected = (item != null) && item.equals(selected);
            PaymentViewHolder pvh = ((PaymentViewHolder) holder);
            int colorId = currentlySelected ? selectedColor : normalColor;
            pvh.itemRoot.setBackgroundResource(colorId);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View itemView = inflater.inflate(R.layout.item_payment, viewGroup, false);
            PaymentViewHolder holder = new PaymentViewHolder(itemView);
            holder.setClickListener(clickListener);
            return holder;
        }

        /*----------------------------------------------------------------------------------------*/

        private class ItemClickListener implements View.OnClickListener {
            /**
             * One listener is shared by all rows. The row position comes from the tag that bind
             * sets, and an unreadable tag becomes -1, which selectPaymentMethod ignores.
             */
            private void selectRow(int position) {
                selectPaymentMethod(position);
                Log.v("PanelPayment", "Click on payment ROOT");
            }

            @Override
            public void onClick(View v) {
                int id = (v == null) ? 0 : v.getId();
                if (id == R.id.uiPaymentRoot) {
                    Object tag = v.getTag(R.id.tag_position);
                    selectRow(Money.parseIntOr(String.valueOf(tag), -1));
                }
            }
        }

        public class PaymentViewHolder extends RecyclerView.ViewHolder {

            private View itemRoot;
            private View accentView;

            private TextView nameView;
            private TextView sumView;
            private TextView dateView;

            public PaymentViewHolder(View itemView) {
                super(itemView);

                itemRoot = itemView.findViewById(R.id.uiPaymentRoot);
                // The holder is stored on its root view so it can be reached from the clicked
                // view.
                itemRoot.setTag(R.id.tag_holder, this);

                accentView = itemView.findViewById(R.id.uiPaymentAccent);
                nameView = (TextView) itemView.findViewById(R.id.uiPaymentName);
                sumView = (TextView) itemView.findViewById(R.id.uiPaymentSum);
                dateView = (TextView) itemView.findViewById(R.id.uiPaymentDateDue);
            }

            public void bind(Receipt item, int position) {
                nameView.setText(item.getDocType().getLabel() + " " + item.getNumber());
                // Shows the amount still owed, the sum minus what has been paid.
                sumView.setText(Money.formatMoney(item.getSum() - item.getPaidSum().doubleValue()));

                DateFormat format = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT);
                // Dates are stored in seconds and scaled by 1000 to milliseconds, then formatted
                // as a long date with a short time in the default locale.
                dateView.setText(format.format(Long.valueOf(item.getDate() * 1000L)));

                // The position tag is what ItemClickListener reads; every notifyDataSetChanged
                // rebinds the rows, which keeps these tags in step with the list.
                itemRoot.setTag(R.id.tag_position, Integer.valueOf(position));
                itemRoot.setTag(R.id.tag_item_value, item.getId());
            }

            public void setClickListener(View.OnClickListener clickListener) {
                itemRoot.setOnClickListener(clickListener);
            }
        }
    }
}
