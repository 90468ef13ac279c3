/*
 * Locks the app behind a password prompt. Constructing the dialog sets the pref_blocked preference
 * and shows the stored login read-only. Submit and the keyboard Done action both go through
 * verifyPassword, which compares the trimmed entry with the pref_pass value read once at
 * construction. A match clears pref_blocked and reports action_continue; a miss clears the field
 * and shows an error. Exit reports action_cancel, and when no password is stored the dialog
 * cancels itself at once.
 */
package app.diagnostics;

import kotlin.Unit;

import app.dialog4.BaseDialog;

import ui.DefaultButton;
import ui.Sentiment;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.mellelor.pos.R;
import com.mellelor.pos.lib.LibApp;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PasswordDialog extends BaseDialog {
    private final TextInputEditText passwordInput;
    private final TextInputLayout passwordLayout;
    /**
     * Read once in the constructor. A null preferences store and a missing key both give an empty
     * string, which triggers the automatic cancel further down.
     */
    private final String savedPassword;

    public PasswordDialog(@NotNull Context context, @Nullable Bundle args) {
        super();
        setId(R.id.dialog_password);
        setArgs(args != null ? args : new Bundle());
        setCancelable(false);
        setFullScreen(true);
        setTitle(getArgs().getString("arg_dialog_title"));

        // The blocked flag is written first and removed only on a correct password, so leaving
        // through Exit or the automatic cancel keeps it set.
        SharedPreferences prefs = LibApp.getPreferences();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putBoolean("pref_blocked", true);
                editor.apply();
            }
        }

        String password = prefs != null ? prefs.getString("pref_pass", "") : null;
        savedPassword = password == null ? "" : password;

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_password_viev, null, false);

        hideViews(view, R.id.login_layout);

        TextInputEditText loginInput = view.findViewById(R.id.login_input);
        loginInput.setText(prefs != null ? prefs.getString("pref_login", "") : "");
        // The login is shown for context only and cannot be edited.
        loginInput.setEnabled(false);

        passwordLayout = view.findViewById(R.id.password_layout);
        passwordInput = view.findViewById(R.id.password_input);
        // Done on the soft keyboard submits the same way as the Submit button. Other editor
        // actions return false, so their default handling still runs.
        passwordInput.setOnEditorActionListener((v2, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                verifyPassword();
                return true;
            }
            return false;
        });

        setView(view);

        getButtons().add(new DefaultButton(
            context.getString(R.string.exit), 
            Sentiment.NEGATIVE, 
            () -> {
                sendEvent(R.id.action_cancel, getArgs());
                return Unit.INSTANCE;
            }, 
            false, 
            null, 
            24, 
            null
        ));

        getButtons().add(new DefaultButton(
            context.getString(R.string.submit), 
            Sentiment.POSITIVE, 
            () -> {
                verifyPassword();
                return Unit.INSTANCE;
            }, 
            false, 
            null, 
            16, 
            null
        ));

        // With no stored password there is nothing to check against, so the dialog reports
        // action_cancel and dismisses. Posting to the view moves this out of the constructor, so
        // construction finishes first.
        if (savedPassword.length() == 0) {
            view.post(() -> {
                sendEvent(R.id.action_cancel, getArgs());
                runOnDismiss();
            });
        }
    }

    private void verifyPassword() {
        passwordLayout.setError(null);

        Editable text = passwordInput.getText();
        // Surrounding whitespace is dropped, so " 1234 " matches a stored "1234"; the stored value
        // itself is not trimmed.
        String inputPassword = text != null ? StringsKt.trim(text.toString()).toString() : null;
        if (inputPassword == null) inputPassword = "";

        if (Intrinsics.areEqual(inputPassword, savedPassword)) {
            SharedPreferences prefs = LibApp.getPreferences();
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.remove("pref_blocked");
                    editor.apply();
                }
            }
            sendEvent(R.id.action_continue, getArgs());
            runOnDismiss();
        } else {
            // A wrong entry clears and refocuses the field. The error set here is cleared again at
            // the start of the next attempt.
            passwordInput.setText(null);
            passwordInput.requestFocus();
            passwordLayout.setError(LibApp.getResourcesFromApp().getString(R.string.bad_password));
        }
    }
}
