/*
 * Runs DataSyncTask under a progress dialog registered as R.id.dialog_sync_data and reports
 * completion to the host. arg_disc_load selects the task's branch, and the dialog title doubles as
 * the prefix of each progress message.
 */
package app.actions;

import android.os.Bundle;

import com.mellelor.pos.BaseDialogActivity;
import com.mellelor.pos.R;

import app.dialog4.ProgressDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Sync data from server
 */

public abstract class SyncDataAction {

    public static final void start(BaseDialogActivity host, Bundle args) {
        DialogRunner.show(host, R.id.dialog_sync_data, args, (Function2) (pd, finish) -> runSync(args, (ProgressDialog) pd, (Function2<Integer, Bundle, Unit>) finish));
    }

    private static final Unit runSync(Bundle bundle,
                                      ProgressDialog pd,
                                      Function2<Integer, Bundle, Unit> finish) {
        // Reusing the title makes messages read like "<title> 35%" in the dialog that is already
        // open.
        DataSyncTask task = new DataSyncTask(
                bundle.getBoolean("arg_disc_load", false),
                DialogRunner.getDialogTitle(bundle),
                new DataSyncTask.ProgressListener() {
                    // Empty because DialogRunner has already shown the dialog.
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onProgress(String progress) {
                        if (progress != null) {
                            pd.updateMessage(progress);
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Sync has no error branch, so the dialog always closes with R.id.dialog_result_ok,
                        // after the open shift has been saved.
                        finish.invoke(R.id.dialog_result_ok, bundle);
                    }
                });
        // runSync returns at once; finish only runs later from onFinish, with the same bundle that
        // came in.
        task.execute();
        return Unit.INSTANCE;
    }
}
