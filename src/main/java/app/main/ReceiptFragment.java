/*
 * Shows one receipt document and lets the user print, share or return it. onCreate restores the
 * Receipt from saved state or arguments, and onCreateView binds the layout, the list header and
 * footer, and the action popup. onActivityCreated then calls setDocument, which fills the panel
 * and line list and starts a background reload through ApiClient. That reload sets the shared
 * volatile dataLoaded flag, which startReturn checks; while it is false, a worker thread polls and
 * re-enters startReturn on the main thread through ReloadAfterDismiss. Printing goes through
 * WebKassaApi when it is configured, registering the check first if needed, and otherwise prints a
 * mapped receipt locally.
 */
package app.main;

import kotlin.Unit;

import app.dialog4.AlertDialogBuilder;
import app.dialog4.DialogHelper;
import app.dialog4.ProgressDialog;
import app.log.AppLogger;
import app.model.NamedEntity;
import app.model.Product;
import app.model.Receipt;
import app.model.ApiResult;
import app.model.SaleItem;
import app.model.Store;
import app.model2.OperationType2;
import app.products.panel.ActionInfo;
import app.products.panel.ActionPopup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.android.volley.VolleyError;
import com.mellelor.pos.ActReturnBySale;
import com.mellelor.pos.R;
import com.mellelor.pos.lib.ApiClient;
import com.mellelor.pos.lib.LibApp;
import com.mellelor.pos.lib.LibUtils;
import com.mellelor.pos.lib.WebKassaApi;

import printer2.ErrorMessageHelper;
import printer2.LibCache;
import printer2.Money;
import printer2.ReceiptPrinter;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each bind stores new Receipt(source) in document, while the panel and adapter read the passed
 * source, so later actions work on the field rather than the caller's object.
 */
public class ReceiptFragment extends BaseFragment {

    /**
     * Reset to false by a reloading bind and set to true by either getDoc callback. It is volatile
     * because waitForData polls it from its own thread while the callbacks write it.
     */
    private volatile Boolean dataLoaded = false;
    private static final String TAG = "q";

    /**
     * The receipt that the actions work on. It is restored in onCreate, replaced by bindDocument
     * and by the server reload, and saved under "arg_object" in onSaveInstanceState.
     */
    private Receipt document;
    private ViewGroup contentPanel;
    private TextView numberText;
    private TextView statusText;
    private TextView paidText;
    private TextView tipText;
    private TextView tipLabel;
    private TextView taxText;
    private TextView taxLabel;
    private TextView totalText;
    /**
     * The names do not match the views: discountText is bound to field_subtotal and shows the
     * subtotal, paidText is bound to field_discount and shows the discount sum, and the tip views
     * show the bonus discount.
     */
    private TextView discountText;

    private TextView subtotalLabel;
    private TextView discountLabel;
    private TextView totalLabel;

    private TextView footerText;
    private TextView dateHeaderText;
    private TextView cashierHeaderText;
    private TextView paymentHeaderText;
    private TextView returnHeaderText;
    private DateFormat dateFormat;
    private CheckLineAdapter itemAdapter;
    private ListView itemList;
    /**
     * Rebuilt by setupActionMenu on every bind; its listener is onActionSelected.
     */
    private ActionPopup actionMenu;

    public ReceiptFragment() {
    }

    /**
     * Shows a progress dialog and starts a plain thread that blocks in waitForData until
     * dataLoaded turns true. The dialog stays up for the whole wait and is dismissed later by
     * finishLoading on the main thread.
     */
    private void showLoadingAndWait()
    {
        ProgressDialog dlg = DialogHelper.showProgress(getContext(), getString(R.string.txt_loading));
        new Thread(()-> waitForData(dlg)).start();
    }

    /**
     * Builds the rows for the return-result dialog. A bonus reversal row and a bonus discount row
     * are each added only when above zero, and then a bold total row is always added. Example:
     * bonusSpent 50, bonusDiscount 0 and sum 1200 give two rows, 50 and a bold 1200.
     */
    private List buildSummaryRows(Receipt document)
    {
        List summaryRows = new ArrayList<>();
        // A null bonus spent counts as zero, so no reversal row is added.
        double bonusReversed = document.getBonusSpent() != null ? document.getBonusSpent() : 0;
        double bonusDiscount = document.getBonusDiscount();
        double total = document.getSum();

        if (bonusReversed > 0)
            summaryRows.add(new SummaryRow(R.string.lbl_total_bonus_reverse, bonusReversed));

        if (bonusDiscount > 0)
            summaryRows.add(new SummaryRow(R.string.lbl_bonus_discount, bonusDiscount));

        // The three-argument constructor is the only one that sets the bold flag.
        summaryRows.add(new SummaryRow(R.string.txt_total, total, true));

        return summaryRows;
    }

