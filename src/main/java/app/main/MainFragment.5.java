package app.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.VolleyError;
import com.mellelor.pos.ActMain;
import com.mellelor.pos.R;
import com.mellelor.pos.lib.ApiClient;
import com.mellelor.pos.lib.KktHelper;
import com.mellelor.pos.lib.LibApp;
import com.mellelor.pos.lib.LibUtils;

import app.analytics.EventTracker;
import atol.AtolUtils;
import connector.DeviceConnector;
import dialog4.AlertDialogBuilder;
import app.dialog4.DialogHelper;
import dialog4.ProgressDialog;
import app.fiscal.FiscalService;
import holder.DialogHolder;
import app.log.AppLogger;
import app.model.CashShift;
import app.model.Client;
import app.model.Product;
import app.model.Receipt;
import app.model.Receipt2;
import app.model.SaleItem;
import app.model.Store;
import app.model2.OperationType2;
import app.model2.OperationTypeInfo;
import app.products.panel.CartPanel;
import app.products.panel.PaymentPanel;
import app.products.panel.ProductPanel;
import app.products.panel.WeakCallbackHandler;
import printer2.AnalyticsLogger;
import printer2.DateUtils;
import printer2.ErrorMessageHelper;
import printer2.LibCache;
import printer2.Permissions;
import printer2.ReceiptPrinter;
import terminal.TerminalOperations;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main sales screen. It holds one open Receipt in the document field, built from the cart, the
 * selected client and the store. It also listens for shared preference changes.
 */
