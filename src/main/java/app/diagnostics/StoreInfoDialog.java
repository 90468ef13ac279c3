/*
 * Shows the store name, register name and opening cash amount passed in the args bundle, each
 * placed into its own format string. An optional OK view in the layout reports action_ok and
 * dismisses. A login item reports action_continue.
 */
package app.diagnostics;

import app.dialog4.BaseDialog;

import ui.ButtonWithId;

import printer2.Money;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.mellelor.pos.R;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class StoreInfoDialog extends BaseDialog {
    public StoreInfoDialog(@NotNull Context context, @Nullable Bundle args) {
        super();
        
        setId(R.id.dialog_printer_info);
        setArgs(args != null ? args : new Bundle());
        setTitle(getArgs().getString("arg_dialog_title"));

        // Missing keys fall back to empty names and 0.0, and Money.format turns that 0.0 into the
        // displayed starting sum.
        String store = getArgs().getString("arg_store", "");
        String register = getArgs().getString("arg_register", "");
        String sum = Money.format(getArgs().getDouble("arg_money_start", 0.0));

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_printer_info, null, false);

        TextView storeView = view.findViewById(R.id.action_view_store);

        storeView.setText(context.getString(R.string.action_view_store_title, store));

        TextView registerTextView = view.findViewById(R.id.action_view_register);

        registerTextView.setText(context.getString(R.string.action_view_register_title, register));

        TextView sumTextView = view.findViewById(R.id.action_view_sum);

        sumTextView.setText(context.getString(R.string.action_view_sum_title, sum));

        View ok = view.findViewById(R.id.action_ok);

        // The layout may not contain an OK view, so the listener is attached only when one is
        // found. Clicking it sends the args back unchanged with the event.
        if (ok != null) ok.setOnClickListener(v -> {
            sendEvent(R.id.action_ok, getArgs());
            runOnDismiss();
        });

        setView(view);
        getItems().add(new ButtonWithId(context.getString(R.string.app_login), R.id.action_continue, null, false, null, 28, null));
    }
}
