package app.main;

import app.dialog3.BaseBottomSheetDialog;
import app.dialog4.AlertDialogBuilder;
import app.dialog4.DialogHelper;
import app.dialog4.ProgressDialog;
import app.model.ApiResult;
import app.model.Client;
import app.model.Product;
import app.model.Product2;
import app.model.Receipt;
import app.model.Receipt2;
import app.model.SaleItem;
import app.model.Store;
import app.model2.OperationType2;
import app.model2.ProductKind;
import app.products.panel.CartPanel;
import app.products.panel.PaymentPanel;
import app.products.panel.ProductPanel;
import app.aman.AmanUtils;
import app.analytics.EventTracker;
import app.checkbox.CheckboxManager;
import app.log.AppLogger;
import app.ofd.Ofd24Client;
import atol.AtolUtils;
import printer2.AnalyticsLogger;
import printer2.LibCache;
import printer2.ReceiptPrinter;
import pos.zpos.OperationResult;
import pos.zpos.ZposOperations;
import payment.PaymentType;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Toast;
import androidx.fragment.app.FragmentManager;
import com.mellelor.pos.lib.KktHelper;
import com.mellelor.pos.lib.LibApp;
import com.mellelor.pos.lib.LibUtils;
import com.mellelor.pos.sberbank.SberAIDLService;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class MainFragment extends BaseFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener 
{
    private static final String ARG_DOC = "arg_doc";
    private static final String ARG_UDS_CODE = "arg_uds_code";

    private static final String CASH = "cash";
    private static final String NON_CASH = "noncash";
    private Receipt document;
    private Client selectedClient;
    private View headerView;
    private View footerView;
    private View addButton;
    private View footerView2;
    private View emptyPanel;
    private View bonusButton;
    private BroadcastReceiver receiver;
    private Store store;
    private String cashierCode;
    private String registerId;
    private String accountId;
    private EditText barcodeField;
    private AutoCompleteTextView clientInput;
    private PaymentPanel panel;
    private ProductPanel cardController;
    private CartPanel cart;
    private ArrayList clientList;
    private ClientAdapter clientAdapter;
    private OperationType2 docType;
    private final ServiceConnection sberConnection = new ServiceConnection() 
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) 
        {
            sberService = ((SberAIDLService.ServiceBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) 
        {
            // The service reference is null whenever the binding is down, so each use has to check
            // it.
            sberService = null;
        }
    };

    private void openDocument(Receipt receipt, String code) 
    {
        // The payment panel is cancelled before the dialog opens. The code is added only when
        // non-empty, so the receiver sees no key rather than an empty value.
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
        // The app-wide client id is cleared first, then the cached default client is selected, or
        // null if there is none.
        LibUtils.setAppClientId(null);
        setSelectedClient(LibCache.getDefaultClientOr(null));
    }

    private void showErrorDialog(ApiResult result) 
    {
        Context ctx = getContext();
        Resources r2 = getResources();
        // Nothing is shown for a successful result or when the fragment is not attached. Dialog
        // failures are only logged, so an error report never crashes the screen.
        if (ctx == null || result.isSuccess()) 
        {
            return;
        }
        try 
        {
            AlertDialogBuilder builder = new AlertDialogBuilder(ctx);
            builder.setTitle(r2.getString(R.string.error_result_code, String.valueOf(result.getResultCode())));
            // The result description and the parameter description are joined on two lines of one
            // message.
            builder.setMessage(r2.getString(R.string.error_result_message, result.getResultDesc() + "\n" + result.getParamDesc()));
            builder.setPositiveButtonRes(R.string.ok);
            builder.show2();
        } 
        catch (Exception e2) 
        {
            e2.printStackTrace();
        }
    }

    /**
     * The progress dialog is shown here, before the callback exists. FiscalPrintCallback receives
     * it and is the only thing that can dismiss it.
     */
    private KktHelper.ApiCallback createPrintTask(Receipt doc, Context context, boolean hasCash, boolean hasCashless, Integer sessionId) 
    {
        EventTracker.trackEventPairs("papp_document_try_create",
                "KKT", KktHelper.getKktCode(),
                "uuid", doc.getUuid(),
                "number", doc.getNumber());
        ProgressDialog dialog = DialogHelper.showProgress(context, LibApp.getResourcesFromApp().getString(R.string.msg_doc_printing));
        return new FiscalPrintCallback(this, doc, dialog, hasCash, hasCashless, sessionId, context);
    }

    private String getSearchText() 
    {
        // Returns "" while the field is not yet bound, and trims scanner whitespace otherwise.
        if (barcodeField == null) 
        {
            return "";
        }
        return barcodeField.getText().toString().trim();
    }

    private static String getDocumentTitle(Receipt doc) 
    {
        // A null or empty custom title falls back to the default one.
        return !TextUtils.isEmpty(doc.getCustomTitle()) ? doc.getCustomTitle() : doc.getDefaultTitle();
    }

    private TreeSet collectTaxNames() 
    {
        String defaultName = KktHelper.getKktName();
        Set<String> result = new TreeSet<>();
        // Items with a parent id are components of another item and are skipped, so each sold line
        // is counted once. An empty tax name falls back to the KKT name. The TreeSet drops
        // duplicates and keeps names sorted. A document with no items gives an empty set.
        for (SaleItem saleItem : getDocument().getItems()) 
        {
            if (!TextUtils.isEmpty(saleItem.getParentId())) 
            {
                continue;
            }
            String taxName = saleItem.getProduct().getTaxName();
            if (TextUtils.isEmpty(taxName)) 
            {
                taxName = defaultName;
            }
            result.add(taxName);
        }
        return (TreeSet) result;
    }

    private void submitDocument(Receipt doc, boolean hasCash, boolean hasCashless, Integer sessionId) 
    {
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
        // The deleted flag, payment type and session are set before the cashbox check, so a
        // document rejected for having no cashbox is still left changed.
        doc.setDeleted(false);
        // With any cashless part the type is "cash,noncash" even when hasCash is false. Only cash
        // gives "cash"; anything else gives "noncash".
        String payType = hasCashless ? CASH + "," + NON_CASH : hasCash ? CASH : NON_CASH;
        doc.setPaymentType(payType);
        doc.setSessionId(sessionId);
        if (doc.getCashbox() == null) 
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

    /**
     * Applies a set's stock change to each of its components and, for components that are sets
     * themselves, recurses into their components. Every component at every depth changes by the
     * same delta as the set. Components missing from the cache are skipped.
     */
    private void applyQuantityToSets(double delta, String storeId, Product product, Set set) 
    {
        if (product.getKind().getType() == ProductKind.SET)
        {
            Map<String, Product2> setProducts = product.getSetItems();
            for(Product2 item : setProducts.values())
            {
                Product child = LibCache.getProduct(item.getProductId());
                if (child == null)
                {
                    continue;
                }
                double qty = child.getStockFor(storeId) + delta;
                child.updateStock(storeId, qty);
                double total = child.getStockTotal() + delta;
                child.setStockTotal(total);
                if (child.getKind().getType() == ProductKind.SET)
                {
                    String childId = child.getId();
                    // The set holds the ids of sets already walked on this path. A component set
                    // seen before still gets its own stock changed above but is not descended into
                    // again, so a set that contains itself directly or indirectly cannot recurse
                    // forever.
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

    private static boolean isCreditType(PaymentType type) 
    {
        // Loan and installment payments count as credit. Every other type does not.
        return type instanceof PaymentType.Loan || type instanceof PaymentType.Installment;
    }

    private void finishDocument(Receipt doc, boolean hasCash, boolean hasCashless, Integer sessionId, boolean print, boolean aman) 
    {
        // Same as saveDocument with no extras.
        saveDocument(doc, hasCash, hasCashless, sessionId, print, aman, null);
    }

    /**
     * Moves stock for every item of the saved document. A sale takes the quantity out of the
     * source store (factor -1); a return puts it back into the destination store (factor 1). Any
     * other operation type keeps factor 1 and the empty store id, so its quantities are added
     * under the empty key. Example: selling 3 of a product with 10 in the source store and 25 in
     * total leaves 7 and 22.
     */
    private void applyStockMovements(Receipt doc) 
    {
        String fromStoreId = "";
        int factor = 1;
        Map<String, Product> productMap = LibCache.getProductsMap();
        switch (doc.getOperation().getType()) 
        {
            case SALE:
                fromStoreId = doc.getFromStore().getId();
                factor = -1;
                break;
            case RETURN_SALE:
                fromStoreId = doc.getToStore().getId();
                factor = 1;
                break;
            default:
                fromStoreId = "";
                AppLogger.logWarning("default: " + doc.getOperation().getType());
        }
        for(SaleItem item : doc.getItems())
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
                // For a set, its own stock has already changed; the components change next. The
                // visited set starts with the set's own id so a component pointing back to it
                // stops there.
                if (product.getKind().getType() == ProductKind.SET)
                {
                    Set set = new HashSet();
                    set.add(product.getId());
                    applyQuantityToSets(delta, fromStoreId, product, set);
                }
            }
        }
        // The whole cached product map is written back, not only the products this document
        // touched.
        List<Product> updated = new ArrayList<>(productMap.values());
        LibCache.updateProductsAsync(updated, true);
    }

    private boolean hasPendingDialog() 
    {
        FragmentManager fragmentManager = getParentFragmentManager();
        if (fragmentManager == null) 
        {
            return false;
        }
        // The tag is the dialog's resource id as a string, so it must match the tag used when that
        // dialog is shown.
        return fragmentManager.findFragmentByTag(String.valueOf(R.id.select_store_dialog)) != null;
    }

    final void saveDocument(Receipt doc, boolean hasCash, boolean hasCashless, Integer sessionId, boolean print, boolean aman, TreeMap 
    extras) 
    {
        AnalyticsLogger.logAsync("doc_saved",
                "sum", doc.getSum(),
                "change", doc.getChange(),
                "currency", LibUtils.getCurrency(),
                "doc_type", doc.getOperation().getCode(),
                "doc_number", doc.getNumber());
        if (doc.getOperation().getType() == OperationType2.RETURN_SALE) 
        {
            EventTracker.trackEventPairs("PAPP_FreeReturn_createDoc",
                    "docNum", doc.getNumber(),
                    "docId", doc.getId());
        }
        // The document is stored and stock is moved before any printing or syncing, and both
        // happen even when the method returns early below.
        LibCache.upsertDocumentAsync(doc);
        applyStockMovements(doc);
        // When the document holds every cart item, the sale is completed as a whole. Otherwise it
        // covered only the items of the panel's current account, so just those leave the cart and
        // the panel is told this part was sent.
        if (doc.getItems().size() == cart.getItems().size()) 
        {
            completeSale(doc, hasCash, hasCashless);
        } 
        else 
        {
            cart.removeItemsByClient(panel.getAccountTag());
            panel.onDocSended(doc, null);
        }
        String accountId = doc.getToStore().getId();
        String storeId = doc.getFromStore().getId();
        // Each side of the || is its own empty check and contains test, because && binds tighter.
        // A store id carrying the temporary prefix ends the method here, so such a document is
        // neither printed nor synced.
        if (!TextUtils.isEmpty(accountId) && accountId.contains("prefix_temp_id") || 
        
                !TextUtils.isEmpty(storeId) && storeId.contains("prefix_temp_id")) 
        {
            return;
        }
        Log.v("AASS", "Check Print >> " + print);
        if (print) 
        {
            // The fiscal paths call this with print false because their callbacks have already
            // printed the receipt. Only the non-fiscal paths reach here with print true.
            printDocument(doc, extras, true, hasCash);
        }
        syncDocument(doc, true, aman, extras);
        if (doc.getOperation().getType() == OperationType2.RETURN_SALE) 
        {
            EventTracker.trackEventPairs("PAPP_FreeReturn_createDoc",
                    "docNum", doc.getNumber(),
                    "docId", doc.getId());
        }
    }

    private void updateConfigViews() 
    {
        // Only runs once all three views are bound. An incomplete configuration shows the empty
        // panel in place of the add button and the footer.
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

    private static boolean isFiscalType(PaymentType type) 
    {
        // Cash, card, voucher and QR are the fiscal payment types here. Any other type returns
        // false.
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
                // used only when the panel's summary is cashless. Otherwise the document is just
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
                createDocumentV3(doc, hasCash, hasCashless, sessionId);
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
                createLocalKktDocument(doc, hasCash, hasCashless, sessionId);
                break;
            case 11:
                if (panel.isSummaryCashless()) 
                {
                    LibApp.getKktService().print(createPrintTask(doc, requireContext(), hasCash, hasCashless, sessionId), doc);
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
            default:
                // Types without their own branch still send UDS documents through
                // createDocumentSimple when credentials exist. Everything else is saved and
                // printed directly.
                if (LibUtils.hasCredentials() && doc.isUdsDocument()) 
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
		// Cashier code, register id, account id and a store with an id are all required. Any one
		// empty or missing counts as incomplete.
		return !(TextUtils.isEmpty(cashierCode) || TextUtils.isEmpty(registerId) || TextUtils.isEmpty(accountId)
				|| store == null || TextUtils.isEmpty(store.getId()));

    }

    /**
     * A missing context throws before anything is tracked or shown. The document is saved only in
     * the success callback, and only after it is marked fiscalized. On failure nothing is saved,
     * and the user gets a dialog that cannot be cancelled.
     */
    private void printKktDocument(Receipt doc, boolean hasCash, boolean hasCashless, Integer sessionId) 
    {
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
                // The store whose address goes on the receipt follows the same rule as the stock
                // movement: source store for a sale, destination store for a return. Any other
                // type leaves the id empty, and the address becomes null if the store is not
                // found.
                switch (doc.getOperation().getType())
                {
                    case SALE:
                        sId = doc.getFromStore().getId();
                        break;
                    case RETURN_SALE:
                        sId = doc.getToStore().getId();
                        break;
                    default:
                        AppLogger.logWarning("default: " + doc.getOperation().getType());
                }
                Log.v("SSS", "Aman response >> " + result);
                Store store = LibCache.getStore(sId);
                String storeInfo = (store != null ? store.getAddress() : null);
                // The printer is refreshed only for a document with no fiscal data yet, before the
                // fiscal response is printed.
                if (TextUtils.isEmpty(doc.getFiscalData())) 
                {
                    ReceiptPrinter.refresh();
                }
                ReceiptPrinter.printDocument(doc, result, storeInfo, AmanUtils.getName(), AmanUtils.getBin(),
                        AmanUtils.getOfd(), AmanUtils.getUniqueNumber(), AmanUtils.getRegistrationNumber(), AmanUtils.getIdentityNumber(), true);
                doc.setFiscalized(true);
                if (LibUtils.hasCredentials() && doc.isUdsDocument()) 
                {
                    createDocumentSimple(doc, hasCash, hasCashless, sessionId, false, true);
                } 
                else 
                {
                    finishDocument(doc, hasCash, hasCashless, sessionId, false, true);
                }
                // The receipt image opens only after the document has been handed over for saving.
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
                    // The text is set back and the cursor moved to its end, so further scanned
                    // characters follow the separator.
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
        EventTracker.trackEventPairs("papp_document_try_create",
                "KKT", KktHelper.getKktCode(),
                "uuid", doc.getUuid(),
                "number", doc.getNumber());
        ProgressDialog progress = DialogHelper.showProgress(getContext(), LibApp.getResourcesFromApp().getString(R.string.msg_check_opening));
        // print is the caller's !isNeverPrint(), so the receipt can be fiscalized without printing
        // anything.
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
                doc.setFiscalized(true);
                if (LibUtils.hasCredentials() && doc.isUdsDocument()) 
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
                    // The context is read again when the error arrives, because the fragment may
                    // have been detached since the call. With no context the dialog is skipped and
                    // only the tracking event remains.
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
        // Categories arriving before the product panel is bound are dropped.
        if (cardController != null) 
        {
            cardController.onCategoriesLoaded(list);
        }
    }

    /**
     * The response carries the receipt as one text block. It is split on newlines and printed line
     * by line together with the tax link. The first argument to printLines is true only when the
     * document has no fiscal data yet. The extras passed on stay empty on this path.
     */
    private void printTaxUaDocument(Receipt doc, boolean hasCash, boolean hasCashless, Integer sessionId) 
    {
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
                TreeMap udsData = new TreeMap();
                JSONObject resultData = object.optJSONObject("result_data");
                if (resultData != null) 
                {
                    String link = resultData.optString("tax_url", "");
                    String text = resultData.optString("text", "");
                    // An empty text still yields one empty line, since split never returns an
                    // empty array for an empty string.
                    String[] lines = text.split("\n");
                    ArrayList<String> list = new ArrayList<>();
                    for (String line : lines) 
                    {
                        list.add(line);
                    }
                    printLines(TextUtils.isEmpty(doc.getFiscalData()), list, link, true);
                    doc.setReceiptLink(link);
                }
                doc.setFiscalized(true);
                if (LibUtils.hasCredentials() && doc.isUdsDocument()) 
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
        if (result.isSuccess()) 
        {
            dispatchByMode(doc2);
            return;
        }
        switch (result.getCode()) 
        {
            // This code only shows a short toast. Every other failure code goes to the full
            // operation result display.
            case "990":
                LibUtils.showToastText(ctx, result.getMessage(), Toast.LENGTH_SHORT);
                break;
            default:
                ZposOperations.showOperationResult(ctx, result);
        }
    }

    private void printQrDocument(Receipt doc, boolean hasCash, boolean hasCashless, Integer sessionId) 
    {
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
                        // The response text is keyed by a column code: a printer width of 58
                        // selects "30", and any other width selects "42". A missing key prints a
                        // single empty line.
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
                        // qr_link goes into the extras only when the text object exists. The
                        // receipt link is stored whenever result_data exists, and it is "" when
                        // the response has no link.
                        udsData.put("qr_link", link);
                    }
                    doc.setReceiptLink(link);
                }
                doc.setFiscalized(true);
                if (LibUtils.hasCredentials() && doc.isUdsDocument()) 
                {
                    createDocumentWithUds(doc, hasCash, hasCashless, sessionId, false, true, udsData);
                } 
                else 
                {
                    saveDocument(doc, hasCash, hasCashless, sessionId, false, true, udsData);
                }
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

    private static void adjustDialogLayout(BottomSheetDialog dialog, DialogInterface dialogInterface) 
    {
        // Tablets only: width comes from the dialog helper, and -1 is MATCH_PARENT for the height.
        // Phones keep the default bottom-sheet layout.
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
}
