/*
 * Runs the sale and return screen. bindViews builds the cart, product catalog, client field and
 * payment panel, and all of them feed one Receipt held in document: getDocument rebuilds it from
 * the UI, and setDocument loads a receipt back into the UI. When the payment panel confirms,
 * ActionHandler calls createSale and submitDocument, and dispatchPrint picks a fiscal path by
 * KktHelper.getKktType(). The success handlers shown here continue to createDocumentWithUds (the
 * loyalty step) or to the seven-argument saveDocument, which stores the receipt, moves stock,
 * resets the screen and posts the receipt to the server. Opening a shift works the same way:
 * openShiftForKkt picks a device step, which then calls openShiftWithLocation. External payment
 * and fiscal apps are started with request codes, and onActivityResult routes their replies back
 * into the payment panel or into the pending receipt kept in currentReceipt or currentOrder.
 */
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

import kotlin.Unit;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import app.aman.AmanUtils;
import app.analytics.EventTracker;
import app.bonus.BonusService;
import app.bonus.BonusServiceProvider;
import app.bonus.BonusSystemConfig;

import app.clientdisplay.PresentationUpdater;
import app.customer.DocumentUtils;
import app.dialog3.BaseBottomSheetDialog;
import app.fiscal.FiscalService;
import app.lifepay.Credentials;
import app.lifepay.PaymentMethods;
import app.barcode.BarcodeFormatter;
import app.model.BaseEntity;
import app.model.CashShift;
import app.model.Counterparty;
import app.model.Document;
import app.model.NamedEntity;
import app.model.NamedKind;
import app.model.Payment;
import app.model.Product;
import app.model.Product2;
import app.model.Tax2;
import app.model2.FilterMode;
import app.model2.OperationTypeInfo;
import app.model2.ProductKind;
import app.ofd.Ofd24Client;
import app.payment.OdengiApi;
import app.prefs.KeyValueStore;
import app.printer.SunmiDisplay;
import app.products.panel.WeakCallbackHandler;
import app.scan.ScanResultParser;
import app.ui.ScreenController;
import app.yandex.YandexPayService;
import app.yandexpay.YandexPayCallback;

import callback.DialogCallback;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.mellelor.pos.ActDialogProduct;
import com.mellelor.pos.ActMain;



import fenrivio.FenrivioIntents;
import fenrivio.FenrivioNetwork;
import fenrivio.ReceiptFormatter;



import holder.DialogHolder;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import payment.PaymentType;

import pos.trans.AmountOrgRefRequest;
import pos.trans.AmountRequest;
import pos.trans.BaseResponse;
import pos.trans.TransResponse;
import pos.zpos.OperationResult;

import printer2.PermissionHelper;
import printer2.Permissions;
import printer2.QrPaySettings;

import result.model.ErrorMessagesKt;
import result.model.Result;



import uds.PurchaseInfo;
import uds.UdsErrorCode;
import uds.UdsResult;

// Главный экран продажи.
/**
 * Sale-screen fragment that sends a receipt to one of several fiscal services or cash-register
 * apps. Each path logs the same event trio: "papp_document_try_create" before sending, then
 * "papp_document_created" or "papp_document_error_created", each keyed by KKT code, uuid and
 * document number.
 *
 * Main sales screen. It holds one open Receipt in the document field, built from the cart, the
 * selected client and the store. It also listens for shared preference changes.
 */
