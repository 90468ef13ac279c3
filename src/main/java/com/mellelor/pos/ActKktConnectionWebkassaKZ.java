package com.mellelor.pos;

import kotlin.Unit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.android.volley.VolleyError;
import com.mellelor.pos.lib.ApiClient;
import com.mellelor.pos.lib.LibApp;
import com.mellelor.pos.lib.LibUtils;
import com.mellelor.pos.lib.WebKassaApi;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import dialog.AlertDialogBuilder;
import app.dialog4.DialogHelper;
import dialog.ProgressDialog;

import kkt.KktLoader;

import app.listener.DialogListener;

import app.log.AppLogger;

import app.model.Account;

import org.json.JSONArray;
import org.json.JSONObject;

import app.dialog3.AccountSelectDialog;

import printer2.BarcodeValidator;
import printer2.ErrorMessageHelper;
import printer2.Money;

/**
 * Screen for entering WebKassa login, password, cashbox name, BIN and OFD. On a successful login
 * it stores the token and those values, then loads the KKT and closes with RESULT_OK.
 */
public class ActKktConnectionWebkassaKZ extends BaseDialogActivity
        implements View.OnClickListener, DialogListener {

    public static final String TAG = ActKktConnectionWebkassaKZ.class.getSimpleName();

    private TextInputLayout firstLayout;
    private TextInputLayout secondLayout;
    private TextInputEditText firstInput;
    private TextInputEditText secondInput;
    private TextInputEditText thirdInput;
    private TextInputEditText fourthInput;
    private TextInputEditText fifthInput;
    private CheckedTextView checkBox;
    private TextView selectedNamesView;

    /**
     * Checks the login, then the password, so at most one field shows an error at a time. Name,
     * BIN and OFD are not validated and are saved exactly as entered.
     */
    private void submitCredentials() {
        // Errors from an earlier attempt are cleared first; otherwise they would stay visible
        // after the field is corrected.
        firstLayout.setError(null);
        secondLayout.setError(null);

        String login = Money.asString(firstInput.getText());
        final String password = Money.asString(secondInput.getText());
        final String name = Money.asString(thirdInput.getText());
        final String bin = Money.asString(fourthInput.getText());
        final String ofd = Money.asString(fifthInput.getText());

        if (TextUtils.isEmpty(login)) {
            firstLayout.setError(getString(R.string.error_field_required));
            firstInput.requestFocus();
            firstInput.selectAll();
        } else if (!BarcodeValidator.isValid(login)) {
            firstLayout.setError(getString(R.string.error_invalid_email));
            firstInput.requestFocus();
            firstInput.selectAll();
        } else {

            if (TextUtils.isEmpty(password)) {
                secondLayout.setError(getString(R.string.error_field_required));
                secondInput.requestFocus();
                secondInput.selectAll();
            } else {
                final ProgressDialog progress = DialogHelper.showProgress(ActKktConnectionWebkassaKZ.this,
                        LibApp.getResourcesFromApp().getString(R.string.please_wait));

                WebKassaApi.authorize(TAG, login, password, new ApiClient.ResponseCallback() {
                    public void handleResponse(JSONObject response) {
                        // The progress dialog is dismissed before the response is examined. A null
                        // response therefore just closes it, with no message and no navigation.
                        progress.dismiss();

                        if (response != null) {
                            JSONArray errors = response.optJSONArray("Errors");

                            // Only the first entry's Text is shown, and the screen stays open so
                            // the user can retry.
                            if (errors != null && errors.length() > 0) {
                                JSONObject o = errors.optJSONObject(0);

                                if (o != null) {
                                    ErrorMessageHelper.showErrorMessage(o.optString("Text", ""));
                                }
                            } else {
                                JSONObject data = response.optJSONObject("Data");
                                if (data != null) {
                                    String token = data.optString("Token", "");

                                    // Credentials and cashbox details are persisted only when
                                    // storeToken reports success.
                                    if (WebKassaApi.storeToken(token)) {
                                        WebKassaApi.storeKzUsed(true);
                                        WebKassaApi.saveCredentials(login, password);
                                        WebKassaApi.saveCashboxName(name);
                                        WebKassaApi.saveBin(bin);
                                        WebKassaApi.saveOfd(ofd);
                                    }
                                }

                                // This step runs whenever the response has no errors, whether or
                                // not Data or a token was present.
                                openDialog(R.id.alert, new Bundle());
                            }
                        }
                    }

                    @Override
                    public void onResponse(Object response) {
                        // The client is expected to deliver a JSONObject here.
                        handleResponse((JSONObject) response);
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AppLogger.logVolleyError(error);
                        ErrorMessageHelper.showError(error);

                        // Any failure while dismissing or showing the alert is only printed, so
                        // this callback never throws.
                        try {
                            progress.dismiss();
                            AlertDialogBuilder builder = new AlertDialogBuilder(ActKktConnectionWebkassaKZ.this);
                            builder.setTitleRes(R.string.api_title_error);
                            // A null error produces an alert with an empty message.
                            builder.setMessage(error != null ? error.toString() : "");
                            builder.setPositiveButtonRes(R.string.ok);
                            builder.show2();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    private void finishWithOk() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * The response argument is not read. The caller always receives RESULT_OK with an empty
     * Intent.
     */
    private Unit finishWithResult(JSONObject response) {
        Intent result = new Intent();
        setResult(Activity.RESULT_OK, result);
        finish();
        return Unit.INSTANCE;
    }

    private void cancel(View view) {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    private void setupToolbar() {
        final ActKktConnectionWebkassaKZ activity = this;
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.cancel(view);
            }
        });
    }

    @Override
    public void onDialogResult(int requestCode, int resultCode, Bundle data) {

        switch (requestCode) {

            // Rebuilds the label from the stored QR accounts, for example accounts "A" and "B"
            // give "A, B". An empty list resets it to the select text.
            case R.id.kkt_connection_webkassa_qr_select: {
                StringBuilder sb = new StringBuilder();

                for (Account account : WebKassaApi.getQrAccounts()) {
                    if (sb.length() > 0) {
                        sb.append(", ");
                    }
                    sb.append(account.getName());
                }

                if (sb.length() > 0) {
                    selectedNamesView.setText(sb);
                } else {
                    selectedNamesView.setText(R.string.select);
                }

                break;
            }
        }
    }

    @Override
    public void onDialogDismiss(int requestCode, int resultCode, Bundle data) {

    }

    @Override
    public void openDialog(int id, Bundle data) {
        // The dialog id is stored under "arg_dialog_id" so the opened dialog can report back with
        // the same request code.
        if (data == null) {
            data = new Bundle();
        }
        data.putInt("arg_dialog_id", id);
        DialogFragment dialog = null;
        String tag = null;

        switch (id) {

            case R.id.kkt_connection_webkassa_qr_select: {
                dialog = AccountSelectDialog.newInstance(data);
                // The tag is the id as text, so the duplicate check below is per dialog id.
                tag = String.valueOf(id);
                break;
            }

            case R.id.alert: {
                // No fragment is created for this id, so dialog stays null and the show block is
                // skipped. The screen finishes from the loader's callback.
                KktLoader.load(ActKktConnectionWebkassaKZ.this, response -> finishWithResult((JSONObject) response));
                break;
            }

            default: {
                AppLogger.logError("default: " + id);
            }
        }

        if (dialog != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();

            // Skips showing when a dialog with the same tag is already attached, which stops a
            // double tap from opening two copies.
            if (fragmentManager != null && fragmentManager.findFragmentByTag(tag) == null) {
                try {
                    // show can throw once the activity state has been saved, and that case is only
                    // logged.
                    dialog.show(fragmentManager, tag);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // A null view maps to 0, which matches no case and does nothing.
        int id = view != null ? view.getId() : 0;

        switch (id) {

            case R.id.fab: {
                submitCredentials();
                break;
            }

            case R.id.done: {
                finishWithOk();
                break;
            }

            case R.id.kkt_connection_webkassa_test_checkbox: {
                // Toggles the stored flag, then re-reads it so the checkbox always mirrors the
                // stored value.
                LibUtils.setKktTestAccount(!LibUtils.isKktTestAccount());
                checkBox.setChecked(LibUtils.isKktTestAccount());
                break;
            }

            case R.id.kkt_connection_webkassa_qr_label: {
                openDialog(R.id.kkt_connection_webkassa_qr_select, new Bundle());
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kkt_connection_webkassa_kz);

        setupToolbar();

        firstLayout = (TextInputLayout)findViewById(R.id.kkt_connection_webkassa_first_layout);
        secondLayout = (TextInputLayout)findViewById(R.id.kkt_connection_webkassa_second_layout);
        firstInput = (TextInputEditText)findViewById(R.id.kkt_connection_webkassa_first_input);
        // All fields are prefilled with the values saved by an earlier successful login.
        firstInput.setText(WebKassaApi.getLogin());

        thirdInput = (TextInputEditText)findViewById(R.id.kkt_connection_webkassa_kz_cashbox_input);
        thirdInput.setText(WebKassaApi.getName());

        fourthInput = (TextInputEditText)findViewById(R.id.kkt_connection_webkassa_kz_bin_input);
        fourthInput.setText(WebKassaApi.getBin());

        fifthInput = (TextInputEditText)findViewById(R.id.kkt_connection_webkassa_kz_ofd_input);
        fifthInput.setText(WebKassaApi.getOfd());

        secondInput = (TextInputEditText)findViewById(R.id.kkt_connection_webkassa_second_input);
        secondInput.setText(WebKassaApi.getPassword());

        View view = findViewById(R.id.fab);
        view.setOnClickListener(ActKktConnectionWebkassaKZ.this);

        view = findViewById(R.id.done);
        view.setOnClickListener(ActKktConnectionWebkassaKZ.this);

        checkBox = (CheckedTextView)findViewById(R.id.kkt_connection_webkassa_test_checkbox);
        checkBox.setOnClickListener(ActKktConnectionWebkassaKZ.this);
        checkBox.setChecked(LibUtils.isKktTestAccount());

        selectedNamesView = (TextView)findViewById(R.id.kkt_connection_webkassa_qr_label);
        selectedNamesView.setOnClickListener(ActKktConnectionWebkassaKZ.this);
        StringBuilder sb = new StringBuilder();

        for (Account account : WebKassaApi.getQrAccounts()) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(account.getName());
        }

        // With no accounts the label keeps the text from the layout, unlike onDialogResult, which
        // sets the select text.
        if (sb.length() > 0) {
            selectedNamesView.setText(sb);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                setResult(Activity.RESULT_CANCELED);
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
