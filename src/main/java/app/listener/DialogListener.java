package app.listener;

import android.os.Bundle;

/**
 * Implemented by the activities that host the app's dialogs: fragments ask the host to open a
 * dialog by id, and dialogs report their result and their dismissal to it, tagged with the dialog
 * id. (Activity's own showDialog(int, Bundle) is final, hence the name openDialog.)
 */
public interface DialogListener {

    void openDialog(int dialogId, Bundle args);

    void onDialogResult(int dialogId, int resultCode, Bundle args);

    void onDialogDismiss(int dialogId, int resultCode, Bundle args);
}
