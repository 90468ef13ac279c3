/*
 * Handles the fiscal number typed into NewCasFiscalService's input: stores it as the document's
 * POS register account, marks the document fiscal, and completes or saves it through the activity
 * held by the DocumentCallback, using the same three-way choice as DocumentCallback.onFailure.
 */
package com.mellelor.pos;

import android.text.TextUtils;

import app.model.Receipt;

import com.mellelor.pos.lib.LibUtils;
import com.mellelor.pos.newcaskg.NewCasFiscalService;

import java.util.List;

class RetryCallback implements NewCasFiscalService.InputListener {
    final DocumentCallback documentCallback;
    final Receipt document;
    final List products;

    RetryCallback(DocumentCallback documentCallback, Receipt document, List list) {
        this.documentCallback = documentCallback;
        this.document = document;
        this.products = list;
    }

    @Override
    public void onInput(String input) {
        document.setPosRegisterAccount(input);
        document.setFiscal(true);
        // For example, with credentials present, online not allowed and a sale that has a UDS id,
        // neither of the first two branches matches, so the document goes to
        // completeWithUdsFallback.
        if (LibUtils.hasCredentials() && document.isOnlineAllowed()) {
            documentCallback.activity.completeWithUds(document, products, false, true);
        } else if (!LibUtils.hasCredentials() || TextUtils.isEmpty(documentCallback.activity.saleDoc.getUdsId())) {
            documentCallback.activity.saveDocument(document, products, false, true);
        } else {
            documentCallback.activity.completeWithUdsFallback(document, products, false, true);
        }
    }
}
