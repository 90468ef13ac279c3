/*
 * Holds the shared state of one dialog: title, message, flags, an argument bundle, button and item
 * lists, an optional view and id. Results leave along two routes that both need a DialogListener.
 * onResult tells the optional ResultListener first and then forwards the code with args through
 * sendEvent. postResult reports a dismissal on its own. setDialogHandler and setId must run before
 * either route fires, or the callback carries id 0, or it is dropped silently (sendEvent) or only
 * logged (postResult). onSaveState writes id, title and message under fixed keys.
 */
package app.dialog4;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;

import android.os.Bundle;
import android.view.View;

import app.listener.DialogListener;
import app.log.AppLogger;

import com.mellelor.pos.R;

import java.util.ArrayList;
import java.util.List;

import ui.ButtonWithId;
import ui.DefaultButton;

public abstract class BaseDialog {
    /**
     * Starts as an empty Bundle. onResult passes this same instance to listeners, so setArgs
     * changes what they receive from then on.
     */
    private Bundle args;
    /**
     * True by default, while fullScreen, footerHidden and dismissOnBack start false.
     */
    private boolean cancelable;
    private Function2 content;
    private DialogListener dialogHandler;
    private boolean dismissOnBack;
    private boolean fullScreen;
    private boolean footerHidden;
    /**
     * Stamped on every DialogListener callback. It stays 0 until setId is called.
     */
    private int id2;
    /**
     * Created empty and never reassigned. getItems returns this live list, so callers fill it in
     * place.
     */
    private final List items;
    private String message;
    private Function0 onDismiss;
    private Function0 onDismissListener;
    /**
     * Like items, this is a live list that callers fill through getButtons.
     */
    private final List buttons;
    private ResultListener resultListener;
    private String title;
    private View view;

    public interface ResultListener {
        void onResult(int resultCode);
    }

    public BaseDialog() {
        this.args = new Bundle();
        this.cancelable = true;
        this.items = new ArrayList();
        this.buttons = new ArrayList();
    }

    public final void setCancelable(boolean z) {
        this.cancelable = z;
    }

    public final void setFooterHidden(boolean z) {
        this.footerHidden = z;
    }

    public final void setMessage(String str) {
        this.message = str;
    }

    public final void setTitle(String str) {
        this.title = str;
    }

    public final void setDismissOnBack(boolean z) {
        this.dismissOnBack = z;
    }

    /**
     * Reports a dismissal with its result code and output. With no handler set, the result is lost
     * and only an error is logged.
     */
    protected final void postResult(int resultCode, Bundle output) {
        DialogListener dialogListener = this.dialogHandler;
        if (dialogListener != null) {
            dialogListener.onDialogDismiss(this.id2, resultCode, output);
        } else {
            AppLogger.logError("dialogHandler == null");
        }
    }

    /**
     * Unlike postResult, a missing handler drops the event with no log entry.
     */
    protected final void sendEvent(int eventCode, Bundle output) {
        DialogListener dialogListener = this.dialogHandler;
        if (dialogListener != null) {
            dialogListener.onDialogResult(this.id2, eventCode, output);
        }
    }

    /**
     * Does nothing when no onDismiss callback has been set.
     */
    public final void runOnDismiss() {
        Function0 function0 = this.onDismiss;
        if (function0 != null) {
            function0.invoke();
        }
    }

    public final Bundle getArgs() {
        return this.args;
    }

    public final boolean isFullScreen() {
        return this.fullScreen;
    }

    public final List<ButtonWithId> getItems() {
        return this.items;
    }

    public final Function2 getContent() {
        return this.content;
    }

    public final View getView2() {
        return this.view;
    }

    public final List<DefaultButton> getButtons() {
        return this.buttons;
    }

    public final int getId2() {
        return this.id2;
    }

    public final boolean isCancelable() {
        return this.cancelable;
    }

    public final boolean isFooterHidden() {
        return this.footerHidden;
    }

    public final String getMessage() {
        return this.message;
    }

    public final Function0 getOnDismissListener() {
        return this.onDismissListener;
    }

    public final String getTitle() {
        return this.title;
    }

    public final boolean isDismissOnBack() {
        return this.dismissOnBack;
    }

    // Hides the footer (whichever layout variant is present) and the given views
    protected final void hideViews(View view, int... ids) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(ids, "viewIds");
        View viewFindViewById = view.findViewById(R.id.footer);
        // Falls back to footerPanel when the layout has no footer view. If neither exists, no
        // footer is touched.
        if (viewFindViewById == null) {
            viewFindViewById = view.findViewById(R.id.footerPanel);
        }
        if (viewFindViewById != null) {
            // 8 is View.GONE, so the footer also gives up its layout space.
            viewFindViewById.setVisibility(8);
        }
        for (int i : ids) {
            View viewFindViewById2 = view.findViewById(i);
            // Ids that are not found under view are skipped rather than failing.
            if (viewFindViewById2 != null) {
                viewFindViewById2.setVisibility(8);
            }
        }
    }

    /**
     * Subclasses may override this. The local listener hears the code first, then the
     * DialogListener gets the same code with args as output.
     */
    public void onResult(int resultCode) {
        ResultListener resultListener = this.resultListener;
        if (resultListener != null) {
            resultListener.onResult(resultCode);
        }
        sendEvent(resultCode, this.args);
    }

    /**
     * Only id, title and message are stored. Args, flags, buttons, items and content are not
     * written here.
     */
    public void onSaveState(Bundle outState) {
        Intrinsics.checkNotNullParameter(outState, "outState");
        outState.putInt("arg_dialog_id", this.id2);
        outState.putString("arg_dialog_title", this.title);
        outState.putString("arg_dialog_msg", this.message);
    }

    public final void setArgs(Bundle bundle) {
        Intrinsics.checkNotNullParameter(bundle, "<set-?>");
        this.args = bundle;
    }

    public final void setFullScreen(boolean z) {
        this.fullScreen = z;
    }

    public final void setResultListener(ResultListener resultListener) {
        this.resultListener = resultListener;
    }

    public final void setView(View view) {
        this.view = view;
    }

    /**
     * Rejects null. This handler is the only route by which postResult and sendEvent reach outside
     * code.
     */
    public final void setDialogHandler(DialogListener dialogListener) {
        Intrinsics.checkNotNullParameter(dialogListener, "handler");
        this.dialogHandler = dialogListener;
    }

    public final void setId(int i) {
        this.id2 = i;
    }

    public final void setOnDismiss(Function0 function0) {
        this.onDismiss = function0;
    }
}
