/*
 * Receives a dialog's close event or a selected data value.
 */
package app.dialog.fiscal;

public interface DialogActionSink {
    void onClose();
    void onSelect(Object data);
}
