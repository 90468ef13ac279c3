/*
 * Static entry points for common alerts. showAlert and showMessageWithTitle fill in defaults and
 * funnel into showAlertFull or showMessageFull, which set up an AlertDialogBuilder field by field
 * and show it at once. The resource path treats a 0 id as absent, and the string path treats null
 * or empty text as absent. Missing button actions are replaced by no-op callbacks, so the builder
 * always receives one. showProgress instead looks up a progress handle from the host activity and
 * throws when it cannot get one.
 */
package app.dialog4;

import kotlin.jvm.functions.Function0;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.mellelor.pos.BaseDialogActivity;
import com.mellelor.pos.R;

public final class DialogHelper {
    public static final DialogHelper instance = new DialogHelper();

    private DialogHelper() {
    }

    /**
     * Shows a cancelable alert with a single OK button, no callbacks and no cancel listener. A
     * title of 0 shows no title.
     */
    public static final void showAlert(Context context, int message, int title) {
        Intrinsics.checkNotNullParameter(context, "context");
        showAlertFull(context, message, title, true, null, R.string.button_ok, null, 0, null, 0, null);
    }

    public static final void showAlertFull(Context context, int message, int title, boolean cancelable, DialogInterface.OnCancelListener l, int positiveLabelRes, Function0 onPositive, int negativeLabelRes, Function0 onNegative, int neutralLabelRes, Function0 onNeutral) {
        Intrinsics.checkNotNullParameter(context, "context");
        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(context);
        alertDialogBuilder.setMessageRes(message);
        alertDialogBuilder.setCancelable(cancelable);
        // The cancel listener is passed through even when it is null.
        alertDialogBuilder.setOnCancelListener2(l);
        if (title != 0) {
            alertDialogBuilder.setTitleRes(title);
        }
        // A zero label resource leaves the button out
        if (positiveLabelRes != 0) {
            // With no action given, the button still gets a callback that runs nothing of its own.
            alertDialogBuilder.setPositiveButtonWithAction(positiveLabelRes, onPositive != null ? onPositive : () -> showAlertFull$lambda$1());
        }
        if (negativeLabelRes != 0) {
            alertDialogBuilder.setNegativeButtonWithAction(negativeLabelRes, onNegative != null ? onNegative : () -> showAlertFull$lambda$2());
        }
        if (neutralLabelRes != 0) {
            // The neutral button takes two more arguments, true and a lambda that always returns
            // true. Both are fixed here and callers cannot change them.
            alertDialogBuilder.addNeutralButton(neutralLabelRes, onNeutral != null ? onNeutral : () -> showAlertFull$lambda$3(), true, () -> true);
        }
        alertDialogBuilder.show();
    }

    /**
     * No-op fallbacks, one for each button kind, each returning Unit.
     */
    private static final Unit showAlertFull$lambda$1() {
        return Unit.INSTANCE;
    }

    private static final Unit showAlertFull$lambda$2() {
        return Unit.INSTANCE;
    }

    private static final Unit showAlertFull$lambda$3() {
        return Unit.INSTANCE;
    }

    public static final void showMessage(Context context, String message) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(message, "message");
        showMessageWithTitle(context, message, null);
    }

    /**
     * A null title reaches showMessageFull, where it is skipped. The OK label is read from
     * resources on each call.
     */
    public static final void showMessageWithTitle(Context context, String message, String title) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(message, "message");
        showMessageFull(context, message, title, true, null, context.getResources().getString(R.string.button_ok), null, null, null, null, null);
    }

    public static final void showMessageFull(Context context, String message, String title, boolean cancelable, DialogInterface.OnCancelListener cancelListener, String positiveText, Function0 onPositive, String negativeText, Function0 onNegative, String neutralText, Function0 onNeutral) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(message, "message");
        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(context);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setCancelable(cancelable);
        alertDialogBuilder.setOnCancelListener2(cancelListener);
        // TextUtils.isEmpty is true for null and for zero length, so the checkNotNull below never
        // fails.
        if (!TextUtils.isEmpty(title)) {
            Intrinsics.checkNotNull(title);
            alertDialogBuilder.setTitle(title);
        }
        // An empty label leaves the button out
        if (!TextUtils.isEmpty(positiveText)) {
            Intrinsics.checkNotNull(positiveText);
            alertDialogBuilder.setPositiveButtonTextAction(positiveText, onPositive != null ? onPositive : () -> showMessageFull$lambda$4());
        }
        if (!TextUtils.isEmpty(negativeText)) {
            Intrinsics.checkNotNull(negativeText);
            alertDialogBuilder.setNegativeButtonText(negativeText, onNegative != null ? onNegative : () -> showMessageFull$lambda$5());
        }
        if (!TextUtils.isEmpty(neutralText)) {
            Intrinsics.checkNotNull(neutralText);
            alertDialogBuilder.addNeutralButtonFull(neutralText, onNeutral != null ? onNeutral : () -> showMessageFull$lambda$6(), true, () -> true);
        }
        alertDialogBuilder.show();
    }

    private static final Unit showMessageFull$lambda$4() {
        return Unit.INSTANCE;
    }

    private static final Unit showMessageFull$lambda$5() {
        return Unit.INSTANCE;
    }

    private static final Unit showMessageFull$lambda$6() {
        return Unit.INSTANCE;
    }

    /**
     * Passes message to the host's findTerminalByName and returns what it finds. Nothing is
     * created or shown by this method itself.
     */
    public static final ProgressDialog showProgress(Context context, String message) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(message, "message");
        // Any other Context type throws IllegalArgumentException naming the actual class.
        if (!(context instanceof BaseDialogActivity)) {
            String str2 = "showProgress: хост должен быть ActBase, получен " + context.getClass().getName();
            throw new IllegalArgumentException(str2.toString());
        }
        ProgressDialog progress = ((BaseDialogActivity) context).findTerminalByName(message);
        // A null lookup also throws, so callers never receive null.
        if (progress == null) {
            throw new IllegalArgumentException("showProgress до onCreate хоста");
        }
        return progress;
    }
}
