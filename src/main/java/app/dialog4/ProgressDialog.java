/*
 * Handle to a shown progress indicator: query it, change its text or close it.
 */
package app.dialog4;

public interface ProgressDialog {
    boolean isShowing();

    void updateMessage(String str);

    void dismiss();
}
