/*
 * Asks for a required line of text in a full-screen, non-cancelable dialog and returns it trimmed.
 * The OK footer button and the keyboard's done action both go through submitText. submitText
 * either shows an error on the field or sends the OK event and dismisses. The cancel button only
 * sends a cancel event with the args.
 */
package app.diagnostics;

import com.mellelor.pos.R;
import android.os.Bundle;
import android.view.View;

import app.dialog4.BaseDialog;
import ui.DefaultButton;
import ui.Sentiment;

import kotlin.Unit;

import kotlin.text.StringsKt;

import java.util.List;

public final class TextInputDialog2 extends BaseDialog {
    private final com.google.android.material.textfield.TextInputLayout inputLayout;
    private final com.google.android.material.textfield.TextInputEditText inputField;

    public TextInputDialog2(android.content.Context context, android.os.Bundle args) {
        super();
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
        super.setId(R.id.dialog_required_text);
        super.setArgs(args != null ? args : new android.os.Bundle());
        super.setCancelable(false);
        super.setFullScreen(true);
        super.setTitle(getArgs().getString("arg_dialog_title"));
        super.setMessage(getArgs().getString("arg_dialog_msg"));
        final android.view.LayoutInflater inflater = android.view.LayoutInflater.from(context);
        final android.view.View root = inflater.inflate(R.layout.dialog_required_text, null, false);
        kotlin.jvm.internal.Intrinsics.checkNotNull(root);
        hideViews(root, R.id.dialog_message_text);

        // The layout's own button row is hidden; the dialog buttons are used instead.
        final android.view.View button = root.findViewById(R.id.dialog_result_ok);
        final android.view.ViewParent parent = button != null ? button.getParent() : null;
        // Only a parent that is a View is hidden; if the layout has no dialog_result_ok view,
        // nothing is hidden.
        final android.view.View footer = parent instanceof android.view.View ? (android.view.View)parent : null;
        if(footer != null) {
            footer.setVisibility(View.GONE);
        }


        inputLayout = root.findViewById(R.id.required_text_layout);

        inputField = root.findViewById(R.id.required_text_input);
        // The lambda passes the dialog itself to the static onEditorAction, which reads nothing
        // from v or event.
        inputField.setOnEditorActionListener((v, actionId, event) -> onEditorAction(TextInputDialog2.this, v, actionId, event));


        super.setView(root);
        List items = super.getItems();

        String button_cancel = context.getString(R.string.button_cancel);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(button_cancel, "getString(...)");
        items.add(new DefaultButton(button_cancel, Sentiment.NEGATIVE, () -> onCancelClick(TextInputDialog2.this), false, null, 24, null));

        items = getItems();
        String button_ok = context.getString(android.R.string.ok);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(button_ok, "getString(...)");
        items.add(new DefaultButton(button_ok, Sentiment.POSITIVE, () -> onOkClick(TextInputDialog2.this), false, null, 16, null));
    }



    private static boolean onEditorAction(TextInputDialog2 dialog, android.widget.TextView v, int actionId,
    android.view.KeyEvent event) {
        // 6 is EditorInfo.IME_ACTION_DONE, and returning true consumes it. Other actions return
        // false and keep the keyboard's default handling.
        if (actionId == 6) {
            dialog.submitText();
           return true;
        }
        return false;
    }

    private static Unit onCancelClick(TextInputDialog2 dialog){
        // Sends the original args back unchanged and does not call runOnDismiss here, unlike
        // submitText.
        dialog.sendEvent(R.id.dialog_result_cancel, dialog.getArgs());
        return Unit.INSTANCE;
    }

    private static Unit onOkClick(TextInputDialog2 dialog) {
        dialog.submitText();
        return Unit.INSTANCE;
    }

    private final void submitText(){
        // The previous error is cleared first so that a valid retry does not keep showing the
        // message.
        inputLayout.setError(null);
        final android.text.Editable editable = this.inputField.getText();
        String text = editable != null ? editable.toString() : null;
        // Trimming means "  abc " is sent as "abc", and a field of only spaces counts as empty.
        if(text != null) text =  StringsKt.trim(text).toString();
        if (text == null) text = "";
        // On empty input the dialog stays open, and the field shows the required-field error and
        // takes focus again.
        if(text.length() == 0) {
            this.inputLayout.setError(this.inputLayout.getContext().getString(R.string.error_field_required));
            inputField.requestFocus();
            return;
        }
        final Bundle bundle = new Bundle();
        // The result reuses the arg_dialog_msg key, which on input carried the message text, so
        // receivers read the entered text from it.
        bundle.putString("arg_dialog_msg", text);
        super.sendEvent(R.id.dialog_result_ok, bundle);
        super.runOnDismiss();
    }
}
