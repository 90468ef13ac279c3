/*
 * Edits the address and device name used by BraleraApi, and stores them only after the device has
 * answered a query made with them. onCreate fills the fields and the localhost switch from
 * BraleraApi. Save checks both fields and then calls BraleraApi.getInfo while a progress dialog is
 * shown. On success, a confirmation dialog's OK button stores the values and finishes. On error,
 * only a message is shown and the screen stays open. Cancel clears the stored localhost flag and
 * device name and still reports RESULT_OK.
 */
package com.mellelor.pos;

import kotlin.Unit;
import app.dialog4.AlertDialogBuilder;
import app.dialog4.DialogHelper;
import app.dialog4.ProgressDialog;
import app.bralera.BraleraApi;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.mellelor.pos.lib.LibApp;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONObject;

/**
 * activity for the address and device name. Fields start from BraleraApi's stored values; after a
 * confirmed check the values are written back there and also returned as extras.
 */
public class ActKktConnectionBraleraUA extends BaseDialogActivity implements View.OnClickListener {

    /**
     * Each layout shows the error text, and the input inside it holds the typed value.
     */
    private TextInputLayout ipLayout;
    private TextInputEditText ipInput;
    private TextInputLayout deviceLayout;
    private TextInputEditText deviceInput;

    /**
     * Its state reaches BraleraApi only when the confirmation dialog's OK is pressed.
     */
    private SwitchCompat localhostSwitch;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_kkt_connection_vchasnoua);

        setupToolbar();

        ipLayout = (TextInputLayout) findViewById(R.id.braleraIpLayout);
        deviceLayout = (TextInputLayout) findViewById(R.id.braleraDeviceLayout);

        ipInput = (TextInputEditText) findViewById(R.id.braleraIpInput);
        deviceInput = (TextInputEditText) findViewById(R.id.braleraDeviceInput);
        localhostSwitch = (SwitchCompat) findViewById(R.id.switch_localhost);
        // The click handler for the switch itself only logs. The checked-state listener below does
        // the locking and unlocking.
        localhostSwitch.setOnClickListener(this);
        // a local device always uses "localhost", so the address field is locked
        localhostSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            Log.v("BRALERA", "setOnCheckedChangeListener check >> " + isChecked);
            if (isChecked) {
                ipInput.setText("localhost");
                ipInput.setEnabled(false);
            }
            else {
                ipInput.setEnabled(true);
                ipInput.requestFocus();
                toggleKeyboard();
            }
        });

        // Tapping anywhere on the row flips the switch, which in turn fires the checked-state
        // listener.
        findViewById(R.id.ll_localhost).setOnClickListener(this);

        findViewById(R.id.btnSave).setOnClickListener(this);
        findViewById(R.id.btnCancel).setOnClickListener(this);

        // The address is set before the switch. So when BraleraApi reports localhost, the listener
        // overwrites the address with localhost and disables the field. If the stored flag is
        // false, setChecked(false) on an unchecked switch is no change, so no listener fires and
        // focus and keyboard stay as they are at start.
        ipInput.setText(BraleraApi.getIp());
        deviceInput.setText(BraleraApi.getDevice());
        localhostSwitch.setChecked(BraleraApi.isLocalhost());
    }

    private void setupToolbar() {

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toolbar back leaves BraleraApi untouched and reports RESULT_CANCELED.
                cancelAndFinish(v);
            }
        });
    }

    private void cancelAndFinish(View v) {
        setResult(RESULT_CANCELED);
        finish();
    }


    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                setResult(RESULT_CANCELED);
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btnSave:
                submitForm();
                break;

            case R.id.btnCancel:
                resetAndFinish();
                break;

            case R.id.ll_localhost:
                Log.v("BRALERA", "ll_localhost click >> ");
                localhostSwitch.setChecked(!localhostSwitch.isChecked());
                break;
            case R.id.switch_localhost:
                Log.v("BRALERA", "switch_localhost click >> ");
                break;
            default:
                break;
        }
    }

    private void submitForm() {

        // Errors from an earlier attempt are cleared first. Then only the first empty field,
        // address before device name, is flagged and focused. For example, a device name of three
        // spaces trims to empty and gets the required-field error.
        ipLayout.setError(null);
        deviceLayout.setError(null);

        if (TextUtils.isEmpty(getIp())) {
            ipLayout.setError(getString(R.string.error_field_required));
            ipInput.requestFocus();
            ipInput.selectAll();
        } else if (TextUtils.isEmpty(getDeviceName())) {
            deviceLayout.setError(getString(R.string.error_field_required));
            deviceInput.requestFocus();
            deviceInput.selectAll();
        } else {
            // The values are the trimmed field texts. Nothing is stored in BraleraApi until the
            // confirmation dialog's OK is pressed.
            registerDevice(getIp(), getDeviceName(), "cashier");
        }
    }

    private void resetAndFinish() {

        // Only the localhost flag and the device name are cleared; the stored address stays.
        // RESULT_OK is sent without extras, so a caller reading the extras finds none.
        BraleraApi.setLocalhost(false);
        BraleraApi.setDevice("");

        setResult(RESULT_OK);
        finish();
    }

    private void registerDevice(String ip, String deviceName, String key) {

        // Both callbacks close this progress dialog, checking isShowing first.
        final ProgressDialog progress = DialogHelper.showProgress(ActKktConnectionBraleraUA.this, LibApp.getResourcesFromApp().getString(R.string.text_operate_working));
        BraleraApi.getInfo(ip, deviceName, new BraleraApi.Callback() {
            // reads the fields at confirm time. It stores them in BraleraApi first, then returns
            // the same values as extras. The extra names are literal strings, so callers must
            // match them exactly.
            private Unit saveAndFinish() {

                BraleraApi.setLocalhost(localhostSwitch.isChecked());
                BraleraApi.setIp(ipInput.getText().toString().trim());
                BraleraApi.setDevice(deviceInput.getText().toString().trim());

                Intent data = new Intent();
                data.putExtra("ActKktConnectionBraleraUA.KEY_LOCALHOST", localhostSwitch.isChecked());
                data.putExtra("ActKktConnectionBraleraUA.KEY_IP", ipInput.getText().toString().trim());
                data.putExtra("ActKktConnectionBraleraUA.KEY_DEVICE_NAME", deviceInput.getText().toString().trim());
                setResult(RESULT_OK, data);
                finish();

                return Unit.INSTANCE;
            }

            // The reply body is not inspected, so any success opens the confirmation dialog. The
            // dialog cannot be cancelled, so leaving it goes through OK and saveAndFinish.
            // Exceptions while building the dialog are printed and swallowed, which leaves the
            // screen open.
            @Override public void onSuccess(JSONObject ret) {
                try {
                    if (progress.isShowing()) {
                        progress.dismiss();
                    }

                    AlertDialogBuilder dlg = new AlertDialogBuilder(ActKktConnectionBraleraUA.this);
                    dlg.setMessage(LibApp.getResourcesFromApp().getString(R.string.msg_data_saved));
                    dlg.setCancelable2(false);
                    dlg.setPositiveButtonWithAction(R.string.button_ok, () -> saveAndFinish());
                    dlg.show2();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override public void onError(String errCode, String errMsg) {

                try {
                    if (progress.isShowing()) {
                        progress.dismiss();
                    }

                    AlertDialogBuilder dlg = new AlertDialogBuilder(ActKktConnectionBraleraUA.this);
                    // The error code is added to the title, and an empty message falls back to the
                    // generic operation-error text. Nothing is stored, and the activity stays open
                    // for another try.
                    dlg.setTitle(LibApp.getResourcesFromApp().getString(R.string.pref_dialog_title_error) + " " + errCode);
                    dlg.setMessage(TextUtils.isEmpty(errMsg) ? LibApp.getResourcesFromApp().getString(R.string.msg_operation_error) : errMsg);
                    dlg.setPositiveButtonRes(R.string.button_ok);
                    dlg.show2();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns the trimmed text, or an empty string when the field has no Editable, so callers can
     * test for emptiness without a null check.
     */
    private String getDeviceName() {
        Editable texValue = deviceInput.getText();
        if (texValue != null) {
            return texValue.toString().trim();
        } else {
            return "";
        }
    }

    /**
     * Works like getDeviceName for the address field. With the switch on, this returns localhost.
     */
    private String getIp() {
        Editable texValue = ipInput.getText();
        if (texValue != null) {
            return texValue.toString().trim();
        } else {
            return "";
        }
    }
}