public class MainFragment extends BaseFragment implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    private WeakCallbackHandler paymentController;

    private ArrayList clientList;
    private View bonusButton;

    private Client selectedClient;
    private Store store;
    private String accountId;
    private String registerId;

    private OperationType2 docType;

    private EditText barcodeField;
    private AutoCompleteTextView clientInput;

    private PaymentPanel panel;
    private ProductPanel cardController;
    private CartPanel cart;

    private View footerView;

    private View addButton;
    private View footerView2;
    private View emptyPanel;
    private View headerView;

    private ActionHandler actionHandler;

    private Receipt document;

    private String cashlessCode;

    /**
     * Opens a cash shift for the register whose id is receipt.getId(). The selling controls stay
     * hidden while the requests run. The device payload is sent whether or not the IP location
     * lookup succeeds.
     */
    private void openShiftWithLocation(final Receipt2 receipt) {

        // This local shadows the registerId field. It is sent as "_register", but the shift dialog
        // below reads the field.
        final String registerId = receipt.getId();

        if (bonusButton != null)
            bonusButton.setVisibility(View.VISIBLE);

        if (addButton != null)
            addButton.setVisibility(View.GONE);

        if (footerView2 != null)
            footerView2.setVisibility(View.GONE);

        if (emptyPanel != null)
            emptyPanel.setVisibility(View.GONE);

        // The first pass uses the last known coordinates and local IP. They remain the payload if
        // the lookup fails or returns no body. org.json rejects NaN or infinite doubles, so a
        // JSONException here leaves that key out.
        final JSONObject jsonLocation = new JSONObject();

        try {
            jsonLocation.put("lat", LibUtils.getLastLatitude());
            jsonLocation.put("lng", LibUtils.getLastLongitude());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final JSONObject jsonUser = new JSONObject();
        try {
            jsonUser.put("os", "Android");
            jsonUser.put("os_ver", Build.VERSION.RELEASE);
            jsonUser.put("type", "mobile");
            jsonUser.put("ip", LibUtils.getIpAddress());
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

        // The lookup result only refines the payload. Its success and error callbacks both send
        // the same jsonOpenShift to openShift.
        ApiClient.getIpLocation("FrgMain", new ApiClient.ResponseCallback() {
            public void handleResponse(JSONObject jsonObject) {

                if (jsonObject != null) {
                    // "query" carries the public IP. The local address is kept when it is absent.
                    String ipAddr = jsonObject.optString("query", LibUtils.getIpAddress());
                    double lat = jsonObject.optDouble("lat", LibUtils.getLastLatitude());
                    double lon = jsonObject.optDouble("lon", LibUtils.getLastLongitude());

                    Location locMobile = LibUtils.getLastLocation();

                    // A device fix wins over the IP estimate, but each coordinate equal to exactly
                    // 0 counts as unknown. For example, a fix of lat 0, lon 37.6 keeps the IP
                    // latitude and takes the device longitude.
                    if (locMobile != null) {
                        if (locMobile.getLatitude() != 0)
                            lat = locMobile.getLatitude();

                        if (locMobile.getLongitude() != 0)
                            lon = locMobile.getLongitude();
                    }

                    // jsonLocation and jsonUser are the same objects already nested in
                    // jsonOpenShift, so these puts replace values in place.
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

                        // Every response first resets to the no-shift look. The success path below
                        // shows the selling controls again only when configuration is complete.
                        if (bonusButton != null)
                            bonusButton.setVisibility(View.GONE);

                        if (emptyPanel != null)
                            emptyPanel.setVisibility(View.VISIBLE);

                        // A null body or a false "status" shows the server's "error" text, or an
                        // empty toast.
                        if (jsonObject != null && jsonObject.optBoolean("status", false)) {

                            CashShift shift = CashShift.fromJson(jsonObject.optJSONObject("data"));

                            // If "data" does not parse, nothing else happens. No shift is stored
                            // and no dialog is shown.
                            if (shift != null) {

                                EventTracker.trackEventPairs("papp_shift_open", "number", shift.getNumber(), "spot", "fragment#1");

                                // The shift is saved before openDay. openDay is given the shift as
                                // read back from LibUtils, not the parsed object.
                                LibUtils.saveShift(shift);

                                ArrayList shifts = new ArrayList<>();
                                shifts.add(shift);

                                // The cached shift list is replaced by a single-element list
                                // holding only this shift.
                                LibCache.saveShifts(shifts);

                                loadTerminalCodes();
                                loadCurrentClient();

                                FiscalService.getInstance().openDay(LibUtils.getCurrentShift(), null);

                                if (isConfigComplete()) {

                                    emptyPanel.setVisibility(View.GONE);

                                    addButton.setVisibility(View.VISIBLE);
                                    footerView2.setVisibility(View.VISIBLE);

                                    AnalyticsLogger.logAsync("shift_opened", "shift_name", LibApp.getAppResources().getString(2131951923, shift.getNumber()));

                                } else {
                                    emptyPanel.setVisibility(View.VISIBLE);

                                    addButton.setVisibility(View.GONE);
                                    footerView2.setVisibility(View.GONE);
                                }

                                FragmentActivity activity = getActivity();

                                if (activity instanceof ActMain)
                                    ((ActMain) activity).updateActionBar();

                                // store must be set by now. getId() here and getName() below are
                                // called without a null check.
                                applyStoreId(store.getId());
                                setPanelList(LibCache.getAccounts());

                                Bundle bundle = new Bundle();

                                bundle.putString("arg_dialog_title", LibApp.getAppResources().getString(2131951923, shift.getNumber()));
                                bundle.putString("arg_store", store.getName());
                                bundle.putString("arg_register", LibCache.getRegisterValue(MainFragment.this.registerId));

                                // A missing opening cash amount is shown as 0.
                                bundle.putDouble("arg_money_start", shift.getMoneyStart() != null ? shift.getMoneyStart() : 0);

                                showDialog(R.id.dlg_shift, bundle);
                            }

                        } else {
                            ErrorMessageHelper.showToast(getContext(), jsonObject != null ? jsonObject.optString("error", "") : "");
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                        // On transport failure the user sees the error. addButton and footerView2
                        // stay hidden, as set at the start.
                        ErrorMessageHelper.showError(volleyError);

                        AppLogger.logVolleyError(volleyError);

                        if (bonusButton != null)
                            bonusButton.setVisibility(View.GONE);

                        if (emptyPanel != null)
                            emptyPanel.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onResponse(Object response) {
                        // Volley delivers the body as Object. It must be a JSONObject, or this
                        // cast throws ClassCastException.
                        handleResponse((JSONObject) response);
                    }
                });

            }

            // A failed IP lookup is only logged. The shift is still opened with the first-pass
            // coordinates and local IP.
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                AppLogger.logVolleyError(volleyError);

                ApiClient.openShift("FrgMain", jsonOpenShift, new ApiClient.ResponseCallback() {
                    public void handleResponse(JSONObject jsonObject) {

                        if (bonusButton != null)
                            bonusButton.setVisibility(View.GONE);

                        if (emptyPanel != null)
                            emptyPanel.setVisibility(View.VISIBLE);

                        if (jsonObject != null && jsonObject.optBoolean("status", false)) {

                            CashShift shift = CashShift.fromJson(jsonObject.optJSONObject("data"));

                            if (shift != null) {

                                // The "spot" value differs from the other path, so analytics can
                                // tell which route opened the shift.
                                EventTracker.trackEventPairs("papp_shift_open", "number", shift.getNumber(), "spot", "franment#2");

                                LibUtils.saveShift(shift);

                                ArrayList shifts = new ArrayList<>();
                                shifts.add(shift);

                                LibCache.saveShifts(shifts);

                                loadTerminalCodes();
                                loadCurrentClient();

                                FiscalService.getInstance().openDay(LibUtils.getCurrentShift(), null);

                                if (isConfigComplete()) {

                                    emptyPanel.setVisibility(View.GONE);

                                    addButton.setVisibility(View.VISIBLE);
                                    footerView2.setVisibility(View.VISIBLE);

                                    AnalyticsLogger.logAsync("shift_opened", "shift_name", LibApp.getAppResources().getString(2131951923, shift.getNumber()));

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

                                bundle.putString("arg_dialog_title", LibApp.getAppResources().getString(2131951923, shift.getNumber()));
                                bundle.putString("arg_store", store.getName());
                                bundle.putString("arg_register", LibCache.getRegisterValue(MainFragment.this.registerId));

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

        // The context captured here is the one passed to handleResult, even if the fragment
        // detaches before the result arrives.
        if (context != null)
            TerminalOperations.request(getContext(), result -> handleResult(receipt, context, result));
    }

    /**
     * Only SALE and RETURN_SALE recolour the bar; other types keep the previous colour. docType
     * must be non-null, since switching on a null enum throws NullPointerException. The activity
     * must be an AppCompatActivity for the cast.
     */
    private void updateActionBarColor() {

        FragmentActivity activity = getActivity();

        if (activity == null)
            return;

        ActionBar supportActionBar = ((AppCompatActivity) activity).getSupportActionBar();

        if (supportActionBar == null)
            return;

        switch (docType) {
            case SALE:
                supportActionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(activity, 2131099706)));
                break;
            case RETURN_SALE:
                supportActionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(activity, 2131099698)));
                break;
            default:
                break;
        }

        refreshToolbar();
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

        Resources resources = LibApp.getAppResources();

        // The default string applies only when the key is missing. A stored empty name gives no
        // parentheses.
        String storeName = preferences.getString("pref_store_name", resources.getString(2131953088));
        String typeName;

        switch (docType) {
            case SALE:
                typeName = resources.getString(2131952736);
                break;
            case RETURN_SALE:
                typeName = resources.getString(2131952735);
                break;
            default:
                typeName = "";
                break;
        }

        // With type "Sale" and store "Shop 1", the prefixed form is "<prefix>: Sale (Shop 1)" and
        // the plain form is "Sale (Shop 1)". An empty type gives "(Shop 1)". An empty store gives
        // "Sale " with a trailing space in the plain form.
        if (LibUtils.isTitlePrefixEnabled()) {
            String typePart = !TextUtils.isEmpty(typeName) ? ": " + typeName : typeName;
            String storePart = !TextUtils.isEmpty(storeName) ? " (" + storeName + ")" : storeName;
            supportActionBar.setTitle(resources.getString(2131953155) + typePart + storePart);
        } else {
            supportActionBar.setTitle((!TextUtils.isEmpty(typeName) ? typeName + " " : typeName)
                    + (!TextUtils.isEmpty(storeName) ? "(" + storeName + ")" : storeName));
        }
    }

    /**
     * Picks the preparation step for the configured register type. Case 7 and every unlisted type
     * call openShiftWithLocation directly. Case 13 still reaches loadPricesThen even though it is
     * written after default, because case labels match by value and not by position.
     */
    private void openShiftForKkt(Receipt2 receipt) {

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
                LibApp.getTerminalService().start(createOperationCallback(receipt));
                break;
            case 12:
                applyRegister(receipt);
                // falls through: the shift is then opened as by default
            default:
                openShiftWithLocation(receipt);
                break;
            case 13:
                loadPricesThen(receipt);
                break;
        }
    }

    /**
     * clientList must be non-null, since its size is the current count checked against the
     * "clients" limit. Only SUCCESS opens the add dialog. Every failure uses the same dialog id
     * with its own title and message, and an unknown result does nothing.
     */
    private void addClientIfAllowed() {

        Resources resources = LibApp.getAppResources();

        switch (Permissions.checkLimit("clients", 2, clientList.size())) {
            case FAIL: {
                Bundle bundle = new Bundle();
                bundle.putString("arg_dialog_title", resources.getString(2131953175));
                bundle.putString("arg_dialog_msg", resources.getString(2131951893));
                showDialog(2131362215, bundle);
                break;
            }
            case FAIL_LIMIT: {
                Bundle bundle = new Bundle();
                bundle.putString("arg_dialog_title", resources.getString(2131953173));
                bundle.putString("arg_dialog_msg", resources.getString(2131951879));
                showDialog(2131362215, bundle);
                break;
            }
            case FAIL_TARIF: {
                Bundle bundle = new Bundle();
                bundle.putString("arg_dialog_title", resources.getString(2131953176));
                bundle.putString("arg_dialog_msg", resources.getString(2131951898));
                showDialog(2131362215, bundle);
                break;
            }
            case FAIL_USER: {
                Bundle bundle = new Bundle();
                bundle.putString("arg_dialog_title", resources.getString(2131953177));
                bundle.putString("arg_dialog_msg", resources.getString(2131951903));
                showDialog(2131362215, bundle);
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

        // The progress dialog is closed on either outcome. The isOpen check avoids dismissing it
        // twice.
        ProgressDialog progress = DialogHelper.showProgress(getContext(), LibApp.getAppResources().getString(2131952784));

        DeviceConnector.connect(new DeviceConnector.Callback() {
            @Override
            public void onFailure(String code, String message) {
                // Failures while building the alert, such as a detached fragment, are caught so
                // the callback cannot crash. No shift is opened on this path.
                try {
                    if (progress.isOpen())
                        progress.dismiss();

                    AlertDialogBuilder builder = new AlertDialogBuilder(MainFragment.this.getContext());
                    builder.setTitleRes(2131953195);
                    builder.setMessage(TextUtils.isEmpty(message) ? LibApp.getAppResources().getString(2131952190) : message);
                    builder.setPositiveButton(2131952374);
                    builder.show2();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    if (progress.isOpen())
                        progress.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The shift is opened only after the device connects.
                openShiftWithLocation(receipt);
            }
        });
    }

    public void loadDocument(String productId) {

        // An unknown product id is ignored and the cart is left unchanged.
        Product product = LibCache.getProduct(productId);

        if (product == null)
            return;

        cart.addItem(product);
        cart.updateTotals();

        showCustomerDisplay();

        // A weighed product is added again with zero quantity for the weight to be entered.
        if (!product.hasMarkingCode() && product.isWeighed()) {
            // Marked products skip this step. The dialog opens only if the last cart line is this
            // product. The index passed identifies that line, and the dialog edits a copy.
            ArrayList<SaleItem> saleItems = cart.getItems();

            if (saleItems == null || saleItems.isEmpty())
                return;

            int index = saleItems.size() - 1;
            SaleItem saleItem = saleItems.get(index);

            if (saleItem != null && TextUtils.equals(saleItem.getProduct().getId(), product.getId())) {

                saleItem = new SaleItem(saleItem);
                saleItem.setQuantity(0);

                showWeightDialog(saleItem, index);
            }
        }
    }

    public void setDocumentTexts(String headerText, String footerText) {

        // getDocument also rebuilds the document from the cart, so the texts are set after it has
        // run.
        if (document == null)
            getDocument();

        document.setHeaderText(headerText);
        document.setFooterText(footerText);
    }

    public void cancelDocument() {

        Context context = getContext();

        // Logged before resetDocument, because the reset empties the cart that supplies the sum.
        // An empty cart logs nothing.
        if (cart.hasItems())
            AnalyticsLogger.logAsync("doc_canceled", "sum", cart.getLineDiscountTotal(), "currency", LibUtils.getCurrency(), "doc_type", getDocument().getDocType().getKey());

        // The fiscal receipt is cancelled only for register type 0. A null callback means the
        // outcome is not observed.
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

        AppLogger.logVerbose("CLIENT", "setSelectedClient >> " + fromClient);

        Map evParams = new HashMap();

        // Any dialog still held by the action handler is released before the client changes.
        if (actionHandler != null && actionHandler.callbackHolder != null) {
            DialogHolder holder = actionHandler.callbackHolder;
            if (holder != null)
                holder.release();
        }

        // Получаем данные клиента по API и обновляем его в кэше.
        if (fromClient != null) {

            // Refreshes the client in the cache in the background. The answer replaces
            // selectedClient only if that client is still selected with the same id. A late reply
            // after switching clients therefore does not overwrite the newer choice.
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

                    LibCache.updateClient(client);

                    if (selectedClient != null && TextUtils.equals(selectedClient.getId(), client.getId()))
                        selectedClient = client;

                    if (getContext() != null)
                        setClients(LibCache.getClientsList(), selectedClient);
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

            // A copy is kept, and an empty id is stored as null.
            selectedClient = new Client(fromClient);
            LibUtils.setSelectedClientId(!TextUtils.isEmpty(selectedClient.getId()) ? selectedClient.getId() : null);

            // With loyalty on, no client discount is applied here. A client with neither bonus
            // loyalty nor the default flag gets a dialog that cannot be cancelled. With loyalty
            // off, the client's discount is applied with source "client".
            if (LibUtils.isLoyaltyEnabled()) {
                if (!selectedClient.isBonusLoyalty() && !selectedClient.isDefaultFlag()) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(getContext());
                    builder.setTitleRes(2131952795)
                            .setMessageRes(2131952794)
                            .setCancelable2(false)
                            .setPositiveButtonWithAction(2131952581, () -> openDetailScreen(fromClient))
                            .setNegativeButtonWithAction(2131952367, () -> selectClient());
                    builder.show2();
                }
            } else {
                addSaleItem(null, -1, selectedClient.getDiscount(), "client");
            }


            // barcodeField must be non-null whenever clientInput is, because focus moves to it.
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
                // The discount is reset to 0 only while the cart discount still equals the
                // departing client's. A discount changed by hand is kept.
                if (selectedClient.getDiscount() == cart.getDiscountAmount())
                    addSaleItem(null, -1, 0, "client");

                selectedClient = null;
            }

            LibUtils.setSelectedClientId(null);

            evParams.put("client_id", "null");
            evParams.put("client_name", "null");

            EventTracker.trackEvent("papp_client_set", evParams, null);
        }
    }

    /**
     * The cart is cleared, then the selected client's discount is reapplied as the document
     * discount. The old document is dropped from the activity's open list before a new one
     * replaces it.
     */
    public void resetDocument() {

        cart.clear2();
        cart.setDiscountByValue(selectedClient != null ? selectedClient.getDiscount() : 0, "document");
        cart.updateTotals();
        cardController.setSelection(cardController.getSelection());
        clearDocument();

        if (barcodeField != null)
            barcodeField.setText(null);
        else
            cardController.filter(null);

        if (!cardController.isPanelVisible()) {
            cardController.showPanel();
        }

        if (document != null) {

            // The activity must be an ActMain for this cast.
            ActMain actMain = (ActMain) getActivity();

            if (actMain != null && actMain.getOpenDocument(document.getId()) != null)
                actMain.removeOpenDocument(document.getId());
        }

        // A null type falls back to SALE, so later switches on docType have a value.
        if (docType == null)
            docType = OperationType2.SALE;

        // The "prefix_temp_id" id marks a receipt that has not been saved yet. The random UUID
        // keeps each new one distinct.
        setDocument(new Receipt("prefix_temp_id" + UUID.randomUUID().toString(), new OperationTypeInfo(docType)), false);
    }

    public void applyStoreId(String storeId) {

        if (store != null)
            store.setId(storeId);

        cardController.setStoreId(storeId);

        // Changing the store empties the cart and hides the payment panel. The document is
        // reapplied only if it is not synced.
        cart.clear2();
        cart.setStoreId(storeId);
        cart.updateTotals();

        panel.hidePanel();

        if (document != null && !document.isSynced())
            setDoc(document);
    }

    public void setPanelAmount(double sum) {
        panel.setAmount(sum);
    }

    public void scheduleRefresh() {
        // Posts message 1 after 5000 ms. Each call queues another message, so repeated calls
        // produce repeated refreshes.
        if (paymentController != null)
            paymentController.sendEmptyMessageDelayed(1, 5000);
    }

    public void printDocument(Receipt document, TreeMap overrides, Boolean doubleSlip, boolean refresh) {

        String storeId = null;

        // A sale takes its store from the source entity and a return from the payment target.
        // Other types log a warning and use "", and a store that is not found prints with a null
        // address.
        switch (document.getDocType().getType()) {
            case SALE: {
                storeId = document.getSourceEntity().getId();
                break;
            }
            case RETURN_SALE: {
                storeId = document.getPaymentTarget().getId();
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

        // A null refresh throws NullPointerException on unboxing.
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

        // Without "result_data" nothing is printed. An absent "tax_url" prints an empty tail.
        JSONObject jsonResult = jsonData.optJSONObject("result_data");

        if (jsonResult == null)
            return;

        String tailText = jsonResult.optString("tax_url", "");

        String text = jsonResult.optString("text", "");
        // String.split drops trailing empty pieces. "a\n\nb" gives "a", "" and "b"; "a\n" gives
        // only "a"; empty text gives one empty line.
        String[] split = text.split("\n");

        ArrayList lines = new ArrayList<>();

        for (String line : split) {
            lines.add(line);
        }

        printLines(false, lines, tailText, false);
    }

    /**
     * Rebuilds the document from current state on every call, so callers see the live cart. Other
     * than SALE and RETURN_SALE, no client or store is assigned.
     */
    public Receipt getDocument() {
        if (document == null)
            document = new Receipt();

        Map evParams = new HashMap();

        evParams.put("func", "frgMain 2537");
        evParams.put("mSelectedClient 1", "" + selectedClient);

        document.setOperationType(new OperationTypeInfo(docType));

        switch (docType) {
            case RETURN_SALE: {
                // For a return the roles are swapped: the client goes through setStore and the
                // store through setClient.
                document.setStore(selectedClient != null ? selectedClient : LibCache.getDefaultClient());

                if (store != null)
                    document.setClient(store);

                break;
            }
            case SALE: {
                document.setClient(selectedClient != null ? selectedClient : LibCache.getDefaultClient());

                if (store != null)
                    document.setStore(store);

                break;
            }
        }

        evParams.put("mSelectedClient 2", "" + selectedClient);

        document.setSaleItems(cart.getItems());
        // The first recalc makes getSum reflect the items. The second runs after the discount
        // value and type are copied, so the totals include them.
        document.recalc();

        document.setSum(document.getSum());
        document.setDiscountValue(cart.getDiscountValue());

        AppLogger.logVerbose("TAF", "mPanelCart.getDiscountValue() >> " + cart.getDiscountValue());

        document.setDiscountType(cart.getDiscountType());

        AppLogger.logVerbose("TAF", "mPanelCart.getDiscountType() >> " + cart.getDiscountType());

        document.recalc();

        return document;
    }

}
