/*
 * Receives the outcome of a KKT call for a return document from ActReturnBySale. onSuccess handles
 * an error response: it records an analytics event, shows a non-cancelable error dialog, and on OK
 * asks for a fiscal number when the platform is NewCasFiscalService. onFailure takes the returned
 * string as the document's POS register account, marks the document fiscal, and hands it back to
 * the activity to be completed or saved. RetryCallback reaches the activity through the activity
 * field and repeats the same completion choice.
 */
package com.mellelor.pos;

import kotlin.Unit;

import app.dialog4.AlertDialogBuilder;
import app.dialog4.ProgressDialog;
import app.model.Receipt;
import app.analytics.EventTracker;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.mellelor.pos.lib.KktHelper;
import com.mellelor.pos.lib.LibApp;
import com.mellelor.pos.lib.LibUtils;
import com.mellelor.pos.newcaskg.NewCasFiscalService;

import java.util.List;

import printer2.ErrorMessageHelper;

/**
 * All four fields are set once in the constructor and shared with RetryCallback.
 */
class DocumentCallback implements KktHelper.ApiCallback {
    final ActReturnBySale activity;
    final ProgressDialog progressDialog;
    final Receipt document;
    final List products;

    DocumentCallback(ActReturnBySale activity, ProgressDialog progressDialog, Receipt document, List products) {
        this.activity = activity;
        this.progressDialog = progressDialog;
        this.document = document;
        this.products = products;
    }

    /**
     * Returns Unit because it is used as the Kotlin action of the dialog button. Only a
     * NewCasFiscalService platform shows the input; on any other platform, pressing OK does
     * nothing more.
     */
    private Unit showRetryPrompt(Receipt document, List products) {
        if (LibApp.getPlatform() instanceof NewCasFiscalService) {
            ((NewCasFiscalService) LibApp.getPlatform()).showFiscalNumberInput(activity, new RetryCallback(this, document, products));
        }
        return Unit.INSTANCE;
    }


    @Override
    public void onSuccess(Object response) {
        // This placeholder stays as the code when the response is not a VolleyError.
        String strCode = "no code available";
        if (response instanceof VolleyError) {
            VolleyError error = (VolleyError) response;
            strCode = ErrorMessageHelper.getStatusCode(error);
        }
        // Prefixing "" makes the text a string even when getErrorText returns null, in which case
        // it becomes "null".
        String str = "" + ErrorMessageHelper.getErrorText(response);
        String uuId = document.getUuid();
        String saleNumber = document.getNumber();

        // The event records the KKT code, the status code, the error text, and the document's uuid
        // and number.
        EventTracker.trackEventPairs("papp_document_error_created",  "KKT", KktHelper.getKktCode(), "code", strCode, "error", str, "uuid", uuId, "number", saleNumber);

        // The dialog message is the code, a space and the user-facing message, for example "no
        // code available " followed by the message.
        str = strCode + " " + ErrorMessageHelper.getMessageFor(response);
        try {
            if (this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }

            AlertDialogBuilder dialog = new AlertDialogBuilder(this.activity);
            dialog.setTitleRes(R.string.title_operation_error);
            dialog.setMessage(str);
            // The dialog cannot be cancelled, so it can only be closed with OK, and OK always runs
            // the retry prompt.
            dialog.setCancelable2(false);
            dialog.setPositiveButtonWithAction(R.string.ok, () -> showRetryPrompt(document, products));
            dialog.show2();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onFailure(String s) {
        // Dismissing has its own try, so an error here does not stop the document from being
        // completed below.
        try {
            if (this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        document.setPosRegisterAccount(s);
        document.setFiscal(true);

        // With credentials and online allowed, the document goes to completeWithUds. Without
        // credentials, or when the sale has no UDS id, it is saved. The remaining case is
        // credentials present, online not allowed and a UDS id set, which goes to
        // completeWithUdsFallback.
        if (LibUtils.hasCredentials() && document.isOnlineAllowed()) {
            this.activity.completeWithUds(document, this.products, false, true);
        } else if (!LibUtils.hasCredentials() || TextUtils.isEmpty(this.activity.saleDoc.getUdsId())) {
            this.activity.saveDocument(document, this.products, false, true);
        } else {
            this.activity.completeWithUdsFallback(document, this.products, false, true);
        }

    }
}
