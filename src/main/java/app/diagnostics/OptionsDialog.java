/*
 * Builds a three-choice dialog from the title and message in the args bundle. The choices are open
 * in browser (action_open_link), cancel (action_no) and yes (action_continue), and the back key
 * may dismiss it.
 */
package app.diagnostics;

import ui.ButtonWithId;

import app.dialog4.BaseDialog;

import android.content.Context;
import android.os.Bundle;

import com.mellelor.pos.R;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class OptionsDialog extends BaseDialog {
    public OptionsDialog(@NotNull Context context, @Nullable Bundle args) {
        super();

        setId(R.id.dialog_options);
        // Null args become an empty bundle, so the title and message lookups read from a real
        // bundle and return null for absent keys.
        setArgs(args != null ? args : new Bundle());
        setTitle(getArgs().getString("arg_dialog_title"));
        setMessage(getArgs().getString("arg_dialog_msg"));
        setDismissOnBack(true);
        getItems().add(new ButtonWithId(context.getString(R.string.option_open_in_browser), R.id.action_open_link, null, false, null, 20, null));
        getItems().add(new ButtonWithId(context.getString(R.string.cancel), R.id.action_no, null, false, null, 28, null));
        getItems().add(new ButtonWithId(context.getString(R.string.yes), R.id.action_continue, null, false, null, 28, null));
    }
}
