/*
 * Collects FenriVio connection settings, validates them, stores them in shared preferences and
 * launches a FenriVio document intent built from an empty sale receipt to check them. The check
 * button uses request code 1 and only reports the outcome as a toast. The save button uses request
 * code 2, and it also sends a changed tax number or store address to the server through the two
 * response listener classes. Those listeners share the save click's preferences editor and read
 * the current field values back from this activity. On the save path, a first error other than
 * UNAUTHORIZED returns the three connection values to the caller and closes the screen.
 */
package com.mellelor.pos;

import app.model.Company;
import app.model.Receipt;
import app.model.Store;
import app.model2.OperationType2;
import app.analytics.EventTracker;
import com.mellelor.pos.lib.LibApp;
import com.mellelor.pos.lib.LibUtils;
import com.mellelor.pos.lib.RemoteApi;
import fenrivio.FenrivioIntents;
import printer2.AppSession;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

/**
 * Settings screen for the FenriVio connection. Module number, token and fiscal module number are
 * kept in preferences, while tax number and store address are also sent to the server when they
 * change.
 */
public class ActKktConnectionFenriVioUZ extends BaseDialogActivity {
    private FixedTextInputEditText kkmModuleNumberInput, storeAddressInput, taxNumberInput, kassaTokenInput, fiscalModuleInput;
    private TextInputLayout kkmModuleLayout, storeAddressLayout, taxNumberLayout, kassaTokenLayout, fiscalModuleLayout;
    private Button scanButton, saveButton, cancelButton;


    /**
     * Obtained when the activity object is built, before onCreate; TaxNumberResponseListener also
     * writes the tax number key through this field.
     */
    SharedPreferences prefs = LibApp.getPreferences();

    /**
     * Trimmed field text, or empty when the field has no Editable, so validateInputs treats
     * whitespace-only input as missing.
     */
    private String getKkmModuleNumber() {
        if (kkmModuleNumberInput.getText() != null) {
            return kkmModuleNumberInput.getText().toString().trim();
        }
        return "";
    }

    /**
     * Package-private so both response listeners can read the address when the server replies, not
     * when the request was sent.
     */
    final String getStoreAddress() {
        if (storeAddressInput.getText() != null) {
            return storeAddressInput.getText().toString().trim();
        }
        return "";
    }

    /**
     * Package-private so TaxNumberResponseListener can store the value present in the field when
     * the reply arrives.
     */
    final String getTaxNumber() {
        if (taxNumberInput.getText() != null) {
            return taxNumberInput.getText().toString().trim();
        }
        return "";
    }

    private String getKassaToken() {
        if (kassaTokenInput.getText() != null) {
            return kassaTokenInput.getText().toString().trim();
        }
        return "";
    }

    /**
     * Clears the error on its layout as soon as the user types, so a message set by validateInputs
     * or by field setup disappears on the next edit.
     */
    private class ErrorClearingWatcher implements TextWatcher {
        TextInputLayout layout;

        public ErrorClearingWatcher(TextInputLayout layout) {
            this.layout = layout;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            layout.setError(null);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }


    /**
     * Must run after setContentView. The tax number and address fields are looked up inside their
     * own setup methods, which also attach their watchers.
     */
    private void initViews() {
        kkmModuleLayout = findViewById(R.id.kkm_module_layout);
        kkmModuleNumberInput = findViewById(R.id.kkm_module_number_input);
        kkmModuleNumberInput.addTextChangedListener(new ErrorClearingWatcher(kkmModuleLayout));

        kassaTokenLayout = findViewById(R.id.kassa_token_layout);
        kassaTokenInput = findViewById(R.id.kassa_token_input);
        kassaTokenInput.addTextChangedListener(new ErrorClearingWatcher(kassaTokenLayout));

        fiscalModuleLayout = findViewById(R.id.fiscal_module_number_layout);
        fiscalModuleInput = findViewById(R.id.fiscal_module_number_input);
        fiscalModuleInput.addTextChangedListener(new ErrorClearingWatcher(fiscalModuleLayout));

        saveButton = findViewById(R.id.btn_save);
        cancelButton = findViewById(R.id.btn_cancel);
        scanButton = findViewById(R.id.btn_check_connection);

        setupSaveButton();
        setupScanButton();
        setupCancelButton();
        setupTaxNumberField();
        setupStoreAddressField();
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(this::onBackClick);
    }

