/*
 * Edits the host, login and password for a MicroUA fiscal connection and returns them to the
 * caller as extras under the KEY_ constants. The host can be typed in, or fetched with HostFetcher
 * using the current login and password. The test button calls MicroUaApi.checkState and shows the
 * outcome in a dialog after a progress dialog. Only saving requires a host; login and password may
 * be empty. Values are read from saved state first, then from the launch extras, and are written
 * back in onSaveInstanceState.
 */
package com.mellelor.pos;

import kotlin.Unit;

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
import microua.HostFetcher;
import com.mellelor.pos.lib.LibApp;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import fiscal.client.MicroUaApi;

public class ActKktConnectionMicroUA extends BaseDialogActivity implements
        View.OnClickListener {
    /**
     * These keys are shared by the launch extras, the result Intent and the saved-state bundle.
     */
    public final static String KEY_HOST = "ActKktConnectionMicroUA.KEY_HOST";
    public final static String KEY_LOGIN = "ActKktConnectionMicroUA.KEY_LOGIN";
    public final static String KEY_PASSWORD = "ActKktConnectionMicroUA.KEY_PASSWORD";

    private TextInputLayout hostLayout;
    private TextInputLayout loginLayout;
    private TextInputLayout passwordLayout;

    private TextInputEditText hostInput;
    private TextInputEditText loginInput;
    private TextInputEditText passwordInput;

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(this::onBackClick);
    }

    /**
     * Opens the VAT screen without waiting for a result; the fields on this screen are left as
     * they are.
     */
    private void openKktVats() {
        Intent intent = new Intent(ActKktConnectionMicroUA.this,
                ActKktVats.class);
        startActivity(intent);
    }

    /**
     * Clears all three errors first so earlier messages disappear. On an empty trimmed host, focus
     * moves to the host field with its text selected, and nothing is returned.
     */
    private void saveAndReturn() {
        hostLayout.setError(null);
        loginLayout.setError(null);
        passwordLayout.setError(null);

        String host = getHost();
        if (TextUtils.isEmpty(host)) {
            hostLayout.setError(getString(R.string.required));
            hostInput.requestFocus();
            hostInput.selectAll();
            return;
        }

        Intent data = new Intent();
        data.putExtra(KEY_HOST, host);
        data.putExtra(KEY_LOGIN, getLogin());
        data.putExtra(KEY_PASSWORD, getPassword());

        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Both callbacks dismiss the progress dialog before showing an alert. Each is wrapped in
     * try/catch, so an exception while showing it is only printed.
     */
    private void testConnection(String host, String login, String password) {
        final ProgressDialog dialog = DialogHelper.showProgress(this,
                LibApp.getResourcesFromApp().getString(R.string.please_wait));
        MicroUaApi.checkState(host, login, password,
                new MicroUaApi.ResultCallback() {
                    @Override
                    public void onError(String code, String text) {
                        try {
                            dialog.dismiss();
                            AlertDialogBuilder alert = new AlertDialogBuilder(
                                    ActKktConnectionMicroUA.this);
                            // The title joins the code label and the code with a space, so code
                            // "42" gives the label followed by " 42". An empty text falls back to
                            // the generic message string.
                            alert.setTitle(LibApp.getResourcesFromApp()
                                    .getString(R.string.code_is) + " " + code);
                            alert.setMessage(TextUtils.isEmpty(text) ? LibApp
                                            .getResourcesFromApp().getString(
                                                    R.string.message)
                                    : text);
                            alert.setPositiveButtonRes((R.string.ok));
                            alert.show2();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onDone() {
                        try {
                            dialog.dismiss();
                            AlertDialogBuilder alert = new AlertDialogBuilder(
                                    ActKktConnectionMicroUA.this);
                            alert.setMessageRes(R.string.connection_is_ok);
                            alert.setPositiveButtonRes((R.string.ok));
                            alert.show2();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Unlike save, this returns RESULT_OK with no data Intent.
     */
    private void cancel() {
        setResult(RESULT_OK);
        finish();
    }

    private String getHost() {
        Editable editable = hostInput.getText();
        if (editable != null) {
            return editable.toString().trim();
        }
        return "";
    }

    private String getLogin() {
        Editable editable = loginInput.getText();
        if (editable != null) {
            return editable.toString().trim();
        }
        return "";
    }

    /**
     * The password is not trimmed, so leading or trailing spaces are kept as typed, unlike the
     * host and login.
     */
    private String getPassword() {
        Editable editable = passwordInput.getText();
        if (editable != null) {
            return editable.toString();
        }
        return "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_kkt_connection_microua);

        setupToolbar();

        hostLayout = findViewById(R.id.host_layout);
        loginLayout = findViewById(R.id.login_layout);
        passwordLayout = findViewById(R.id.password_layout);

        hostInput = findViewById(R.id.host_input);
        loginInput = findViewById(R.id.login_input);
        passwordInput = findViewById(R.id.password_input);

        findViewById(R.id.btn_fetch).setOnClickListener(this);
        findViewById(R.id.btn_kkt_vats).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);
        findViewById(R.id.btn_test).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);

        // Saved state takes precedence over the launch extras. A missing key yields an empty
        // string, which clears the field.
        Bundle args = savedInstanceState;
        if (args == null) {
            args = getIntent().getExtras();
        }
        if (args != null) {
            String host = args.getString(KEY_HOST, "");
            setHostText(host);

            String login = args.getString(KEY_LOGIN, "");
            setLoginText(login);

            String password = args.getString(KEY_PASSWORD, "");
            setPasswordText(password);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Overwrites whatever host was typed with the fetched one. Returns Unit.INSTANCE because the fetch
     * callback expects that type.
     */
    private Unit onHostFetched(String host) {
        setHostText(host);
        return Unit.INSTANCE;
    }

    private void onBackClick(View v) {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * runTransaction is inherited from the base activity. The fetch uses the login and password as
     * they are when the button is clicked.
     */
    private void fetchHost() {
        runTransaction(HostFetcher.fetch(ActKktConnectionMicroUA.this,
                getLogin(), getPassword(), this::onHostFetched));
    }

    private void setHostText(String s) {
        hostInput.setText(s);
    }

    private void setLoginText(String s) {
        loginInput.setText(s);
    }

    private void setPasswordText(String s) {
        passwordInput.setText(s);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Values are stored before calling super, under the same keys that onCreate reads.
        outState.putString(KEY_HOST, getHost());
        outState.putString(KEY_LOGIN, getLogin());
        outState.putString(KEY_PASSWORD, getPassword());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_kkt_vats) {
            openKktVats();
        } else if (id == R.id.btn_save) {
            saveAndReturn();
        } else if (id == R.id.btn_test) {
            testConnection(getHost(), getLogin(), getPassword());
        } else if (id == R.id.btn_fetch) {
            fetchHost();
        } else if (id == R.id.btn_cancel) {
            cancel();
        }
    }
}
