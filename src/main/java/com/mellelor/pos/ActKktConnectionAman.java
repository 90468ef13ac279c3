/*
 * Collects login credentials and device registration fields for a cash-register connection, checks
 * the login and password through AmanUtils, and on success returns every field plus the received
 * token to the calling activity. onCreate binds the views and fills them from the saved state or,
 * on first launch, from the launching intent's extras. Both use the same KEY_ constants that
 * onSaveInstanceState and the result intent use. A sign-in click first asks PermissionHelper for
 * the storage write permission and calls doLogin only when that returns true; doLogin validates
 * the input, shows progress and handles the asynchronous callback. The gallery checkbox writes
 * straight into AmanUtils on each toggle, apart from the returned result.
 */
package com.mellelor.pos;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.appcompat.widget.Toolbar;

import app.aman.AmanUtils;
import app.dialog4.AlertDialogBuilder;
import app.dialog4.DialogHelper;
import app.dialog4.ProgressDialog;
import app.log.AppLogger;

import com.mellelor.pos.lib.LibApp;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONObject;

import printer2.PermissionHelper;
import app.listener.DialogListener;

public class ActKktConnectionAman extends BaseDialogActivity implements DialogListener, View.OnClickListener {
    /**
     * Extra and saved-state keys: onCreate reads these names, onSaveInstanceState writes them and
     * the result intent carries them, so renaming one breaks restoring or the caller's parsing of
     * the result.
     */
    public static final String KEY_LOGIN = "ActKktConnectionAman.KEY_LOGIN";
    public static final String KEY_PASSWORD = "ActKktConnectionAman.KEY_PASSWORD";
    public static final String KEY_NAME = "ActKktConnectionAman.KEY_NAME";
    public static final String KEY_BIN = "ActKktConnectionAman.KEY_BIN";
    public static final String KEY_UNIQUE_NUMBER = "ActKktConnectionAman.KEY_UNIQUE_NUMBER";
    public static final String KEY_REGISTRATION_NUMBER = "ActKktConnectionAman.KEY_REGISTRATION_NUMBER";
    public static final String KEY_IDENTITY_NUMBER = "ActKktConnectionAman.KEY_IDENTITY_NUMBER";
    public static final String KEY_OFD = "ActKktConnectionAman.KEY_OFD";
    public static final String KEY_TOKEN = "ActKktConnectionAman.KEY_TOKEN";
    /**
     * The only boolean key here; all the others hold strings, and KEY_TOKEN appears only in the
     * result intent.
     */
    public static final String KEY_OPEN_GALLERY = "ActKktConnectionAman.KEY_OPEN_GALLERY";

    /**
     * Reuses a resource id as the dialog id, so it cannot clash with other resource ids;
     * openDialog and onDialogResult both compare against it to recognise the gallery notice
     * dialog.
     */
    private static final int REQUEST_OPEN_GALLERY = R.id.dialog_permission_rationale;

    private TextInputLayout loginLayout;
    private TextInputLayout passwordLayout;
    private TextInputLayout nameLayout;
    private TextInputLayout binLayout;
    private TextInputLayout uniqueNumberLayout;
    private TextInputLayout registrationNumberLayout;
    private TextInputLayout identityNumberLayout;
    private TextInputLayout ofdLayout;

    private TextInputEditText loginInput;
    private TextInputEditText passwordInput;
    private TextInputEditText nameInput;
    private TextInputEditText binInput;
    private TextInputEditText uniqueNumberInput;
    private TextInputEditText registrationNumberInput;
    private TextInputEditText identityNumberInput;
    private TextInputEditText ofdInput;
    private CheckBox openGalleryCheck;

    @Override
    public void onClick(View v) {
        // A null view maps to id 0, which matches neither button, so the click is ignored.
        int id = v != null ? v.getId() : 0;
        if (id == R.id.btn_sign_in) {
            // When ensurePermissions returns false, this click does not call doLogin; request code
            // 107 is handed to the helper.
            if (PermissionHelper.ensurePermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 107)) {
                doLogin(getLogin(), getPassword());
            }
        } else if (id == R.id.btn_disconnect) {
            // Finishes with result code -1, the same code a successful login uses, but without a
            // result intent, so the caller receives no extras.
            cancelAndFinish();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_kkt_connection_aman);
        setupToolbar();
        this.loginLayout = (TextInputLayout) findViewById(R.id.kkt_login_layout);
        this.passwordLayout = (TextInputLayout) findViewById(R.id.kkt_password_layout);
        this.nameLayout = (TextInputLayout) findViewById(R.id.kkt_name_layout);
        this.binLayout = (TextInputLayout) findViewById(R.id.kkt_bin_layout);
        this.uniqueNumberLayout = (TextInputLayout) findViewById(R.id.kkt_unique_number_layout);
        this.registrationNumberLayout = (TextInputLayout) findViewById(R.id.kkt_registration_number_layout);
        this.identityNumberLayout = (TextInputLayout) findViewById(R.id.kkt_identity_number_layout);
        this.ofdLayout = (TextInputLayout) findViewById(R.id.kkt_ofd_layout);

