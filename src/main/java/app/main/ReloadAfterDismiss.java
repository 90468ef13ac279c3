/*
 * Main-thread callback that lets ReceiptFragment.finishLoading dismiss the wait dialog and retry
 * the return once loading has finished.
 */
package app.main;

import app.dialog4.ProgressDialog;

class ReloadAfterDismiss implements Runnable {

    final ReceiptFragment fragment;
    final ProgressDialog dialog;

    ReloadAfterDismiss(ReceiptFragment fragment, ProgressDialog dialog)
    {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void run() {

        fragment.finishLoading(dialog);
    }
}
