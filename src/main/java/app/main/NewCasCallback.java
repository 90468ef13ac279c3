/*
 * Finishes a receipt with a fiscal number the user typed in. onInput stores the number, marks the
 * receipt fiscal and hands it to the MainFragment held by the FiscalPrintCallback. It calls
 * createDocumentWithUds when credentials exist and the receipt allows online use, and saveDocument
 * otherwise. Unlike the FiscalPrintCallback path, it neither refreshes the printer nor logs an
 * event.
 */
package app.main;

import app.model.Receipt;

import com.mellelor.pos.lib.LibUtils;
import com.mellelor.pos.newcaskg.NewCasFiscalService.InputListener;

import java.util.TreeMap;

class NewCasCallback implements InputListener {
    final boolean andPrint;
    final Integer chequesQTY;
    final FiscalPrintCallback fiscalCallback;
    final boolean printerRefresh;
    final Receipt receipt;

    NewCasCallback(FiscalPrintCallback fiscalCallback, Receipt receipt, boolean printerRefresh, boolean andPrint, Integer chequesQTY) {
        this.fiscalCallback = fiscalCallback;
        this.receipt = receipt;
        this.printerRefresh = printerRefresh;
        this.andPrint = andPrint;
        this.chequesQTY = chequesQTY;
    }

    @Override
    public void onInput(String fiscalNum) {
        TreeMap extraData = new TreeMap<>();
        this.receipt.setPosRegisterAccount(fiscalNum);
        this.receipt.setFiscal(true);
        if (LibUtils.hasCredentials() && this.receipt.isOnlineAllowed()) {
            this.fiscalCallback.fragment.createDocumentWithUds(this.receipt, this.printerRefresh, this.andPrint, this.chequesQTY, false, true, extraData);
            return;
        }
        this.fiscalCallback.fragment.saveDocument(this.receipt, this.printerRefresh, this.andPrint, this.chequesQTY, false, true, extraData);
    }
}