    /**
     * Asks WebKassaApi for the printable lines of the registered check, keyed by the document
     * UUID, and prints them as styled lines. The first entry of an "Errors" array is shown in a
     * dialog. A response with neither errors nor "Data" ends in a generic error message.
     */
    private void fetchLines()
    {
        final ProgressDialog dlg = DialogHelper.showProgress(getContext(), getString(R.string.txt_please_wait));
        WebKassaApi.fetchCheckLines(TAG, document.getUuid(), new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(JSONObject response) {
                // Dismissing is guarded so that a failure there does not stop the response from
                // being handled; the exception is only printed.
                try {
                    if (dlg.isShowing())
                        dlg.dismiss();
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }

                if (response != null)
                {
                    JSONArray jsonErrors = response.optJSONArray("Errors");
                    // Only the first error is reported, with code -1 and empty text when those
                    // keys are missing. The method returns even when that first entry is not an
                    // object, so nothing is shown in that case.
                    if (jsonErrors != null && jsonErrors.length() > 0)
                    {
                        JSONObject jsonError = jsonErrors.optJSONObject(0);
                        if (jsonError != null)
                        {
                            ApiResult error = new ApiResult(false, jsonError.optInt("Code", -1), jsonError.optString("Text", ""), "");
                            showError(error);
                        }
                        return;
                    }

                    JSONObject jsonData = response.optJSONObject("Data");
                    if (jsonData != null)
                    {
                        try
                        {
                            // A missing or non-array "Lines" key throws and is only printed, so
                            // nothing is printed and no message appears.
                            JSONArray styledLines = jsonData.getJSONArray("Lines");
                            ReceiptPrinter.printStyledLines(styledLines, false);
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return;
                    }
                }

                // Reached when the response is null or carries neither errors nor Data.
                ErrorMessageHelper.showErrorMessage("");
            }

            @Override
            public void onErrorResponse(VolleyError error)
            {
                try {
                    if (dlg.isShowing())
                        dlg.dismiss();
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }

                // Transport failures are both shown to the user and logged.
                ErrorMessageHelper.showError(error);
                AppLogger.logVolleyError(error);
            }

        });
    }

    /**
     * Re-fetches the document by id through ApiClient.getDoc. doInBackground only starts the
     * request, so the task ends before the answer arrives. Completion is signalled only by
     * dataLoaded, which both callbacks set.
     */
    private class SendDocumentTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            ApiClient.getDoc(TAG, document.getId(), new ApiClient.ResponseCallback() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.d("DOC", "Response >> " + response.toString());
                    // When "status" is true, the first element of "data" is parsed, rebuilt as a
                    // Receipt, stored in the cache and rebound.
                    if (response.optBoolean("status", false)) {
                        JSONArray data = response.optJSONArray("data");
                        final Receipt newDoc = Receipt.fromJson(data.optJSONObject(0));
                        if (newDoc != null) {
                            document = new Receipt(newDoc);
                            LibCache.upsertDocumentAsync(document);
                            // Rebinding uses reload false so it does not start another fetch.
                            // Views are touched only while the fragment still has a context.
                            if (getContext() != null)
                                bindDocument(document, false);
                        }
                    } else
                        ErrorMessageHelper.showErrorFromJson(response);

                    // Set on both success and a server-side failure, so a thread waiting in
                    // waitForData stops polling either way.
                    dataLoaded = true;
                }