    // Handle store address input
    private void setupStoreAddressField() {
        storeAddressInput = findViewById(R.id.store_address_input);
        storeAddressLayout = findViewById(R.id.store_address_layout);
        // Only owners or managers can edit the address; for anyone else the field shows the stored
        // value but is disabled.
        storeAddressInput.setEnabled(LibUtils.isOwnerOrManager());

        // The required error is shown up front when no address is stored. The watcher is added
        // after setText, so filling in the stored text does not clear it.
        String storedAddress = prefs.getString("pref_current_store_address", "");
        if (storedAddress.isEmpty()) {
            storeAddressLayout.setError(getString(R.string.fenrivio_address_required));
        }
        storeAddressInput.setText(storedAddress);
        storeAddressInput.addTextChangedListener(new ErrorClearingWatcher(storeAddressLayout));
    }

    // Handle tax number input
    private void setupTaxNumberField() {
        taxNumberInput = findViewById(R.id.tax_number_input);
        taxNumberLayout = findViewById(R.id.tax_number_layout);
        taxNumberInput.setEnabled(LibUtils.isOwnerOrManager());

        // Same pattern as the address: the stored value is shown, and an empty one gets the
        // required error before the watcher is attached.
        String storedTax = prefs.getString("pref_company_tax_number", "");
        taxNumberInput.setText(storedTax);
        if (storedTax.isEmpty()) {
            taxNumberLayout.setError(getString(R.string.fenrivio_tax_number_required));
        }
        taxNumberInput.addTextChangedListener(new ErrorClearingWatcher(taxNumberLayout));
    }

    // Handle save button click
    private void setupSaveButton() {
        saveButton.setOnClickListener(v -> {
            if (!validateInputs()) {
                return;
            }
            SharedPreferences.Editor editor = prefs.edit();
            // The server is contacted only when the trimmed field differs from the stored value;
            // the stored key itself is updated later, by TaxNumberResponseListener on a successful
            // reply.
            if (!getTaxNumber().equals(prefs.getString("pref_company_tax_number", ""))) {
                // Tax number has changed, update it on the server.
                Company company = AppSession.getCompany();
                company.setTaxNumber(getTaxNumber());
                // Send request to the server
                RemoteApi.updateCompanySettings(TAG, company.toJson(), new TaxNumberResponseListener(this, editor));
            }
            // Send a changed store address to the server
            String currentStoreId = prefs.getString("pref_store_id", "");
            // If no store is found for the stored id, the address update is skipped and the save
            // goes on with the preference writes below.
            Store currentStore = AppSession.getStore(currentStoreId);
            if (!getStoreAddress().equals(prefs.getString("pref_current_store_address", ""))) {
                if (currentStore != null) {
                    currentStore.setAddress(getStoreAddress());
                    // Send request to server
                    RemoteApi.updateStore(TAG,
                            currentStore.getId(),
                            currentStore.toJson(),
                            new StoreAddressResponseListener(this, editor));
                }
            }

            // These three values are written whether or not a server update was sent, because the
            // server replies are handled later in the listeners.
            editor.putString("kkm_module_number", getKkmModuleNumber());
            editor.putString("kassa_token", getKassaToken());
            editor.putString("fenrivio_fiscal_module_number", getFiscalModuleNumber());
            editor.apply(); // Apply all updates
            Receipt emptyReceipt = new Receipt();
            // Request code 2 marks this as the save path in onActivityResult. When tryGetDocIntent
            // returns null, nothing is launched and the screen stays open.
            Intent intent = FenrivioIntents.tryGetDocIntent(this, emptyReceipt, OperationType2.SALE);
            if (intent != null) {
                startActivityForResult(intent, 2);
            }
        });
    }

    // Handle cancel button click
    private void setupCancelButton() {
        cancelButton.setOnClickListener(v -> {
            setResult(RESULT_OK);
            finish();
        });
    }

    // Returns the connection settings to the caller
    private void returnResult() {
        // Clears only the module and token errors, then returns the same three values just stored,
        // using the preference key names as extras, and records the connect event before
        // finishing.
        kkmModuleLayout.setError(null);
        kassaTokenLayout.setError(null);

        Intent data = new Intent();
        data.putExtra("kkm_module_number", getKkmModuleNumber());
        data.putExtra("kassa_token", getKassaToken());
        data.putExtra("fenrivio_fiscal_module_number", getFiscalModuleNumber());

        Toast.makeText(this, com.mellelor.pos.R.string.fenrivio_kkt_success, Toast.LENGTH_LONG).show();
        setResult(RESULT_OK, data);
        EventTracker.trackEventPairs("PAPP_FenriVio_Connect");
        finish();
    }

