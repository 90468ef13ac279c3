/*
 * Runs one progress-dialog action per dialog id and routes its result back to the host activity.
 * show marks the id active, opens a progress dialog titled from the arguments and passes the
 * dialog plus a finish callback to the body. That callback, complete, clears the id, dismisses the
 * dialog and calls host.onDialogResult.
 */
package app.actions;

import android.os.Bundle;

import com.mellelor.pos.BaseDialogActivity;
import com.mellelor.pos.R;
import com.mellelor.pos.lib.LibApp;

import app.dialog4.DialogHelper;
import app.dialog4.ProgressDialog;

import java.util.LinkedHashSet;
import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public abstract class DialogRunner {

    /**
     * Ids of actions whose finish callback has not yet run; an id whose body never calls finish
     * stays here and blocks later starts of that action.
     */
    private static final Set<Integer> activeIds = new LinkedHashSet<>();

    public static final String getDialogTitle(Bundle args) {
        // args must not be null; without a title the default progress title resource is used.
        String title = args.getString("arg_dialog_title", "");
        if (title == null || title.length() == 0) {
            title = LibApp.getResourcesFromApp().getString(R.string.progress_title_default);
        }
        return title;
    }

    public static final void show(BaseDialogActivity host, int id, Bundle args,
                                  Function2 body) {
        // A repeat request for an id still in progress returns without showing anything.
        if (!activeIds.add(id)) return;

        final String dialogTitle = getDialogTitle(args);

        final ProgressDialog progressDialog = DialogHelper.showProgress(host, dialogTitle);

        body.invoke(progressDialog, (Function2<? super Object, ? super Object, Unit>)
                (resultCode, resultArgs) -> complete(id, progressDialog, host, (Integer) resultCode, (Bundle) resultArgs));

    }

    private static final Unit complete(int id, ProgressDialog progressDialog,
                                       BaseDialogActivity host, int resultCode,
                                       Bundle resultArgs) {
        activeIds.remove(id);
        progressDialog.dismiss();
        host.onDialogResult(id, resultCode, resultArgs);
        return Unit.INSTANCE;
    }

}
