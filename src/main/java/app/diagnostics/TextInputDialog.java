/*
 * Full-screen editor for a block of text, prefilled from arg_dialog_msg. OK returns the trimmed
 * text and Cancel returns the original args. Both outcomes reach the caller through sendEvent, as
 * action_continue and action_no.
 */
package app.diagnostics;

import kotlin.Unit;

import app.dialog4.BaseDialog;

import ui.DefaultButton;
import ui.Sentiment;

import kotlin.text.StringsKt;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;

import com.mellelor.pos.R;
import com.google.android.material.textfield.TextInputEditText;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TextInputDialog extends BaseDialog {

    @NotNull
    private final TextInputEditText textInput;

    public TextInputDialog(@NotNull Context context, @Nullable Bundle args) {
        super();

        setId(R.id.dialog_text_input);
        setArgs(args == null ? new Bundle() : args);
        setFullScreen(true);
        setTitle(getArgs().getString("arg_dialog_title"));

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_multiline_input, null, false);
        textInput = view.findViewById(R.id.content_input);
        textInput.setText(getArgs().getString("arg_dialog_msg"));
        // Selecting everything means that typing replaces the prefilled text instead of adding to
        // it.
        textInput.selectAll();

        setView(view);

        getButtons().add(new DefaultButton(
            context.getString(android.R.string.cancel),
            Sentiment.NEGATIVE,
            () -> {
                // Cancel passes the incoming args back untouched.
                sendEvent(R.id.action_no, getArgs());
                return Unit.INSTANCE;
            },
            false,
            null,
            24,
            null
        ));

        getButtons().add(new DefaultButton(
            context.getString(android.R.string.ok),
            Sentiment.POSITIVE,
            () -> {
                // OK sends a new bundle holding only arg_dialog_msg, so other keys from the
                // incoming args, including the title, are not passed on. Text such as "  note "
                // arrives as "note".
                Bundle bundle = new Bundle();
                Editable editable = textInput.getText();
                String text = editable != null ? StringsKt.trim(editable.toString()).toString() : null;
                if (text == null) text = "";
                bundle.putString("arg_dialog_msg", text);
                sendEvent(R.id.action_continue, bundle);
                return Unit.INSTANCE;
            },
            false,
            null,
            24,
            null
        ));
    }
}
