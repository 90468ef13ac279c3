/*
 * Receives the outcome of a fiscal send for one receipt and decides how the sale continues.
 * onSuccess is handed an error object: it logs an error event, closes the progress dialog and
 * shows a non-cancelable alert whose OK button runs retryPrint. On the NewCas platform, retryPrint
 * asks the user for the fiscal number through a NewCasCallback. onFailure is handed the fiscal
 * number: it logs the creation event, marks the receipt fiscal with that number, optionally
 * refreshes the printer and passes the receipt back to the owning MainFragment. Both paths end in
 * the same choice between createDocumentWithUds and saveDocument.
 */
package app.main;

import kotlin.Unit;

import app.analytics.EventTracker;
import app.dialog4.AlertDialogBuilder;
import app.dialog4.ProgressDialog;
import app.model.Receipt;

import android.content.Context;
import android.util.Log;

import com.android.volley.VolleyError;
import com.mellelor.pos.R;
import com.mellelor.pos.lib.KktHelper;
import com.mellelor.pos.lib.KktHelper.ApiCallback;
import com.mellelor.pos.lib.LibApp;
import com.mellelor.pos.lib.LibUtils;
import com.mellelor.pos.newcaskg.NewCasFiscalService;

import java.util.TreeMap;

import printer2.ErrorMessageHelper;
import printer2.ReceiptPrinter;

class FiscalPrintCallback implements ApiCallback {
    final Context payContext;
    private final boolean andPrint;
    private final Integer chequesQTY;
    private final boolean printerRefresh;
    final MainFragment fragment;
    private final Receipt receipt;
    private final ProgressDialog progress;

    FiscalPrintCallback(MainFragment fragment, Receipt receipt, ProgressDialog progress, boolean printerRefresh, boolean andPrint, Integer chequesQTY, Context context) {
        this.fragment = fragment;
        this.receipt = receipt;
        this.progress = progress;
        this.printerRefresh = printerRefresh;
        this.andPrint = andPrint;
        this.chequesQTY = chequesQTY;
        this.payContext = context;
    }

    // Asks the NewCas platform for the fiscal number and finishes the document with it.
    private Unit retryPrint(Context context, Receipt receipt, boolean printerRefresh, boolean andPrint, Integer chequesQTY) {
        // On any other platform nothing happens here, so pressing OK only closes the alert.
        if (LibApp.getPlatform() instanceof NewCasFiscalService) {
            ((NewCasFiscalService) LibApp.getPlatform()).showFiscalNumberInput(context, new NewCasCallback(this, receipt, printerRefresh, andPrint, chequesQTY));
        }
        return Unit.INSTANCE;
    }

    @Override
    public void onSuccess(Object result) {
        String errorStatus;
        // The status shown in the alert title and sent with the event depends on the result type:
        // a VolleyError gives its HTTP status, a NewCas ErrorResult with code 42 gives "NewCas
        // code: 42", and anything else gives "No code available".
        if (result instanceof VolleyError) {
            errorStatus = ErrorMessageHelper.getStatusCode((VolleyError) result);
        } else if (result instanceof NewCasFiscalService.SendResult.ErrorResult) {
            errorStatus = "NewCas code: " + ((NewCasFiscalService.SendResult.ErrorResult) result).getCode();
        } else {
            errorStatus = "No code available";
        }
        EventTracker.trackEventPairs("papp_document_error_created", "KKT", KktHelper.getKktCode(), "code", errorStatus, "error", "" + ErrorMessageHelper.getErrorText(result), "uuid", this.receipt.getUuid(), "number", this.receipt.getNumber());
        // Any exception from dismissing the progress or building the alert is only printed; in
        // that case no alert, and so no retry path, is shown.
        try {
            if (this.progress.isShowing()) {
                this.progress.dismiss();
            }
            AlertDialogBuilder builder = new AlertDialogBuilder(this.payContext);
            builder.setTitle(LibApp.getResourcesFromApp().getString(R.string.title_operation_error) + " " + errorStatus);
            builder.setMessage(ErrorMessageHelper.getMessageFor(result));
            builder.setCancelable2(false);
            // The retry reuses the receipt and the flags captured in the constructor, so the
            // document is finished with the same print settings.
            builder.setPositiveButtonWithAction(R.string.button_ok, () -> retryPrint(this.payContext, this.receipt, this.printerRefresh, this.andPrint, this.chequesQTY));
            builder.show2();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(String fiscalNumber) {
        EventTracker.trackEventPairs("papp_document_created", "KKT", KktHelper.getKktCode(), "uuid", this.receipt.getUuid(), "number", this.receipt.getNumber());
        try {
            if (this.progress.isShowing()) {
                this.progress.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("FrgMain", "onSuccess: fiscal id" + fiscalNumber);
        // The receipt is changed in place before it is handed on, so MainFragment receives it with
        // the fiscal number and flag already set.
        this.receipt.setPosRegisterAccount(fiscalNumber);
        this.receipt.setFiscal(true);
        if (this.printerRefresh) {
            ReceiptPrinter.refresh();
        }
        TreeMap extraData = new TreeMap<>();
        // The document is created online only when credentials exist and the receipt allows online
        // use; otherwise it is saved. Both calls get the same trailing false, true and an empty
        // TreeMap, as in NewCasCallback.
        if (LibUtils.hasCredentials() && this.receipt.isOnlineAllowed()) {
            this.fragment.createDocumentWithUds(this.receipt, this.printerRefresh, this.andPrint, this.chequesQTY, false, true, extraData);
            return;
        }
        this.fragment.saveDocument(this.receipt, this.printerRefresh, this.andPrint, this.chequesQTY, false, true, extraData);
    }
}
