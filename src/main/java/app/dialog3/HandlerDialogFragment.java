/*
 * A base dialog fragment that sends results to its host activity. onAttach casts the activity to
 * the listener type and throws ClassCastException if it does not implement it; onDetach drops the
 * reference. The dialog id, title and message are read from saved state or the arguments and
 * written back on save. notifyResult passes the stored id along, and logs an error when no
 * listener is attached.
 */
package app.dialog3;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import app.listener.DialogListener;
import app.log.AppLogger;

public class HandlerDialogFragment extends DialogFragment {

    private DialogListener dialogHandler;
    private int dialogId = 0;

    private String title;
    private String message;

    @Override
    public void onAttach(Activity owner) {
        super.onAttach(owner);
        try {
            dialogHandler = (DialogListener) owner;
        } catch (ClassCastException cce) {
            throw new ClassCastException(owner + " должен реализовывать интерфейс DialogHandler");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /*
         * extracting arguments only if dialog's state have not been stored
         */
        if (savedInstanceState == null) {
            // On first creation, the arguments stand in for saved state, so both paths read the
            // same keys. If neither Bundle exists, the id stays 0 and the title and message stay
            // null.
            savedInstanceState = getArguments();
        }
        if (savedInstanceState != null) {
            dialogId = savedInstanceState.getInt("arg_dialog_id", 0);
            title = savedInstanceState.getString("arg_dialog_title", "");
            message = savedInstanceState.getString("arg_dialog_msg", "");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        dialogHandler = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("arg_dialog_id", dialogId);
        outState.putString("arg_dialog_title", title);
        outState.putString("arg_dialog_msg", message);
    }

    protected void notifyResult(int result, Bundle data) {
        if (dialogHandler != null) {
            dialogHandler.onDialogResult(dialogId, result, data);
        } else {
            AppLogger.logError("mDialogHandler == null");
        }
    }
}