                @Override
                public void onErrorResponse(VolleyError error) {

                    // Rebuilds the failing URL from ApiClient.docUrl with the client and the
                    // document id, then appends it with the error message to the sync error log.
                    String strApi = String.format(Locale.US, ApiClient.docUrl, LibUtils.getClient(), document.getId());
                    LibApp.appendSyncError("Error for [POST] \"" + strApi + "\" msg: " + error.getMessage());
                    AppLogger.logVolleyError(error);
                    dataLoaded = true;
                }
            });

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Polls dataLoaded once a second on the calling worker thread. Interruptions are printed and
     * the loop continues, so it returns only after the flag is set. It then posts
     * ReloadAfterDismiss to the main looper, because the dialog and startReturn touch UI.
     */
    private void waitForData(ProgressDialog dlg)
    {
        while (!dataLoaded)
        {
            try {
                Thread.sleep(1000);
            }
            catch (InterruptedException ex)
            {
                ex.printStackTrace();
            }
        }
        new Handler(Looper.getMainLooper())
                .post(new ReloadAfterDismiss(this, dlg));
    }

    /**
     * Returns Unit.INSTANCE so it can serve as the action of the confirm dialog's positive button.
     */
    private Unit retryRegistration()
    {
        registerCheck();
        return Unit.INSTANCE;
    }

    /**
     * Dispatches popup choices by view id to print, return or share; any other id is ignored.
     */
    private void onActionSelected(int id)
    {
        switch (id)
        {
            case R.id.action_print:
            {
                // Only SALE and RETURN_SALE documents are printable; any other type is logged and
                // skipped.
                Boolean isPrintable = true;
                // Stays "-" when no address can be found. SALE takes the store from the source
                // entity and RETURN_SALE from the target. When the entity is not a Store itself,
                // the cached Store with the same id is looked up; lookup exceptions are printed
                // and the fallback is kept.
                String storeAddress = "-";
                switch (document.getDocType().getType())
                {
                    case SALE:
                        try {
                            NamedEntity source = document.getSourceEntity();
                            if (source != null) {
                                if (source instanceof Store)
                                    storeAddress = ((Store) source).getAddress();
                                else {
                                    Store localStore = LibCache.getStore(source.getId());
                                    if (localStore != null)
                                        storeAddress = localStore.getAddress();
                                }
                            }
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                        break;
                    case RETURN_SALE:
                        try {
                            NamedEntity target = document.getTarget();
                            if (target != null) {
                                if (target instanceof Store)
                                    storeAddress = ((Store) target).getAddress();
                                else {
                                    Store localStore = LibCache.getStore(target.getId());
                                    if (localStore != null)
                                        storeAddress = localStore.getAddress();
                                }
                            }
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    break;

                    default:
                        AppLogger.logError("default: " + document.getDocType().getType());
                        isPrintable = false;
                }

                // When WebKassaApi is configured, a document flagged with a KKM error must be
                // registered first. That is offered only when the document was already sent;
                // otherwise a toast appears. A document without the flag prints the server's
                // lines. Without configuration, the receipt is printed locally from the document.
                if (isPrintable) {
                    if (WebKassaApi.isFullyConfigured()) {
                        if (document.hasKkmError()) {
                            if (document.isSended())
                                confirmRegistration();
                            else
                                LibUtils.showToast(getContext(), R.string.err_kkm_print_unavailable, Toast.LENGTH_SHORT);
                        }
                        else
                            fetchLines();
                    } else
                        ReceiptPrinter.printMapped(document, storeAddress, null, false);
                }
                break;
            }

            case R.id.action_return:
                startReturn();
                break;

            case R.id.action_share:
                if (document != null)
                {
                    // Sharing needs a sent document with a non-empty id, because the link is built
                    // from that id.
                    if (!document.isSended() || TextUtils.isEmpty(document.getId()))
                    {
                        try {
                            LibUtils.showToast(getActivity(), R.string.err_document_not_registered, Toast.LENGTH_SHORT);
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                        break;
                    }

                    // getDate is in seconds and is multiplied by 1000 to get the milliseconds that
                    // DateFormat expects; for example, 60 becomes 60000.
                    final DateFormat format = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT);
                    final Resources res = LibApp.getResourcesFromApp();
                    final String strDate = res.getString(R.string.lbl_date) + ": "
                            + format.format(document.getDate() * 1000L);
                    final String strEmailSubject = document.getName() + " " + document.getNumber() + " (" + strDate  + ")";
                    // The mail body is the PDF link docServerUrl plus "/print/check/" plus the id
                    // plus ".pdf".
                    final String strEmailText = ApiClient.docServerUrl + "/print/check/" + document.getId() + ".pdf";

                    if (!TextUtils.isEmpty(strEmailText))
                    {
                        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                        emailIntent.setType("text/plain");
                        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{""});
                        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, strEmailSubject);
                        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, strEmailText);
                        // A chooser lets the user pick the app that sends it.
                        startActivity(Intent.createChooser(emailIntent, res.getString(R.string.lbl_send_email)));
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Local print path used by the error dialog for result code 19. It resolves the store address
     * the same way as the print action and prints the mapped receipt. Unlike that action, it does
     * not skip other document types, which print with "-" as the address. Returns Unit.INSTANCE
     * for the dialog action.
     */
    private Unit printReceipt()
    {
        String storeAddress = "-";
        switch (document.getDocType().getType())
        {
            case SALE:
                try {
                    NamedEntity source = document.getSourceEntity();
                    if (source != null) {
                        if (source instanceof Store)
                            storeAddress = ((Store) source).getAddress();
                        else {
                            Store localStore = LibCache.getStore(source.getId());
                            if (localStore != null)
                                storeAddress = localStore.getAddress();
                        }
                    }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
                break;
            case RETURN_SALE:
                try {
                    NamedEntity target = document.getTarget();
                    if (target != null) {
                        if (target instanceof Store)
                            storeAddress = ((Store) target).getAddress();
                        else {
                            Store localStore = LibCache.getStore(target.getId());
                            if (localStore != null)
                                storeAddress = localStore.getAddress();
                        }
                    }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
                break;
        }

        ReceiptPrinter.printMapped(document, storeAddress, null, false);
        return Unit.INSTANCE;
    }

    /**
     * Arguments are attached only when given; onCreate reads the Receipt from their "arg_object"
     * entry.
     */
    public static ReceiptFragment newInstance(Bundle args) {
        ReceiptFragment fragment = new ReceiptFragment();
        if (args != null)
            fragment.setArguments(args);
        
        return fragment;
    }

    /**
     * Returns are handled only for SALE documents.
     */
    private void startReturn() {
        if (document == null || document.getDocType().getType() != OperationType2.SALE)
            return;

        // Until the server copy is loaded, a wait is started, and finishLoading calls this method
        // again once the flag is set.
        if (dataLoaded)
        {
            // A sum above the paid sum blocks the return with a dialog; for example, sum 1000 and
            // paid 800 block it. Otherwise ActReturnBySale opens with a new Receipt built from the
            // document.
            if (document.getSum() > document.getPaidSum())
            {
                AlertDialogBuilder dlg = new AlertDialogBuilder(getContext());
                dlg.setTitleRes(R.string.msg_large_return);
                dlg.setMessageRes(R.string.err_return_qty_blocked);
                dlg.setPositiveButtonRes(R.string.btn_understood);
                dlg.show2();
            }
            else
                openReturnActivity(new Receipt(document));
        }
        else
            showLoadingAndWait();
    }

    /**
     * Starts ActReturnBySale for a result under request code 172, which onActivityResult matches.
     */
    private void openReturnActivity(Receipt document)
    {
        Intent data = new Intent(getContext(), ActReturnBySale.class);
        data.putExtra("com.mellelor.pos.ActReturnBySale.KEY_DOCUMENT_SALE", document);
        startActivityForResult(data, 172);
    }

    /**
     * Asks before registering the check. Continue runs registerCheck through retryRegistration,
     * and Cancel closes the dialog without action.
     */
    private void confirmRegistration()
    {
        AlertDialogBuilder dlg = new AlertDialogBuilder(getContext());
        dlg.setTitleRes(R.string.msg_need_register);
        dlg.setMessageRes(R.string.hnt_need_register);
        dlg.setNegativeButton(R.string.btn_cancel);
        dlg.setPositiveButtonWithAction(R.string.btn_continue, ()->retryRegistration());

        dlg.show2();
    }

    /**
     * Sends the document to WebKassaApi to register it as a check. On success it prints the
     * returned lines, stores a short JSON summary in the document meta, and marks the KKM info as
     * successful. It then writes the document to the cache and reports the result to the server.
     * Errors are handled as in fetchLines.
     */
    private void registerCheck()
    {
        final ProgressDialog dlg = DialogHelper.showProgress(getContext(), getString(R.string.txt_please_wait));
        WebKassaApi.sendCheck(TAG, document, new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (dlg.isShowing())
                        dlg.dismiss();
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }

                if (response != null)
                {
                    JSONArray jsonErrors = response.optJSONArray("Errors");
                    if (jsonErrors != null && jsonErrors.length() > 0)
                    {
                        JSONObject jsonError = jsonErrors.optJSONObject(0);
                        if (jsonError != null)
                        {
                            ApiResult error = new ApiResult(false, jsonError.optInt("Code", -1), jsonError.optString("Text", ""), "");
                            showError(error);
                        }
                        return;
                    }

                    JSONObject jsonData = response.optJSONObject("Data");
                    if (jsonData != null) {
                        // The check and order numbers fall back to the document's own number when
                        // missing.
                        String strCheckNumber = jsonData.optString("CheckNumber", document.getNumber());
                        String strOrderNumber = jsonData.optString("CheckOrderNumber", document.getNumber());
                        String strTicketUrl = jsonData.optString("TicketUrl", "");
                        String strDateTime = jsonData.optString("DateTime", "");
                        String strShiftNumber = jsonData.optString("ShiftNumber", "");
                        String strEmployeeName = jsonData.optString("EmployeeName");
                        boolean isOffline = jsonData.optBoolean("OfflineMode", false);

                        // Cashbox and OFD fields default to empty strings. The OFD host falls back
                        // to WebKassaApi.getOfd() only when an Ofd object exists but has no Host.
                        JSONObject jsonCashbox = jsonData.optJSONObject("Cashbox");
                        String strUniqueNumber = "";
                        String strRegNumber = "";
                        String strIdentityNumber = "";
                        String strAddress = "";
                        String strOfdName = "";
                        String strOfdHost = "";
                        if (jsonCashbox != null)
                        {
                            strUniqueNumber = jsonCashbox.optString("UniqueNumber", "");
                            strRegNumber = jsonCashbox.optString("RegistrationNumber", "");
                            strIdentityNumber = jsonCashbox.optString("IdentityNumber", "");
                            strAddress = jsonCashbox.optString("Address", "");
                            JSONObject jsonOfd = jsonCashbox.optJSONObject("Ofd");
                            if (jsonOfd != null)
                            {
                                strOfdName = jsonOfd.optString("Name", "");
                                strOfdHost = jsonOfd.optString("Host", WebKassaApi.getOfd());
                            }
                        }

                        // A missing TicketPrintFormat becomes an empty array, so the length check
                        // below falls back to fetchLines.
                        JSONArray styledLines;
                        try {
                            styledLines = jsonData.getJSONArray("TicketPrintFormat");
                        }
                        catch (JSONException e)
                        {
                            styledLines = new JSONArray();
                            e.printStackTrace();
                        }

                        if (styledLines.length() == 0)
                            fetchLines();
                        else
                            ReceiptPrinter.printStyledLines(styledLines, false);

                        try {
                            // Meta holds the check number, date-time, registration number,
                            // document total and offline flag as a JSON string. A JSON failure
                            // leaves meta unchanged, but the success steps below still run.
                            JSONObject kkmJson = new JSONObject();
                            kkmJson.put("CheckNumber", strCheckNumber);
                            kkmJson.put("DateTime", strDateTime);
                            kkmJson.put("RegistrationNumber", strRegNumber);
                            kkmJson.put("Total", document.getSum());
                            kkmJson.put("IsOffline", isOffline);
                            document.setMeta(kkmJson.toString());
                        }
                        catch (JSONException ex)
                        {
                            ex.printStackTrace();
                        }

                        // A success result with code 0 is stored both in the cache and on the
                        // server; the outcome of the server update is ignored.
                        ApiResult result = new ApiResult(true, 0, "", "");
                        document.setKkmInfo(result);
                        LibCache.replaceDocumentAsync(document);
                        ApiClient.updateDocument(TAG, document.getId(), document.getDocType().getType(), result.toJson(), new ApiClient.ResponseCallback() {
                            @Override
                            public void onResponse(JSONObject response) { }

                            @Override
                            public void onErrorResponse(VolleyError error) { }
                        });
                        return;
                    }
                }

                // Reached when the response is null or has neither errors nor Data.
                ErrorMessageHelper.showErrorMessage("");
            }

            @Override
            public void onErrorResponse(VolleyError error)
            {
                try {
                    if (dlg.isShowing())
                        dlg.dismiss();
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }

                ErrorMessageHelper.showError(error);
                AppLogger.logVolleyError(error);
            }
        });
    }

    /**
     * Builds the popup for the action button. Share appears only for non-cashiers, Print always
     * appears, and Return appears only for SALE documents whose return is not blocked. Does
     * nothing when no button is passed.
     */
    private void setupActionMenu(ImageButton button)
    {
        if (button == null)
            return;

        List<ActionInfo> items = new ArrayList<>();
        if (!LibUtils.isCashier())
            items.add(ActionPopup.getActionInfo(ActionPopup.Action.SHARE));
        items.add(ActionPopup.getActionInfo(ActionPopup.Action.PRINT));
        if (document != null && document.getDocType().getType() == OperationType2.SALE)
        {
            if (!document.isReturnBlocked())
                items.add(ActionPopup.getActionInfo(ActionPopup.Action.RETURN));
        }

        // Replaces any earlier popup, so each bind sees items that match the current document.
        actionMenu = new ActionPopup(getActivity(), items, button);
        actionMenu.setListener(this::onActionSelected);
    }

    /**
     * Shows the returned receipt in a dialog that reuses the two-list layout. The list header is
     * hidden, and the first list, sized to wrap its content, holds the rows from buildSummaryRows.
     * requireContext throws when the fragment is detached.
     */
    private void showReturnResult(Receipt result)
    {
        Context c = requireContext();
        AlertDialogBuilder dlg = new AlertDialogBuilder(c);

        LayoutInflater inflater = LayoutInflater.from(c);
        View layout = inflater.inflate(R.layout.lay_two_list, null);
        layout.findViewById(R.id.list_header).setVisibility(View.GONE);
        dlg.setTitleRes(R.string.lbl_items_returned);

        ListView list = layout.findViewById(R.id.list_cats1);
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        list.setLayoutParams(p);
        list.setAdapter(new SummaryAdapter(requireContext(), buildSummaryRows(result)));

        dlg.setPositiveButtonText("OK");
        dlg.setCustomView(layout);
        dlg.show2();
    }

    /**
     * Shows a dialog only while the fragment has a context and only for unsuccessful results. The
     * title carries the result code, and the message joins the result and parameter descriptions.
     * Exceptions while building the dialog are printed and swallowed.
     */
    private void showError(ApiResult error)
    {
        Context c = getContext();
        if (c != null)
        {
            // getResources needs an attached fragment, so it is called after the context check.
            Resources res = getResources();
            if (!error.isSuccess()) {
                try {
                    AlertDialogBuilder dlg = new AlertDialogBuilder(c);
                    dlg.setTitle(res.getString(R.string.msg_error_code, String.valueOf(error.getResultCode())));
                    // For result code 19, a warning is appended and an extra button prints the
                    // receipt locally through printReceipt.
                    if (error.getResultCode() != 19)
                        dlg.setMessage(res.getString(R.string.msg_error_msg, error.getResultDesc() + "\n" + error.getParamDesc()));
                    else {
                        dlg.setMessage(res.getString(R.string.msg_error_msg, error.getResultDesc() + "\n" + error.getParamDesc()) + "\n\n" + res.getString(R.string.txt_check_type_warn));
                        dlg.setNegativeButtonWithAction(R.string.btn_print_text, ()->printReceipt());
                    }
                    dlg.setPositiveButtonRes(R.string.btn_understood);
                    dlg.show2();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs on the main thread from ReloadAfterDismiss. It dismisses the wait dialog and calls
     * startReturn again, which then normally finds dataLoaded set and goes on to the sum check.
     */
    final void finishLoading(ProgressDialog dlg)
    {
        try {
            if (dlg.isShowing())
                dlg.dismiss();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        startReturn();
    }

    /**
     * Starts SendDocumentTask. Callers reset dataLoaded first, so any waiter blocks until this
     * fetch answers.
     */
    private void loadDocument()
    {
        // Load document contents
        new SendDocumentTask().execute();
    }

    /**
     * Public entry point: binds with reload true, which also starts a server fetch.
     */
    public void setDocument(Receipt document)
    {
        bindDocument(document, true);
    }

    /**
     * Fills the panel from source and keeps new Receipt(source) in document. Before the view
     * exists (contentPanel null), only the field is set, and onActivityCreated binds it later.
     * With reload true it also resets the popup items, clears dataLoaded and starts a fetch. The
     * fetch callback binds again with reload false, so the fetch is not repeated.
     */
    public void bindDocument(Receipt source, boolean reload) {

        document = new Receipt(source);
        final Receipt doc = source;

        if (contentPanel == null)
            return;

        if (reload)
        {
            List<ActionInfo> items = new ArrayList<>();
            if (!LibUtils.isCashier())
                items.add(ActionPopup.getActionInfo(ActionPopup.Action.SHARE));
            items.add(ActionPopup.getActionInfo(ActionPopup.Action.PRINT));
            if (document.getDocType().getType() == OperationType2.SALE)
                items.add(ActionPopup.getActionInfo(ActionPopup.Action.RETURN));

            actionMenu.setItems(items);
        }

        // Labels are reset on each bind because the inventory branch below overwrites them.
        subtotalLabel.setText(getString(R.string.txt_subtotal) + ":");
        discountLabel.setText(getString(R.string.lbl_discount) + ":");
        totalLabel.setText(getString(R.string.txt_total) + ":");
        taxLabel.setText(getString(R.string.lbl_tax) + ":");

        contentPanel.setVisibility(View.VISIBLE);

        numberText.setText(doc.getName() + " " + doc.getNumber()); // Doc number
        // The status text depends only on whether the document was sent.
        statusText.setText(getString(R.string.lbl_status) + " " + getString(!doc.isSended() ? R.string.kind_incoming : R.string.kind_outgoing)); // Kind

            discountText.setText(Money.format(doc.getSubtotal(), 2));
            paidText.setText(Money.format(doc.getDiscountSum(), 2));
            // The bonus discount views appear only for a positive amount; null counts as zero.
            double dblBonusDiscount = doc.getBonusDiscount() != null ? doc.getBonusDiscount() : 0;
            if (dblBonusDiscount > 0)
            {
                tipLabel.setVisibility(View.VISIBLE);
                tipText.setVisibility(View.VISIBLE);
                tipText.setText(Money.format(dblBonusDiscount, 2));
            }
            else {
                tipLabel.setVisibility(View.GONE);
                tipText.setVisibility(View.GONE);
            }

            totalText.setText(Money.format(doc.getSum(), 2));

            // The tax row shows only when tax or VAT is enabled and a tax total exists.
            if (doc.isTaxEnabled() || doc.isVatEnabled()) {
                Double taxTotal = doc.getTaxTotal();
                if (taxTotal != null) {
                    taxLabel.setVisibility(View.VISIBLE);
                    taxText.setVisibility(View.VISIBLE);
                    taxText.setText(Money.formatShort(taxTotal));
                }
                else {
                    taxLabel.setVisibility(View.GONE);
                    taxText.setVisibility(View.GONE);
                }
            }
            else {
                taxLabel.setVisibility(View.GONE);
                taxText.setVisibility(View.GONE);
            }

        footerText.setText(getString(R.string.lbl_comment) + ": " + doc.getComment());
        cashierHeaderText.setText(getString(R.string.lbl_cashier) + ": " + doc.getUserName());
        dateHeaderText.setText(getString(R.string.lbl_date) + ": " + dateFormat.format(doc.getDate() * 1000L));
        // Both headers show the party type label and the name. The source and target are
        // dereferenced without null checks, so the document must carry both.
        paymentHeaderText.setText(doc.getSourceEntity().getPartyType().getLabel() +": " + doc.getSourceEntity().getName());
        returnHeaderText.setText(doc.getTarget().getPartyType().getLabel() +": " + doc.getTarget().getName());
            // CHANGE documents hide the target header.
            if (doc.getDocType().getType() == OperationType2.CHANGE)
                returnHeaderText.setVisibility(View.GONE);
            else
                returnHeaderText.setVisibility(View.VISIBLE);

            switch (doc.getDocType().getType())
            {
                case CHANGE:
                    // For inventory CHANGE documents, discountText shows the stock value before
                    // the change, paidText the value of the changed quantity, and totalText the
                    // value after the change.
                    if (TextUtils.equals(doc.getSubType(), "inventory")) {
                        subtotalLabel.setText(getString(R.string.lbl_change_expected_qty) + ":");
                        discountLabel.setText(getString(R.string.lbl_stock_change) + ":");
                        totalLabel.setText(getString(R.string.txt_total) + ":");

                        double cost = 0;
                        double newCost = 0;
                        double delta = 0;
                        // Each product is first replaced with the cached one by id, so the stock
                        // read below comes from LibCache.
                        for (SaleItem item : doc.getProductsCopy())
                            item.setProduct(LibCache.getProduct(item.getProduct().getId()));

                        // Unsent documents use the before and after quantities stored on each
                        // item. Sent ones take the current stock in the source store as the old
                        // quantity and add the item quantity. Each product term is rounded to 2
                        // places before it is summed. Example: stock 10, quantity -2 and price 5
                        // give cost 50, change -10 and after 40.
                        if (!doc.isSended()) {
                            for (SaleItem item : doc.getProductsCopy()) {
                                double oldQty = item.getQtyBefore();
                                double newQty = item.getQtyAfter();
                                delta += Money.round(newQty * item.getPrice(), 2);
                                cost += Money.round(oldQty * item.getPrice(), 2);
                                newCost += Money.round(item.getQuantity() * item.getPrice(), 2);
                            }
                        }
                        else {
                            String storeId = doc.getSourceEntity().getId();
                            for (SaleItem item : doc.getProductsCopy()) {
                                double qty = item.getProduct().getStockFor(storeId);
                                double qtyNew = item.getQuantity() + qty;

                                delta += Money.round(qtyNew * item.getPrice(), 2);
                                cost += Money.round(qty * item.getPrice(), 2);
                                newCost += Money.round(item.getQuantity() * item.getPrice(), 2);
                            }
                        }
                        discountText.setText(Money.format(cost, 2));
                        paidText.setText(Money.format(newCost, 2));
                        totalText.setText(Money.format(delta, 2));
                    }
                    break;
            }

        // The adapter gets the same source as the panel, so the rows match the totals.
        itemAdapter.clear();
        itemAdapter.setDocument(source);
        itemAdapter.addAll(source.getProductsCopy());
        if (reload)
        {
            dataLoaded = false;
            loadDocument();
        }

        // The popup is rebuilt from the current document last, so the return-blocked check applies
        // after the reload items are set.
        View root = getView();
        setupActionMenu(root != null ? root.findViewById(R.id.btn_action) : null);
    }

    /**
     * Binds the restored document once the view exists, which also starts the server reload.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (document != null)
            setDocument(document);
    }

    /**
     * Handles only the ActReturnBySale result. With RESULT_OK and a Receipt under the result key,
     * that receipt's summary is shown.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (172 == requestCode && resultCode == Activity.RESULT_OK)
        {
            if (data != null)
            {
                Receipt result = (Receipt) data.getSerializableExtra("com.mellelor.pos.ActReturnBySale.KEY_DOCUMENT_RESULT");
                if (result != null)
                    showReturnResult(result);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // The document is loaded only when not already set. Saved state takes priority over
        // arguments, and both use the "arg_object" key.
        if (document == null) {
            if (savedInstanceState != null)
                document = (Receipt) savedInstanceState.getSerializable("arg_object");
            else if (args != null)
                document = (Receipt) args.getSerializable("arg_object");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.act_check, container, false);

        final RelativeLayout contentPanel = (RelativeLayout) view.findViewById(R.id.lay_info);
        this.contentPanel = contentPanel;
        numberText = (TextView) view.findViewById(R.id.field_number); // Doc number
        statusText = (TextView) view.findViewById(R.id.field_status); // Kind
        discountText = (TextView) view.findViewById(R.id.field_subtotal);
        paidText = (TextView) view.findViewById(R.id.field_discount);
        tipText = (TextView) view.findViewById(R.id.field_tip);
        tipLabel = (TextView) view.findViewById(R.id.label_tip);
        taxText = (TextView) view.findViewById(R.id.field_tax);
        taxLabel = (TextView) view.findViewById(R.id.label_tax);
        totalText = (TextView) view.findViewById(R.id.field_total); // Total sum

        // itemList is assigned later in this method, so on first creation these views inflate with
        // no parent. The header holds the date, cashier, source and target; the footer holds the
        // comment.
        final View comStub = inflater.inflate(R.layout.view_list_footer_3, itemList, false);
        // Free text comment
        footerText = (TextView) inflater.inflate(R.layout.view_list_footer_2, itemList, false);
        dateHeaderText = (TextView) comStub.findViewById(R.id.field_date);
        cashierHeaderText = (TextView) comStub.findViewById(R.id.field_cash_register);
        paymentHeaderText = (TextView) comStub.findViewById(R.id.field_source);
        returnHeaderText = (TextView) comStub.findViewById(R.id.field_target);

        // Doc date formatter
        dateFormat = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT);
        // Doc simple items

        itemAdapter = new CheckLineAdapter(getActivity(), new Receipt(), new ArrayList());
        itemList = view.findViewById(R.id.grid_entities);
        // The header and footer are added as non-selectable rows.
        itemList.addHeaderView(comStub, null, false);
        itemList.addFooterView(footerText, null, false);
        itemList.setAdapter(itemAdapter);

        subtotalLabel = (TextView) view.findViewById(R.id.field_subtotal_label);
        discountLabel = (TextView) view.findViewById(R.id.field_discount_label);
        totalLabel = (TextView) view.findViewById(R.id.field_total_label);

        subtotalLabel.setText(getString(R.string.txt_subtotal) + ":");
        discountLabel.setText(getString(R.string.lbl_discount) + ":");
        totalLabel.setText(getString(R.string.txt_total) + ":");

        ImageButton button = view.findViewById(R.id.btn_action);
        // Built here with whatever document onCreate restored; bindDocument rebuilds it later.
        setupActionMenu(button);

        return view;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {

        // A null document is simply not saved, so onCreate then falls back to the arguments.
        if (document != null)
            outState.putSerializable("arg_object", document);
        super.onSaveInstanceState(outState);
    }

    /**
     * Renders each SaleItem as its name, a quantity-times-price line, an optional discount line
     * and the payable amount. It keeps its own Receipt from setDocument to choose the layout by
     * document type.
     */
    private static class CheckLineAdapter extends ArrayAdapter<SaleItem> {

        private LayoutInflater inflater;
        private Receipt document;

        CheckLineAdapter(Context context, Receipt document, List<SaleItem> objects) {
            super(context, R.layout.item_check_line, objects);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Initialised with new Receipt(document) and replaced on each setDocument.
            this.document = new Receipt(document);
        }

        public void setDocument(Receipt doc)
        {
            document = new Receipt(doc);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            SaleItem item = getItem(position);

            View v;
            // Recycles convertView when given, and inflates item_check_line otherwise.
            if (convertView == null)
                v = inflater.inflate(R.layout.item_check_line, parent, false);
            else
                v = convertView;

            if (item != null)
            {
                TextView label = v.findViewById(R.id.field_number);
                TextView subValue = v.findViewById(R.id.field_value_sub);
                TextView disc = v.findViewById(R.id.field_discount);
                TextView detail = v.findViewById(R.id.field_total);

                Product product = item.getProduct();
                label.setText(product.getName());
                // Inventory CHANGE lines use the quantity after the change, and other CHANGE lines
                // use the plain quantity. All other types append an already-returned note in the
                // error colour when some quantity was returned.
                switch (document.getDocType().getType())
                {
                    case CHANGE:
                        if (TextUtils.equals(document.getSubType(), "inventory")) {
                            if (!document.isSended()) {
                                double qtyNew = item.getQtyAfter();
                                subValue.setText(Money.formatWithUnit(qtyNew, 3, product.getUnit()) + " * " + Money.format(item.getPrice(), 2));
                                detail.setText(Money.format(qtyNew * item.getPrice(), 2));
                            }
                            else {
                                // For sent documents, the quantity after the change is the current
                                // stock in the source store plus the item quantity.
                                String storeId = document.getSourceEntity().getId();
                                double qtyOld = product.getStockFor(storeId);
                                double qtyNew = qtyOld + item.getQuantity();
                                subValue.setText(Money.formatWithUnit(qtyNew, 3, product.getUnit()) + " * " + Money.format(item.getPrice(), 2));
                                detail.setText(Money.format(qtyNew * item.getPrice(), 2));
                            }
                        }
                        else
                            subValue.setText(Money.formatWithUnit(item.getQuantity(), 3, product.getUnit()) + " * " + Money.format(item.getPrice(), 2));
                        break;
                    default:
                        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
                        stringBuilder.append(Money.formatWithUnit(item.getQuantity(), 3, product.getUnit()) + " * " + Money.format(item.getPrice(), 2));
                        if (item.getReturnQty() > 0) {
                            final String strRes = v.getContext().getString(R.string.lbl_already_returned, Money.formatWithUnit(item.getReturnQty(), 3, product.getUnit()));
                            SpannableString returnedText = new SpannableString(strRes);
                            int txtColor = ContextCompat.getColor(v.getContext(), R.color.colorError);
                            returnedText.setSpan(new ForegroundColorSpan(txtColor), 0, returnedText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                            stringBuilder.append(" ");
                            stringBuilder.append(returnedText);
                        }

                        subValue.setText(stringBuilder);
                        break;
                }
                // The discount shown combines the item discount and its bonus discount (null as
                // zero), rounded to 2 places. The percent is taken against the absolute subtotal,
                // and a zero subtotal gives 0%. Example: discount 15, bonus 5 and subtotal 200
                // give 20 (10%).
                double bind = item.getBonusDiscount() != null ? item.getBonusDiscount() : 0;
                double discountSum = Money.round(item.getDiscountSum() + bind, 2);
                double discountPercent = 0;
                // A zero combined discount hides the discount line.
                if (discountSum == 0.0f)
                    disc.setVisibility(View.GONE);
                else {
                    disc.setVisibility(View.VISIBLE);
                    double value = Math.abs(item.getSubtotal());
                    discountPercent = value != 0 ? Money.round(100 * discountSum / value, 2) : 0;
                    String strFmt = LibApp.getResourcesFromApp().getString(R.string.lbl_discount) + ": " +
                                Money.format(discountSum, 2) + " (" + Money.formatWithUnit(discountPercent, 2, "%") + ")";

                    disc.setText(strFmt);
                }
                // The right column ends up showing the payable amount for every item type.
                detail.setText(Money.format(item.getPayable(), 2));
            }

            return v;
        }
    }

    /**
     * Two-column rows of a label resource and an amount. Bold rows use black bold text, and others
     * use the mild colour at normal weight. Both branches set colour and typeface because recycled
     * views keep the previous row's style.
     */
    public class SummaryAdapter extends ArrayAdapter<SummaryRow> {

        public SummaryAdapter(Context context, List<SummaryRow> items) {
            super(context, 0, items);
        }

        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

            View v;
            if (convertView == null)
            {
                v = LayoutInflater.from(getContext()).inflate(R.layout.lay_two_item, parent, false);
            }
            else
                v = convertView;

            TextView txtLabel = v.findViewById(R.id.list_title);
            txtLabel.setText(getItem(position).getLabelRes());
            TextView txtValue = v.findViewById(R.id.list_value);
            txtValue.setText(Money.format(getItem(position).getAmount(), 2));

            if (getItem(position).bold)
            {
                txtLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                txtLabel.setTypeface(null, Typeface.BOLD);
                txtValue.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                txtValue.setTypeface(null, Typeface.BOLD);
            }
            else
            {
                txtLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.day_black_mild));
                txtLabel.setTypeface(null, Typeface.NORMAL);
                txtValue.setTextColor(ContextCompat.getColor(getContext(), R.color.day_black_mild));
                txtValue.setTypeface(null, Typeface.NORMAL);
            }

            return v;
        }
    }

    /**
     * Holds a label resource id, an amount and a bold flag. bold defaults to false, and
     * SummaryAdapter reads it directly.
     */
    public class SummaryRow {

        private int labelRes;
        private double amount;
        private boolean bold = false;

        public SummaryRow(int labelRes, double amount) {
            this.labelRes = labelRes;
            this.amount = amount;
        }

        public SummaryRow(int labelRes, double amount, boolean bold) {
            this.labelRes = labelRes;
            this.amount = amount;
            this.bold = bold;
        }

        public int getLabelRes() {
            return labelRes;
        }

        public double getAmount() {
            return amount;
        }
    }

}
