/*
 * Builds a two-button confirmation dialog from the title and message in the args bundle. One
 * button is labelled with the login option string and reports action_continue; the other is
 * labelled No and reports action_no.
 */
package app.diagnostics;

import app.dialog4.BaseDialog;

import ui.ButtonWithId;

import android.content.Context;
import android.os.Bundle;

import com.mellelor.pos.R;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ConfirmDialog extends BaseDialog {
    public ConfirmDialog(@NotNull Context context, @Nullable Bundle args) {
        super();

        setId(R.id.dialog_confirm);
        // Null args become an empty bundle, so the lookups below still have a bundle to read.
        setArgs(args != null ? args : new Bundle());
        setTitle(getArgs().getString("arg_dialog_title"));
        setMessage(getArgs().getString("arg_dialog_msg"));
        getItems().add(new ButtonWithId(context.getString(R.string.option_login), R.id.action_continue, null, false, null, 28, null));
        getItems().add(new ButtonWithId(context.getString(R.string.no), R.id.action_no, null, false, null, 28, null));
    }
}