@SuppressWarnings("unused")
public class MainFragment extends BaseFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Выбор клиента из выпадающего списка.
     */
    private static class ClientItemClickListener implements AdapterView.OnItemClickListener {
        /**
         * Holds the fragment weakly, so a dropdown callback that arrives after the fragment is
         * destroyed does not keep it reachable. onItemClick checks for null before doing any work.
         */
        private WeakReference<MainFragment> fragmentRef;

        ClientItemClickListener(MainFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            MainFragment fragment = fragmentRef.get();
            // Returns when the fragment is gone or setClients has not built the adapter yet. The
            // clicked position can only be resolved through clientAdapter.
            if (fragment == null || fragment.clientAdapter == null) return;

            // ClientAdapter.getItem reads the filtered list, so the position matches the row the
            // dropdown showed after typing, not the row in the full client list.
            Client cl = (Client) fragment.clientAdapter.getItem(position);

            if (cl != null) {
                String clientId = cl.getId();
                // Ids carrying the same temporary prefix that resetDocument gives new receipts are
                // logged as an empty id, so analytics never records such an id.
                String safeId = (!TextUtils.isEmpty(clientId) && clientId.contains("prefix_temp_id")) ? "" : clientId;
                AnalyticsLogger.logAsync("client_selected",
                        "client_id", safeId,
                        "client_discount", cl.getDiscount(),
                        "client_name", cl.getName());
            }
            Log.v("CLIENT", "setSelectedClient >> frgMain 3678");
            HashMap<String, String> values = new HashMap<>();
            values.put("func", "client set with click");
            // The app-wide client id is stored before setSelectedClient runs. setSelectedClient
            // then refreshes the client from the server, applies its discount or loyalty prompt,
            // and stores the id again when it is not empty.
            LibUtils.setAppSetClientId(cl.getId());
            fragment.setSelectedClient(cl);
        }
    }

    /**
     * Handler that wraps actionHandler and is created in onCreate. scheduleRefresh posts message 1
     * on it after 5 s, and ActionHandler.handleMessage maps that message to checkPaymentStatus2,
     * which polls the QR invoice.
     */
    private WeakCallbackHandler paymentController;

    /**
     * Copy of the receipt handed to the external app by sendToYarosKkm. The request 22 branch of
     * onActivityResult completes and saves it. The field is written to the saved instance state,
     * so it survives recreation while the other app is in front.
     */
    private Receipt currentReceipt;

    /**
     * Account name given to sendToYarosKkm. When the app's reply says the payment was cashless, it
     * becomes the receipt's POS account id. An empty value means the receipt was sent as cash.
     */
    private String cashlessCode;

    /**
     * Copy of the receipt handed to the external sale activity by startSaleActivity.
     * handleFenrivioResult fills in its URL, id and meta and saves it. The field is kept in the
     * saved instance state under "fenrivio_doc".
     */
    private Receipt currentOrder;

    /**
     * Set by sberConnection while the service is bound, which is between onStart and onStop.
     * onSberPayment and onSberRefund return early while it is null.
     */
    private SberAIDLService sberService;

    /**
     * Operation type of the open receipt. setDocument copies it from every loaded receipt, and
     * getDocument, the bar colors, the title and createSale branch on it. Only SALE and
     * RETURN_SALE get their own handling; other values fall through to defaults.
     */
    private OperationType2 docType;

    /**
     * The one open receipt. getDocument overwrites its type, parties, lines and discount from the
     * UI on every call. confirmPayment and refreshDocSum read this field directly, so they rely on
     * an earlier getDocument call to make it current.
     */
    private Receipt document;

    private EditText barcodeField;
    private AutoCompleteTextView clientInput;

    /**
     * Raw list from the last setClients call. onEditorAction scans it for a discount-card match,
     * and addClientIfAllowed passes its size to the permission check.
     */
    private ArrayList clientList;
    private ClientAdapter clientAdapter;

    /**
     * Client for the receipt; null means none is chosen. setDocument, setClients,
     * setSelectedClient and both payment callbacks write it. getDocument uses the cached default
     * client as the party while this is null.
     */
    private Client selectedClient;

    private View headerView;
    private View footerView;
    private View addButton;
    private View footerView2;
    private View emptyPanel;
    private View bonusButton;

    /**
     * Payment panel created in bindViews. Any method that touches it must run after onViewCreated;
     * before that the field is null.
     */
    private PaymentPanel panel;
    private ProductPanel cardController;
    private CartPanel cart;
    private ActionHandler actionHandler;//обработчик событий
    private BroadcastReceiver receiver;

    /**
     * Set by loadCurrentStore or restored from the arguments. The payment callbacks refuse to
     * build a receipt while it is null, unnamed or without an id, and isConfigComplete requires
     * its id.
     */
    private Store store;//текущий склад

    /**
     * Shift id, register id and account id. loadTerminalCodes sets them after a shift opens, or
     * they are restored from state. isConfigComplete needs all three to be non-empty before the
     * sale buttons are shown, and createSale stamps them onto every receipt.
     */
    private String cashierCode;
    private String registerId;
    private String accountId;

    private ExtraPanel extraPanel;

    /**
     * Bundle keys that openDocument uses to pass the receipt and an optional code to the
     * additional-page dialog.
     */
    private static final String ARG_DOC = "arg_doc";
    private static final String ARG_UDS_CODE = "arg_uds_code";

    /**
     * submitDocument joins these into the receipt's POS pay type: "cash", "noncash", or
     * "cash,noncash" when the cashless flag is set.
     */
    private static final String CASH = "cash";
    private static final String NON_CASH = "noncash";

    private Receipt receipt;
    private View root;
    /**
     * Card-terminal router created in onCreate. launchPspPayment sends requests through it, and
     * every onActivityResult call ends by asking it to parse the reply.
     */
    public app.payment.PaymentRouter dataSource;

    private Receipt lastDocument;
    private ArrayList suggestions;
    private SearchAdapter suggestionAdapter;
    private View extraView;
    private View overlayView;
    private String lastQuery;

    // ── State ─────────────────────────────────────────────────────────────────
    private static final int MSG_CHECK_PAYMENT = 1;
    /**
     * Message codes read by ActionHandler.handleMessage: a payment status poll, a terminal service
     * reply given as a String, and a service bind result given as a Boolean.
     */
    private static final int MSG_PAYMENT_RESULT = 1000;
    private static final int MSG_BIND_RESULT = 1001;
    /**
     * Minimum gap in milliseconds between two accepted onPaymentConfirm calls. A second confirm
     * within 5000 ms is dropped, and onViewPressed and onViewReleased reset the timer to zero.
     */
    private static final long DOUBLE_CLICK_THRESHOLD_MS = 5000L;

    private Receipt heldReceipt;
    private Receipt savedReceipt;
    private ScreenController screenController;
    private View cartLayout;
    private View paymentLayout;
    private View productsLayout;
    private View clientLayout;
    private View searchLayout;
    private View progressLayout;

    /**
     * Соединение с SberAIDLService.
     */
    private final ServiceConnection sberConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to the service's local ServiceBinder, so this works only for the
            // in-process service that onStart binds.
            sberService = ((SberAIDLService.ServiceBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Runs when the service process goes away unexpectedly. Clearing the field makes the
            // payment handlers return early instead of calling a dead service.
            sberService = null;
        }
    };

    /**
     * Операция через AtolUtils с индикатором прогресса.
     * При успехе вызывается openShiftWithLocation, при ошибке показывается сообщение.
     * @param dialogData
     */
    private void syncTerminalDataThen(Receipt2 dialogData) {

        // openShiftWithLocation runs only after AtolUtils reports success. On error the flow stops at
        // the message.
        ProgressDialog progressDialog = DialogHelper.showProgress(getContext(), LibApp.getResourcesFromApp().getString(R.string.message_operation_start));

        // Reached from openShiftForKkt for KKT type 0. The device shift is opened under the
        // cashier name from LibUtils.getName() before the server shift is opened.
        AtolUtils.openShiftAsync(getContext(), LibUtils.getName(), new AtolUtils.OperationCallback() {
            @Override
            public void onSuccess() {
                // Dismiss is wrapped because the callback can arrive after the window is gone. Its
                // failure is swallowed so openShiftWithLocation still runs.
                try {
                    if (progressDialog.isShowing()) progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                openShiftWithLocation(dialogData);
            }
            @Override
            public void onError(int errorCode, String message) {
                try {
                    if (progressDialog.isShowing()) progressDialog.dismiss();

                    AlertDialogBuilder messageDialog = new AlertDialogBuilder(getContext());
                    messageDialog.setTitleRes(R.string.message_error);
                    // An empty device message is replaced by the generic operation-error text, so
                    // the alert never has an empty body.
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
     * При успехе вызывается openShiftWithLocation, при ошибке показывается сообщение.
     * @param dialogData
     */
    private void loadShiftDataThen(Receipt2 dialogData) {

        // openShiftWithLocation runs only after CheckboxManager reports success.
        ProgressDialog progressDialog = DialogHelper.showProgress(getContext(), LibApp.getResourcesFromApp().getString(R.string.message_checking_opened_shift));

        // Reached for KKT type 6. A successful call is enough to continue; the returned dataObject
        // is not inspected.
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
                openShiftWithLocation(dialogData);
            }
        });

    }

    /**
     * Операция через MicroUaApi с индикатором прогресса.
     * При успехе вызывается openShiftWithLocation, при ошибке показывается сообщение.
     * @param dialogData
     */
    private void syncOrdersThen(Receipt2 dialogData) {

        // openShiftWithLocation runs only after MicroUaApi reports completion through onDone.
        ProgressDialog progressDialog = DialogHelper.showProgress(getContext(), LibApp.getResourcesFromApp().getString(R.string.message_operation_start));

        // Reached for KKT type 3. This API reports success through onDone, which carries no
        // payload, so nothing from the service is passed on.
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
                openShiftWithLocation(dialogData);
            }
        });
    }

    /**
     * Первое значение из collectTaxNames, которого нет среди идентификаторов ККТ.
     */
    private String nextAvailableCode() {
        // Returns the normalized form of the first tax name, in sorted order, that is not among
        // the identifiers KktHelper already knows. An empty string means every name is covered.
        // Example: names {A, B} with identifiers {A} return the normalized B. confirmPayment
        // treats any non-empty result as a blocking error.
        Set<String> opened = KktHelper.getKktIdentifiers();

        // collectTaxNames returns a TreeSet, so names are checked in ascending order and the same
        // missing name is reported every time.
        for (String rate : (TreeSet<String>) collectTaxNames()) {
            if (opened.contains(rate)) continue;

            return Money.normalizeCode(rate);
        }

        return "";
    }

    /**
     * Операция через OfdClient с индикатором прогресса.
     * При успехе вызывается openShiftWithLocation, при ошибке показывается сообщение.
     * @param dialogData
     */
    private void refreshCatalogThen(Receipt2 dialogData) {

        // openShiftWithLocation runs only after OfdClient reports success.
        ProgressDialog progressDialog = DialogHelper.showProgress(getContext(), LibApp.getResourcesFromApp().getString(R.string.message_checking_opened_shift_start));

        // Reached for KKT type 8. The response data is not inspected; success alone continues to
        // the server shift.
        OfdClient.openShift(new OfdClient.OfdCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                try {
                    if (progressDialog.isShowing()) progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                openShiftWithLocation(dialogData);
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

        // Returns quietly before the fragment is attached, because the window manager comes from
        // the activity.
        Activity activity = getActivity();
        if (activity == null) return;

        Display defaultDisplay = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        defaultDisplay.getSize(size);

        // On a tablet that is not the excluded model, the panel takes half the screen width.
        // Example: a screen 1280 pixels wide gives a panel 640 pixels wide. Phones keep the full
        // width.
        if (LibUtils.isTablet() && !LibUtils.isShtrihPos()) size.x /= 2;

        // The height stays at the panel's current height; only the width changes.
        size.y = panel.getPanelHeight();

        panel.setPanelSize(size);
    }

    /**
     * Информационный диалог до добавления клиента
     */
    private void showAddClientDialog() {

        // The info dialog is shown while the "show_confirm_add_client" preference is true, which
        // is its default. Once it is off, the add-client dialog opens directly with empty
        // arguments.
        SharedPreferences prefs = LibApp.getPreferences();
        if (prefs.getBoolean("show_confirm_add_client", true)) {
            Resources res = LibApp.getResourcesFromApp();
            Bundle args = new Bundle();
            args.putString("arg_dialog_title", res.getString(R.string.add_client));
            args.putString("arg_dialog_msg", res.getString(R.string.new_client_dialog_msg, res.getString(R.string.check_list)));
            showDialog(R.id.dialog_add_client_info, args);
        } else showDialog(R.id.dialog_add_client, new Bundle());
    }

    /**
     * Операция через WelvarioApi с индикатором прогресса.
     * При успехе вызывается openShiftWithLocation, при ошибке показывается сообщение.
     */
    private void uploadOrdersThen(Receipt2 dialogData) {

        // openShiftWithLocation runs only after WelvarioApi reports success.
        ProgressDialog progressDialog = DialogHelper.showProgress(getContext(), LibApp.getResourcesFromApp().getString(R.string.message_send_new_orders));

        // Reached for KKT type 9. The progress text speaks of sending orders, while the call made
        // is WelvarioApi.tryOpenShift.
        WelvarioApi.tryOpenShift(new WelvarioApi.Callback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    if (progressDialog.isShowing()) progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                openShiftWithLocation(dialogData);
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
     * При успехе вызывается openShiftWithLocation, при ошибке показывается сообщение.
     * @param dialogData
     */
    private void syncSettingsThen(Receipt2 dialogData) {

        // openShiftWithLocation runs only after FiscalUtils reports success.
        ProgressDialog progressDialog = DialogHelper.showProgress(getContext(), LibApp.getResourcesFromApp().getString(R.string.message_operation_start));

        // Reached for KKT type 1. The error callback receives an int code that is not shown; only
        // the message text, or the generic text, is shown.
        FiscalUtils.openSession(new FiscalUtils.Callback() {
            @Override
            public void onSuccess() {
                try {
                    if (progressDialog.isShowing()) progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                openShiftWithLocation(dialogData);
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
        // The app-wide id is cleared first. setSelectedClient(null) then empties the input,
        // removes a receipt discount that equals the old client's discount, and logs the change.
        LibUtils.setAppSetClientId(null);
        setSelectedClient(null);
    }

    /**
     * Операция через BraleraApi с индикатором прогресса.
     * При успехе вызывается openShiftWithLocation, при ошибке показывается сообщение.
     * @param dialogData
     */
    private void startBraleraThen(Receipt2 dialogData) {

        // openShiftWithLocation runs only after BraleraApi reports success.
        ProgressDialog progressDialog = DialogHelper.showProgress(getContext(), LibApp.getResourcesFromApp().getString(R.string.message_operation_start));

        // Reached for KKT type 13. The same API's sendDocument fiscalizes receipts in
        // createDocumentWithQr.
        BraleraApi.openShift(new BraleraApi.Callback() {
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
                openShiftWithLocation(dialogData);
            }
        });
    }

    /**
     * Runs when the cashier skips the loyalty step in createDocumentWithUds. It puts the receipt
     * back into an editable state instead of saving it: cached terminal payment fields are
     * cleared, the receipt is reloaded without closing the panel, and the panel's payment is
     * cancelled.
     */
    private void finishSale(final Receipt newReceipt) {
        // When a payable subtotal was cached, it is subtracted from the subtotal and the
        // whole-receipt discount is applied again. Example: a subtotal of 100.00 with 30.00 cached
        // becomes 70.00, rounded to two places.
        Double zposCati = newReceipt.getPayableSubtotal();
        if (zposCati != null) {
            double newSubtotal = Money.round(newReceipt.getSubtotal() - zposCati, 2);
            newReceipt.setSubtotal(newSubtotal);
            newReceipt.applyDiscountPercentAll();
        }
        // The cached terminal values are cleared before setDocument copies the receipt, so the
        // reloaded receipt carries none of them into the next payment.
        newReceipt.setPosCacheZposRrn(null);
        newReceipt.setPosCachePsp(null);
        newReceipt.setPayableSubtotal(null);
        newReceipt.setPosCacheAmount(null);
        newReceipt.setPosCachePspRrn(null);
        setDocument(newReceipt, false);

        panel.cancelPanel();
    }

    // Выбор способа проведения в зависимости от использования ZPOS.
    private void syncOrDefer(final Receipt2 dialogData) {
        // When the terminal library is in use, its basic operation runs first, and handleResult
        // continues to openShiftForKkt only when that operation succeeds.
        if (ZposOperations.isZposUsed()) requestTerminalOperation(dialogData);
        else openShiftForKkt(dialogData);
    }

    /**
     * Registers a cart listener that pushes every item change to the customer display, then pushes
     * the current items once so the display is current right after onResume. savedItems is the map
     * that updatePresentation fills with error details for tracking.
     */
    private void loadProductsIntoCart() {
        final HashMap savedItems = new HashMap<>();
        ListCallback callback = products -> updatePresentation(savedItems, products);
        cart.setListener(callback);
        callback.onResult(cart.getItems());
    }

    /**
     * Builds the receipt to submit from a copy of getDocument(), stamping the date, a new number
     * for its type, the seller, the payments and the terminal codes. Returns null when preferences
     * are unavailable or the type is neither SALE nor RETURN_SALE; both callers show a toast on
     * null.
     */
    private Receipt createSale(Store stock, Client client, double cash, double change, ArrayList splitPayments, String groupId) {
        if (LibApp.getPreferences() == null) return null;

        Store freshStock = stock;
        // A store without a name is replaced by a copy of the cached store with the same id, so
        // the receipt carries a store name. If the cache has no such store, the unnamed store is
        // used.
        if (TextUtils.isEmpty(stock.getName())) {
            Store cached = LibCache.getStore(stock.getId());
            if (cached != null) freshStock = new Store(cached);
        }

        // getDocument() first refreshes the open receipt from the cart. Working on a copy keeps
        // the numbering and payment fields set below off the open receipt.
        Receipt doc = new Receipt(getDocument());
        OperationType2 txType = doc.getDocType().getType();
        doc.setDate(DateUtils.getNowSeconds());

        // groupId selects the lines for a split payment. With a group, only lines whose product
        // group equals it are copied, plus lines with no group when it equals the KKT serial
        // number. Example: groupId "G1" over lines in G1, G2 and no group keeps only the G1 line.
        // An empty groupId takes the whole cart.
        if (TextUtils.isEmpty(groupId)) doc.setProducts(cart.getItems());
        else {
            ArrayList<SaleItem> filtered = new ArrayList<>();
            String barCategory = KktHelper.getSerialNumber();
            for (SaleItem item : (ArrayList<SaleItem>) cart.getItems()) {
                String gid = item.getProduct().getGroupId();
                if (groupId.equals(gid) || (TextUtils.isEmpty(gid) && groupId.equals(barCategory)))
                    filtered.add(new SaleItem(item));
            }
            doc.setProducts(filtered);
        }

        if (TextUtils.isEmpty(doc.getSellerId())) doc.setSellerId(LibUtils.getUser());
        doc.setUserName(LibCache.getStaffName(doc.getSellerId()));
        // The number is drawn here, before any fiscal call, so every service receives a receipt
        // that already has its number.
        doc.setNumber(LibUtils.nextDocumentNumber(txType));
        doc.setCash(cash);
        doc.setChange(change);
        doc.setReturnBasisDetails("");
        doc.setSplitPayments(splitPayments);
        doc.setRegisterNumber(registerId);
        doc.setPosAccountId(accountId);
        doc.setShift(cashierCode);
        // The parties follow the flow of goods: a sale goes from the store to the client, and a
        // return goes from the client back to the store. applyStockMovements and printDocument
        // read the store from the matching side.
        switch (txType) {
            case SALE: {
                doc.setSource(new Store(freshStock));
                doc.setTarget(client);
                doc.recalculate();
                return doc;
            }
            case RETURN_SALE: {
                doc.setSource(client);
                doc.setTarget(new Store(freshStock));
                doc.recalculate();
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

        // Called at creation and again after a shift opens on the server, so isConfigComplete sees
        // the new shift, register and account.
        cashierCode = LibUtils.getShiftId();
        registerId = LibUtils.getRegisterId();
        accountId = LibUtils.getAccountId();

    }

    /**
     * Builds the three panels over the inflated view and wires the controls to actionHandler. It
     * must run after onCreate, which creates actionHandler and document, and before anything that
     * touches panel, cart or cardController.
     */
    private void bindViews(View view) {

        BaseDialogActivity activity = (BaseDialogActivity) getActivity();
        // The cast requires the host to be a BaseDialogActivity. A detached fragment fails here
        // with an explicit exception.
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
        // A return shows products with zero stock. The preference read next then overrides this
        // whenever preferences are available, with true as its default.
        if (docType == OperationType2.RETURN_SALE) cardController.setShowEmptyQty(true);
        SharedPreferences prefs = LibApp.getPreferences();
        if (prefs != null) cardController.setShowEmptyQty(prefs.getBoolean("pref_empty_qty", true));

        // bindViews runs once per created view, so a receiver left from an earlier view is
        // unregistered before it is replaced; onDestroy unregisters the last one.
        if (receiver != null) requireActivity().unregisterReceiver(receiver);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Any "products_updated" broadcast reloads the catalog through the product panel.
                cardController.reload();
            }
        };

        int SDK_INT = Build.VERSION.SDK_INT;
        // From Android 13 on, a dynamically registered receiver must declare whether other apps
        // can reach it. Older versions take no such flag.
        if (SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // notExported receiver.
            requireActivity().registerReceiver(receiver, new IntentFilter("products_updated"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            requireActivity().registerReceiver(receiver, new IntentFilter("products_updated"));
        }

        //CART <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<
        cart = new CartPanel(activity, view);
        cart.setSaleType(docType);
        // The cart starts from a copy of the receipt's lines. Cart edits reach the receipt only
        // when getDocument copies the lines back.
        cart.setItems(document.getProductsCopy());
        cart.setItemListener(actionHandler);
        cart.updateTotals();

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
        view.findViewById(R.id.favorites_enable_edit).setOnClickListener(actionHandler);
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
                // The clear button is visible only while the client field has text.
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
        // Routes raw key events to onSearchKey, so function keys from the scanner become group
        // separators in the barcode text.
        barcodeField.setOnKeyListener((v, keyCode, event) -> onSearchKey(v, keyCode, event));
        barcodeField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                // The text is trimmed, so spaces alone count as empty: the hint returns and the
                // catalog filter is cleared. Any other text filters after 500 ms, using
                // getSearchText, which reads the same trimmed value.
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
                        cardController.filterDelayed(getSearchText(), 500);
                    } else cardController.filter(null);
                }
            }
        });

        // The view-mode button exists only in some layouts, so it is looked up and wired only when
        // present.
        button = view.findViewById(R.id.button_barcode_scan);
        button.setOnClickListener(actionHandler);
        if (view.findViewById(R.id.button_view_mode) != null) {
            button = view.findViewById(R.id.button_view_mode);
            button.setOnClickListener(actionHandler);
        }

        // The scan button is shown only on devices that report a camera.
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
        // Hidden here. openShiftWithLocation shows it while a shift request is running and hides
        // it again on every response.
        bonusButton.setVisibility(View.GONE);


        // Only on API 21 is the loading spinner tinted white through a color filter.
        if (SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            ProgressBar pb = (ProgressBar) view.findViewById(R.id.loading);
            pb.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        }

        // When the host activity is a DialogHost, it becomes the handler's callback holder.
        // setSelectedClient releases it, and the editor actions call complete on it.
        if (getActivity() instanceof DialogHost) {
            DialogHost ac = (DialogHost) getActivity();
            actionHandler.setDialog(ac);
        }
    }

    /**
     * Загрузка текущего склада; при отсутствии имени оно берётся из кэша.
     */
    private void loadCurrentStore() {
        // Resolves the store in three steps: the saved store, then the cached store for the saved
        // id, then a new store with the cached name. Any store that still has no name gets the
        // cached name. The result is copied, so later changes to store do not reach the shared
        // object.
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
        // Does nothing when the cart is empty. The percent field shows getDiscountAmount and the
        // money field shows getLinesDiscountSum. Percent is preselected when that sum is non-zero,
        // money otherwise.
        if (!cart.hasItems()) return;

        Bundle args = new Bundle();
        args.putString("arg_dialog_title", getString(R.string.discount_dialog_title));
        args.putString("arg_product_id", "");
        args.putString("arg_dialog_percent", Money.format(cart.getDiscountAmount(), 2, true));
        args.putString("arg_dialog_money", Money.format(cart.getLinesDiscountSum(), 2, true));
        args.putDouble("arg_dialog_total", cart.getLinesSubtotal());
        args.putInt("arg_dialog_discount_type", cart.getLinesDiscountSum() != 0 ? R.id.radio_percent : R.id.radio_money);

        showDialog(R.id.dialog_check_discount, args);
    }

    /**
     * Показ сообщения об ошибке.
     */
    private void showErrorMessage(String text) {
        // The dialog cannot be cancelled, so the cashier has to acknowledge it. A failure to build
        // the dialog, for example after detaching, is only logged.
        try {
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
        // Used for KKT type 11 in openShiftForKkt. The progress text names the platform's title,
        // or the KKT name when there is no platform. In this sink onConfirm reports an error and
        // onCancel continues to the server shift.
        String platform = LibApp.getPlatform() != null ? LibApp.getPlatform().getTitle() : KktHelper.getKktName();
        final ProgressDialog progressDialog = DialogHelper.showProgress(getContext(), LibApp.getResourcesFromApp().getString(R.string.message_print_check_fiscal, platform));

        return new DialogEventSink() {
            @Override
            public void onConfirm(Object data) {
                try {
                    if (progressDialog.isShowing()) progressDialog.dismiss();

                    String message = "";
                    // data may be a ready message or a string resource id. Any other value leaves
                    // the message empty, and the generic error text is shown instead.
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

                 openShiftWithLocation(dialogData);
            }
        };
    }

    // Загрузка строк чека с сервера и их печать.
    private void loadRemoteLines(String orderKey, final boolean print) {
        // Used by the four-argument saveDocument when its response has no print format. It fetches
        // the receipt lines by uuid and prints them. An "Errors" array takes precedence over
        // "Data", and a response with neither shows an empty error message.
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
                    // Only the first error is shown, with -1 as its code and an empty text when
                    // those fields are missing.
                    if (errors != null && errors.length() > 0) {
                        JSONObject error = errors.optJSONObject(0);
                        if (error != null) {
                            showErrorDialog(new ApiResult(false,
                                    error.optInt("Code", -1),
                                    error.optString("Text", ""), ""));
                        }
                        return;
                    }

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

                // Reached for a null response, or for one that has neither an error list nor a
                // data object.
                ErrorMessageHelper.showErrorMessage("");
            }

            @Override
            public void onResponse(Object response) {
                // onResponse delivers an untyped object. The cast relies on this request returning
                // a JSONObject.
                handleResponse((JSONObject) response);
            }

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

    private void openDocument(Receipt receipt, String code) 
    {
        // Cancels the panel's current payment and opens the additional-page dialog for the
        // receipt. createDocumentWithUds passes the receipt title as code for fiscal-type loyalty
        // errors and null for credit types. A null or empty code leaves ARG_UDS_CODE out of the
        // bundle.
        panel.cancelPanel();
        Bundle b1 = new Bundle();
        b1.putSerializable(ARG_DOC, receipt);
        if (!TextUtils.isEmpty(code)) 
        {
            b1.putString(ARG_UDS_CODE, code);
        }
        showDialog(R.id.additional_page, b1);
    }

    private void clearDocument() 
    {
        // Called by resetDocument after the cart is emptied. It resets the selection to the cached
        // default client, or to none when there is no default.
        LibUtils.setAppSetClientId(null);
        setSelectedClient(LibCache.getDefaultClientOr(null));
    }

    private void showErrorDialog(ApiResult result) 
    {
        Context ctx = getContext();
        // Shows nothing for a successful result or a detached fragment. The title carries the
        // result code, and the body joins the description and the parameter text on two lines.
        if (ctx == null || result.isSuccess()) 
        {
            return;
        }
        Resources r2 = getResources();
        try 
        {
            AlertDialogBuilder builder = new AlertDialogBuilder(ctx);
            builder.setTitle(r2.getString(R.string.error_result_code, String.valueOf(result.getResultCode())));
            builder.setMessage(r2.getString(R.string.error_result_message, result.getResultDesc() + "\n" + result.getParamDesc()));
            builder.setPositiveButtonRes(R.string.ok);
            builder.show2();
        } 
        catch (Exception e2) 
        {
            e2.printStackTrace();
        }
    }

    private KktHelper.ApiCallback createPrintTask(Receipt doc, Context context, boolean hasCash, boolean hasCashless, Integer sessionId) 
    {
        // Used for KKT type 11. It logs the attempt, shows progress, and returns the callback the
        // platform drives; FiscalPrintCallback receives the fragment, receipt, dialog and payment
        // flags so it can finish the sale.
        EventTracker.trackEventPairs("papp_document_try_create",
                "KKT", KktHelper.getKktCode(),
                "uuid", doc.getUuid(),
                "number", doc.getNumber());
        ProgressDialog dialog = DialogHelper.showProgress(context, LibApp.getResourcesFromApp().getString(R.string.msg_doc_printing));
        return new FiscalPrintCallback(this, doc, dialog, hasCash, hasCashless, sessionId, context);
    }

    private String getSearchText() 
    {
        // Returns an empty string before bindViews has found the field, and the trimmed barcode
        // text after.
        if (barcodeField == null) 
        {
            return "";
        }
        return barcodeField.getText().toString().trim();
    }

    private static String getDocumentTitle(Receipt doc) 
    {
        // Prefers the receipt's own name and falls back to its display name. createDocumentWithUds
        // passes the result as the code for openDocument.
        return !TextUtils.isEmpty(doc.getName()) ? doc.getName() : doc.getDisplayName();
    }

    private TreeSet collectTaxNames() 
    {
        String defaultName = KktHelper.getSerialNumber();
        Set<String> result = new TreeSet<>();
        // Items with a parent id are components of another item and are skipped, so each sold line
        // is counted once. An empty tax name falls back to the KKT's default identifier (the
        // Checkbox default account), as the cart counts such lines. The TreeSet drops
        // duplicates and keeps names sorted. A document with no items gives an empty set.
        for (SaleItem saleItem : getDocument().getProductsCopy()) 
        {
            if (!TextUtils.isEmpty(saleItem.getParentId())) 
            {
                continue;
            }
            String taxName = saleItem.getProduct().getEnterpriseCode();
            if (TextUtils.isEmpty(taxName)) 
            {
                taxName = defaultName;
            }
            // Example: top-level lines coded A, empty and A, plus a child line, give {A, serial}.
            // If the serial number is also empty, the set holds A and the empty string.
            result.add(taxName);
        }
        return (TreeSet) result;
    }

    private void submitDocument(Receipt doc, boolean hasCash, boolean hasCashless, Integer sessionId) 
    {
        // Entry point from both payment callbacks. It stamps the pay type and session onto the
        // receipt, then hands it to dispatchPrint. A null receipt, or one without a register
        // number, stops with a toast.
        if (doc == null) 
        {
            try 
            {
                LibUtils.showToast(getActivity(), R.string.error_no_document, Toast.LENGTH_LONG);
            } 
            catch (Exception e2) 
            {
                e2.printStackTrace();
            }
            return;
        }
        doc.setDeleted(false);
        // Example: the cashless flag set gives "cash,noncash" whatever the cash flag says; cash
        // alone gives "cash"; neither gives "noncash".
        String payType = hasCashless ? CASH + "," + NON_CASH : hasCash ? CASH : NON_CASH;
        doc.setPosPayType(payType);
        doc.setPosSelectedSum(sessionId);
        // createSale copies registerId into the register number, so a receipt built while that
        // field is null stops here before any fiscal call.
        if (doc.getRegisterNumber() == null) 
        {
            try 
            {
                LibUtils.showToast(getContext(), R.string.error_no_document, Toast.LENGTH_SHORT);
            } 
            catch (Exception e2) 
            {
                e2.printStackTrace();
            }
            return;
        }
        dispatchPrint(doc, hasCash, hasCashless, sessionId);
    }

    private void applyQuantityToSets(double delta, String storeId, Product product, Set set) 
    {
        // Spreads a stock change from a set product to each of its cached components, in the given
        // store and in the total, and recurses into components that are sets themselves. Example:
        // a delta of -2 on a set with two components lowers each component by 2. set holds the ids
        // already visited, so the recursion ends even when sets contain each other.
        if (product.getType().getKind() == ProductKind.SET)
        {
            Map<String, Product2> setProducts = product.getSetItems();
            for(Product2 item : setProducts.values())
            {
                Product child = LibCache.getProduct(item.getId());
                // Components that are missing from the product cache are skipped silently.
                if (child == null)
                {
                    continue;
                }
                double qty = child.getStockFor(storeId) + delta;
                child.updateStock(storeId, qty);
                double total = child.getStockTotal() + delta;
                child.setStockTotal(total);
                if (child.getType().getKind() == ProductKind.SET)
                {
                    String childId = child.getId();
                    // A component that is itself a set, and is already in the visited set, has had
                    // its own stock changed above but is not walked into again.
                    if (set.contains(childId))
                    {
                        //circular
                        continue;
                    }
                    set.add(childId);
                    applyQuantityToSets(delta, storeId, child, set);
                }
            }
        }
    }

    private static boolean isCreditType(Object type) 
    {
        // Tests the loyalty error object against the loan and installment payment types.
        // createDocumentWithUds uses the result to offer a close button that opens the receipt.
        return type instanceof PaymentType.Loan || type instanceof PaymentType.Installment;
    }

    private void finishDocument(Receipt doc, boolean hasCash, boolean hasCashless, Integer sessionId, boolean print, boolean aman) 
    {
        // Shorthand for the seven-argument saveDocument with no extra print data.
        saveDocument(doc, hasCash, hasCashless, sessionId, print, aman, null);
    }

    private void applyStockMovements(Receipt doc) 
    {
        // Applies the receipt's quantities to cached stock. A sale subtracts (factor -1) from its
        // source store, and a return adds (factor 1) to its target store. Any other type logs a
        // warning and uses an empty store id with factor 1. Example: selling 3 of an item with
        // stock 10 leaves 7 in that store and lowers the total by 3.
        String fromStoreId = "";
        int factor = 1;
        Map<String, Product> productMap = LibCache.getProductsMap();
        switch (doc.getDocType().getType()) 
        {
            case SALE:
                fromStoreId = doc.getSourceEntity().getId();
                factor = -1;
                break;
            case RETURN_SALE:
                fromStoreId = doc.getTarget().getId();
                factor = 1;
                break;
            default:
                fromStoreId = "";
                AppLogger.logWarning("default: " + doc.getDocType().getType());
        }
        for(SaleItem item : doc.getProductsCopy())
        {
            Product product = productMap.get(item.getProduct().getId());
            if (product != null) 
            {
                double qty = item.getQuantity();
                double delta = qty * (double) factor;
                double newQty = product.getStockFor(fromStoreId) + delta;
                product.updateStock(fromStoreId, newQty);
                newQty = product.getStockTotal() + delta;
                product.setStockTotal(newQty);
                if (product.getType().getKind() == ProductKind.SET)
                {
                    // Each top-level set starts its own visited set, seeded with its own id, so
                    // its components are walked independently of other lines.
                    Set set = new HashSet();
                    set.add(product.getId());
                    applyQuantityToSets(delta, fromStoreId, product, set);
                }
            }
        }
        // Every cached product is written back asynchronously, not only the changed ones. The list
        // is copied before handing it over.
        List<Product> updated = new ArrayList<>(productMap.values());
        LibCache.updateProductsAsync(new ArrayList<>(updated), true);
    }

    private boolean hasPendingDialog() 
    {
        // True while the store selection dialog is attached. searchBarcodeFromPrefs then drops the
        // stored scan without searching, since it has already been removed from preferences.
        FragmentManager fragmentManager = getParentFragmentManager();
        if (fragmentManager == null) 
        {
            return false;
        }
        return fragmentManager.findFragmentByTag(String.valueOf(R.id.select_store_dialog)) != null;
    }

    final void saveDocument(Receipt doc, boolean hasCash, boolean hasCashless, Integer sessionId, boolean print, boolean aman, TreeMap 
    extras) 
    {
        // Shared end of the sale paths. It logs, stores the receipt locally, applies stock
        // movements, resets or trims the cart, optionally prints, then posts the receipt through
        // the four-argument server save. When the target or source id still has the temporary
        // prefix, the method stops after the local steps.
        AnalyticsLogger.logAsync("doc_saved",
                "sum", doc.getSum(),
                "change", doc.getChange(),
                "currency", LibUtils.getCurrency(),
                "doc_type", doc.getDocType().getKey(),
                "doc_number", doc.getNumber());
        if (doc.getDocType().getType() == OperationType2.RETURN_SALE) 
        {
            EventTracker.trackEventPairs("PAPP_FreeReturn_createDoc",
                    "docNum", doc.getNumber(),
                    "docId", doc.getId());
        }
        LibCache.upsertDocumentAsync(doc);
        applyStockMovements(doc);
        // When the receipt holds as many lines as the cart, the screen is reset for a new sale.
        // Otherwise only the lines of the panel's current account tag leave the cart, and the
        // panel is told this receipt was sent. Example: a four-line cart paid with a two-line
        // group receipt keeps the other two lines.
        if (doc.getProductsCopy().size() == cart.getItems().size()) 
        {
            onDocSent(doc, hasCash, hasCashless);
        } 
        else 
        {
            cart.removeItemsByClient(panel.getAccountTag());
            panel.onDocSended(doc, null);
        }
        String accountId = doc.getTarget().getId();
        String storeId = doc.getSourceEntity().getId();
        // && binds tighter than ||, so a prefixed target id or a prefixed source id is each enough
        // to return before printing and posting.
        if (!TextUtils.isEmpty(accountId) && accountId.contains("prefix_temp_id") || 
        
                !TextUtils.isEmpty(storeId) && storeId.contains("prefix_temp_id")) 
        {
            return;
        }
        Log.v("AASS", "Check Print >> " + print);
        // The fiscal success paths pass print false because the device or service has already
        // printed. The non-fiscal branches of dispatchPrint pass true to get a local copy.
        if (print) 
        {
            printDocument(doc, extras, true, hasCash);
        }
        // The server save receives true as its second argument and the aman flag as its third.
        // Both only reach sendDocumentMetric.
        saveDocument(doc, true, aman, extras);
    }

    private void updateConfigViews() 
    {
        // Shows the sale controls once the terminal codes and store are set, and shows the empty
        // panel, which opens register selection, otherwise. Nothing happens until bindViews has
        // found the three views.
        if (emptyPanel != null && addButton != null && footerView2 != null) 
        {
            if (isConfigComplete()) 
            {
                emptyPanel.setVisibility(View.GONE);
                addButton.setVisibility(View.VISIBLE);
                footerView2.setVisibility(View.VISIBLE);
            } 
            else 
            {
                emptyPanel.setVisibility(View.VISIBLE);
                addButton.setVisibility(View.GONE);
                footerView2.setVisibility(View.GONE);
            }
        }
    }

    private static boolean isFiscalType(Object type) 
    {
        // True for cash, card, voucher and QR payment types. createDocumentWithUds offers such
        // loyalty errors a finish button that opens the receipt with its title.
        return type instanceof PaymentType.Cash || type instanceof PaymentType.Card ||
                type instanceof PaymentType.Voucher || type instanceof PaymentType.Qr;
    }

    private void dispatchPrint(Receipt doc, boolean hasCash, boolean hasCashless, Integer sessionId) 
    {
        // cases are the configured KKT type codes
        int kktType = KktHelper.getKktType();
        switch (kktType) 
        {
            case 0:
                // The device is asked to print unless AtolUtils is set never to print.
                printTaxDocument(doc, hasCash, hasCashless, sessionId, !AtolUtils.isNeverPrint());
                break;
            case 1:
                createDocumentOnline(doc, hasCash, hasCashless, sessionId);
                break;
            case 2:
                createKktDocument(doc, hasCash, hasCashless, sessionId);
                break;
            case 3:
                // For this and the other types that test isSummaryCashless, the fiscal device is
                // used only while the panel's fiscal switch is on. Otherwise the document is just
                // saved and printed as a non-fiscal receipt.
                if (panel.isSummaryCashless()) 
                {
                    createDocumentAlt(doc, hasCash, hasCashless, sessionId);
                } 
                else 
                {
                    finishDocument(doc, hasCash, hasCashless, sessionId, true, false);
                }
                break;
            case 4:
                printKktDocument(doc, hasCash, hasCashless, sessionId);
                break;
            case 5:
                // This four-argument saveDocument is the overload that sends the receipt through
                // WebKassaApi, not the local or server save.
                saveDocument(doc, hasCash, hasCashless, sessionId);
                break;
            case 6:
                Log.v("BRALERA", "KKT_CHECKBOX >> ");
                if (panel.isSummaryCashless()) 
                {
                    printTaxUaDocument(doc, hasCash, hasCashless, sessionId);
                } 
                else 
                {
                    finishDocument(doc, hasCash, hasCashless, sessionId, true, false);
                }
                break;
            case 7:
                printQrDocument(doc, hasCash, hasCashless, sessionId);
                break;
            case 8:
                if (panel.isSummaryCashless()) 
                {
                    createDocumentWithLink(doc, hasCash, hasCashless, sessionId);
                } 
                else 
                {
                    finishDocument(doc, hasCash, hasCashless, sessionId, true, false);
                }
                break;
            case 9:
                createDocumentV3(doc, hasCash, hasCashless, sessionId);
                break;
            case 11:
                if (panel.isSummaryCashless()) 
                {
                    // The platform receives the callback from createPrintTask together with the
                    // receipt, and it decides how the print runs.
                    LibApp.getPlatform().onItemSelected(createPrintTask(doc, requireContext(), hasCash, hasCashless, sessionId), doc);
                } 
                else 
                {
                    finishDocument(doc, hasCash, hasCashless, sessionId, true, false);
                }
                break;
            case 12:
                startSaleActivity(doc);
                break;
            case 13:
                Log.v("BRALERA", "KKT_BRALERA_UA >> ");
                if (panel.isSummaryCashless()) 
                {
                    createDocumentWithQr(doc, hasCash, hasCashless, sessionId);
                } 
                else 
                {
                    finishDocument(doc, hasCash, hasCashless, sessionId, true, false);
                }
                break;
            // Unlisted types, including type 10 when onPaymentConfirm did not send it to the
            // external app, go to the loyalty step when credentials exist and the receipt allows
            // online use. Otherwise the receipt is saved and printed locally.
            default:
                if (LibUtils.hasCredentials() && doc.isOnlineAllowed()) 
                {
                    createDocumentSimple(doc, hasCash, hasCashless, sessionId, true, false);
                } 
                else 
                {
                    finishDocument(doc, hasCash, hasCashless, sessionId, true, false);
                }
                break;
        }
    }

    private boolean isConfigComplete() 
    {
		// Example: a shift, register and account with a store whose id is empty still return
		// false, so the sale controls stay hidden.
		return !(TextUtils.isEmpty(cashierCode) || TextUtils.isEmpty(registerId) || TextUtils.isEmpty(accountId)
				|| store == null || TextUtils.isEmpty(store.getId()));

    }

    private void printKktDocument(Receipt doc, boolean hasCash, boolean hasCashless, Integer sessionId) 
    {
        // Used for KKT type 4. It throws before any network call when the fragment is detached. On
        // success the fiscal result is printed with the device's registration data, the receipt is
        // marked fiscal, the sale continues without a second print, and the check image opens
        // last.
        Context ctx = getContext();
        if (ctx == null) 
        {
            throw new NullPointerException("context == null");
        }
        EventTracker.trackEventPairs("papp_document_try_create",
                "KKT", KktHelper.getKktCode(),
                "uuid", doc.getUuid(),
                "number", doc.getNumber());
        ProgressDialog progress = DialogHelper.showProgress(ctx, LibApp.getResourcesFromApp().getString(R.string.msg_doc_opening));
        AmanUtils.sendReceipt(doc, new AmanUtils.Callback() 
        {
            @Override
            public void onSuccess(JSONObject result) 
            {
                EventTracker.trackEventPairs("papp_document_created",
                        "KKT", KktHelper.getKktCode(),
                        "uuid", doc.getUuid(),
                        "number", doc.getNumber());
                try 
                {
                    if (progress.isShowing()) 
                    {
                        progress.dismiss();
                    }
                } 
                catch (Exception e1) 
                {
                    e1.printStackTrace();
                }
                String sId = "";
                // The store whose address is printed is the source of a sale and the target of a
                // return. Other types leave an empty id, and the address is null.
                switch (doc.getDocType().getType())
                {
                    case SALE:
                        sId = doc.getSourceEntity().getId();
                        break;
                    case RETURN_SALE:
                        sId = doc.getTarget().getId();
                        break;
                    default:
                        AppLogger.logWarning("default: " + doc.getDocType().getType());
                }
                Log.v("SSS", "Aman response >> " + result);
                Store store = LibCache.getStore(sId);
                String storeInfo = (store != null ? store.getAddress() : null);
                // A receipt without fiscal data refreshes the printer first, then the device
                // result is printed.
                if (TextUtils.isEmpty(doc.getFiscalData())) 
                {
                    ReceiptPrinter.refresh();
                }
                ReceiptPrinter.printDocument(doc, result, storeInfo, AmanUtils.getName(), AmanUtils.getBin(),
                        AmanUtils.getOfd(), AmanUtils.getUniqueNumber(), AmanUtils.getRegistrationNumber(), AmanUtils.getIdentityNumber(), true);
                doc.setFiscal(true);
                if (LibUtils.hasCredentials() && doc.isOnlineAllowed()) 
                {
                    // print is false because the slip was just printed. The last flag, true,
                    // becomes the server save's printCopy value.
                    createDocumentSimple(doc, hasCash, hasCashless, sessionId, false, true);
                } 
                else 
                {
                    finishDocument(doc, hasCash, hasCashless, sessionId, false, true);
                }
                AmanUtils.openCheckImage(ctx, AmanUtils.getCheck(result));
            }

            @Override
            public void onFailure(String error, String message) 
            {
                EventTracker.trackEventPairs("papp_document_error_created",
                        "KKT", KktHelper.getKktCode(),
                        "error", "" + error,
                        "uuid", doc.getUuid(),
                        "number", doc.getNumber());
                try 
                {
                    if (progress.isShowing()) 
                    {
                        progress.dismiss();
                    }
                    AlertDialogBuilder builder = new AlertDialogBuilder(ctx);
                    builder.setTitle(LibApp.getResourcesFromApp().getString(R.string.msg_doc_prefix) + " " + error);
                    builder.setMessage(message);
                    builder.setCancelable2(false);
                    builder.setPositiveButtonRes(R.string.ok);
                    builder.show2();
                } 
                catch (Exception e2) 
                {
                    e2.printStackTrace();
                }
            }
        });
    }

    private boolean onSearchKey(View view, int keyCode, KeyEvent event) 
    {
        // The function key is consumed on both down and up, so the field never receives it. Only
        // the up event appends the separator, so one press adds exactly one. Other keys return
        // false and are handled normally.
        Log.v("SEARCH", "key>>" + keyCode + "   event>>" + event);
        // F1..F12 from the scanner stand for the GS separator
        if (keyCode >= KeyEvent.KEYCODE_F1 && keyCode <= KeyEvent.KEYCODE_F12) 
        {
            if (KeyEvent.ACTION_UP == event.getAction()) 
            {
                Editable text = barcodeField.getText();
                if (text != null) 
                {
                    text.append('\u001d');
                    String value = text.toString();
                    // setText replaces the whole text, so the cursor is moved back to the end,
                    // ready for the characters that follow.
                    barcodeField.setText(value);
                    barcodeField.setSelection(value.length());
                }
            }
            return true;
        }
        return false;
    }

    private void printTaxDocument(Receipt doc, boolean hasCash, boolean hasCashless, Integer sessionId, boolean print) 
    {
        // Used for KKT type 0. The device prints the receipt when print is true. Success marks it
        // fiscal and continues without another print; failure shows the device code and message.
        EventTracker.trackEventPairs("papp_document_try_create",
                "KKT", KktHelper.getKktCode(),
                "uuid", doc.getUuid(),
                "number", doc.getNumber());
        ProgressDialog progress = DialogHelper.showProgress(getContext(), LibApp.getResourcesFromApp().getString(R.string.msg_check_opening));
        AtolUtils.printSaleReceiptAsync(getContext(), doc, print, new AtolUtils.OperationCallback() 
        {
            @Override
            public void onSuccess() 
            {
                EventTracker.trackEventPairs("papp_document_created",
                        "KKT", KktHelper.getKktCode(),
                        "uuid", doc.getUuid(),
                        "number", doc.getNumber());
                try 
                {
                    if (progress.isShowing()) 
                    {
                        progress.dismiss();
                    }
                } 
                catch (Exception e2) 
                {
                    e2.printStackTrace();
                }
                doc.setFiscal(true);
                if (LibUtils.hasCredentials() && doc.isOnlineAllowed()) 
                {
                    createDocumentSimple(doc, hasCash, hasCashless, sessionId, false, true);
                } 
                else 
                {
                    finishDocument(doc, hasCash, hasCashless, sessionId, false, true);
                }
            }

            @Override
            public void onError(int code, String error) 
            {
                EventTracker.trackEventPairs("papp_document_error_created",
                        "KKT", KktHelper.getKktCode(),
                        "error", "" + code,
                        "uuid", doc.getUuid(),
                        "number", doc.getNumber());
                try 
                {
                    if (progress.isShowing()) 
                    {
                        progress.dismiss();
                    }
                } 
                catch (Exception e2) 
                {
                    e2.printStackTrace();
                }
                try 
                {
                    // The fragment's context is read again here because the callback can come back
                    // after the fragment is detached. The alert is then skipped.
                    Context ctx = MainFragment.this.getContext();
                    if (ctx != null) 
                    {
                        AlertDialogBuilder builder = new AlertDialogBuilder(ctx);
                        builder.setTitle(LibApp.getResourcesFromApp().getString(R.string.msg_check_prefix) + ": " + code);
                        builder.setMessage(error);
                        builder.setCancelable2(false);
                        builder.setPositiveButtonRes(R.string.ok);
                        builder.show2();
                    }
                } 
                catch (Exception e3) 
                {
                    e3.printStackTrace();
                }
            }
        });
    }

    private void setItems(List list) 
    {
        // Receives the category settings from the LiveData observed in onViewCreated. Calls that
        // arrive before the product panel exists are ignored.
        if (cardController != null) 
        {
            cardController.onCategoriesLoaded(list);
        }
    }

    private void printTaxUaDocument(Receipt doc, boolean hasCash, boolean hasCashless, Integer sessionId) 
    {
        // Used for KKT type 6 while the panel's fiscal switch is on. The service's text is printed
        // line by line with the tax URL as tail, and the URL is stored on the receipt.
        Context ctx = getContext();
        if (ctx == null) 
        {
            throw new NullPointerException("context == null");
        }
        EventTracker.trackEventPairs("papp_document_try_create",
                "KKT", KktHelper.getKktCode(),
                "uuid", doc.getUuid(),
                "number", doc.getNumber());
        ProgressDialog progress = DialogHelper.showProgress(ctx, LibApp.getResourcesFromApp().getString(R.string.msg_doc_checkbox));
        CheckboxManager.sendDocument(doc, new CheckboxManager.Callback() 
        {
            @Override
            public void onSuccess(JSONObject object) 
            {
                EventTracker.trackEventPairs("papp_document_created",
                        "KKT", KktHelper.getKktCode(),
                        "uuid", doc.getUuid(),
                        "number", doc.getNumber());
                try 
                {
                    if (progress.isShowing()) 
                    {
                        progress.dismiss();
                    }
                } 
                catch (Exception e2) 
                {
                    e2.printStackTrace();
                }
                // udsData stays empty on this path. It is still handed on as the extra info for
                // the panel update after the server save.
                TreeMap udsData = new TreeMap();
                JSONObject resultData = object.optJSONObject("result_data");
                if (resultData != null) 
                {
                    String link = resultData.optString("tax_url", "");
                    String text = resultData.optString("text", "");
                    String[] lines = text.split("\n");
                    ArrayList<String> list = new ArrayList<>();
                    for (String line : lines) 
                    {
                        list.add(line);
                    }
                    // The printer is refreshed first only while the receipt has no fiscal data.
                    printLines(TextUtils.isEmpty(doc.getFiscalData()), list, link, true);
                    doc.setReceiptUrl(link);
                }
                doc.setFiscal(true);
                if (LibUtils.hasCredentials() && doc.isOnlineAllowed()) 
                {
                    createDocumentWithUds(doc, hasCash, hasCashless, sessionId, false, true, udsData);
                } 
                else 
                {
                    saveDocument(doc, hasCash, hasCashless, sessionId, false, true, udsData);
                }
            }

            @Override
            public void onError(String error, String message) 
            {
                EventTracker.trackEventPairs("papp_document_error_created",
                        "KKT", KktHelper.getKktCode(),
                        "error", "" + error,
                        "uuid", doc.getUuid(),
                        "number", doc.getNumber());
                try 
                {
                    if (progress.isShowing()) 
                    {
                        progress.dismiss();
                    }
                    AlertDialogBuilder builder = new AlertDialogBuilder(ctx);
                    builder.setTitle(LibApp.getResourcesFromApp().getString(R.string.msg_doc_prefix) + " " + error);
                    builder.setMessage(message);
                    builder.setCancelable2(false);
                    builder.setPositiveButtonRes(R.string.ok);
                    builder.show2();
                } 
                catch (Exception e2) 
                {
                    e2.printStackTrace();
                }
            }
        });
    }

    private void handleResult(Receipt2 doc2, Context ctx, OperationResult result) 
    {
        // A successful terminal operation continues to the device shift step. Code "990" shows
        // only its message as a short toast; every other failure goes to the library's own result
        // display.
        if (result.isSuccess()) 
        {
            openShiftForKkt(doc2);
            return;
        }
        switch (result.getCode()) 
        {
            case "990":
                LibUtils.showToastText(ctx, result.getMessage(), Toast.LENGTH_SHORT);
                break;
            default:
                ZposOperations.showOperationResult(ctx, result);
        }
    }

    private void printQrDocument(Receipt doc, boolean hasCash, boolean hasCashless, Integer sessionId) 
    {
        // Used for KKT type 7. The response holds receipt text keyed by width: a printer width of
        // 58 reads key "30", and any other width reads key "42".
        Context ctx = getContext();
        if (ctx == null) 
        {
            throw new NullPointerException("context == null");
        }
        EventTracker.trackEventPairs("papp_document_try_create",
                "KKT", KktHelper.getKktCode(),
                "uuid", doc.getUuid(),
                "number", doc.getNumber());
        ProgressDialog progress = DialogHelper.showProgress(ctx, LibApp.getResourcesFromApp().getString(R.string.msg_doc_creating));
        Ofd24Client.sendDocument(doc, new Ofd24Client.ResultCallback() 
        {
            @Override
            public void onSuccess(JSONObject object) 
            {
                EventTracker.trackEventPairs("papp_document_created",
                        "KKT", KktHelper.getKktCode(),
                        "uuid", doc.getUuid(),
                        "number", doc.getNumber());
                try 
                {
                    if (progress.isShowing()) 
                    {
                        progress.dismiss();
                    }
                } 
                catch (Exception e2) 
                {
                    e2.printStackTrace();
                }
                TreeMap udsData = new TreeMap();
                JSONObject resultData = object.optJSONObject("result_data");
                if (resultData != null) 
                {
                    String link = resultData.optString("link", "");
                    JSONObject textObject = resultData.optJSONObject("text");
                    if (textObject != null) 
                    {
                        String key = "42";
                        int width = ReceiptPrinter.getPrinterWidth();
                        if (width == 58) 
                        {
                            key = "30";
                        }
                        String text = textObject.optString(key, "");
                        String[] lines = text.split("\n");
                        ArrayList<String> list = new ArrayList<>();
                        for (String line : lines) 
                        {
                            list.add(line);
                        }
                        printLines(TextUtils.isEmpty(doc.getFiscalData()), list, link, true);
                        // The link is stored under "qr_link" only when text was printed; the map
                        // then travels to the panel update after the server save.
                        udsData.put("qr_link", link);
                    }
                    doc.setReceiptUrl(link);
                }
                doc.setFiscal(true);
                if (LibUtils.hasCredentials() && doc.isOnlineAllowed()) 
                {
                    createDocumentWithUds(doc, hasCash, hasCashless, sessionId, false, true, udsData);
                } 
                else 
                {
                    saveDocument(doc, hasCash, hasCashless, sessionId, false, true, udsData);
                }
            }

            @Override
            public void onError(String error, String message) 
            {
                EventTracker.trackEventPairs("papp_document_error_created",
                        "KKT", KktHelper.getKktCode(),
                        "error", "" + error,
                        "uuid", doc.getUuid(),
                        "number", doc.getNumber());
                try 
                {
                    if (progress.isShowing()) 
                    {
                        progress.dismiss();
                    }
                    AlertDialogBuilder builder = new AlertDialogBuilder(ctx);
                    builder.setTitle(LibApp.getResourcesFromApp().getString(R.string.msg_doc_prefix) + " " + error);
                    builder.setMessage(message);
                    builder.setCancelable2(false);
                    builder.setPositiveButtonRes(R.string.ok);
                    builder.show2();
                } 
                catch (Exception e2) 
                {
                    e2.printStackTrace();
                }
            }
        });
    }

    private static void adjustDialogLayout(BottomSheetDialog dialog, DialogInterface dialogInterface) 
    {
        // On tablets the bottom sheet is narrowed to the computed dialog width at full height (-1
        // is MATCH_PARENT). Phones keep the default layout.
        if (LibApp.isTablet()) 
        {
            Window window = dialog.getWindow();
            if (window != null) 
            {
                int dialogWidth = BaseBottomSheetDialog.getDialogWidth(dialog);
                window.setLayout(dialogWidth, -1);
            }
        }
    }

    //-----------------------------------

    public static MainFragment newInstance(Bundle args) {
        // onCreate reads the store, the shift, register and account ids, the open receipt, and any
        // pending external receipts from these arguments.
        MainFragment fragment = new MainFragment();
        if (args != null)
            fragment.setArguments(args);
        return fragment;
    }

    private void sendToYarosKkm(Receipt document, String cashlessCode)
    {
        // Used from onPaymentConfirm for KKT type 10 while the panel's isSummaryCosh holds. It
        // builds a JSON sale with one entry per line and starts the external app with request 22.
        // The reply completes currentReceipt in onActivityResult.
        if (getContext() == null) {
            throw new NullPointerException("context == null");
        }

        Intent intent = new Intent("YAROS_KKM_ACTION");
        intent.setPackage("kg.yaros.kkm");

        JSONObject jSend = new JSONObject();
        try {
            jSend.put("id", document.getUuid());
            jSend.put("operation", "INCOME");
            // The payment counts as cashless exactly when an account name was given.
            jSend.put("cashless", !TextUtils.isEmpty(cashlessCode));

            JSONArray jProds = new JSONArray();
            for (SaleItem saleItem : (ArrayList<SaleItem>) document.getProductsCopy()) {
                JSONObject jItem = new JSONObject();
                jItem.put("id", saleItem.getProduct().getId());
                jItem.put("name", saleItem.getProduct().getName());
                jItem.put("calcItemAttributeCode", saleItem.getProduct().isService() ? "1" : "0");

                // The unit price is derived from the payable line total, so discounts are folded
                // into the price. Example: payable 100.00 for quantity 3 gives 33.333…, which is
                // sent as price 33.33 with quantity 3.0.
                double qty = Money.round(Math.abs(saleItem.getQuantity()), 3);
                double price = Money.round(Math.abs(saleItem.getPayable()), 2) / qty;
                jItem.put("price", Money.round(Math.abs(price), 2));
                jItem.put("quantity", qty);

                // Only the first tax's rate is sent, as "vat_value".
                if (!saleItem.getTaxes().isEmpty()) {
                    Tax2 tax = (Tax2) saleItem.getTaxes().get(0);
                    jItem.put("vat_value", tax.getRate());
                }

                // The product's getNsp value is sent as "st_value" only when it is positive.
                if (saleItem.getProduct().getNsp() > 0L) {
                    jItem.put("st_value", saleItem.getProduct().getNsp());
                }

                jProds.put(jItem);

            }

            jSend.put("products", jProds);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        intent.putExtra("data", jSend.toString());
        Log.d("AAA", "data >> " + jSend.toString());

        // Copies are kept before the app starts, so onActivityResult can complete the receipt even
        // after the fragment is recreated; both values are in the saved instance state.
        this.currentReceipt = new Receipt(document);
        this.cashlessCode = cashlessCode;

        // When no installed app answers the intent, a toast says the operation is not supported,
        // and the receipt is neither tracked nor saved.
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

    private void createDocumentAlt(final Receipt document, final boolean isWarnLowestPrice,
                                   final boolean isWarnNegativeQty,
                                   final Integer registerNumber)
    {
        // Used for KKT type 3 while the fiscal switch is on. The three middle parameters receive
        // submitDocument's hasCash, hasCashless and session values and pass them on unchanged.
        // Success marks the receipt sent and continues without printing.
        String eventName = "papp_document_try_create";

        EventTracker.trackEventPairs(eventName,
                "KKT", KktHelper.getKktCode(),
                "uuid", document.getUuid(),
                "number", document.getNumber());

        String message = LibApp.getResourcesFromApp().getString(R.string.msg_progress_send_data);
        final ProgressDialog progress = DialogHelper.showProgress(getContext(), message);
        // onDone carries no response, so nothing from the service is printed on this path.
        MicroUaApi.sendReceipt(document, new MicroUaApi.ResultCallback(){
            @Override
            public void onDone() {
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

                document.setSended(true);
                if (LibUtils.hasCredentials() && document.isOnlineAllowed()) {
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
        // Used for KKT type 13 while the fiscal switch is on. A detached fragment throws before
        // anything is sent.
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

                TreeMap extra = new TreeMap();

                // The image is printed only when the response has an "info" object, and a
                // non-empty "qr" there becomes the receipt URL.
                JSONObject jInfo = response.optJSONObject("info");
                if (jInfo != null) {
                    String qrLink = jInfo.optString("qr", "");
                    if (!TextUtils.isEmpty(qrLink)) {
                        document.setReceiptUrl(qrLink);
                    }

                    // isOrder is true for an empty pay type. showReceiptImage then refreshes the
                    // printer before the image.
                    boolean isOrder = TextUtils.isEmpty(document.getPayType());

                    showReceiptImage(isOrder, response, Boolean.TRUE);
                }

                document.setSended(true);
                if (LibUtils.hasCredentials() && document.isOnlineAllowed()) {
                    createDocumentWithUds(document, isWarnLowestPrice, isWarnNegativeQty, registerNumber, false, true, extra);
                } else {
                    saveDocument(document, isWarnLowestPrice, isWarnNegativeQty, registerNumber, false, true, extra);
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

    private void createDocumentWithLink(final Receipt document, final boolean isWarnLowestPrice, final boolean isWarnNegativeQty,
                                        final Integer registerNumber)
    {
        // Used for KKT type 8 while the fiscal switch is on. The response text is printed with the
        // link as tail, and the operator response supplies the document id.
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
        OfdClient.sendDocumentDefault(document, new OfdClient.OfdCallback() {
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
                // Nothing is printed or stored unless result_data holds a "data" object. The sale
                // still continues after that.
                if (jData != null && jData.optJSONObject("data") != null) {
                    JSONObject jQr = jData.optJSONObject("data");

                    String link = jQr.optString("link", "");
                    String txt = jQr.optString("txt", "");

                    if (!TextUtils.isEmpty(txt)){
                        String[] strings = txt.split("\n");
                        ArrayList lines = new ArrayList();
                        for (String line : strings) {
                            lines.add(line);
                        }

                        boolean isOrder = TextUtils.isEmpty(document.getPayType());
                        printLines(isOrder, lines, link, Boolean.TRUE);
                        extra.put("qr_link", link);
                    }

                    document.setReceiptUrl(link);
                    if (jQr.optJSONObject("operatorResponse") != null) {
                        // The operator response's "1040" value is stored as the document id; a
                        // missing key gives an empty id.
                        String fiscal = jQr.optJSONObject("operatorResponse").optString("1040", "");
                        document.setDocId(fiscal);
                    }
                }

                document.setSended(true);
                if (LibUtils.hasCredentials() && document.isOnlineAllowed()) {
                    createDocumentWithUds(document, isWarnLowestPrice, isWarnNegativeQty, registerNumber, false, true, extra);
                } else {
                    saveDocument(document, isWarnLowestPrice, isWarnNegativeQty, registerNumber, false, true, extra);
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

    private void saveDocument(final Receipt document, final boolean isWarnLowestPrice, final boolean isWarnNegativeQty,
                              final Integer registerNumber)
    {
        // Used for KKT type 5. It sends the receipt through WebKassaApi, prints the returned
        // ticket, stores a fiscal summary and then continues the sale. The three flags pass
        // through unchanged.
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
                // Response handling: an "Errors" array shows its first error and stops; a "Data"
                // object completes the sale; anything else, including null, is tracked and shown
                // as error -1.
                if (jResponse != null) {
                    JSONArray jErrors = jResponse.optJSONArray("Errors");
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
                        // The check and order numbers fall back to the receipt's own number when
                        // the service omits them.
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

                        // Only a receipt without a pay type refreshes the printer before the
                        // ticket is printed.
                        if (TextUtils.isEmpty(document.getPayType())) {
                            ReceiptPrinter.refresh();
                        }

                        JSONArray jTicketFormat;
                        try {
                            jTicketFormat = jData.getJSONArray("TicketPrintFormat");
                        } catch (JSONException e) {
                            jTicketFormat = new JSONArray();
                            e.printStackTrace();
                        }

                        // An empty or missing print format makes loadRemoteLines fetch and print
                        // the lines by uuid instead.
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

                        // The fiscal summary stored on the receipt as a JSON string holds the
                        // check number, time, registration number, total and offline flag.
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

                        document.setSended(true);
                        if (LibUtils.hasCredentials() && document.isOnlineAllowed()) {
                            createDocumentSimple(document, isWarnLowestPrice, isWarnNegativeQty, registerNumber, false, true);
                        } else {
                            finishDocument(document, isWarnLowestPrice, isWarnNegativeQty, registerNumber, false, true);
                        }
                        return;
                    }
                }

                EventTracker.trackEventPairs("papp_document_error_created",
                        "KKT", KktHelper.getKktCode(),
                        "error", "-1",
                        "uuid", document.getUuid(),
                        "number", document.getNumber());

                showErrorDialog(new ApiResult(false, -1, "", ""));
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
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
                    // A non-empty message is looked up as a key by ErrorMessageHelper; otherwise
                    // the error's toString is shown.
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

            @Override
            public void onResponse(Object o) {
                handleSuccess((JSONObject) o);
            }
        });
    }

    private void createDocumentOnline(final Receipt document, final boolean isWarnLowestPrice, final boolean isWarnNegativeQty,
                                      final Integer registerNumber)
    {
        // Used for KKT type 1. FiscalUtils prints the receipt and reports only success or an int
        // code with a message.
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

                document.setSended(true);
                if (LibUtils.hasCredentials() && document.isOnlineAllowed()) {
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

    private Unit openDetailScreen(Client client) {
        // Runs from the loyalty prompt's Yes button. It marks the client for bonus loyalty and
        // opens the client detail dialog. It returns Unit because the prompt's actions are Kotlin
        // lambdas.
        Bundle extras = new Bundle();
        client.setBonusLoyalty();
        extras.putSerializable("arg_object", client);
        int typeDialog = R.id.client_detail_dlg;
        showDialog(typeDialog, extras);
        return Unit.INSTANCE;
    }

    /**
     * Creates the document through WelvarioApi, passing null for both middle arguments. A non-empty
     * "document_id" from the response becomes the external id.
     */
    private void createDocumentV3(final Receipt document, final boolean isWarnLowestPrice, final boolean isWarnNegativeQty,
                                  final Integer registerNumber)
    {
        // Used for KKT type 9. A detached fragment throws before anything is sent.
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

                TreeMap extra = new TreeMap();

                // The extra map stays empty here. Only the returned "document_id" is kept, and
                // only when it is non-empty.
                JSONObject jData = response.optJSONObject("data");
                if (jData != null) {
                    String id = jData.optString("document_id", "");
                    if (!TextUtils.isEmpty(id)) {
                        document.setDocId(id);
                    }
                }

                document.setSended(true);
                if (LibUtils.hasCredentials() && document.isOnlineAllowed()) {
                    createDocumentWithUds(document, isWarnLowestPrice, isWarnNegativeQty, registerNumber, false, true, extra);
                } else {
                    saveDocument(document, isWarnLowestPrice, isWarnNegativeQty, registerNumber, false, true, extra);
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

    private Unit selectClient() {
        // Runs from the loyalty prompt's second button. It applies the selected client's discount
        // through the cart with the "client" comment.
        addSaleItem(null, -1, selectedClient.getDiscount(), "client");
        return Unit.INSTANCE;
    }

    private void updatePresentation(
            HashMap analyticsData,
            List cartItems
    ) {
        // The display content is built from cart.getItems(). A failure adds the error and the
        // function name to analyticsData and tracks them instead of throwing.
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
        // Request 505 brings the reply back through onActivityResult to handleFenrivioResult.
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
            // The reply's "data" map gives the receipt URL and id. The whole map is stored as JSON
            // meta on the receipt and on each of its orders.
            HashMap<String, Object> outData = (HashMap<String, Object>) extras.getSerializable("data");
            if (currentOrder != null && outData != null) {
                currentOrder.setReceiptUrl((String) outData.get("url"));
                JSONObject metaTree = new JSONObject(outData);
                Log.d("FrgMain", "onFenrivioResponseReceived: meta = " + metaTree.toString());
                String id = String.valueOf(outData.get("id"));
                currentOrder.setDocId(id);
                currentOrder.setSended(true);
                currentOrder.setShift(cashierCode);
                for (Document doc : (ArrayList<Document>) currentOrder.getOrders()) {
                    doc.setMeta(metaTree.toString());
                }
                currentOrder.setMeta(metaTree.toString());
                currentOrder.setMeta(metaTree.toString());

                // The receipt is printed with the local formatter and the URL as tail, then saved
                // without printing again.
                ReceiptPrinter.printList(new ReceiptFormatter().buildReceipt(currentOrder), currentOrder.getReceiptUrl(), Boolean.TRUE);
                if (LibUtils.hasCredentials() && currentOrder.isOnlineAllowed()) {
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

    private void createKktDocument(final Receipt document, final boolean showCashDrawer, final boolean printCopy, final Integer printerIndex) {
        // Used for KKT type 2. The receipt goes through FiscalService.sendCorrection. Callbacks
        // are posted to the main thread through the activity captured at the start; if that
        // activity was null, they are dropped.
        final Context ctx = getContext();
        if (ctx == null) {
            throw new NullPointerException("ctx == null");
        }

        EventTracker.trackEventPairs("papp_document_try_create", "KKT",
                KktHelper.getKktCode(), "uuid", document.getUuid(), "number", document.getNumber());
        final ProgressDialog progress = DialogHelper.showProgress(ctx, LibApp.getResourcesFromApp().getString(R.string.dialog_data_wait));
        final Activity activity = getActivity();
        final FiscalService fiscalService = FiscalService.getInstance();
        // The printer is refreshed up front when the first flag is set; dispatchPrint passes
        // hasCash there.
        if (showCashDrawer) {
            ReceiptPrinter.refresh();
        }

        FiscalService.ActionCallback callback = new FiscalService.ActionCallback() {

            @Override
            public void onSuccess() {
                if(activity != null) {
                    activity.runOnUiThread(() -> {
                        EventTracker.trackEventPairs("papp_document_created", "KKT",
                                KktHelper.getKktCode(), "uuid", document.getUuid(), "number", document.getNumber());

                        try {
                            if (progress.isShowing()) {
                                progress.dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        document.setFiscal(true);
                        if (LibUtils.hasCredentials() && document.isOnlineAllowed()) {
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


                        try {
                            AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(ctx);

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
        // Per-line discount dialog. The money option is preselected when the line already has a
        // sum discount, and percent otherwise.
        Bundle bundle = new Bundle();
        bundle.putString("arg_dialog_title", LibApp.getResourcesFromApp().getString(R.string.dialog_enter_discount_title));
        bundle.putString("arg_product_id", item.getProduct().getId());
        bundle.putInt("arg_product_position", itemIndex);
        bundle.putString("arg_dialog_percent", Money.format(item.getDiscountPercent(), 2, true));
        bundle.putString("arg_dialog_money", Money.format(item.getDiscountSum(), 2, true));
        bundle.putDouble("arg_dialog_total", item.getSubtotal());
        bundle.putInt("arg_dialog_discount_type", item.getDiscountSum() != 0.0d ? R.id.radio_money : R.id.radio_percent);
        showDialog(R.id.dialog_check_discount, bundle);
    }

    private void createDocumentSimple(final Receipt document, final boolean showCashDrawer, final boolean printCopy, final Integer printerIndex, final boolean printOnly, final boolean delay2) {
        // Same as createDocumentWithUds without extra print data.
        createDocumentWithUds(document, showCashDrawer, printCopy, printerIndex, printOnly, delay2, null);
    }

    private void showMarkingDialog(SaleItem item, int itemIndex) {
        // The line position and product id let the dialog write the marking back to the right
        // line. The price goes through Money.toMinor with zero digits.
        Bundle bundle = new Bundle();
        bundle.putString("arg_product_id", item.getProduct().getId());
        bundle.putString("arg_product_marking_type", item.getProduct().getMarkingCode());
        bundle.putInt("arg_product_position", itemIndex);
        bundle.putInt("arg_product_price", Money.toMinor(item.getPrice(), 0));
        bundle.putString("arg_product_name", item.getProduct().getName());
        showDialog(R.id.dialog_marking, bundle);

    }

    final void createDocumentWithUds(final Receipt document, final boolean showCashDrawer,
                                     final boolean printCopy, final Integer printerIndex, final boolean printOnly,
                                     final boolean delay2, final TreeMap extra_info) {
        // Loyalty step between fiscalization and the final save. A bonus service built from the
        // current config is observed for this receipt, and the first non-idle result decides what
        // happens: success saves, a failure offers retry or skip, and a loyalty error offers
        // buttons chosen by its type.
        final Context ctx = getContext();
        if (ctx == null) {
            throw new NullPointerException("ctx == null");
        }

        final ProgressDialog progress = DialogHelper.showProgress(ctx,
                getString(R.string.loyalty_progress, LibUtils.getIntegrationName()));

        final BonusService bonusService = BonusServiceProvider.instance.create(
                BonusSystemConfig.create());
        // When no bonus service is configured, the flow ends with an error message; the receipt is
        // neither saved nor reset.
        if (bonusService == null) {
            try {
                if (progress.isShowing()) {
                    progress.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            ErrorMessageHelper.showErrorMessage(LibApp.getResourcesFromApp().getString(R.string.loyalty_error));
            return;
        }

        final LiveData liveData =
                bonusService.observeLoyalty(DocumentUtils.toSnapshot(document));

        final String title = LibApp.getResourcesFromApp().getString(R.string.uds_tag, LibUtils.getIntegrationName());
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

                // The observer is removed before acting, so a later emission cannot save twice.
                // Retry starts a fresh observation through a new call.
                liveData.removeObserver(this);

                if (result instanceof Result.Failure) {
                    Context ctx = getContext();
                    if (ctx != null) {
                        try {
                            AlertDialogBuilder builder = new AlertDialogBuilder(ctx);
                            builder.setTitle(title);
                            builder.setMessage(LibApp.getResourcesFromApp().getString(R.string.loyalty_error));
                            builder.setCancelable2(false);
                            builder.setPositiveButtonWithAction(R.string.retry, () -> {
                                createDocumentWithUds(document, showCashDrawer,
                                        printCopy, printerIndex, printOnly, delay2, extra_info);
                                return Unit.INSTANCE;
                            });
                            // Skip returns the receipt to an editable state through finishSale
                            // instead of saving it.
                            builder.setNegativeButtonWithAction(R.string.button_skip, () -> {
                                finishSale(document);
                                return Unit.INSTANCE;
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

                            // Fiscal-type errors get a finish button that opens the receipt with
                            // its title; credit types get a close button that opens it without a
                            // code. Both also get skip. Any other error offers skip and a plain
                            // cancel.
                            if (isFiscalType(error)) {
                                builder.setPositiveButtonWithAction(R.string.finish, () -> {
                                    openDocument(document, getDocumentTitle(document));
                                    return Unit.INSTANCE;
                                });
                            } else if (isCreditType(error)) {
                                builder.setPositiveButtonWithAction(R.string.button_close, () -> {
                                    openDocument(document, null);
                                    return Unit.INSTANCE;
                                });
                            } else {
                                builder.setPositiveButtonWithAction(R.string.button_skip, () -> {
                                    finishSale(document);
                                    return Unit.INSTANCE;
                                });
                            }

                            if (isFiscalType(error) || isCreditType(error)) {
                                builder.setNegativeButtonWithAction(R.string.button_skip, () -> {
                                    finishSale(document);
                                    return Unit.INSTANCE;
                                });
                            } else {
                                builder.setNegativeButton(R.string.button_cancel);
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

                    // A fiscal id returned by the loyalty service becomes the receipt's POS
                    // register account before the save.
                    if (!TextUtils.isEmpty(info.getFiscalId())) {
                        document.setPosRegisterAccount(info.getFiscalId());
                    }
                    saveDocument(document, showCashDrawer, printCopy, printerIndex,
                            printOnly, delay2, extra_info);
                }
            }
        });
    }

    private void searchBarcodeFromPrefs() {
        // Picks up a code the scan flow stored in preferences, removes it so it runs once, and
        // types it into the field remembered when scanning started. The product search is the
        // default.
        Log.v("POSPAY", "searchBarcodeByPrefs");
        SharedPreferences pre = LibApp.getPreferences();
        if (pre == null) return;

        String code = pre.getString("arg_barcode", "").trim();
        int current = pre.getInt("arg_barcode_field", R.id.barcode_input);

        Log.v("POSPAY", "searchBarcodeByPrefs bc>>" + code);
        // the stored barcode is consumed only once
        SharedPreferences.Editor editor = pre.edit();
        editor.remove("arg_barcode");
        editor.remove("arg_barcode_field");
        editor.apply();

        if (!TextUtils.isEmpty(code) && !hasPendingDialog()) {
            Log.v("POSPAY", "searchByBarcode bc>>" + code);
            setSearchText(code, current);
        }
    }

    private void setSearchText(String text, int current) {
        // R.id.barcode_field targets the client input and R.id.barcode_input the product search;
        // other ids do nothing. Setting the text runs the field's watcher, so the search filters
        // as if the code were typed.
        switch (current) {
            case R.id.barcode_field:
                if (clientInput != null) {
                    clientInput.requestFocus();
                    clientInput.setText(text);
                }
                break;
            case R.id.barcode_input:
                if (barcodeField != null) {
                    barcodeField.requestFocus();
                    barcodeField.setText(text);
                }
        }

    }

    private void proceedToSale() {
        // Add-to-cart action. It needs cart items and a client. Depending on the bonus settings,
        // the receipt goes through the bonus confirmation dialog or straight to confirmPayment.
        if (cart.hasItems()) {
            if (selectedClient == null) {
                try {
                    LibUtils.showToast(getActivity(), R.string.label_customer_must_not_be_null, Toast.LENGTH_SHORT);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                if (LibUtils.getBonusEnabled()) {
                    // With bonuses enabled, only a loyalty member on a sale sees the bonus dialog.
                    // Without bonuses, a sale with credentials and the INCLUDE tax mode opens the
                    // same dialog, prefilled with the first phone of a client that is not the
                    // default.
                    if (selectedClient.isBonusLoyalty() && docType == OperationType2.SALE) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("arg_client", selectedClient);
                        bundle.putSerializable("arg_doc", getDocument());
                        showDialog(R.id.dialog_confirm_bonus, bundle);
                    } else {
                        // getDocument is called to copy the cart into document, which
                        // confirmPayment then reads directly.
                        getDocument();
                        confirmPayment();
                    }
                } else {
                    if (LibUtils.hasCredentials() && docType == OperationType2.SALE
                            && LibUtils.getTaxesType().getMode() == FilterMode.INCLUDE) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("arg_doc", getDocument());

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
        // Posts the receipt to the server. When "status" is true, it stores the server id, updates
        // the panel if it still shows this receipt, refreshes the client for a sale, and replaces
        // the cached receipt. nowTime measures the round trip for the metric.
        long nowTime = DateUtils.getNowMillis();
        ApiClient.createDoc("SaveDoc", document, document.getDocType().getType(),
                document.toJson(), new ApiClient.ResponseCallback() {
            public void handleResponse(JSONObject responce) {
                if (responce != null && responce.optBoolean("status", false)) {
                    Log.v("DOC", "responce doc >> " + responce);

                    long nowTime2 = DateUtils.getNowMillis();
                    long tm = nowTime2 - nowTime;
                    sendDocumentMetric(document, showCashDrawer, printCopy, tm);

                    OperationType2 type = document.getDocType().getType();

                    JSONObject data = responce.optJSONObject("data");
                    if (data != null) {
                        String docId = data.optString("_id", "");
                        document.setId(docId);
                        document.setSended(true);

                        Receipt cur = panel.getCurrentDoc();
                        // The panel is updated only while its drawer is open and its receipt
                        // matches by name and exact sum, so a response that arrives after the
                        // cashier started another receipt leaves that receipt alone.
                        if (panel.isDrawerOpen() && cur != null && TextUtils.equals(cur.getName(), document.getName())
                                && Double.compare(cur.getSum(), document.getSum()) == 0) {
                            panel.onDocSended(document, extra_info);
                        }

                        if (type == OperationType2.SALE) {
                            JSONObject to = data.optJSONObject("to");
                            if (to != null) {
                                // For a sale, the server can return the client under "to". Its id
                                // and name replace the local ones, and the full client is then
                                // fetched to refresh the cache and the dropdown.
                                Counterparty cagent = document.getTarget();
                                cagent.setId(to.optString("_id", cagent.getId()));
                                cagent.setName(to.optString("name", cagent.getName()));
                                document.setTarget(cagent);

                                final String id = cagent.getId();
                                if (!TextUtils.isEmpty(id)) {
                                    ApiClient.getClient("SaveClient", id, new ApiClient.ResponseCallback() {
                                        public void handleResponse(JSONObject client) {
                                            if (client != null && client.optBoolean("status", false)) {
                                                JSONObject obj = client.optJSONObject("data");
                                                if (obj != null) {
                                                    Client cl = Client.fromJson(obj);
                                                    if (cl != null) {
                                                        LibCache.replaceClient(cl);
                                                        if (selectedClient != null && TextUtils.equals(selectedClient.getId(), id)) {
                                                            selectedClient = cl;
                                                        }
                                                        setClients(LibCache.getClients(), selectedClient);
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

                        LibCache.replaceDocumentAsync(document);
                    }
                    
                } else {
                    // A null response or a false status gives an empty error code, and that case
                    // is shown.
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
        // Price dialog for one line, prefilled with its current price to two decimals.
        // onItemAction blocks it for cashiers on sale lines without free price.
        Bundle bundle = new Bundle();
        bundle.putString("arg_dialog_title", LibApp.getResourcesFromApp().getString(R.string.discount_order));
        bundle.putString("arg_product_id", item.getProduct().getId());
        bundle.putInt("arg_product_position", itemIndex);
        bundle.putString("arg_dialog_ext", Money.format(item.getPrice(), 2, true));
        bundle.putInt("arg_dialog_digit", 2);
        showDialog(R.id.dialog_ext, bundle);
    }

    private void sendDocumentMetric(Receipt doc, boolean showCashDrawer, boolean printPaper, long tm2) {

        // The metric carries the KKT name (null when getKktType returns -1), the round-trip time,
        // and whether any line has a free price. The response is only logged.
        String msg = KktHelper.getKktType() != -1 ? KktHelper.getKktName() : null;

        boolean hasFreePrice = false;
        for (SaleItem item : doc.getProductsCopy()) {
            if (item.getProduct().isFreePrice()) {
                hasFreePrice = true;
                break;
            }
        }

        JSONObject json = doc.buildReceiptJson(showCashDrawer, printPaper, tm2, false, msg, hasFreePrice);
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
        // Set products are edited with 0 decimal places and all others with 3, so a weighed item
        // can take values like 1.250.
        int digits = product.getType().getKind() == ProductKind.SET ? 0 : 3;
        Bundle bundle = new Bundle();
        bundle.putString("arg_dialog_title", LibApp.getResourcesFromApp().getString(R.string.dialog_weight_title));
        bundle.putString("arg_product_id", product.getId());
        bundle.putInt("arg_product_position", itemIndex);
        bundle.putString("arg_dialog_ext", Money.format(item.getQuantity(), digits, true));
        bundle.putInt("arg_dialog_digit", digits);
        bundle.putBoolean("arg_dialog_is_weight", product.isWeighed());
        showDialog(R.id.dialog_weight, bundle);
    }

    private void chooseRegister() {
        // Empty-panel action. With no registers, a toast says "not found" when a sync timestamp
        // exists and "not loaded" otherwise. A single register opens its shift directly; several
        // open the selection dialog.
        ArrayList registers = LibUtils.getAccountsForUser();
        if (registers.isEmpty()) {
            if (LibCache.hasSyncTimestamp()) {
                ErrorMessageHelper.showToast(getContext(), LibApp.getResourcesFromApp().getString(R.string.document_register_not_found));
            } else {
                ErrorMessageHelper.showToast(getContext(), LibApp.getResourcesFromApp().getString(R.string.document_register_not_loaded));
            }
        } else if (registers.size() == 1) {
            onDocItem((Receipt2) registers.get(0));
        } else {
            Bundle bundle = new Bundle();
            bundle.putSerializable("arg_registers", registers);
            showDialog(R.id.dialog_register, bundle);
        }
    }

    private void applyRegister(Receipt2 register) {
        // Used for KKT type 12. The external app's shift is checked before the server shift is
        // opened.
        FenrivioNetwork.checkShift(requireActivity());
        openShiftWithLocation(register);
    }

    private void openShiftWithLocation(final Receipt2 receipt) {

        // Opens a server shift for the chosen register with device details. An IP location lookup
        // runs first, and its address and coordinates fill the payload. If the lookup fails, the
        // shift is opened with the local values. On success the shift is saved, terminal codes and
        // store are reloaded, the device day is opened and the shift dialog is shown.
        final String registerId = receipt.getId();

        // While the request runs, the bonus button is shown and the sale controls and empty panel
        // are hidden. Every response hides the button and shows the empty panel first.
        if (bonusButton != null)
            bonusButton.setVisibility(View.VISIBLE);

        if (addButton != null)
            addButton.setVisibility(View.GONE);

        if (footerView2 != null)
            footerView2.setVisibility(View.GONE);

        if (emptyPanel != null)
            emptyPanel.setVisibility(View.GONE);

        // The payload starts from the local IP and stored coordinates, so it is complete even when
        // the lookup fails.
        final JSONObject jsonLocation = new JSONObject();

        try {
            jsonLocation.put("lat", LibUtils.getLatitude());
            jsonLocation.put("lng", LibUtils.getLongitude());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final JSONObject jsonUser = new JSONObject();
        try {
            jsonUser.put("os", "Android");
            jsonUser.put("os_ver", Build.VERSION.RELEASE);
            jsonUser.put("type", "mobile");
            jsonUser.put("ip", LibUtils.getLocalIpAddress());
            jsonUser.put("location", jsonLocation);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final JSONObject jsonOpenShift = new JSONObject();
        try {
            jsonOpenShift.put("_register", registerId);
            jsonOpenShift.put("open", DateUtils.getCurrentDateTime());
            jsonOpenShift.put("device", jsonUser);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiClient.getIpLocation("FrgMain", new ApiClient.ResponseCallback() {
            public void handleResponse(JSONObject jsonObject) {

                if (jsonObject != null) {
                    String ipAddr = jsonObject.optString("query", LibUtils.getLocalIpAddress());
                    double lat = jsonObject.optDouble("lat", LibUtils.getLatitude());
                    double lon = jsonObject.optDouble("lon", LibUtils.getLongitude());

                    Location locMobile = LibUtils.getLocation();

                    // Non-zero GPS values win over the lookup. Example: the lookup gives (55.7,
                    // 37.6) and GPS gives (55.75, 0): latitude 55.75 comes from GPS and longitude
                    // 37.6 from the lookup.
                    if (locMobile != null) {
                        if (locMobile.getLatitude() != 0)
                            lat = locMobile.getLatitude();

                        if (locMobile.getLongitude() != 0)
                            lon = locMobile.getLongitude();
                    }

                    try {
                        jsonLocation.put("lat", lat);
                        jsonLocation.put("lng", lon);
                        jsonUser.put("ip", ipAddr);
                        jsonUser.put("location", jsonLocation);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                try {
                    jsonOpenShift.put("device", jsonUser);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                ApiClient.openShift("FrgMain", jsonOpenShift, new ApiClient.ResponseCallback() {
                    public void handleResponse(JSONObject jsonObject) {

                        if (bonusButton != null)
                            bonusButton.setVisibility(View.GONE);

                        if (emptyPanel != null)
                            emptyPanel.setVisibility(View.VISIBLE);

                        // Success needs a true "status" and a shift parsed from "data". A false
                        // status toasts the "error" text.
                        if (jsonObject != null && jsonObject.optBoolean("status", false)) {

                            CashShift shift = CashShift.fromJson(jsonObject.optJSONObject("data"));

                            if (shift != null) {

                                EventTracker.trackEventPairs("papp_shift_open", "number", shift.getNumber(), "spot", "fragment#1");

                                LibUtils.saveShift(shift);

                                ArrayList shifts = new ArrayList<>();
                                shifts.add(shift);

                                LibCache.saveShifts(shifts);

                                loadTerminalCodes();
                                loadCurrentStore();

                                FiscalService.getInstance().openDay(LibUtils.getName(), null);

                                if (isConfigComplete()) {

                                    emptyPanel.setVisibility(View.GONE);

                                    addButton.setVisibility(View.VISIBLE);
                                    footerView2.setVisibility(View.VISIBLE);

                                    AnalyticsLogger.logAsync("shift_opened", "shift_name", LibApp.getResourcesFromApp().getString(R.string.format_shift_number, shift.getNumber()));

                                } else {
                                    emptyPanel.setVisibility(View.VISIBLE);

                                    addButton.setVisibility(View.GONE);
                                    footerView2.setVisibility(View.GONE);
                                }

                                FragmentActivity activity = getActivity();

                                if (activity instanceof ActMain)
                                    ((ActMain) activity).updateActionBar();

                                // Applying the store id empties the cart for the new shift and
                                // reloads an unsent receipt into it.
                                applyStoreId(store.getId());
                                setPanelList(LibCache.getAccounts());

                                Bundle bundle = new Bundle();

                                bundle.putString("arg_dialog_title", LibApp.getResourcesFromApp().getString(R.string.format_shift_number, shift.getNumber()));
                                bundle.putString("arg_store", store.getName());
                                // MainFragment.this.registerId is the field just reloaded, not the
                                // local registerId captured at the start of this method.
                                bundle.putString("arg_register", LibCache.getRegisterName(MainFragment.this.registerId));

                                bundle.putDouble("arg_money_start", shift.getMoneyStart() != null ? shift.getMoneyStart() : 0);

                                showDialog(R.id.dlg_shift, bundle);
                            }

                        } else {
                            ErrorMessageHelper.showToast(getContext(), jsonObject != null ? jsonObject.optString("error", "") : "");
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                        ErrorMessageHelper.showError(volleyError);

                        AppLogger.logVolleyError(volleyError);

                        if (bonusButton != null)
                            bonusButton.setVisibility(View.GONE);

                        if (emptyPanel != null)
                            emptyPanel.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onResponse(Object response) {
                        handleResponse((JSONObject) response);
                    }
                });

            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {

                AppLogger.logVolleyError(volleyError);

                // The fallback request repeats the same handling; only the tracked spot name
                // differs.
                ApiClient.openShift("FrgMain", jsonOpenShift, new ApiClient.ResponseCallback() {
                    public void handleResponse(JSONObject jsonObject) {

                        if (bonusButton != null)
                            bonusButton.setVisibility(View.GONE);

                        if (emptyPanel != null)
                            emptyPanel.setVisibility(View.VISIBLE);

                        if (jsonObject != null && jsonObject.optBoolean("status", false)) {

                            CashShift shift = CashShift.fromJson(jsonObject.optJSONObject("data"));

                            if (shift != null) {

                                EventTracker.trackEventPairs("papp_shift_open", "number", shift.getNumber(), "spot", "franment#2");

                                LibUtils.saveShift(shift);

                                ArrayList shifts = new ArrayList<>();
                                shifts.add(shift);

                                LibCache.saveShifts(shifts);

                                loadTerminalCodes();
                                loadCurrentStore();

                                FiscalService.getInstance().openDay(LibUtils.getName(), null);

                                if (isConfigComplete()) {

                                    emptyPanel.setVisibility(View.GONE);

                                    addButton.setVisibility(View.VISIBLE);
                                    footerView2.setVisibility(View.VISIBLE);

                                    AnalyticsLogger.logAsync("shift_opened", "shift_name", LibApp.getResourcesFromApp().getString(R.string.format_shift_number, shift.getNumber()));

                                } else {
                                    emptyPanel.setVisibility(View.VISIBLE);

                                    addButton.setVisibility(View.GONE);
                                    footerView2.setVisibility(View.GONE);
                                }

                                FragmentActivity activity = getActivity();

                                if (activity instanceof ActMain)
                                    ((ActMain) activity).updateActionBar();

                                applyStoreId(store.getId());
                                setPanelList(LibCache.getAccounts());

                                Bundle bundle = new Bundle();

                                bundle.putString("arg_dialog_title", LibApp.getResourcesFromApp().getString(R.string.format_shift_number, shift.getNumber()));
                                bundle.putString("arg_store", store.getName());
                                bundle.putString("arg_register", LibCache.getRegisterName(MainFragment.this.registerId));

                                bundle.putDouble("arg_money_start", shift.getMoneyStart() != null ? shift.getMoneyStart() : 0);

                                showDialog(R.id.dlg_shift, bundle);
                            }

                        } else {
                            ErrorMessageHelper.showToast(getContext(), jsonObject != null ? jsonObject.optString("error", "") : "");
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                        ErrorMessageHelper.showError(volleyError);

                        AppLogger.logVolleyError(volleyError);

                        if (bonusButton != null)
                            bonusButton.setVisibility(View.GONE);

                        if (emptyPanel != null)
                            emptyPanel.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onResponse(Object response) {
                        handleResponse((JSONObject) response);
                    }
                });
            }

            @Override
            public void onResponse(Object response) {
                handleResponse((JSONObject) response);
            }
        });
    }

    private void requestTerminalOperation(Receipt2 receipt) {

        Context context = getContext();

        // Skipped while detached. The callback keeps the captured context for its toasts.
        if (context != null)
            ZposOperations.startBasicOperation(getContext(), result -> handleResult(receipt, context, result));
    }

    private void updateActionBarColor() {

        FragmentActivity activity = getActivity();

        if (activity == null)
            return;

        ActionBar supportActionBar = ((AppCompatActivity) activity).getSupportActionBar();

        if (supportActionBar == null)
            return;

        // Sale and return get their own bar colors; any other type keeps the current color. The
        // menu is redrawn afterwards.
        switch (docType) {
            case SALE:
                supportActionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(activity, R.color.bar_sale)));
                break;
            case RETURN_SALE:
                supportActionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(activity, R.color.bar_return_sale)));
                break;
            default:
                break;
        }

        refreshToolbar();
    }

    /**
     * The bar's colour has changed; the activity redraws its menu over it.
     */
    private void refreshToolbar() {
        FragmentActivity activity = getActivity();
        if (activity != null)
            activity.invalidateOptionsMenu();
    }

    private void updateActionBarTitle() {

        FragmentActivity activity = getActivity();

        if (activity == null)
            return;

        ActionBar supportActionBar = ((AppCompatActivity) activity).getSupportActionBar();

        if (supportActionBar == null)
            return;

        SharedPreferences preferences = LibApp.getPreferences();

        if (preferences == null)
            return;

        Resources resources = LibApp.getResourcesFromApp();

        // The title joins the type name and the saved store name. Examples: on a tablet "<main
        // title>: <type> (<store>)", on a phone "<type> (<store>)". An empty part is dropped
        // together with its separator.
        String storeName = preferences.getString("pref_store_name", resources.getString(R.string.value_not_set));
        String typeName;

        switch (docType) {
            case SALE:
                typeName = resources.getString(R.string.doc_type_sale);
                break;
            case RETURN_SALE:
                typeName = resources.getString(R.string.doc_type_return_sale);
                break;
            default:
                typeName = "";
                break;
        }

        if (LibUtils.isTablet()) {
            String typePart = !TextUtils.isEmpty(typeName) ? ": " + typeName : typeName;
            String storePart = !TextUtils.isEmpty(storeName) ? " (" + storeName + ")" : storeName;
            supportActionBar.setTitle(resources.getString(R.string.title_main) + typePart + storePart);
        } else {
            supportActionBar.setTitle((!TextUtils.isEmpty(typeName) ? typeName + " " : typeName)
                    + (!TextUtils.isEmpty(storeName) ? "(" + storeName + ")" : storeName));
        }
    }

    private void openShiftForKkt(Receipt2 receipt) {

        // Picks the device shift step by KKT type. The steps shown here call openShiftWithLocation
        // on success. Types 2, 5 and 10, like any unlisted type, open the server shift directly.
        // The default label comes before case 13, which does not change how cases match.
        switch (KktHelper.getKktType()) {
            case 0:
                syncTerminalDataThen(receipt);
                break;
            case 1:
                syncSettingsThen(receipt);
                break;
            case 3:
                syncOrdersThen(receipt);
                break;
            case 4:
                connectDeviceThenOpenShift(receipt);
                break;
            case 6:
                loadShiftDataThen(receipt);
                break;
            case 7:
                openShiftWithLocation(receipt);
                break;
            case 8:
                refreshCatalogThen(receipt);
                break;
            case 9:
                uploadOrdersThen(receipt);
                break;
            case 11:
                LibApp.getPlatform().onResult(createOperationCallback(receipt));
                break;
            case 12:
                applyRegister(receipt);
                break;
            default:
                openShiftWithLocation(receipt);
                break;
            case 13:
                startBraleraThen(receipt);
                break;
        }
    }

    private void addClientIfAllowed() {

        Resources resources = LibApp.getResourcesFromApp();

        // Checks the client permission with the current client count. Each refusal kind shows its
        // own message, and success continues to the add-client flow.
        switch (Permissions.checkAccess("clients", 2, clientList.size())) {
            case FAIL: {
                Bundle bundle = new Bundle();
                bundle.putString("arg_dialog_title", resources.getString(R.string.title_clients_not_allowed));
                bundle.putString("arg_dialog_msg", resources.getString(R.string.error_clients_not_allowed));
                showDialog(R.id.dialog_message, bundle);
                break;
            }
            case FAIL_LIMIT: {
                Bundle bundle = new Bundle();
                bundle.putString("arg_dialog_title", resources.getString(R.string.title_clients_limit));
                bundle.putString("arg_dialog_msg", resources.getString(R.string.error_clients_limit));
                showDialog(R.id.dialog_message, bundle);
                break;
            }
            case FAIL_TARIF: {
                Bundle bundle = new Bundle();
                bundle.putString("arg_dialog_title", resources.getString(R.string.title_clients_tariff));
                bundle.putString("arg_dialog_msg", resources.getString(R.string.error_clients_tariff));
                showDialog(R.id.dialog_message, bundle);
                break;
            }
            case FAIL_USER: {
                Bundle bundle = new Bundle();
                bundle.putString("arg_dialog_title", resources.getString(R.string.title_clients_user));
                bundle.putString("arg_dialog_msg", resources.getString(R.string.error_clients_user));
                showDialog(R.id.dialog_message, bundle);
                break;
            }
            case SUCCESS:
                showAddClientDialog();
                break;
            default:
                break;
        }
    }

    private void connectDeviceThenOpenShift(Receipt2 receipt) {

        // Used for KKT type 4. It connects to the device and opens its shift, and only then opens
        // the server shift.
        ProgressDialog progress = DialogHelper.showProgress(getContext(), LibApp.getResourcesFromApp().getString(R.string.progress_connecting));

        AmanUtils.openShift(new AmanUtils.Callback() {
            @Override
            public void onFailure(String code, String message) {
                try {
                    if (progress.isShowing())
                        progress.dismiss();

                    AlertDialogBuilder builder = new AlertDialogBuilder(MainFragment.this.getContext());
                    builder.setTitleRes(R.string.title_error);
                    builder.setMessage(TextUtils.isEmpty(message) ? LibApp.getResourcesFromApp().getString(R.string.error_device_connect) : message);
                    builder.setPositiveButton(R.string.button_ok);
                    builder.show2();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    if (progress.isShowing())
                        progress.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                openShiftWithLocation(receipt);
            }
        });
    }

    public void loadDocument(String productId) {

        // Adds a cached product to the cart by id and updates the customer display. Unknown ids
        // are ignored.
        Product product = LibCache.getProduct(productId);

        if (product == null)
            return;

        cart.addItem(product);
        cart.updateTotals();

        showCustomerDisplay();

        // A weighed product is added again with zero quantity for the weight to be entered.
        if (!product.hasMarkingCode() && product.isWeighed()) {
            ArrayList<SaleItem> saleItems = cart.getItems();

            if (saleItems == null || saleItems.isEmpty())
                return;

            int index = saleItems.size() - 1;
            SaleItem saleItem = saleItems.get(index);

            // The weight dialog opens only when the last cart line is this product. Its index lets
            // the dialog write the weight back to that line.
            if (saleItem != null && TextUtils.equals(saleItem.getProduct().getId(), product.getId())) {

                saleItem = new SaleItem(saleItem);
                saleItem.setQuantity(0);

                showWeightDialog(saleItem, index);
            }
        }
    }

    public void setDocumentTexts(String headerText, String footerText) {

        // Builds the open receipt first when there is none, then sets its header and footer.
        if (document == null)
            getDocument();

        document.setHeaderText(headerText);
        document.setFooterText(footerText);
    }

    public void cancelDocument() {

        Context context = getContext();

        // The cancelled sum is logged only when the cart has items. For KKT type 0, a receipt open
        // on the device is cancelled before the screen is reset.
        if (cart.hasItems())
            AnalyticsLogger.logAsync("doc_canceled", "sum", cart.getLineDiscountTotal(), "currency", LibUtils.getCurrency(), "doc_type", getDocument().getDocType().getKey());

        if (KktHelper.getKktType() == 0 && context != null)
            AtolUtils.cancelReceiptAsync(context, null);

        resetDocument();

        showCustomerDisplay();
    }

    public void setPanelBitmap(Bitmap paymentQRCode) {
        panel.setBitmap(paymentQRCode);
    }

    public void clearPanel() {
        panel.showMain();
    }

    public void setPanelList(List accounts) {
        panel.setTerminals(accounts);
    }

    public void setSelectedClient(Client fromClient) {

        // Applies a client choice. It releases the pending dialog callback, refreshes the client
        // from the server in the background, copies it into selectedClient, and applies its
        // discount or loyalty prompt. A null client clears the selection.
        AppLogger.logVerbose("CLIENT", "setSelectedClient >> " + fromClient);

        Map evParams = new HashMap();

        if (actionHandler != null && actionHandler.callbackHolder != null) {
            DialogHolder holder = actionHandler.callbackHolder;
            if (holder != null)
                holder.release();
        }

        // Получаем данные клиента по API и обновляем его в кэше.
        if (fromClient != null) {

            // The server copy replaces the cached client and, while it is still selected,
            // selectedClient. The dropdown is rebuilt only while attached.
            ApiClient.getClient("SaveClient", fromClient.getId(), new ApiClient.ResponseCallback() {
                public void handleResponse(JSONObject responseObj) {

                    Log.v("SSS", "client >> " + responseObj);

                    if (responseObj == null || !responseObj.optBoolean("status", false))
                        return;

                    JSONObject data = responseObj.optJSONObject("data");

                    if (data == null)
                        return;

                    Client client = Client.fromJson(data);

                    if (client == null)
                        return;

                    LibCache.replaceClient(client);

                    if (selectedClient != null && TextUtils.equals(selectedClient.getId(), client.getId()))
                        selectedClient = client;

                    if (getContext() != null)
                        setClients(LibCache.getClients(), selectedClient);
                }

                @Override
                public void onResponse(Object response) {
                    handleResponse((JSONObject) response);
                }

                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    AppLogger.logVolleyError(volleyError);
                }
            });
        }

        if (fromClient != null) {

            selectedClient = new Client(fromClient);
            LibUtils.setAppSetClientId(!TextUtils.isEmpty(selectedClient.getId()) ? selectedClient.getId() : null);

            // With bonuses enabled, no discount is applied here. A non-member who is not the
            // default client is asked to enrol or pick another client. With bonuses off, the
            // client's discount is applied at once.
            if (LibUtils.isBonusEnabled()) {
                if (!selectedClient.isBonusLoyalty() && !selectedClient.isDefaultFlag()) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(getContext());
                    builder.setTitleRes(R.string.loyalty_title)
                            .setMessageRes(R.string.loyalty_client_not_member)
                            .setCancelable2(false)
                            .setPositiveButtonWithAction(R.string.button_yes, () -> openDetailScreen(fromClient))
                            .setNegativeButtonWithAction(R.string.button_select_other_client, () -> selectClient());
                    builder.show2();
                }
            } else {
                addSaleItem(null, -1, selectedClient.getDiscount(), "client");
            }


            if (clientInput != null) {
                clientInput.setText(fromClient.getName());
                clientInput.clearFocus();
                barcodeField.requestFocus();
            }

            evParams.put("client_id", fromClient.getId());
            evParams.put("client_name", fromClient.getName());

            EventTracker.trackEvent("papp_client_set", evParams, null);

        } else {

            if (clientInput != null)
                clientInput.setText(null);

            if (selectedClient != null) {
                // The receipt discount is removed only while it still equals the old client's
                // discount, so a discount set to another value stays.
                if (selectedClient.getDiscount() == cart.getDiscountAmount())
                    addSaleItem(null, -1, 0, "client");

                selectedClient = null;
            }

            LibUtils.setAppSetClientId(null);

            evParams.put("client_id", "null");
            evParams.put("client_name", "null");

            EventTracker.trackEvent("papp_client_set", evParams, null);
        }
    }

    public void resetDocument() {

        // Starts a fresh receipt. It clears the cart and applies the current client's discount,
        // resets the search, drops the old receipt from the activity's open list, then loads a new
        // receipt of the same type.
        cart.clear();
        cart.setDiscountByValue(selectedClient != null ? selectedClient.getDiscount() : 0, "document");
        cart.updateTotals();
        cardController.setSelection(cardController.getSelection());
        // clearDocument resets the client to the default after the discount above was taken from
        // the previous client.
        clearDocument();

        if (barcodeField != null)
            barcodeField.setText(null);
        else
            cardController.filter(null);

        if (!cardController.isPanelVisible()) {
            cardController.showPanel();
        }

        if (document != null) {

            ActMain actMain = (ActMain) getActivity();

            if (actMain != null && actMain.getOpenDocument(document.getId()) != null)
                actMain.removeOpenDocument(document.getId());
        }

        if (docType == null)
            docType = OperationType2.SALE;

        // The new id is the temporary prefix plus a random UUID. The server save later replaces it
        // with the server's "_id".
        setDocument(new Receipt("prefix_temp_id" + UUID.randomUUID().toString(), new OperationTypeInfo(docType)), false);
    }

    public void applyStoreId(String storeId) {

        // Switches the store. The catalog and cart take the new id, the cart is emptied and the
        // panel hidden, and an unsent receipt is reloaded so its lines and store side are current.
        if (store != null)
            store.setId(storeId);

        cardController.setStoreId(storeId);

        cart.clear();
        cart.setStoreId(storeId);
        cart.updateTotals();

        panel.hidePanel();

        if (document != null && !document.isSended())
            setDoc(document);
    }

    public void setPanelAmount(double sum) {
        panel.setAmount(sum);
    }

    public void scheduleRefresh() {
        // Schedules one status poll in 5 s through message 1 (MSG_CHECK_PAYMENT).
        // checkPaymentStatus2 calls this again until the invoice is cancelled or approved, or a
        // poll fails.
        if (paymentController != null)
            paymentController.sendEmptyMessageDelayed(1, 5000);
    }

    public void printDocument(Receipt document, TreeMap overrides, Boolean doubleSlip, boolean refresh) {

        String storeId = null;

        // Prints a non-fiscal copy with the address of the receipt's store: the source for a sale,
        // the target for a return. overrides and doubleSlip go to the printer unchanged.
        switch (document.getDocType().getType()) {
            case SALE: {
                storeId = document.getSourceEntity().getId();
                break;
            }
            case RETURN_SALE: {
                storeId = document.getTarget().getId();
                break;
            }
            default:
                AppLogger.logWarning("default: " + document.getDocType().getType());
                storeId = "";
        }

        Store store = LibCache.getStore(storeId);
        String storeAddress = store != null ? store.getAddress() : null;

        if (refresh)
            ReceiptPrinter.refresh();

        ReceiptPrinter.printMapped(document, storeAddress, overrides, doubleSlip);
    }

    public void printLines(Boolean refresh, ArrayList lines, String tail, Boolean doubleSlip) {

        // The printer is refreshed first only when asked. The tail text, usually a link, goes
        // after the lines.
        if (refresh)
            ReceiptPrinter.refresh();

        ReceiptPrinter.printList(lines, tail, doubleSlip);
    }

    public void setCartEnabled(boolean enabled) {
        cardController.setShowEmptyQty(enabled);
    }

    public void setPanelVisible(boolean visible) {
        panel.setConfirmEnabled(visible);
    }

    /**
     * Печать текста и ссылки из результата операции.
     *
     * @param jsonData результат операции
     */
    public void handleTaxResult(JSONObject jsonData) {

        JSONObject jsonResult = jsonData.optJSONObject("result_data");

        if (jsonResult == null)
            return;

        String tailText = jsonResult.optString("tax_url", "");

        String text = jsonResult.optString("text", "");
        String[] split = text.split("\n");

        ArrayList lines = new ArrayList<>();

        for (String line : split) {
            lines.add(line);
        }

        printLines(false, lines, tailText, false);
    }

    /**
     * Rebuilds the open receipt from the current state on every call: type, parties (the default
     * client when none is selected), store, lines and discount. It recalculates after copying the
     * lines and again after setting the discount.
     */
    public Receipt getDocument() {
        if (document == null)
            document = new Receipt();

        Map evParams = new HashMap();

        evParams.put("func", "frgMain 2537");
        evParams.put("mSelectedClient 1", "" + selectedClient);

        document.setDocType(new OperationTypeInfo(docType));

        switch (docType) {
            case RETURN_SALE: {
                document.setSource(selectedClient != null ? selectedClient : LibCache.getDefaultClient());

                if (store != null)
                    document.setTarget(store);

                break;
            }
            case SALE: {
                document.setTarget(selectedClient != null ? selectedClient : LibCache.getDefaultClient());

                if (store != null)
                    document.setSource(store);

                break;
            }
        }

        evParams.put("mSelectedClient 2", "" + selectedClient);

        document.setProducts(cart.getItems());
        document.recalculate();

        document.setSum(document.getSum());
        document.setDiscountPercent(cart.getDiscountValue());

        AppLogger.logVerbose("TAF", "mPanelCart.getDiscountValue() >> " + cart.getDiscountValue());

        document.setDiscountType(cart.getDiscountType());

        AppLogger.logVerbose("TAF", "mPanelCart.getDiscountType() >> " + cart.getDiscountType());

        document.recalculate();

        return document;
    }

    public void onTextResult(final JSONObject meta) {
        JSONObject resultData = meta.optJSONObject("result_data");
        if (resultData != null) {
            String link = resultData.optString("link", "");

            JSONObject text = resultData.optJSONObject("text");
            if (text != null) {
                // Same layout as in printQrDocument: a width of 58 reads key "30", any other width
                // key "42". It prints without refreshing the printer.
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
        // Prints result_data.data.txt line by line with its link; an empty text prints nothing.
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
        // A data URI is cut after its first comma, so only the encoded part is printed. Example:
        // "data:image/png;base64,AAAA" prints "AAAA".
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
        // Returns the normalized marking codes in the cart, with duplicates merged. Lines without
        // a code are skipped.
        HashSet<String> codes = new HashSet<>();

        ArrayList nodes = cart.getItems();
        if (nodes != null) {
            for (SaleItem item : (ArrayList<SaleItem>) nodes) {
                if (!TextUtils.isEmpty(item.getMarkingCode()))
                    codes.add(BarcodeFormatter.INSTANCE.normalizeHid(item.getMarkingCode()));
            }
        }
        return codes;
    }

    public void showPaymentSheet(final double sum) {
        // Offers a card terminal or a QR payment for the amount. Either choice dismisses the sheet
        // and starts the payment app without meta, so the reply comes back as request 32.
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
        BottomSheetBehavior.from((View) root.getParent()).setHideable(true);
        // The peek height is the whole screen, so the sheet opens fully expanded.
        BottomSheetBehavior.from((View) root.getParent()).setPeekHeight(LibApp.getResourcesFromApp().getDisplayMetrics().heightPixels);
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
        // With more than one tax name, the panel opens for the first name's lines only, and that
        // name becomes the panel's account tag. Otherwise it opens for the full receipt sum.
        // Example: names {A, B} open the panel for the sum of A's lines.
        final TreeSet tags = collectTaxNames();
        panel.setAccountTag("");
        if (tags.size() > 1) {
            String selection = (String) tags.toArray()[0];
            panel.setAccountTag(selection);

            AppLogger.logVerbose("TAF", "doc getSum >> " + document.getSum());
            panel.open(cart.getSumForClient(selection));
        } else {
            document.recalculate();
            AppLogger.logVerbose("TAF", "doc getSum >> " + document.getSum());
            panel.open(document.getSum());
        }
        barcodeField.clearFocus();
        clientInput.clearFocus();
    }

    // LifePay
    public void launchLifePay(String intentAction, String method, double sum, JSONObject meta) {
        // The amount is sent in minor units: the sum times 100, formatted with no decimals and
        // parsed, with 0 when parsing fails. Terminal payments pass the stored login and password
        // only when both are non-empty. Request 33 is used when meta is given and 32 otherwise;
        // onActivityResult tracks 33 as a cancel.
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
        actionHandler.onClick2(null, R.id.panel_pay_qrcode);
    }

    public Client getSelectedClient() {
        return selectedClient;
    }

    // PSP TERMINAL
    public void launchPspPayment(double sum, String orgRefNo) {
        // With no original reference the request is a purchase; with one it is a refund of that
        // transaction. The amount is sent in minor units, and the reply is parsed by dataSource at
        // the end of onActivityResult.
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
        // The intent type is 1 for payment and 2 for refund, with request 25 or 26 to match, so
        // onActivityResult either starts the payment or repeats the last one.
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
        // Replaces the client list and picks the shown client: the preset client, reloaded from
        // the cache by its id, or the default client when none is given. The first call creates
        // the adapter, and later calls refill it.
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
                // A preset client with an id is swapped for the cached copy. If the cache lacks
                // that id, the selection becomes null and the field is emptied.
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
        // Shows the welcome screen, then the last cart line's name and payable sum. An empty cart,
        // or a last line without a product, shows the tag image instead.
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
        setClients(LibCache.getClients(), selectedClient);

        cardController.reload();

        // счета
        setPanelList(LibCache.getAccounts());
        loadCurrentStore();

        // коды выбора терминала
        loadTerminalCodes();

        updateConfigViews();

        // Applying the store id at the end empties the cart and reloads an unsent receipt into it.
        applyStoreId(store == null ? "" : store.getId());
    }

    public void onDocSent(final Receipt doc, boolean needSend, boolean sendedOk) {
        // Removes the sent receipt from the activity's open list, tells the panel, and resets the
        // screen for the next sale.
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
        // A null product or one without a group id opens nothing.
        if (product == null)
            return;

        String groupId = product.getGroupId();
        if (groupId == null || groupId.isEmpty()) {
            return;
        }
        Bundle args = new Bundle();
        args.putString("arg_modification_group_id", groupId);
        showDialog(R.id.dialog_modification_group, args);
    }

    @Override
    public void onActivityCreated(Bundle savedState) {
        super.onActivityCreated(savedState);

        updateActionBarColor();
        updateActionBarTitle();
        resizeCartLayout();

        // Reads from the cache only when all seven caches exist. Otherwise the sync dialog loads
        // the data first.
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
            args.putString("arg_dialog_msg", LibApp.getResourcesFromApp().getString(R.string.info_data_loading));
            args.putBoolean("arg_disc_load", false);
            showDialog(R.id.dialog_sync_data, args);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Tracks the raw reply of requests 22, 25 and 26, handles the request by its code, then
        // passes every result to dataSource.parseResponse; a non-null parsed response is handled
        // as a card-terminal payment.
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
                // A scanned code goes through preferences, so searchBarcodeFromPrefs sends it to
                // the remembered field. Without preferences it goes to the product search.
                String contents = ScanResultParser.parse(resultCode, data).getContents();
                if (contents != null) {
                    SharedPreferences preferences = LibApp.getPreferences();
                    if (preferences != null) {
                        preferences.edit().putString("arg_barcode", contents).apply();
                        searchBarcodeFromPrefs();
                    } else {
                        setSearchText(contents, R.id.barcode_input);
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
                        // Only status "OK" completes the receipt. Any other status tracks the
                        // "errorDescription" text, shows it, and leaves the receipt unsaved.
                        if (meta.optString("status", "ERROR").equals("OK")) {
                            EventTracker.trackEventPairs("papp_document_created", "KKT", "YaKassa", "uuid", currentReceipt.getUuid(), "number", currentReceipt.getNumber());
                            currentReceipt.setFiscal(true);
                            currentReceipt.setFiscalData(meta.toString());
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
                            // Every "&" part of the QR string that contains "fd_number" sets the
                            // POS register account to the text after its first "="; the last such
                            // part wins. Example: "a=1&fd_number=42" gives "42".
                            String qr = meta.optString("qr", "");
                            String[] parts = qr.split("&");
                            for (String value : parts) {
                                if (value.indexOf("fd_number") >= 0) {
                                    String fiscalNum = value.split("=")[1];
                                    currentReceipt.setPosRegisterAccount(fiscalNum);
                                }
                            }
                        } catch (Exception e) { }
                        currentReceipt.setKkmInfo(new ApiResult(new ApiResult(true, 0,"", "")));
                        // A cashless reply stores cashlessCode as the POS account id and passes
                        // hasCash as false.
                        boolean isCash = !meta.optBoolean("cashless", false);
                        if (!isCash) currentReceipt.setPosAccountId(cashlessCode);
                        currentReceipt.setReceiptUrl(meta.optString("qr", ""));
                        if (LibUtils.hasCredentials() && currentReceipt.isOnlineAllowed())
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
                        // A missing "errorCode" counts as an error; only an explicit false counts
                        // as success.
                        if (!resData.optBoolean("errorCode", true)) {
                            EventTracker.trackEventPairs("papp_payment_pospayua_success");
                            // In split layout, the card data fills the current split share.
                            // Otherwise request 25 starts the payment and 26 repeats the last one.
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
                        // In split layout a successful reply does nothing more here. Otherwise its
                        // meta is built and the payment starts (32) or repeats (33).
                        if (!TextUtils.equals(panel.layoutTag, "PanelPayment.SplitLayout")) {
                            // create meta >>
                            try {
                                JSONObject meta = new JSONObject();
                                HashMap meth = (HashMap) data.getExtras().getSerializable("metadata");
                                String method = (String) meth.get("method");
                                try {
                                    JSONObject jsonObject = new JSONObject();
                                    // Terminal replies carry "data" with an optional print view,
                                    // which is printed first. QR replies carry "transaction".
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
                                showDialog(R.id.dialog_message, args);
                            }
                        }
                    } else {
                        // error code != 0
                        String message = bundle.getString("message", "");
                        Bundle args = new Bundle();
                        args.putString("arg_dialog_title", getString(R.string.pref_life_pos));
                        args.putString("arg_dialog_msg",
                                       "LIFE POS Checkout, code: " + code + ",\n" + message);
                        showDialog(R.id.dialog_message, args);
                    }
                }
                break;
            default:
                break;
        }

        // PAX
        Log.d("AAA", "START CHECK");
        // Runs for every request code, after the switch.
        BaseResponse resp = dataSource.parseResponse(requestCode, resultCode, data);
        Log.d("AAA", "baseResponse = " + resp);
        if (resp != null) {
            boolean isTransResponse = resp instanceof TransResponse;
            Log.d("AAA", "isTransResponse = " + isTransResponse);
            if (isTransResponse) {
                TransResponse transResponse = (TransResponse) resp;
                if (!TextUtils.isEmpty(transResponse.getRefNo())) {
                    // In split layout, the reference and amount go to the panel share. Otherwise a
                    // payment starts with the reference as rrn. An empty reference counts as
                    // cancelled.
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Restores from savedInstanceState when present, else from the creation arguments, using
        // the keys onSaveInstanceState writes. It creates a receipt with a temporary id when none
        // was passed, then actionHandler and its handler, which bindViews needs.
        super.onCreate(savedInstanceState);
        Log.d("FrgMain", "onCreate: ");

        SharedPreferences pref = LibApp.getPreferences();
        if (pref != null)
            pref.registerOnSharedPreferenceChangeListener(this);

        LibCache.init(LibApp.getAppContext(), LibUtils.getClient());
        ApiClient.setup(LibApp.getAppContext());

        Bundle arguments = savedInstanceState;
        if (savedInstanceState == null)
            arguments = getArguments();

        if (arguments != null) {
            store = (Store) arguments.getSerializable("arg_store");
            cashierCode = arguments.getString("arg_shift_id", "");
            registerId = arguments.getString("arg_register_id", "");
            accountId = arguments.getString("arg_account_id", "");

            document = (Receipt) arguments.getSerializable("arg_doc");

            // docType follows the restored receipt; without one it is SALE.
            docType = document != null ? document.getDocType().getType() : app.model2.OperationType2.SALE;

            currentReceipt = (Receipt) arguments.getSerializable("arg_yakassa_doc");
            cashlessCode = arguments.getString("arg_yakassa_terminal_id", "");

            currentOrder = (Receipt) arguments.getSerializable("fenrivio_doc");
        }

        loadCurrentStore();
        loadTerminalCodes();

        if (document == null) {
            document = (new Receipt("prefix_temp_id" + UUID.randomUUID().toString(),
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
        // Unregisters the receiver that bindViews registered last, and the preference listener
        // added in onCreate.
        requireActivity().unregisterReceiver(receiver);
        SharedPreferences pref = LibApp.getPreferences();
        if (pref != null)
            pref.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        LibCache.clearMemoryCache();
    }

    @Override
    public void onPause() {
        // The customer display is switched to idle before pausing. A failure is tracked, not
        // thrown.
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
        // Rebinds the customer display to the cart and runs any pending scan stored in
        // preferences.
        super.onResume();

        if (LibApp.hasPresentationDisplay()) {
            loadProductsIntoCart();
        }

        searchBarcodeFromPrefs();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {

        // getDocument() writes the receipt to the state as the cart currently shows it.
        outState.putSerializable("arg_doc", getDocument());
        outState.putString("arg_shift_id", cashierCode);
        outState.putString("arg_register_id", registerId);
        outState.putString("arg_account_id", accountId);
        Store store = this.store;
        if (store != null)
            outState.putSerializable("arg_store", store);

        outState.putSerializable("arg_yakassa_doc", currentReceipt);
        outState.putSerializable("fenrivio_doc", currentOrder);
        outState.putString("arg_yakassa_terminal_id", cashlessCode);

        panel.onSaveState(outState);
        cardController.saveState(outState);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
        // A change of the catalog list layout recreates the activity, so the catalog is built
        // again from scratch.
        switch (key) {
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
        // Starts the payment service when it is not running, then binds it. onStop unbinds it, so
        // sberService is set only between the two.
        super.onStart();

        if (bonusButton != null)
            bonusButton.setVisibility(View.GONE);

        updateConfigViews();

        showCustomerDisplay();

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
        // Requests tagged "FrgMain" are cancelled, so their callbacks do not run after the
        // fragment stops.
        getActivity().unbindService(sberConnection);
        ApiClient.cancelRequests("FrgMain");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Views are bound and panel states restored before the receipt is loaded. applyStoreId
        // then empties the cart and reloads the unsent receipt into it.
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        LibCache.getCategorySettingsLiveData().observe(getViewLifecycleOwner(), categories -> setItems((List) categories));
        panel.onRestoreState(savedInstanceState);
        cardController.restoreState(savedInstanceState);
        setDoc(document);

        if (isConfigComplete()) {
            emptyPanel.setVisibility(View.GONE);
            addButton.setVisibility(View.VISIBLE);
            footerView2.setVisibility(View.VISIBLE);
        } else {
            emptyPanel.setVisibility(View.VISIBLE);
            addButton.setVisibility(View.GONE);
            footerView2.setVisibility(View.GONE);
        }
        applyStoreId(store != null ? store.getId() : "");
    }

    public void confirmPayment() {
        // Opens the payment panel for the receipt total. Without a KKT serial number it opens at
        // once. For KKT types 0, 2 and 6 it first checks the tax names and can stop with a dialog
        // instead.
        if (TextUtils.isEmpty(KktHelper.getSerialNumber())) {
            AppLogger.logVerbose("TAF", "doc getSum >> " + document.getSum());
            document.recalculate();
            AppLogger.logVerbose("TAF", "doc getSum >> " + document.getSum());
            panel.open(document.getSum());
            barcodeField.clearFocus();
            clientInput.clearFocus();
            return;
        }
        if (KktHelper.getKktType() == 2 || KktHelper.getKktType() == 0 || KktHelper.getKktType() == 6) {
            String availableCode = nextAvailableCode();
            // A tax name with no KKT identifier blocks payment; type 6 shows its own message, and
            // the other types name the missing code.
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
            // A receipt mixing several tax names lists each name with its sum and stops. Example:
            // lines under A totalling 60 and under B totalling 40 list "1) A 60" and "2) B 40",
            // formatted by Money.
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
        document.recalculate();
        AppLogger.logVerbose("TAF", "doc getSum >> " + document.getSum());
        panel.open(document.getSum());
        barcodeField.clearFocus();
        clientInput.clearFocus();
    }

    @Override
    protected int statusBarColor() {
        // Returns get red and everything else orange.
        switch (docType) {
            case RETURN_SALE:
                return ContextCompat.getColor(requireContext(), R.color.red);
            default:
                return ContextCompat.getColor(requireContext(), R.color.orange);
        }
    }

    public void addSaleItem(String code, int series, double qty, String comment) {
        // Applies a discount value through cart.applyDiscount and updates the totals.
        // setSelectedClient calls it with the client's discount and the "client" comment.
        cart.applyDiscount(code, series, qty, comment);
        cart.updateTotals();
    }

    public void addReturnItem(String code, int series, double qty, String comment) {
        // Same as addSaleItem, but per line, through applyLineDiscount.
        cart.applyLineDiscount(code, series, qty, comment);
        cart.updateTotals();
    }

    public void addItemWithComment(String code, int series, String price, String comment) {
        // Passes a marking code and price to the cart; the totals are not recalculated here.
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
        // A register was chosen, through chooseRegister or its dialog; the shift is opened through
        // syncOrDefer.
        syncOrDefer(doc);
    }

    public void showProducts(List products) {
        cardController.setCategories(products);
    }

    public void setDoc(Receipt doc) {
        setDocument(doc, true);
    }

    public void setDocument(Receipt doc, boolean closePanel) {
        // Loads a receipt into the screen. It copies the receipt, fills the seller, type, comment
        // and cart lines, picks the client from the receipt or the default, and sets the cart
        // discount from the receipt. A null receipt becomes an empty one of the current type and
        // shows a toast.
        if (doc == null) {
            doc = new Receipt(new app.model2.OperationTypeInfo(docType == null ? app.model2.OperationType2.SALE : docType));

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
        document.setUserName(LibCache.getStaffName(document.getSellerId()));

        docType = document.getDocType().getType();
        updateActionBarColor();
        updateActionBarTitle();
        cart.clear();
        cart.setSaleType(docType);
        cart.setClient(document.getComment());
        cart.setItems(document.getProductsCopy());
        Map<String, String> logData = new HashMap<>();
        logData.put("func", "frgMain 1076");
        Client client;
        logData.put("mSelectedClient 1", "" + selectedClient);
        // The default client is used unless the document already names one
        client = LibCache.getDefaultClientOr(null);
        switch (docType) {
            case RETURN_SALE:
                NamedEntity supplier = doc.getSourceEntity();
                if (supplier == null || TextUtils.isEmpty(supplier.getId())) {
                    if (client != null) {
                        document.setSource(client);
                        // The default client's discount is applied only when the receipt has no
                        // discount type and zero percent. Example: a default client with 5 on a
                        // new receipt gives 5 marked "client"; a receipt already at 10 keeps it.
                        if (client.getDiscount() != 0 && TextUtils.isEmpty(document.getDiscountType())
                                && document.getDiscountPercent() == 0.0) {
                            document.setDiscountPercent(client.getDiscount());
                            document.setDiscountType("client");
                        }
                    }
                } else {
                    // A party named in the receipt is looked up in the cache; if it is absent,
                    // selectedClient becomes null.
                    client = LibCache.getClient(supplier.getId());
                }

                if (store != null && !TextUtils.isEmpty(store.getId()))
                    document.setTarget(store);
                break;
            case SALE:
                NamedEntity buyer = doc.getTarget();
                if (buyer == null || TextUtils.isEmpty(buyer.getId())) {
                    if (client != null) {
                        document.setTarget(client);
                        if (client.getDiscount() != 0 && TextUtils.isEmpty(document.getDiscountType())
                                && document.getDiscountPercent() == 0.0) {
                            document.setDiscountPercent(client.getDiscount());
                            document.setDiscountType("client");
                        }
                    }
                } else {
                    client = LibCache.getClient(buyer.getId());
                }

                if (store != null && !TextUtils.isEmpty(store.getId()))
                    document.setSource(store);
                break;
            default:
                break;
        }
        selectedClient = client;
        if (selectedClient != null && !TextUtils.isEmpty(selectedClient.getId()))
            LibUtils.setAppSetClientId(selectedClient.getId());
        else
            LibUtils.setAppSetClientId(null);
        logData.put("mSelectedClient 2", "" + selectedClient);

        if (clientInput != null) {
            clientInput.setText(selectedClient != null ? selectedClient.getName() : "");
            clientInput.clearFocus();
            barcodeField.requestFocus();
        }

        // The cart discount is set after the client, so it includes any client discount applied
        // above.
        cart.setDiscount(document.getDiscountPercent(), document.getDiscountType());
        cart.updateTotals();

        if (closePanel)
            panel.hidePanel();
        // The panel pays this document (a return is refunded on the card terminal).
        panel.setDoc(document);

        barcodeField.requestFocus();
    }

    /**
     * The handler keeps the fragment only through a WeakReference, so pending payment callbacks do
     * not keep it alive. Every callback returns at once when the fragment is gone.
     *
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

        /**
         * Time of the last accepted payment start or confirm. Presses within 5 s are dropped, and
         * panel touch events reset it to 0.
         */
        private long lastClickTime = 0;

        private WeakReference<MainFragment> fragmentRef;

        /**
         * cancelled ends QR wallet polling once the operation finishes or is cancelled. finished
         * is true while a retry sleep is pending, and onYandexIdle subscribes only while it is
         * false.
         */
        Boolean cancelled = false;
        Boolean finished = false;
        /**
         * Dialog callback of the host activity. It is completed on editor actions and released
         * when a client is set.
         */
        protected DialogCallback callbackHolder;
        /**
         * Last progress dialog shown for a wallet or terminal payment. The callbacks dismiss it.
         */
        private ProgressDialog progressDialog;
        /**
         * Seconds at which the wallet operation was created. Once polling runs longer than 30 s,
         * the panel is enabled again.
         */
        private long createdAt = 0;

        /**
         * Wallet callbacks. Each one re-reads the fragment, returns when it is gone, and posts its
         * work to the UI thread.
         */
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

                fragment.getActivity().runOnUiThread(() -> {
                // OPERATION_CREATE with code 1 resets the panel and starts polling.
                // OPERATION_RESULT with status 1 ends polling and starts the payment when "result"
                // is true; other statuses keep polling. OPERATION_CANCEL with code 1 ends it.
                // OPERATION_RETURN with code 1 repeats the last payment.
                switch (method) {
                    case "OPERATION_CREATE":
                        JSONObject m = message.optJSONObject("data");
                        if (m == null || m.optInt("code", 0) != 1)
                            break;

                        fragment.resetPanel();
                        fragment.setPanelVisible(true);

                        cancelled = false;
                        createdAt = DateUtils.getNowSeconds();

                        onRetry();
                        break;
                    case "OPERATION_RESULT":
                        JSONObject responseData = message.optJSONObject("data");
                        if (responseData == null)
                            break;

                        int status = responseData.optInt("status", 0);
                        if (status != 1) {
                            onRetry();
                            break;
                        }

                        cancelled = true;

                        if (responseData.optBoolean("result", false)) { // Был ли факт успешной оплаты
                            JSONObject meta = new JSONObject();
                            try {
                                meta.put("data", responseData.toString());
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

                        fragment.panel.repeatLastPayment();
                        break;
                }
                    // The progress dialog is dismissed after every method, including ones that
                    // matched no case.
                    dismissProgress();
                });
            }
        };

        /**
         * KeyValueStore used as the terminal service callback: put reports an error, update hands
         * the final reply to handleUposMessage, and delete updates the progress text.
         */
        private KeyValueStore sberCallback = new KeyValueStore() {
            private void showError(@NonNull MainFragment fragment, String errorRequest, String message) {
                if (progressDialog != null)
                    progressDialog.dismiss();
                showErrorDialog(fragment.getString(R.string.error_title) + errorRequest, message);
            }

            private void showHint(String message) {
                if (progressDialog != null)
                    progressDialog.updateMessage(message);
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

        public ActionHandler(MainFragment fgt) {
            this.fragmentRef = new WeakReference<>(fgt);
        }

        private void checkPaymentStatus() {
            // Cancels an open QR invoice. With no invoice id in the pay type, the panel payment is
            // cancelled at once; otherwise it is cancelled once the cancel call returns, whatever
            // the result.
            MainFragment fragment = ((MainFragment) fragmentRef.get());
            if (fragment == null)
                return;

            String externalId = fragment.getDocument().getPayType();
            if (TextUtils.isEmpty(externalId)) {
                fragment.panel.cancelDocument();
                return;
            }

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

        public void onResumeCheck() {
            // Runs checkPaymentStatus only when the QR mode is 1.
            boolean qrEnabled = QrPaySettings.getQrMode() == 1;
            if (qrEnabled)
                checkPaymentStatus();
        }

        public void onRetry() {
            // Keeps polling until an operation result or a cancel sets cancelled.
            if (!cancelled)
                startPolling();
        }

        public void onClick2(View v, int id) {
            // Dispatches clicks by view id; unknown ids do nothing.
            SharedPreferences pref = LibApp.getPreferences();
            MainFragment fragment = fragmentRef.get();
            if (fragment == null) return;

            switch (id) {
                case R.id.favorites_enable_edit: {
                    fragment.addClientIfAllowed();
                    break;
                }
                case R.id.sum_reset: {
                    fragment.cancelDocument();
                    break;
                }
                case R.id.empty_container: {
                    fragment.chooseRegister();
                    break;
                }
                case R.id.add_to_cart: {
                    // On phones the first press closes the product panel and a second press
                    // proceeds to sale; tablets go straight on.
                    if (fragment.cardController.isPanelVisible() && !LibUtils.isTablet()) {
                        fragment.cardController.hidePanel();
                        return;
                    }
                    fragment.proceedToSale();
                    break;
                }
                case R.id.button_clear_client: {
                    fragment.clearSelectedClient();
                    break;
                }
                case R.id.button_clear_search: {
                    fragment.barcodeField.setText(null);
                    break;
                }
                case R.id.button_barcode_scan: {
                    if (!LibUtils.hasCamera()) {
                        FragmentActivity ctx = fragment.getActivity();
                        if(null != ctx)
                            ErrorMessageHelper.showToast(ctx, LibApp.getResourcesFromApp().getString(R.string.no_camera_msg));
                        return;
                    }

                    String[] camPermissionList = {
                            Manifest.permission.CAMERA,
                    };
                    // The focused field is remembered, so the scanned code returns into it; 102 is
                    // passed as the permission request code.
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
                            ErrorMessageHelper.showToast(ctx, LibApp.getResourcesFromApp().getString(R.string.no_camera_msg));
                        return;
                    }

                    String[] camPermissionList = {
                            Manifest.permission.CAMERA,
                    };
                    if (PermissionHelper.ensurePermissions(fragment.getActivity(), camPermissionList, 102)
                            && null != pref) {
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
                    // Posted so the dropdown opens after the current click is handled.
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
            // Older payment callback with one cash amount and change. It drops repeats within 5 s
            // and needs items, a named client (the default as fallback) and a named store, then
            // builds the receipt and submits it as cash.
            long currentTime = DateUtils.getNowMillis();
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

            if (null == fragment.selectedClient || TextUtils.isEmpty(fragment.selectedClient.getName())) {
                Client client = LibCache.getDefaultClientOr(null);
                if(null != client) {
                    // дефолтного клиента нужно сохранить
                    fragment.selectedClient = new Client(client);
                }
            }

            if(null == fragment.selectedClient){
                // должен быть выбран клиент обязательно
                try {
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

            ArrayList emails = new ArrayList();
            if (!TextUtils.isEmpty(email))
                emails.add(email);
            Client client = new Client(fragment.selectedClient);
            client.setEmails(emails);

            // comment is passed as groupId, so a non-empty comment limits the receipt to that
            // group's lines.
            Receipt doc = fragment.createSale(fragment.store, client, cash, sdacha, payTypes, comment);
            if (null != doc) {
                // A difference between the panel total and the receipt sum is kept as an extra
                // sum. Example: a total of 100.00 against 99.97 stores 0.03.
                if (fragment.getDocument().getSum() != total)
                    doc.setExtraSum(Money.round(total - fragment.getDocument().getSum()));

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
            // A long tap opens the product dialog; loaded products open as the base for
            // modifications.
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
            // Shows progress, puts the amount on the panel, refreshes the receipt, then pays with
            // the integration cached for the kind. When no integration is found, it stops without
            // a message.
            MainFragment fragment = fragmentRef.get();
            if (fragment == null) return;

            progressDialog = DialogHelper.showProgress(fragment.getContext(), "Connecting... YandexPay Terminal");

            Context context = fragment.getContext();
            if (context == null) return;

            // показываем сумму
            fragment.setPanelAmount(pay);
            fragment.getDocument();
            BaseEntity eq = LibCache.getIntegration(kind.getKind().getId());
            if (null == eq)
                return;


            YandexPayService.pay(pay, eq.getId(), yandexCallback);

        }

        public void setDialog(DialogCallback format) {
            callbackHolder = format;
        }

        private void showErrorDialog(String title, String message) {
            // Builds the alert from the fragment's context; the alert can be cancelled.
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
            // Refunds through the bound service by reference number. Without the service nothing
            // happens.
            MainFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.sberService == null) return;
            Log.v("TAG", "RfgMain onPaymentSberRefund");
            progressDialog = DialogHelper.showProgress(fragment.getContext(), "Connecting... UPOS Client");

            fragment.sberService.sendRefund(sum, refNum, sberCallback);
        }

        @Override
        public void onItemAction(int action, SaleItem item, int position) {
            // Line actions from the cart. Cashiers may not change the price of a sale line without
            // free price and get a toast instead.
            MainFragment fragment = fragmentRef.get();
            if (fragment == null) return;

            switch (action) {
                case R.id.item_action_cancel:
                case R.id.clearButton:
                    fragment.cancelDocument();
                    break;
                case R.id.item_action_discount:
                case R.id.discountView:
                    fragment.showDiscountDialog(item, position);
                    break;
                case R.id.item_action_discount_all:
                    fragment.showDiscountDialog();
                    break;
                case R.id.item_action_weight:
                case R.id.qtyView:
                    fragment.showWeightDialog(item, position);
                    break;
                case R.id.item_action_extra:
                case R.id.totalView:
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
            // Parses the terminal reply. ERROR 0 prints the CHEQUE text and continues by
            // OPERATION; any other error shows an alert, with fixed texts for 99 and 2000.
            // OPERATION "1" starts the payment, "3" and "8" repeat the last one, and other values
            // do nothing.
            Log.v("FrgMain", "MessageFromUPOS >> " + responded);
            MainFragment fragment = fragmentRef.get();
            if(fragment == null)
                return;

            final Context _context = fragment.getContext();

            if(null != progressDialog && progressDialog.isShowing())
                progressDialog.dismiss();

            JSONObject response;
            String method;
            try {
                response = new JSONObject(responded);

                Log.v("FrgMain", "response >> "+response);
                Log.v("FrgMain", "response.optString(error) >> "+response.optString("ERROR", "error not found"));
                // A missing or unreadable ERROR counts as 0.
                final int error = Money.parseInt(response.optString("ERROR", "0"), 0);
                Log.v("FrgMain", "error >> "+error);
                String errorMsg = "Неизвесная ошибка";
                if (error == 0) {
                    String cheque = response.optString("CHEQUE", "");
                    if(!cheque.isEmpty()){
                        ArrayList<String> docList = new ArrayList<String>();
                        docList.add(cheque);
                        ReceiptPrinter.printLineList(docList, true);
                    }

                    method = response.optString("OPERATION", "0");
                } else {
                    if (error == 99)
                        errorMsg = "Нет связи с терминалом приема платежей";
                    else if (error == 2000)
                        errorMsg = "Операция отменена пользователем";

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
                    meta.put("transactionKey", response.optString("RRN", ""));
                    meta.put("rrn", response.optString("RRN", ""));
                    meta.put("method", method);
                    meta.put("request_id", response.optString("REQUEST_ID", ""));
                    meta.put("terminal_type", "sberbank_ru");
                } catch (JSONException ex){
                    ex.printStackTrace();
                }
                Log.v("SBER", "meta >> "+meta);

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
            // Polls the invoice by pay type and uuid. A cancelled invoice clears the QR and
            // cancels the payment, and an approved payment starts "o_dengi". Otherwise the next
            // poll is scheduled. Errors are only logged, which ends polling.
            MainFragment fragment = fragmentRef.get();
            if (fragment == null) return;

            Context context = fragment.getContext();
            Receipt doc = fragment.getDocument();
            String payType = doc.getPayType();
            String invoiceId = doc.getUuid();

            if (TextUtils.isEmpty(payType) || TextUtils.isEmpty(invoiceId) )
                return;

            OdengiApi.checkStatusByInvoice(payType, invoiceId, new OdengiApi.PaymentCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    JSONObject data = response.optJSONObject("data");
                    if (data != null) {
                        // платеж отменен
                        String status = data.optString("status", "");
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
                                        // The customer paid the invoice: the sale is completed
                                        // with it, as a terminal payment is.
                                        JSONObject meta = new JSONObject();
                                        try {
                                            meta.put("transactionKey", payType);
                                            meta.put("terminal_type", "o_dengi");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        fragment.setPanelBitmap(null);
                                        fragment.panel.startPayment("o_dengi", meta);
                                        return;
                                    }
                                }
                            }
                        }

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
            // finished prevents overlapping sleeps: a call made while one is pending returns at
            // once. After 5 s the flag is cleared on the main thread.
            synchronized (this) {
                if (finished) return;
                finished = Boolean.TRUE;
            }
            try {
                Thread.sleep(5000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Handler h2 = new Handler(Looper.getMainLooper());
            h2.post(() -> { synchronized (this) { finished = false; } });
        }

        private void startPolling() {
            // After more than 30 s since the operation was created, the panel is enabled again.
            // The wait runs on a new thread, not the caller's.
            long diff = DateUtils.getNowSeconds() - this.createdAt;
            if(diff > 30) {
                MainFragment fragment = fragmentRef.get();
                if (fragment != null) {
                    fragment.setPanelVisible(true);
                }
            }

            new Thread(() -> scheduleRetry()).start();
        }

        private void requestPaymentQr(double amount) {
            // QR mode 0. It creates an invoice for the receipt, stores its id as the pay type,
            // shows the QR image and starts polling. A response without an invoice id, or an
            // error, calls setPaymentEnabled(false) and shows a connection error.
            MainFragment fragment = fragmentRef.get();
            if (fragment == null) return;

            Context context = fragment.getContext();
            if (context == null) return;

            // показываем сумму
            fragment.updateSum(amount);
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
                            doc.setPayType(invoiceId);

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
                                        onBitmapLoaded((Bitmap) response);
                                    }

                                });
                            }

                            fragment.scheduleRefresh();
                            return;
                        }
                    }

                    // ничего не получилось
                    try {
                        fragment.setPaymentEnabled(false);
                        AlertDialogBuilder builder = new AlertDialogBuilder(context);
                        builder.setTitle(LibApp.getResourcesFromApp().getString(R.string.connection_error));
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
                        builder.setTitle(LibApp.getResourcesFromApp().getString(R.string.connection_error) + " " + error);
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
            // QR mode 1. It opens the external QR payment app with the amount in the intent URI;
            // request 13 comes back to onActivityResult.
            MainFragment fragment = fragmentRef.get();
            if (fragment == null) return;

            Intent intent = new Intent("com.mellelor.apps.core.intents.ACTION_PAYMENT_QR");
            Uri data = Uri.fromParts("amount", Money.format(pay, 2), null);
            intent.setData(data);

            if (intent.resolveActivity(LibApp.getAppContext().getPackageManager()) != null) {
                fragment.startActivityForResult(intent, 13);
            } else {
                EventTracker.trackEventPairs("papp_payment_qrcode_no_app", "sum", Money.formatSum(pay));
                LibUtils.showToast(fragment.getContext(), R.string.no_app_payment_qr, 1);
            }
        }

        @Override
        public void onViewReleased(View v) {
            lastClickTime = 0;
        }

        @Override
        public void onViewPressed(View v) {
            // Pressing the panel clears the guard, checks the QR invoice, and refreshes the
            // customer display.
            lastClickTime = 0;
            MainFragment fragment = fragmentRef.get();
            if (fragment == null) return;

            onResumeCheck();
            fragment.showCustomerDisplay();
        }

        @Override
        public void onClick(View btn) {
            int btnId = btn != null ? btn.getId() : 0;
            onClick2(btn, btnId);
        }

        public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
            // Search or Enter on the barcode field completes the dialog callback and filters the
            // catalog unless that query is already applied. Done or Enter on the client field
            // selects a client by discount card, or opens the dropdown when the field is empty.
            int viewId = view != null ? view.getId() : 0;

            MainFragment fragment = fragmentRef.get();
            if (fragment == null) return false;

            switch (viewId) {
                case R.id.edit_barcode:
                    if (!(actionId == EditorInfo.IME_ACTION_SEARCH || keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                        break;

                    if (this.callbackHolder != null) {
                        this.callbackHolder.complete();
                    }

                    fragment.barcodeField.clearFocus();
                    fragment.barcodeField.requestFocus();

                    if (!fragment.cardController.isQuery(fragment.getSearchText()))
                        fragment.cardController.filter(fragment.getSearchText());

                    return true;

                case R.id.edit_client_auto:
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
                            Iterator cit = fragment.clientList.iterator();
                            // A second match breaks out before isSelected is set, so a card shared
                            // by two clients selects nobody. Example: "X1" on two clients gives no
                            // selection.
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
                                LibUtils.setAppSetClientId(selectedClient.getId());
                                fragment.setSelectedClient(selectedClient);
                            }

                            fragment.clientInput.clearFocus();
                            fragment.clientInput.requestFocus();

                        } else {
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
            // Focus on the client field opens the dropdown after the current event, while nothing
            // is being paid.
            int viewId = view != null ? view.getId() : 0;
            MainFragment fragment = fragmentRef.get();
            if (fragment == null) return;

            switch (viewId) {
                case R.id.edit_client_auto:
                    if (hasFocus) {
                        view.post(new Runnable() {
                            public void run() {
                                showDropdownIfIdle(fragment);
                            }
                        });
                    }
                    break;
            }
        }

        public void onProductPriced(Product product, int action, double priceValue) {
            // Adds the product with the given value. When action is -4 the search is cleared and
            // refocused. A free-price product opens the price dialog for the new last line.
            MainFragment frg = fragmentRef.get();
            if (frg == null) return;

            frg.cart.addItemWithQty(product, priceValue);
            frg.cart.updateTotals();
            frg.showCustomerDisplay();

            if (action == -4 && frg.barcodeField != null) {
                frg.barcodeField.setText(null);
                frg.barcodeField.post(() -> resetBarcodeFocus(frg));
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
            // When action is -2 the search is cleared. A weighed product without marking opens the
            // weight dialog, a free-price one the price dialog and a marked one the marking
            // dialog, each for the new last line; more than one can open.
            MainFragment frg = fragmentRef.get();
            if (frg == null) return;

            frg.cart.addItem(product);
            frg.cart.updateTotals();
            frg.showCustomerDisplay();

            if (action == -2 && frg.barcodeField != null) {
                frg.barcodeField.setText(null);
                frg.barcodeField.post(() -> refocusBarcodeField(frg));
            }

            // If product has no marking code and has indicator "by weight", open weight dialog for this item
            if (!product.hasMarkingCode() && product.isWeighed()) {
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

        @Override
        public void onYandexConnect(String qrOrAcct, double priceValue) {
            // Shows progress and connects the wallet with the QR or account and the amount.
            MainFragment fragment = fragmentRef.get();
            if (fragment == null) return;

            this.progressDialog = DialogHelper.showProgress(fragment.getContext(),
                    "Connecting... " + "YandexPay Terminal");
            YandexPayService.connect(qrOrAcct, priceValue, yandexCallback);
        }

        @Override
        public void onYandexIdle() {
            // Subscribes to wallet updates unless a retry sleep is pending.
            if (!finished) YandexPayService.subscribe(yandexCallback);
        }

        @Override
        public void onYandexCancel() {
            YandexPayService.disconnect(yandexCallback);
        }

        @Override
        public void onYandexPayMeta() {
            // Manual confirmation: stops polling and starts the payment with the current
            // transaction key and empty data.
            MainFragment frg = fragmentRef.get();
            if (frg == null) return;

            this.cancelled = true;

            JSONObject meta = new JSONObject();
            try {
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
            // Starts a sale through the bound service. Without the service nothing happens.
            MainFragment frg = fragmentRef.get();
            if (frg == null || frg.sberService == null) return;

            Log.v("TAG", "RfgMain onPaymentSber");
            progressDialog = DialogHelper.showProgress(frg.getContext(),
                    "Connecting... " + "UPOS Client");
            frg.sberService.sendSale(priceValue, sberCallback);
        }

        @Override
        public void onRefresh() {
            // Reloads clients, catalog, accounts, store and codes from the cache.
            MainFragment frg = fragmentRef.get();
            if (frg == null) return;

            frg.loadCachedData();
        }

        @Override
        public void onQrPaymentClick(double amount) {
            // Mode 0 creates an invoice in the app, mode 1 uses the external QR app; other modes
            // do nothing.
            EventTracker.trackEventPairs("papp_click_payment_qrcode",
                    "sum", Money.format(amount));

            int mode = QrPaySettings.getQrMode();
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
            // When action is -3 the search is cleared. Weighed products open the weight dialog
            // here whether or not they carry a marking code, and free-price products the price
            // dialog.
            MainFragment frg = fragmentRef.get();
            if (frg == null) return;

            frg.cart.addItemWithCode(product, barcode);
            frg.cart.updateTotals();
            frg.showCustomerDisplay();

            if (action == -3 && frg.barcodeField != null) {
                frg.barcodeField.setText(null);
                frg.barcodeField.post(() -> restoreBarcodeFocus(frg));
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
            // Main payment callback. It drops repeats within the threshold and needs items, a
            // client with an id (the default as fallback) and a store with an id. It then builds
            // the receipt and routes it.
            long now = DateUtils.getNowMillis();
            if (Math.abs(now - lastClickTime) < DOUBLE_CLICK_THRESHOLD_MS)
                return;
            lastClickTime = now;
            MainFragment frg = fragmentRef.get();
            if (frg == null) return;

            if (!frg.cart.hasItems()) {
                // If no items in cart, hide payment panel
                frg.panel.hidePanel();
                return;
            }

            if (frg.selectedClient == null || TextUtils.isEmpty(frg.selectedClient.getId())) {
                Client defaultClient = LibCache.getDefaultClientOr(null);
                if (defaultClient != null)
                    frg.selectedClient = new Client(defaultClient);
            }
            if (frg.selectedClient == null) {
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
                // The document's cash is what the cash payments make (none for a card payment).
                double cash = 0;
                // Type 1 payments add to cash, and type 2 sets the card flag. Example: cash 50 and
                // card 30 give cash 50 with both flags, so the mixed flag is set.
                for (Payment item : payments) {
                    switch (item.getTypePayment()) {
                        case 1: hasCash = true; cash += item.getSum(); break;
                        case 2: hasCard = true;  break;
                    }
                }
                boolean hasMixedPayment = hasCash && hasCard;

                // in case of POS payment we need terminal info
                for (Payment item : payments) {
                    // Only the first card payment with meta contributes terminal data. It is
                    // written to the open receipt, which createSale then copies.
                    if (item.getTypePayment() == 2
                            && !TextUtils.isEmpty(item.getMeta())) {
                        Receipt doc = frg.getDocument();
                        doc.setMeta(item.getMeta());
                        doc.setZposRrn(item.getZposRrn());
                        doc.setZposCati(item.getZposCati());
                        doc.setPosCachePsp(item.getPspRrn());
                        break;
                    }
                }

                ArrayList<String> customerEmails = new ArrayList<>();
                if (!TextUtils.isEmpty(customerEmail)) {
                    customerEmails.add(customerEmail);
                }
                Client frgClient = new Client(frg.selectedClient);
                frgClient.setEmails(customerEmails);
                // discountRate goes into createSale's change argument and notes into its groupId.
                Receipt doc = frg.createSale(curStore, frgClient, cash,
                        discountRate, payments, notes);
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
                    String acct = "";
                    // The loop keeps the account name of the last payment.
                    for (Payment item : payments) {
                        acct = item.getAccountName();
                    }
                    frg.sendToYarosKkm(doc, acct);
                } else {
                    // Only the cash flag and the mixed flag are passed, so a card-only payment
                    // gives false and false, which submitDocument turns into pay type "noncash".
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
            // MSG_BIND_RESULT carries a Boolean; a failed bind is only logged.
            final int what = msg.what;
            switch (what) {
                case MSG_CHECK_PAYMENT:
                    checkPaymentStatus2();
                    return true;
                case MSG_PAYMENT_RESULT:
                    handleUposMessage((String) msg.obj);
                    return true;
                case MSG_BIND_RESULT: {
                    if (progressDialog!=null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    boolean isBound = (Boolean) msg.obj;
                    if (!isBound) {
                        Log.v("FrgMain", "Сервис UPOS недоступен. Установите приложение \"Сбербанк Эквайринг\".");
                    }
                    return true;
                }
            }
            return false;
        }
    }

    private static class ClientAdapter extends ArrayAdapter<Client> {

        /**
         * allClients holds the full list and shownClients the filtered one. getItem and getCount
         * read shownClients, so positions follow the dropdown.
         */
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
         * Null or empty input empties both lists.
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
                    // Empty text shows every client; otherwise Client.matches decides. The filter
                    // runs off the UI thread and only reads allClients.
                    FilterResults result = new FilterResults();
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
                    // Runs on the UI thread and replaces the shown list. Null results restore the
                    // full list.
                    shownClients.clear();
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
            // The second line joins phone, email and card with commas. Debt is shown only when
            // positive. Bonus members show their balance; others show a positive discount divided
            // by 100.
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

                if (clientDebt > 0) {
                    debt.setVisibility(View.VISIBLE);
                    debt.setText(LibApp.getResourcesFromApp().getString(R.string.hint_bonus) + ": " + Money.formatAmount(clientDebt));
                } else
                    debt.setVisibility(View.GONE);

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
