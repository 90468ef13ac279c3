/*
 * Shows sync progress that a caller drives by passing status codes to updateSyncStatus. Codes 1 to
 * 18 move an 18-step bar and pick a stage message. Codes 0 and 19 and the R.id result codes are
 * terminal: the code itself is sent as the event id and the dialog dismisses. The cancel item's
 * own handler logs an analytics event and shows the cancelled message. The dialog is not
 * cancelable.
 */
package app.diagnostics;

import kotlin.Unit;

import app.dialog4.BaseDialog;

import app.log.AppLogger;

import ui.ButtonWithId;

import printer2.AnalyticsLogger;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mellelor.pos.R;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SyncProgressDialog extends BaseDialog {
    private final ProgressBar progressBar;
    private final TextView statusText;

    public SyncProgressDialog(@NotNull Context context, @Nullable Bundle args) {
        super();
        setId(R.id.dialog_sync_data);
        setArgs(args != null ? args : new Bundle());
        setTitle(context.getString(R.string.announce_sync_in_progress));
        setCancelable(false);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_sync, null, false);

        hideViews(view);

        progressBar = view.findViewById(R.id.progress);
        // A maximum of 18 matches the highest stage code, so status 9 fills the bar halfway.
        progressBar.setMax(18);
        progressBar.setProgress(0);
        statusText = view.findViewById(R.id.txt_status);
        setView(view);

        getItems().add(new ButtonWithId(
            context.getString(R.string.cancel), 
            R.id.action_cancel, 
            id -> {
                AnalyticsLogger.logAsync("sync_canceled");
                statusText.setText(R.string.msg_sync_canceled);
                return Unit.INSTANCE;
            }, 
            false, 
            null, 
            24, 
            null
        ));
    }

    public void updateSyncStatus(int status) {
        int progress = progressBar.getMax();
        // Codes above the maximum, such as 19, leave the bar where it was. A status of 0 sets it
        // back to empty.
        if (status <= progress) {
            progressBar.setProgress(status);
        }

        int messageId;
        switch (status) {
            case 1: messageId = R.string.recognize_items; break;
            case 2: messageId = R.string.recognize_receipts; break;
            case 3: messageId = R.string.recognize_sales; break;
            case 4: messageId = R.string.synchronize_profiles; break;
            case 5: messageId = R.string.synchronize_prices; break;
            case 6: messageId = R.string.synchronize_taxes; break;
            case 7: messageId = R.string.synchronize_stores; break;
            case 8: messageId = R.string.synchronize_bundles; break;
            case 9: messageId = R.string.synchronize_symbols; break;
            case 10: messageId = R.string.synchronize_mods; break;
            case 11: messageId = R.string.synchronize_kits; break;
            case 12: messageId = R.string.synchronize_forms; break;
            case 14: messageId = R.string.prepare_api; break;
            case 15: messageId = R.string.update_pictures; break;
            // Stage 13 and stages 16 to 18 all show the same passwords message.
            case 13:
            case 16:
            case 17:
            case 18:
                messageId = R.string.synchronize_passwords;
                break;
            // Final states: report the status and close the dialog
            case 0:
            case 19:
            case R.id.msg_sync_canceled: 
            case R.id.msg_sync_fail: 
            case R.id.msg_sync_no_internet:
            case R.id.msg_sync_success:
                // The status code itself becomes the event id, so listeners receive, for example,
                // R.id.msg_sync_success, or plain 0 or 19, along with the original args.
                sendEvent(status, getArgs());
                runOnDismiss();
                // The text is still set after dismissal, to the generic wait message.
                messageId = R.string.please_wait; 
                break;
            // Unknown codes are logged as a warning and show the wait message without ending the
            // dialog.
            default:
                AppLogger.logWarning("Состояние синхронизации не обработано: '" + status + "'");
                messageId = R.string.please_wait;
                break;
        }

        statusText.setText(messageId);
    }
}
