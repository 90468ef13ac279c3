/*
 * Declares one callback, onCancel, which takes no arguments and returns nothing.
 */
package app.dialog3;

public interface DialogListener {
    void onCancel();
}
