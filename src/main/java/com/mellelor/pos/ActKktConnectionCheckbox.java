/*
 * Edits a Checkbox account model (license, login, password and default flag), obtains an access
 * token from CheckboxManager, fetches the organization for that token, registers the account and
 * returns the model to the caller. The model is the source of truth: TextWatchers copy each
 * trimmed field into it as the user types, fillFields copies it back to the views, and
 * onSaveInstanceState serializes it whole. Connecting chains two asynchronous requests,
 * requestToken then fetchInfo, each with its own progress dialog, and only a success from both
 * adds the account and offers to return the model. The test-account flag lives in LibUtils and not
 * in the model.
 */
package com.mellelor.pos;

import kotlin.Unit;

import app.checkbox.CheckboxManager;
import app.dialog4.AlertDialogBuilder;
import app.dialog4.DialogHelper;
import app.dialog4.ProgressDialog;
import app.model.Checkbox;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;

import androidx.appcompat.widget.Toolbar;

import com.mellelor.pos.lib.LibApp;
import com.mellelor.pos.lib.LibUtils;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONObject;

public class ActKktConnectionCheckbox extends BaseDialogActivity implements View.OnClickListener {
    public static final String KEY_KKT_CHECKBOX = "ActKktConnectionCheckbox.KEY_KKT_CHECKBOX";
    /**
     * Built fresh in onCreate and possibly replaced by a restored instance; the watchers reach it
     * through this field, so they always write into the current instance.
     */
    private Checkbox checkbox;
    private TextInputEditText licenseInput;
    private TextInputEditText loginInput;
    private TextInputEditText passwordInput;
    private TextInputLayout licenseLayout;
    private TextInputLayout loginLayout;
    private TextInputLayout passwordLayout;
    private CheckedTextView testAccountCheckbox;
    private CheckedTextView defaultCheckbox;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_kkt_connection_checkbox);
        setupToolbar();
        // A fresh model is built first so the form has content when neither saved state nor extras
        // carry one.
        this.checkbox = Checkbox.factory.newBuilder().build();

        this.licenseLayout = (TextInputLayout) findViewById(R.id.kkt_license_layout);
        this.loginLayout = (TextInputLayout) findViewById(R.id.kkt_login_layout);
        this.passwordLayout = (TextInputLayout) findViewById(R.id.kkt_password_layout);

        this.licenseInput = (TextInputEditText) findViewById(R.id.kkt_license_input);
        this.loginInput = (TextInputEditText) findViewById(R.id.kkt_login_input);
        this.passwordInput = (TextInputEditText) findViewById(R.id.kkt_password_input);
        ((Button) findViewById(R.id.btn_fill_test_data)).setVisibility(8);
        findViewById(R.id.btn_connect).setOnClickListener(this);
        findViewById(R.id.btn_disconnect).setOnClickListener(this);
        this.testAccountCheckbox = (CheckedTextView) findViewById(R.id.check_test_account);
        this.testAccountCheckbox.setOnClickListener(this);
        // Shows the global LibUtils flag, which is neither saved with the model nor returned in
        // it.
        this.testAccountCheckbox.setChecked(LibUtils.isKktTestAccount());
        this.defaultCheckbox = (CheckedTextView) findViewById(R.id.check_default_account);
        this.defaultCheckbox.setOnClickListener(this);
        Bundle savedState = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        if (savedState != null) {
            // API 33 and later use the typed getSerializable overload; older versions use the
            // untyped one and cast after an instanceof check. In both cases a missing or foreign
            // value keeps the fresh model.
            if (Build.VERSION.SDK_INT >= 33) {
                if (savedState.getSerializable(KEY_KKT_CHECKBOX, Checkbox.class) instanceof Checkbox) {
                    this.checkbox = savedState.getSerializable(KEY_KKT_CHECKBOX, Checkbox.class);
                }
            } else if (savedState.getSerializable(KEY_KKT_CHECKBOX) instanceof Checkbox) {
                this.checkbox = (Checkbox) savedState.getSerializable(KEY_KKT_CHECKBOX);
            }
        }
        // Runs before the watchers are attached, so these setText calls do not pass back through
        // them into the model.
        fillFields();
        TextWatcher tw1 = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The model stores trimmed text while the field keeps what was typed; validation
                // and both requests read the model, not the views.
                ActKktConnectionCheckbox.this.checkbox.setLicense(s.toString().trim());
            }
        };
        this.licenseInput.addTextChangedListener(tw1);
        TextWatcher tw2 = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                ActKktConnectionCheckbox.this.checkbox.setLogin(s.toString().trim());
            }
        };
        this.loginInput.addTextChangedListener(tw2);
        TextWatcher tw3 = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                ActKktConnectionCheckbox.this.checkbox.setPassword(s.toString().trim());
            }
        };
        this.passwordInput.addTextChangedListener(tw3);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != 16908332) {
            return super.onOptionsItemSelected(item);
        }
        setResult(0);
        finish();
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the model is saved; onCreate rebuilds the text fields from it through fillFields.
        outState.putSerializable(KEY_KKT_CHECKBOX, this.checkbox);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_connect:
                validateInput();
                break;
            case R.id.btn_disconnect:
                // Removes the stored account keyed by the model's EDRPOU, which is filled only by
                // a successful organization fetch, then finishes with result code -1 and no data.
                saveAndFinish();
                break;
            case R.id.btn_fill_test_data:
                // Fills in test credentials (the button is hidden in onCreate)
                this.checkbox.setLicense("YOUR_TEST_LICENSE_KEY");
                this.checkbox.setLogin("YOUR_TEST_LOGIN");
                this.checkbox.setPassword("YOUR_TEST_PASSWORD");
                fillFields();
                break;
            case R.id.check_default_account:
                // Flips the model's default flag and mirrors it on the view; the caller sees the
                // flag only through the returned model.
                this.checkbox.setDefault(!this.checkbox.isDefault());
                this.defaultCheckbox.setChecked(this.checkbox.isDefault());
                break;
            case R.id.check_test_account:
                // Flips the global flag and then reads it back, so the view shows what LibUtils
                // actually holds.
                boolean value = !LibUtils.isKktTestAccount();
                LibUtils.setKktTestAccount(value);
                this.testAccountCheckbox.setChecked(LibUtils.isKktTestAccount());
                break;
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> onNavigationClick(v));
    }

    private void fillFields() {
        this.licenseInput.setText(this.checkbox.getLicense());
        this.loginInput.setText(this.checkbox.getLogin());
        this.passwordInput.setText(this.checkbox.getPassword());
        this.defaultCheckbox.setChecked(this.checkbox.isDefault());
    }


    /**
     * Checks the model, not the views: login before password, and the first empty one gets the
     * error, focus and full selection. The license is not checked here and is sent as it stands.
     */
    private void validateInput() {
        this.licenseLayout.setError(null);
        this.loginLayout.setError(null);
        this.passwordLayout.setError(null);
        if (TextUtils.isEmpty(this.checkbox.getLogin())) {
            this.loginLayout.setError(getString(R.string.error_field_required));
            this.loginInput.requestFocus();
            this.loginInput.selectAll();
        } else if (TextUtils.isEmpty(this.checkbox.getPassword())) {
            this.passwordLayout.setError(getString(R.string.error_field_required));
            this.passwordInput.requestFocus();
            this.passwordInput.selectAll();
        } else {
            loginToKkt();
        }
    }

    private void loginToKkt() {
        // Each callback checks isShowing before dismissing this dialog.
        ProgressDialog progressDialog = DialogHelper.showProgress(this,
                LibApp.getResourcesFromApp().getString(R.string.progress_processing));
        CheckboxManager.requestToken(this.checkbox.getLicense(), this.checkbox.getLogin(), this.checkbox.getPassword(), new CheckboxManager.Callback() {
            @Override
            public void onSuccess(JSONObject json) {
                try {
                    // The isShowing check avoids dismissing a progress dialog that is already gone.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // A response without a status field counts as success. With a true status but
                    // an empty access_token, only the progress closes: no error dialog appears and
                    // no organization fetch starts.
                    if (json != null && json.optBoolean("status", true)) {
                        String token = json.optString("access_token", "");
                        if (!TextUtils.isEmpty(token)) {
                            ActKktConnectionCheckbox.this.checkbox.setToken(token);
                            // The token goes into the model before the second request because
                            // fetchOrganization reads it from there.
                            ActKktConnectionCheckbox.this.fetchOrganization();
                        }
                    } else {
                        // The result_code is shown in the title and result_desc in the message,
                        // with a resource text when the description is empty.
                        String code = json.optString("result_code", "");
                        String msg = json.optString("result_desc", "");
                        AlertDialogBuilder builder = new AlertDialogBuilder(ActKktConnectionCheckbox.this);
                        builder.setTitle(LibApp.getResourcesFromApp().getString(R.string.title_error) + " " + code);
                        builder.setMessage(TextUtils.isEmpty(msg) ?
                                LibApp.getResourcesFromApp().getString(R.string.error_checkbox_request) : msg);
                        builder.setPositiveButtonRes(R.string.button_ok);
                        builder.show2();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onError(String code, String msg) {
                try {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    AlertDialogBuilder builder = new AlertDialogBuilder(ActKktConnectionCheckbox.this);
                    // A transport-level error is shown the same way, using the code and message
                    // passed to the callback.
                    builder.setTitle(LibApp.getResourcesFromApp().getString(R.string.title_error) + " " + code);
                    builder.setMessage(TextUtils.isEmpty(msg) ?
                            LibApp.getResourcesFromApp().getString(R.string.error_checkbox_request) : msg);
                    builder.setPositiveButtonRes(R.string.button_ok);
                    builder.show2();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    private void saveAndFinish() {
        CheckboxManager.removeAccount(this.checkbox.getEdrpou());
        setResult(-1);
        finish();
    }

    private void fetchOrganization() {
        ProgressDialog progressDialog = DialogHelper.showProgress(this,
                LibApp.getResourcesFromApp().getString(R.string.progress_processing));
        // Sends both the token from the first request and the license.
        CheckboxManager.fetchInfo(this.checkbox.getToken(), this.checkbox.getLicense(), new CheckboxManager.Callback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // A missing status again counts as success. The account is added even if info
                    // or organization is absent, and then the title, EDRPOU and tax number keep
                    // their earlier values.
                    if (response != null && response.optBoolean("status", true)) {
                        JSONObject info = response.optJSONObject("info");
                        if (info != null) {
                            JSONObject org = info.optJSONObject("organization");
                            if (org != null) {
                                ActKktConnectionCheckbox.this.checkbox.setTitle(org.optString("title", ""));
                                ActKktConnectionCheckbox.this.checkbox.setEdrpou(org.optString("edrpou", ""));
                                ActKktConnectionCheckbox.this.checkbox.setTax(org.optString("tax_number", ""));
                                Log.v("CHECKBOX", "Org title >> " + ActKktConnectionCheckbox.this.checkbox.getTitle());
                                Log.v("CHECKBOX", "Org EDRPOU >> " + ActKktConnectionCheckbox.this.checkbox.getEdrpou());
                                Log.v("CHECKBOX", "Org TAX >> " + ActKktConnectionCheckbox.this.checkbox.getTax());
                            }
                        }
                        // The account is stored before the confirmation is shown, so it stays
                        // stored even if the dialog is never confirmed; OK then hands the model
                        // back through saveAndReturn.
                        CheckboxManager.addAccount(ActKktConnectionCheckbox.this.checkbox);
                        AlertDialogBuilder builder = new AlertDialogBuilder(ActKktConnectionCheckbox.this);
                        builder.setMessageRes(R.string.checkbox_connected);
                        builder.setPositiveButtonWithAction(R.string.button_ok,
                                () -> saveAndReturn());
                        builder.show2();
                    } else {
                        // Builds the error dialog from result_code and result_desc as the token
                        // step does.
                        String code = response.optString("result_code", "");
                        String msg = response.optString("result_desc", "");
                        AlertDialogBuilder builder = new AlertDialogBuilder(ActKktConnectionCheckbox.this);
                        builder.setTitle(LibApp.getResourcesFromApp().getString(R.string.title_error) + " " + code);
                        builder.setMessage(TextUtils.isEmpty(msg) ?
                                LibApp.getResourcesFromApp().getString(R.string.error_checkbox_request) : msg);
                        builder.setPositiveButtonRes(R.string.button_ok);
                        builder.show2();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onError(String code, String msg) {
                try {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    AlertDialogBuilder builder = new AlertDialogBuilder(ActKktConnectionCheckbox.this);
                    builder.setTitle(LibApp.getResourcesFromApp().getString(R.string.title_error) + " " + code);
                    builder.setMessage(TextUtils.isEmpty(msg) ?
                            LibApp.getResourcesFromApp().getString(R.string.error_checkbox_request) : msg);
                    builder.setPositiveButtonRes(R.string.button_ok);
                    builder.show2();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns Unit so it can serve as the builder's OK action; sends the model, now holding the
     * token and organization data, under KEY_KKT_CHECKBOX with result code -1.
     */
    private Unit saveAndReturn() {
        Intent output = new Intent();
        output.putExtra(KEY_KKT_CHECKBOX, this.checkbox);
        setResult(-1, output);
        finish();
        return Unit.INSTANCE;
    }

    /**
     * Toolbar navigation finishes with result code 0 and no data, the same as the matching
     * options-item id.
     */
    private void onNavigationClick(View v) {
        setResult(0);
        finish();
    }

}
