/*
 * Performs an action, given the dialog activity it acts on.
 */
package app.products.panel;

import com.mellelor.pos.BaseDialogActivity;

public interface OrderActionListener {
    void onAction(BaseDialogActivity activity);
}
