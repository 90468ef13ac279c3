/*
 * Collects a login, a password and an FN value, and checks the credentials by logging in through
 * OfdClient. All three values are returned to the caller only after the login succeeds and the
 * user closes the success dialog. The FN field is required, but it is not sent to the login call;
 * it only travels back in the result Intent. Form values survive recreation through the
 * saved-state bundle, which falls back to the launching Intent's extras. The test-account toggle
 * flips a global flag kept in LibUtils.
 */
package com.mellelor.pos;

import kotlin.Unit;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;

import androidx.appcompat.widget.Toolbar;

import app.dialog4.AlertDialogBuilder;
import app.dialog4.DialogHelper;
import app.dialog4.ProgressDialog;
import app.ofd.OfdClient;

import com.mellelor.pos.lib.LibApp;
import com.mellelor.pos.lib.LibUtils;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONObject;

public class ActKktConnectionKgOFD24V2 extends BaseDialogActivity implements View.OnClickListener {
    /**
     * The same keys are used for the launching Intent's extras, the saved-state bundle and the
     * result Intent built in buildResultIntent.
     */
    public static final String KEY_FN = "ActKktConnectionKgOFD24V2.KEY_FN";
    public static final String KEY_LOGIN = "ActKktConnectionKgOFD24V2.KEY_LOGIN";
    public static final String KEY_PASSWORD = "ActKktConnectionKgOFD24V2.KEY_PASSWORD";
    private static final String OFD = "OFD24";
    private TextInputLayout dialog_ofd_fn;
    private TextInputEditText dialog_ofd_fn_edit;
    private TextInputLayout dialog_ofd_login;
    private TextInputEditText dialog_ofd_login_edit;
    private TextInputLayout dialog_ofd_password;
    private TextInputEditText dialog_ofd_password_edit;
    private CheckedTextView toggleView;

    /**
     * Each getter returns the trimmed text, or "" when the field has no text, so whitespace-only
     * input fails the checks in attemptConnect.
     */
    private String getFn() {
        Editable fn = this.dialog_ofd_fn_edit.getText();
        if (fn != null) {
            return fn.toString().trim();
        }
        return "";
    }

    private String getLogin() {
        Editable login = this.dialog_ofd_login_edit.getText();
        if (login != null) {
            return login.toString().trim();
        }
        return "";
    }

