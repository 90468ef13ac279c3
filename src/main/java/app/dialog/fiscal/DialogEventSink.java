/*
 * Receives a dialog's cancel, or its confirm together with data.
 */
package app.dialog.fiscal;

public interface DialogEventSink {
    void onCancel();
    void onConfirm(Object data);
}
