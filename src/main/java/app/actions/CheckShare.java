/*
 * Lets the user email a link to a receipt's PDF through the system share chooser. launch hands a
 * dialog id and the argument bundle to DialogRunner, whose callback runs shareCheckByEmail with
 * the dialog and a finish function. shareCheckByEmail reads the Receipt under "arg_object" and an
 * optional address under "arg_email". It builds an ACTION_SEND intent whose subject names the
 * receipt and whose text is the PDF URL, then reports the outcome through finish with a result
 * code and a Bundle.
 */
package app.actions;

import kotlin.jvm.functions.Function2;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;
import app.dialog4.ProgressDialog;
import app.log.AppLogger;
import app.model.Receipt;
import com.mellelor.pos.BaseDialogActivity;
import com.mellelor.pos.R;
import com.mellelor.pos.lib.ApiClient;
import com.mellelor.pos.lib.LibApp;
import com.mellelor.pos.lib.LibUtils;
import java.io.Serializable;
import java.text.DateFormat;
import java.text.Format;
import kotlin.Unit;

/**
 * Отправка чека по e-mail.
 *
 * <p>Orchestrates sharing a printed receipt by email:
 * <ol>
 *   <li>Reads the {@link Receipt} from {@code args}.</li>
 *   <li>Constructs a share intent with the PDF receipt URL.</li>
 *   <li>Finishes with success.</li>
 * </ol>
 */
public abstract class CheckShare {

    // -------------------------------------------------------------------------
    // Public API
    // -------------------------------------------------------------------------

    public static void launch(final BaseDialogActivity host, final Bundle args) {
        // Every path of shareCheckByEmail calls finish once, so the dialog gets a single result.
        DialogRunner.show(
                host,
                R.id.dialog_check_share,
                args,
                (dialog, finish) -> shareCheckByEmail(args, host, (ProgressDialog) dialog, (Function2) finish)
        );
    }

    // -------------------------------------------------------------------------
    // Implementation
    // -------------------------------------------------------------------------

    private static Unit shareCheckByEmail(
            final Bundle args,
            final BaseDialogActivity host,
            final ProgressDialog dialog,
            final Function2 finish) {
        final Serializable serializable = args.getSerializable("arg_object");
        // Anything under "arg_object" that is not a Receipt, including a missing value, becomes
        // null and ends in the cancel branch below.
        final Receipt doc = serializable instanceof Receipt
                ? (Receipt) serializable : null;
        final String email = args.getString("arg_email", "");
        if (doc == null || TextUtils.isEmpty(doc.getId())) {
            AppLogger.logError("doc == null || TextUtils.isEmpty(doc.getId())");
            // The toast is wrapped so that a failure to show it still lets the flow reach finish
            // with dialog_result_cancel and an empty Bundle.
            try {
                LibUtils.showToast(host, R.string.error_network, Toast.LENGTH_SHORT);
            } catch (final Exception e) {
                e.printStackTrace();
            }
            finish.invoke(R.id.dialog_result_cancel, new Bundle());
            return Unit.INSTANCE;
        }
        final Format   dateFormatter = DateFormat.getDateTimeInstance(
                DateFormat.LONG, DateFormat.SHORT);
        final Resources res          = LibApp.getResourcesFromApp();
        final String   dateString    = res.getString(R.string.date) + ": "
                + dateFormatter.format(doc.getDate() * 1000);
        final String   body          = doc.getName() + " " + doc.getNumber() + " (" + dateString + ")";
        final String   link          = ApiClient.docServerUrl
                + "/print/check/" + doc.getId() + ".pdf?company=" + LibUtils.getClient();
        if (!TextUtils.isEmpty(link)) {
            final Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_EMAIL,   new String[]{email});
            intent.putExtra(Intent.EXTRA_SUBJECT, body);
            intent.putExtra(Intent.EXTRA_TEXT,    link);
            host.startActivity(Intent.createChooser(intent, res.getString(R.string.send_receipt)));
        }
        // Opening email client — always success.
        finish.invoke(R.id.dialog_result_ok, new Bundle());
        return Unit.INSTANCE;
    }
}
