/*
 * Collects an O!Dengi SID and password, checks that neither is blank, and verifies the pair with
 * OdengiApi.checkStatusBySid while a progress dialog is shown. When the check succeeds, both
 * values go back to the caller as result extras with RESULT_OK. When it fails, an error dialog is
 * shown and the field matching the error code is focused. Initial values come from the launch
 * extras, or from the saved state after recreation, under the same two keys that the result uses.
 */
package com.mellelor.pos;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import app.dialog4.AlertDialogBuilder;
import app.dialog4.DialogHelper;
import app.dialog4.ProgressDialog;
import app.payment.OdengiApi;

import com.mellelor.pos.lib.LibApp;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONObject;

/**
 * Activity - окно подключения оплаты по QR через O!Dengi (ввод SID и пароля)
 */
public class ActQrConnectionODengi extends BaseDialogActivity implements View.OnClickListener {
    /**
     * The layouts show validation errors and the inputs hold the values. All four are bound in
     * onCreate, so any method that touches them must run after onCreate.
     */
    private TextInputLayout sidLayout;
    private TextInputLayout passwordLayout;
    private TextInputEditText sidInput;
    private TextInputEditText passwordInput;

    /**
     * Validation stops at the first blank field, SID before password, so at most one error is
     * shown per attempt; the network check runs only when both fields are filled.
     */
    private void submitForm() {
        // Errors from the previous attempt are cleared first, so a field the user has since fixed
        // does not keep its old message.
        sidLayout.setError(null);
        passwordLayout.setError(null);

        // getSid trims the text, so input made only of spaces counts as empty here.
        String sid = getSid();
        if (TextUtils.isEmpty(sid)) {
            sidLayout.setError(getString(R.string.error_necessary_value));
            sidInput.requestFocus();
            sidInput.selectAll();
            return;
        }

        String password = getPassword();
        if (TextUtils.isEmpty(password)) {
            passwordLayout.setError(getString(R.string.error_necessary_value));
            passwordInput.requestFocus();
            passwordInput.selectAll();
            return;
        }

        // The dialog is shown before the asynchronous call, and each callback branch dismisses it.
        final ProgressDialog progressDialog = DialogHelper.showProgress(ActQrConnectionODengi.this,
                LibApp.getResourcesFromApp().getString(R.string.please_wait));

        // The callback captures the local sid and password, so the result carries exactly the
        // values that were checked, even if the fields are edited while the request runs.
        OdengiApi.checkStatusBySid(sid, password, new OdengiApi.PaymentCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                progressDialog.dismiss();
                Intent intent = new Intent();
                // These keys are the same ones onCreate reads, so a caller can pass the result
                // extras back in to prefill the form.
                intent.putExtra("ActQrConnectionODengi.KEY_SID", sid);
                intent.putExtra("ActQrConnectionODengi.KEY_PASSWORD", password);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                // Any exception while building or showing the dialog is printed and swallowed, so
                // it never leaves the callback.
                try {
                    progressDialog.dismiss();
                    AlertDialogBuilder dialog = new AlertDialogBuilder(ActQrConnectionODengi.this);
                    // The title is the error string followed by the code, for example the error
                    // text then " 24".
                    dialog.setTitle(LibApp.getResourcesFromApp().getString(R.string.error) + " " + errorCode);

                    // Code "24" is treated as a bad SID and "14" as a bad password, and each
                    // focuses its own field. Every other code shows the server message instead.
                    switch (errorCode) {
                        case "24": {
                            dialog.setMessageRes(R.string.message_invalid_sid);
                            sidInput.requestFocus();
                            sidInput.selectAll();
                            break;
                        }
                        case "14": {
                            dialog.setMessageRes(R.string.message_invalid_password);
                            passwordInput.requestFocus();
                            passwordInput.selectAll();
                            break;
                        }
                        default: {
                            // A null or empty errorMessage falls back to the generic network error
                            // text.
                            dialog.setMessage(TextUtils.isEmpty(errorMessage) ? LibApp.getResourcesFromApp().getString(R.string.NETW_ERROR) : errorMessage);
                            break;
                        }
                    }

                    dialog.setPositiveButtonRes(R.string.ok);
                    dialog.show2();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Finishes with RESULT_OK and no data Intent, so the caller receives no SID or password
     * extras.
     */
    private void finishWithOk() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * The View parameter lets this method serve as the toolbar's navigation click listener.
     */
    private void finishCancelled(View view) {
        setResult(RESULT_CANCELED);
        finish();
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar_layout);
        toolbar.setNavigationOnClickListener(this::finishCancelled);
    }

    @Override
    public void onClick(View view) {
        // A null view maps to id 0, which matches no case, so nothing happens.
        int id = view != null ? view.getId() : 0;

        switch (id) {
            case R.id.apply_btn: {
                submitForm();
                break;
            }
            case R.id.cancel_btn: {
                finishWithOk();
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act_qr_connection_o_dengi);
        setupToolbar();

        sidLayout = findViewById(R.id.sidLayout);
        passwordLayout = findViewById(R.id.passwordLayout);
        sidInput = findViewById(R.id.sidInput);
        passwordInput = findViewById(R.id.passwordInput);

        findViewById(R.id.apply_btn).setOnClickListener(this);
        findViewById(R.id.cancel_btn).setOnClickListener(this);

        // Saved state wins over launch extras, so after recreation the user's typed values replace
        // the initial ones.
        Bundle bundle = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        if (bundle != null) {
            // The "" default means a missing key leaves the field empty rather than setting null
            // text.
            sidInput.setText(bundle.getString("ActQrConnectionODengi.KEY_SID", ""));
            passwordInput.setText(bundle.getString("ActQrConnectionODengi.KEY_PASSWORD", ""));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item cancels in the same way as the toolbar navigation click.
        if (item.getItemId() == android.R.id.home) {
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The trimmed values are saved, so leading and trailing spaces are lost across recreation.
        outState.putString("ActQrConnectionODengi.KEY_SID", getSid());
        outState.putString("ActQrConnectionODengi.KEY_PASSWORD", getPassword());

        super.onSaveInstanceState(outState);
    }

    /**
     * Never returns null: a null Editable gives "", otherwise the trimmed text.
     */
    public String getPassword() {
        Editable text = passwordInput.getText();
        return text != null ? text.toString().trim() : "";
    }

    public String getSid() {
        Editable text = sidInput.getText();
        return text != null ? text.toString().trim() : "";
    }


}