        this.loginInput = (TextInputEditText) findViewById(R.id.kkt_login_input);
        this.passwordInput = (TextInputEditText) findViewById(R.id.kkt_password_input);
        this.nameInput = (TextInputEditText) findViewById(R.id.kkt_name_input);
        this.binInput = (TextInputEditText) findViewById(R.id.kkt_bin_input);
        this.uniqueNumberInput = (TextInputEditText) findViewById(R.id.kkt_unique_number_input);
        this.registrationNumberInput = (TextInputEditText) findViewById(R.id.kkt_registration_number_input);
        this.identityNumberInput = (TextInputEditText) findViewById(R.id.kkt_identity_number_input);
        this.ofdInput = (TextInputEditText) findViewById(R.id.kkt_ofd_input);
        CheckBox checkBox = (CheckBox) findViewById(R.id.check_open_gallery);
        this.openGalleryCheck = checkBox;
        // The listener forwards to a static method, so every toggle updates the AmanUtils setting,
        // including the restore below when it changes the box's checked state.
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> ActKktConnectionAman.this.onGalleryCheckedChanged(buttonView, isChecked));

        findViewById(R.id.btn_sign_in).setOnClickListener(this);
        findViewById(R.id.btn_disconnect).setOnClickListener(this);

        // Saved state takes precedence over intent extras, so the extras only seed the form on
        // first creation; a missing key gives empty text or an unchecked box.
        Bundle savedState = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        if (savedState != null) {
            this.loginInput.setText(savedState.getString(KEY_LOGIN, ""));
            this.passwordInput.setText(savedState.getString(KEY_PASSWORD, ""));
            this.nameInput.setText(savedState.getString(KEY_NAME, ""));
            this.binInput.setText(savedState.getString(KEY_BIN, ""));
            this.uniqueNumberInput.setText(savedState.getString(KEY_UNIQUE_NUMBER, ""));
            this.registrationNumberInput.setText(savedState.getString(KEY_REGISTRATION_NUMBER, ""));
            this.identityNumberInput.setText(savedState.getString(KEY_IDENTITY_NUMBER, ""));
            this.ofdInput.setText(savedState.getString(KEY_OFD, ""));
            this.openGalleryCheck.setChecked(savedState.getBoolean(KEY_OPEN_GALLERY, false));
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any other item id goes to the default handling; the matching id finishes with result
        // code 0 and no data, as the toolbar navigation click does.
        if (item.getItemId() != 16908332) {
            return super.onOptionsItemSelected(item);
        }
        setResult(0);
        finish();
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The getters trim, so a restored field loses any leading or trailing spaces the user
        // typed; for example "  user " comes back as "user".
        outState.putString(KEY_LOGIN, getLogin());
        outState.putString(KEY_PASSWORD, getPassword());
        outState.putString(KEY_NAME, getName2());
        outState.putString(KEY_BIN, getBin());
        outState.putString(KEY_UNIQUE_NUMBER, getUniqueNumber());
        outState.putString(KEY_REGISTRATION_NUMBER, getRegistrationNumber());
        outState.putString(KEY_IDENTITY_NUMBER, getIdentityNumber());
        outState.putString(KEY_OFD, getOfd());
        outState.putBoolean(KEY_OPEN_GALLERY, this.openGalleryCheck.isChecked());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDialogResult(int dialogId, int resultCode, Bundle data) {
        // Acts only when the gallery notice closes with the OK result and its data carries a
        // permission list; the request code defaults to 0 if absent.
        if (dialogId == REQUEST_OPEN_GALLERY && resultCode == R.id.dialog_result_ok && data != null && data.containsKey("arg_permissions")) {
            String[] perms = data.getStringArray("arg_permissions");
            if (perms != null) {
                androidx.core.app.ActivityCompat.requestPermissions(this, perms, data.getInt("arg_request_code", 0));
            }
        }
    }

    @Override
    public void onDialogDismiss(int dialogId, int resultCode, Bundle data) {
    }

    @Override
    public void openDialog(int dialogId, Bundle args) {
        // A null bundle is replaced so that the dialog id can always be stored in it; ids other
        // than the gallery notice are only logged and open nothing.
        if (args == null) {
            args = new Bundle();
        }
        args.putInt("arg_dialog_id", dialogId);
        if (dialogId != REQUEST_OPEN_GALLERY) {
            AppLogger.logError("default: " + dialogId);
        } else {
            processItem(new app.dialogs.NoticeDialog(this, args));
        }
    }

    /**
     * Each field getter trims the text and maps a null Editable to an empty string, so callers
     * never get null.
     */
    private String getLogin() {
        Editable txt = this.loginInput.getText();
        return txt != null ? txt.toString().trim() : "";
    }

    private String getPassword() {
        Editable txt = this.passwordInput.getText();
        return txt != null ? txt.toString().trim() : "";
    }

    private String getName2() {
        Editable txt = this.nameInput.getText();
        return txt != null ? txt.toString().trim() : "";
    }

    private String getBin() {
        Editable txt = this.binInput.getText();
        return txt != null ? txt.toString().trim() : "";
    }

    private String getUniqueNumber() {
        Editable txt = this.uniqueNumberInput.getText();
        return txt != null ? txt.toString().trim() : "";
    }

    private String getRegistrationNumber() {
        Editable txt = this.registrationNumberInput.getText();
        return txt != null ? txt.toString().trim() : "";
    }

    private String getIdentityNumber() {
        Editable txt = this.identityNumberInput.getText();
        return txt != null ? txt.toString().trim() : "";
    }

    private String getOfd() {
        Editable txt = this.ofdInput.getText();
        return txt != null ? txt.toString().trim() : "";
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> onNavigationClick(v));
    }

    private void doLogin(String login, String password) {
        // Clears old errors first, so a field corrected since the last attempt loses its message.
        this.loginLayout.setError(null);
        this.passwordLayout.setError(null);

        // Validation stops at the first empty field, login before password, and focuses it; with
        // both empty, only the login field is marked.
        if (TextUtils.isEmpty(login)) {
            this.loginLayout.setError(getString(R.string.error_field_required));
            this.loginInput.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(password)) {
            this.passwordLayout.setError(getString(R.string.error_field_required));
            this.passwordInput.requestFocus();
            return;
        }

        // The callback captures this dialog and dismisses it on both the success and the failure
        // path.
        ProgressDialog progressDialog = DialogHelper.showProgress(this,
                LibApp.getResourcesFromApp().getString(R.string.progress_connecting));

        AmanUtils.authenticate(login, password, new AmanUtils.Callback() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    progressDialog.dismiss();
                    AlertDialogBuilder builder = new AlertDialogBuilder(ActKktConnectionAman.this);
                    builder.setTitle(LibApp.getResourcesFromApp().getString(R.string.title_error) + " " +
                            result.optString("status", ""));
                    builder.setMessage("Не удалось подключить!");
                    builder.setPositiveButtonRes(R.string.button_ok);

                    JSONObject body = result.optJSONObject("body");
                    if (body != null) {
                        JSONObject user = body.optJSONObject("user");
                        if (user != null) {
                            String token = user.optString("api_token", "");
                            if (!TextUtils.isEmpty(token)) {
                                // Field values are read again from the inputs when the response
                                // arrives, not taken from the login and password passed to
                                // doLogin.
                                Intent output = new Intent();
                                output.putExtra(KEY_LOGIN, getLogin());
                                output.putExtra(KEY_PASSWORD, getPassword());
                                output.putExtra(KEY_TOKEN, token);
                                output.putExtra(KEY_NAME, getName2());
                                output.putExtra(KEY_BIN, getBin());
                                output.putExtra(KEY_UNIQUE_NUMBER, getUniqueNumber());
                                output.putExtra(KEY_REGISTRATION_NUMBER, getRegistrationNumber());
                                output.putExtra(KEY_IDENTITY_NUMBER, getIdentityNumber());
                                output.putExtra(KEY_OFD, getOfd());
                                output.putExtra(KEY_OPEN_GALLERY, openGalleryCheck.isChecked());
                                // finish followed by return skips the prepared error dialog.
                                setResult(-1, output);
                                finish();
                                return;
                            }
                        }
                        // When no token was found, a non-empty body message replaces the default
                        // text; without a body the default message stays.
                        String backendMessage = body.optString("message", "");
                        if (!TextUtils.isEmpty(backendMessage)) {
                            builder.setMessage(backendMessage);
                        }
                    }
                    builder.show2();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(String status, String error) {
                try {
                    progressDialog.dismiss();
                    AlertDialogBuilder builder = new AlertDialogBuilder(ActKktConnectionAman.this);
                    // The status is appended to the error title; an empty error string falls back
                    // to the default message.
                    builder.setTitle(LibApp.getResourcesFromApp().getString(R.string.title_error) + " " + status);
                    builder.setMessage(TextUtils.isEmpty(error) ? "Не удалось подключить!" : error);
                    builder.setPositiveButtonRes(R.string.button_ok);
                    builder.show2();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    private void cancelAndFinish() {
        setResult(-1);
        finish();
    }

    /**
     * Static and ignores the button argument; only the checked flag is passed on to AmanUtils.
     */
    private static void onGalleryCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        AmanUtils.setOpenGallery(isChecked);
    }

    /**
     * Toolbar navigation finishes with result code 0 and no data.
     */
    private void onNavigationClick(View v) {
        setResult(0);
        finish();
    }

}