    // Handle connection test
    private void setupScanButton() {
        // Runs the same validation and preference writes as save, but sends nothing to the server.
        // Request code 1 means the result is only shown as a toast and never returned to the
        // caller.
        scanButton.setOnClickListener(v -> {
            if (!validateInputs()) {
                return;
            }

            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("kkm_module_number", getKkmModuleNumber());
            editor.putString("kassa_token", getKassaToken());
            editor.putString("fenrivio_fiscal_module_number", getFiscalModuleNumber());
            editor.apply();

            Receipt emptyReceipt = new Receipt();
            Intent intent = FenrivioIntents.tryGetDocIntent(this, emptyReceipt, OperationType2.SALE);
            if (intent != null) {
                startActivityForResult(intent, 1);
            }

        });

    }

    private String getFiscalModuleNumber() {
        if (fiscalModuleInput.getText() != null) {
            return fiscalModuleInput.getText().toString().trim();
        }
        return "";
    }

    // Form validation
    boolean validateInputs() {
        // Checks every field rather than stopping at the first failure, so each invalid field
        // shows its own error at once. The trimmed tax number must be exactly 9 characters long:
        // "123456789" passes, while "12345678" gets the invalid message.
        boolean isValid = true;

        if (getKkmModuleNumber().isEmpty()) {
            kkmModuleLayout.setError(getString(R.string.required));
            isValid = false;
        }
        if (getTaxNumber().isEmpty()) {
            taxNumberLayout.setError(getString(R.string.required));
            isValid = false;
        } else if (getTaxNumber().length() != 9) {
            taxNumberLayout.setError(getString(R.string.fenrivio_tax_number_invalid));
            isValid = false;
        }
        if (getStoreAddress().isEmpty()) {
            storeAddressLayout.setError(getString(R.string.fenrivio_address_required));
            isValid = false;
        }
        if (getKassaToken().isEmpty()) {
            kassaTokenLayout.setError(getString(R.string.required));
            isValid = false;
        }
        if (getFiscalModuleNumber().isEmpty()) {
            fiscalModuleLayout.setError(getString(R.string.required));
            isValid = false;
        }

        return isValid;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The first entry of the "errors" string list is parsed as an ErrorCode name. Any
        // exception goes to the catch and shows UNKNOWN's message, for example null data or
        // extras, an absent or empty list, or a name that is not a constant.
        if (requestCode == 1) {
            try {
                ArrayList<String> errs = data.getExtras().getStringArrayList("errors");
                FenrivioIntents.ErrorCode first = FenrivioIntents.ErrorCode.valueOf(errs.get(0));
                if (first == FenrivioIntents.ErrorCode.UNAUTHORIZED) {
                    int toastTextId = first.getResourceId();
                    Toast.makeText(this, toastTextId, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this, R.string.fenrivio_kkt_error, Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                Toast.makeText(this, FenrivioIntents.ErrorCode.UNKNOWN.getResourceId(), Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == 2) {
            try {
                ArrayList<String> errs = data.getExtras().getStringArrayList("errors");
                FenrivioIntents.ErrorCode first = FenrivioIntents.ErrorCode.valueOf(errs.get(0));
                if (first == FenrivioIntents.ErrorCode.UNAUTHORIZED) {
                    int toastTextId = first.getResourceId();
                    Toast.makeText(this, toastTextId, Toast.LENGTH_LONG).show();
                } else {
                    returnResult();
                }
            } catch (Exception e) {
                Toast.makeText(this, FenrivioIntents.ErrorCode.UNKNOWN.getResourceId(), Toast.LENGTH_LONG).show();
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_kkt_connection_fenrivio_uz);

        setupToolbar();
        initViews();

        // Saved state is preferred over the launch extras. Only the three connection values are
        // restored here, while tax number and address always come from preferences in initViews.
        Bundle args = savedInstanceState;
        if (args == null) {
            args = getIntent().getExtras();
        }

        if (args != null) {
            kkmModuleNumberInput.setText(args.getString("kkm_module_number"));
            kassaTokenInput.setText(args.getString("kassa_token"));
            fiscalModuleInput.setText(args.getString("fenrivio_fiscal_module_number"));
        }
        EventTracker.trackEventPairs("PAPP_FenriVioOpenConnectPage");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item reports RESULT_CANCELED, the same as toolbar navigation in onBackClick.
        if (item.getItemId() == android.R.id.home) {
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void onBackClick(View v) {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Both overloads write the same three keys that onCreate reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        outState.putString("kassa_token", getKassaToken());
        outState.putString("kkm_module_number", getKkmModuleNumber());
        outState.putString("fenrivio_fiscal_module_number", getFiscalModuleNumber());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("kassa_token", getKassaToken());
        outState.putString("kkm_module_number", getKkmModuleNumber());
        outState.putString("fenrivio_fiscal_module_number", getFiscalModuleNumber());
    }

    /**
     * Log tag, also used by both response listeners and passed to the RemoteApi calls.
     */
    static String TAG = "ActKktConnectionFenriVioUZ";
}
