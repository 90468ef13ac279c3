/*
 * Declares the callbacks a fiscal dialog host provides: action and request hooks, message and
 * item-selection display for a Receipt, a result sink, a title, and showing or hiding a Document
 * dialog with a DialogActionSink. It also covers dismissal and setting payment content.
 */
package app.dialog.fiscal;

import app.main.ShiftDetailFragment;
import app.main.ShiftFragment;
import app.model.Document;
import app.model.Receipt;

import com.mellelor.pos.lib.KktHelper;

import java.util.List;

public interface DialogListener {
    void onAction(ShiftDetailFragment.ErrorCallback callback);
    void onRequest(KktHelper.ResultCallback callback);
    void showMessage(KktHelper.ApiCallback callback, Receipt receipt, String message, List buttons);
    void onItemSelected(KktHelper.ApiCallback callback, Receipt receipt);
    void onResult(DialogEventSink sink);
    String getTitle();
    void showDialog(Document document, DialogActionSink sink);
    void hideDialog(Document document, DialogActionSink sink);
    void dismiss();
    void setContent(ShiftFragment.PaymentCallback content);
}