    private String getPassword() {
        Editable password = this.dialog_ofd_password_edit.getText();
        if (password != null) {
            return password.toString().trim();
        }
        return "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_ofd24_v2);
        setupToolbar();
        this.dialog_ofd_login = (TextInputLayout) findViewById(R.id.dialog_ofd_login);
        this.dialog_ofd_password = (TextInputLayout) findViewById(R.id.dialog_ofd_password);
        this.dialog_ofd_fn = (TextInputLayout) findViewById(R.id.dialog_ofd_fn);
        this.dialog_ofd_login_edit = (TextInputEditText) findViewById(R.id.dialog_ofd_login_edit);
        this.dialog_ofd_password_edit = (TextInputEditText) findViewById(R.id.dialog_ofd_password_edit);
        this.dialog_ofd_fn_edit = (TextInputEditText) findViewById(R.id.dialog_ofd_fn_edit);
        ((Button) findViewById(R.id.dialog_test)).setVisibility(8);
        // A saved state takes priority. On first launch the Intent extras are read instead, so a
        // caller can prefill all three fields.
        if (savedInstanceState == null) {
            savedInstanceState = getIntent().getExtras();
        }
        if (savedInstanceState != null) {
            setLogin(savedInstanceState.getString(KEY_LOGIN, ""));
            setPassword(savedInstanceState.getString(KEY_PASSWORD, ""));
            setFn(savedInstanceState.getString(KEY_FN, ""));
        }
        CheckedTextView checkedTextView = (CheckedTextView) findViewById(R.id.dialog_ofd_toggle);
        this.toggleView = checkedTextView;
        checkedTextView.setOnClickListener(this);
        // The check mark mirrors the flag stored in LibUtils, so it is not part of the saved
        // state.
        this.toggleView.setChecked(LibUtils.isKktTestAccount());
        findViewById(R.id.btPositive).setOnClickListener(this);
        findViewById(R.id.btNegative).setOnClickListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the same three keys that onCreate reads back.
        outState.putString(KEY_LOGIN, getLogin());
        outState.putString(KEY_PASSWORD, getPassword());
        outState.putString(KEY_FN, getFn());
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        // 0 is RESULT_CANCELED. Up navigation finishes without returning any data.
        setResult(0);
        finish();
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btPositive) {
            attemptConnect();
            return;
        }
        if (id == R.id.btNegative) {
            cancel();
            return;
        }
        if (id == R.id.dialog_test) {
            // fills in test credentials; the button is hidden in onCreate
            setLogin("test@demo.example");
            setPassword("PASSWORD_PLACEHOLDER");
            setFn("0000000000000000");
        } else if (id == R.id.dialog_ofd_toggle) {
            // Flips the stored flag, then reads it back so the check mark shows what was actually
            // stored.
            LibUtils.setKktTestAccount(!LibUtils.isKktTestAccount());
            this.toggleView.setChecked(LibUtils.isKktTestAccount());
        }
    }

    /**
     * Validates login, then password, then FN. The first empty field gets an error and focus, and
     * nothing is sent. Only login and password reach requestToken.
     */
    private void attemptConnect() {
        this.dialog_ofd_login.setError(null);
        this.dialog_ofd_password.setError(null);
        this.dialog_ofd_fn.setError(null);
        if (TextUtils.isEmpty(getLogin())) {
            this.dialog_ofd_login.setError(getString(R.string.error_field_required));
            this.dialog_ofd_login_edit.requestFocus();
            this.dialog_ofd_login_edit.selectAll();
        } else if (TextUtils.isEmpty(getPassword())) {
            this.dialog_ofd_password.setError(getString(R.string.error_field_required));
            this.dialog_ofd_password_edit.requestFocus();
            this.dialog_ofd_password_edit.selectAll();
        } else if (TextUtils.isEmpty(getFn())) {
            this.dialog_ofd_fn.setError(getString(R.string.error_field_required));
            this.dialog_ofd_fn_edit.requestFocus();
            this.dialog_ofd_fn_edit.selectAll();
        } else {
            requestToken(getLogin(), getPassword());
        }
    }

    private void cancel() {
        setResult(-1);
        finish();
    }

    private void setupToolbar() {
        ((Toolbar) findViewById(R.id.my_toolbar)).setNavigationOnClickListener(view -> onNavigationClick(view));
    }

    /**
     * Has the same effect as the Up menu item: it cancels without any data.
     */
    private void onNavigationClick(View v) {
        setResult(0);
        finish();
    }

    private void setLogin(String login) {
        this.dialog_ofd_login_edit.setText(login);
    }

    private void setPassword(String password) {
        this.dialog_ofd_password_edit.setText(password);
    }

    private void setFn(String fn) {
        this.dialog_ofd_fn_edit.setText(fn);
    }

    /**
     * Shows a progress dialog while OfdClient.loginUser runs. Each callback dismisses it before
     * showing its own dialog. The activity finishes only through buildResultIntent after a
     * successful login.
     */
    private void requestToken(String login, String password) {
        final ProgressDialog progress = DialogHelper.showProgress(this, LibApp.getResourcesFromApp().getString(R.string.wait_a_bit));
        OfdClient.loginUser(login, password, new OfdClient.OfdCallback() {
            // Reads the three fields at the moment the success dialog is closed and finishes with
            // -1, RESULT_OK. It returns Unit.INSTANCE because the dialog action is a Kotlin
            // function type.
            private Unit buildResultIntent() {
                Intent data = new Intent();
                data.putExtra(ActKktConnectionKgOFD24V2.KEY_LOGIN, ActKktConnectionKgOFD24V2.this.getLogin());
                data.putExtra(ActKktConnectionKgOFD24V2.KEY_PASSWORD, ActKktConnectionKgOFD24V2.this.getPassword());
                data.putExtra(ActKktConnectionKgOFD24V2.KEY_FN, ActKktConnectionKgOFD24V2.this.getFn());
                ActKktConnectionKgOFD24V2.this.setResult(-1, data);
                ActKktConnectionKgOFD24V2.this.finish();
                return Unit.INSTANCE;
            }

            @Override
            public void onError(String resultCode, String resultDesc) {
                try {
                    if (progress.isShowing()) {
                        progress.dismiss();
                    }
                    AlertDialogBuilder builder = new AlertDialogBuilder(ActKktConnectionKgOFD24V2.this);
                    builder.setTitle(LibApp.getResourcesFromApp().getString(R.string.error) + " " + resultCode);
                    // An empty description is replaced by the generic connection-error text. The
                    // code still appears in the title.
                    if (TextUtils.isEmpty(resultDesc)) {
                        resultDesc = LibApp.getResourcesFromApp().getString(R.string.error_connection);
                    }
                    builder.setMessage(resultDesc);
                    builder.setPositiveButtonRes(R.string.close);
                    builder.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    if (progress.isShowing()) {
                        progress.dismiss();
                    }
                    Log.v(ActKktConnectionKgOFD24V2.OFD, "ActKKT get token response >> "
                            + (response != null ? response.optString("result_code", "") : "null"));
                    // optBoolean defaults to true, so a response with no "status" key is handled
                    // as success. Only an explicit false shows the error dialog.
                    if (response == null || !response.optBoolean("status", true)) {
                        String resultCode = response.optString("result_code", "");
                        String resultDesc = response.optString("result_desc", "");
                        AlertDialogBuilder builder = new AlertDialogBuilder(ActKktConnectionKgOFD24V2.this);
                        builder.setTitle(LibApp.getResourcesFromApp().getString(R.string.error) + " " + resultCode);
                        if (TextUtils.isEmpty(resultDesc)) {
                            resultDesc = LibApp.getResourcesFromApp().getString(R.string.error_connection);
                        }
                        builder.setMessage(resultDesc);
                        builder.setPositiveButtonRes(R.string.close);
                        builder.show();
                        return;
                    }
                    JSONObject resultData = response.optJSONObject("result_data");
                    if (resultData != null) {
                        // The token comes from result_data.data.access_token. If "data" is
                        // missing, no token is set, but the success dialog still appears and the
                        // result is still returned.
                        JSONObject data = resultData.optJSONObject("data");
                        if (data != null) {
                            OfdClient.setToken(data.optString("access_token", ""));
                        }
                        AlertDialogBuilder builder = new AlertDialogBuilder(ActKktConnectionKgOFD24V2.this);
                        builder.setMessageRes(R.string.login_kkt_success);
                        // Closing this dialog runs buildResultIntent, so the caller gets the
                        // values only after the user acknowledges the successful login.
                        builder.setPositiveButtonWithAction(R.string.close, () -> buildResultIntent());
                        builder.show();
                        return;
                    }
                    // This is reached when the status check passes but result_data is missing.
                    String resultCode2 = response.optString("result_code", "");
                    String resultDesc2 = response.optString("result_desc", "");
                    AlertDialogBuilder builder = new AlertDialogBuilder(ActKktConnectionKgOFD24V2.this);
                    builder.setTitle(LibApp.getResourcesFromApp().getString(R.string.error) + " " + resultCode2);
                    if (TextUtils.isEmpty(resultDesc2)) {
                        resultDesc2 = LibApp.getResourcesFromApp().getString(R.string.error_connection);
                    }
                    builder.setMessage(resultDesc2);
                    builder.setPositiveButtonRes(R.string.close);
                    builder.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
