package app.dialog4;

import S6.a_2;

import T6.s_2;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.mellelor.pos.BaseDialogActivity;

/**
 * Static alert helpers; instance carries no state.
 */
public final class DialogHelper {
    public static final DialogHelper instance = new DialogHelper();

    private DialogHelper() {
    }

    public static final void showAlert(Context context, int message, int title) {
        s_2.f(context, "context");
        // Cancelable, no title when title is 0, and a single positive button with a fixed label
        // resource and a no-op action.
        showAlertFull(context, message, title, true, null, 2131952374, null, 0, null, 0, null);
    }

    /**
     * A title of 0 leaves the dialog untitled. A null action is replaced by a no-op lambda, so
     * every shown button has a handler.
     */
    public static final void showAlertFull(Context context, int message, int title, boolean cancelable, DialogInterface.OnCancelListener l, int positiveLabelRes, a_2 onPositive, int negativeLabelRes, a_2 onNegative, int neutralLabelRes, a_2 onNeutral) {
        s_2.f(context, "context");
        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(context);
        alertDialogBuilder.setMessageRes(message);
        alertDialogBuilder.setCancelable(cancelable);
        alertDialogBuilder.setOnCancelListener(l);
        if (title != 0) {
            alertDialogBuilder.setTitleRes(title);
        }
        // A zero label resource leaves the button out
        if (positiveLabelRes != 0) {
            AlertDialogBuilder.addPositiveButton$default(alertDialogBuilder, positiveLabelRes, onPositive != null ? onPositive : () -> showAlertFull$lambda$1(), false, null, 12, null);
        }
        if (negativeLabelRes != 0) {
            AlertDialogBuilder.addNegativeButton$default(alertDialogBuilder, negativeLabelRes, onNegative != null ? onNegative : () -> showAlertFull$lambda$2(), false, null, 12, null);
        }
        if (neutralLabelRes != 0) {
            AlertDialogBuilder.addNeutralButton$default(alertDialogBuilder, neutralLabelRes, onNeutral != null ? onNeutral : () -> showAlertFull$lambda$3(), false, null, 12, null);
        }
        alertDialogBuilder.show();
    }

    private static final F6.F_2 showAlertFull$lambda$1() {
        return F6.F_2.a;
    }

    private static final F6.F_2 showAlertFull$lambda$2() {
        return F6.F_2.a;
    }

    private static final F6.F_2 showAlertFull$lambda$3() {
        return F6.F_2.a;
    }

    public static final void showMessage(Context context, String message) {
        s_2.f(context, "context");
        s_2.f(message, "message");
        showMessageWithTitle(context, message, null);
    }

    public static final void showMessageWithTitle(Context context, String message, String title) {
        s_2.f(context, "context");
        s_2.f(message, "message");
        // The positive label is read from a resource. A null or empty title shows no title.
        showMessageFull(context, message, title, true, null, context.getResources().getString(2131952374), null, null, null, null, null);
    }

    /**
     * Same rules as showAlertFull, but with strings. Null or empty title and labels are left out;
     * a null action becomes a no-op.
     */
    public static final void showMessageFull(Context context, String message, String title, boolean cancelable, DialogInterface.OnCancelListener cancelListener, String positiveText, a_2 onPositive, String negativeText, a_2 onNegative, String neutralText, a_2 onNeutral) {
        s_2.f(context, "context");
        s_2.f(message, "message");
        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(context);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setCancelable(cancelable);
        alertDialogBuilder.setOnCancelListener(cancelListener);
        if (!TextUtils.isEmpty(title)) {
            s_2.c(title);
            alertDialogBuilder.setTitle(title);
        }
        // An empty label leaves the button out
        if (!TextUtils.isEmpty(positiveText)) {
            s_2.c(positiveText);
            AlertDialogBuilder.addPositiveButton$default(alertDialogBuilder, positiveText, onPositive != null ? onPositive : () -> showMessageFull$lambda$4(), false, null, 12, null);
        }
        if (!TextUtils.isEmpty(negativeText)) {
            s_2.c(negativeText);
            AlertDialogBuilder.addNegativeButton$default(alertDialogBuilder, negativeText, onNegative != null ? onNegative : () -> showMessageFull$lambda$5(), false, null, 12, null);
        }
        if (!TextUtils.isEmpty(neutralText)) {
            s_2.c(neutralText);
            AlertDialogBuilder.addNeutralButton$default(alertDialogBuilder, neutralText, onNeutral != null ? onNeutral : () -> showMessageFull$lambda$6(), false, null, 12, null);
        }
        alertDialogBuilder.show();
    }

    private static final F6.F_2 showMessageFull$lambda$4() {
        return F6.F_2.a;
    }

    private static final F6.F_2 showMessageFull$lambda$5() {
        return F6.F_2.a;
    }

    private static final F6.F_2 showMessageFull$lambda$6() {
        return F6.F_2.a;
    }

    /**
     * Works only with a BaseDialogActivity host; any other context throws
     * IllegalArgumentException. A null result from the host also throws, and its message ties that
     * to a call made before the host's onCreate.
     */
    public static final ProgressDialog showProgress(Context context, String message) {
        s_2.f(context, "context");
        s_2.f(message, "message");
        if (!(context instanceof BaseDialogActivity)) {
            String str2 = "showProgress: хост должен быть ActBase, получен " + context.getClass().getName();
            throw new IllegalArgumentException(str2.toString());
        }
        ProgressDialog progress = ((BaseDialogActivity) context).showProgress(message);
        if (progress == null) {
            throw new IllegalArgumentException("showProgress до onCreate хоста");
        }
        return progress;
    }
}
