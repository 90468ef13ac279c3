/*
 * Collects an address and terminal key for WelvarioApi, checks them in two network steps and
 * returns them to the caller. Save checks both fields, sets the key on WelvarioApi and calls
 * getInfo. A reply with code 0 and a data object stores the company and object details, then goes
 * on to login. A login reply with code 0 stores any access token and shows a dialog whose OK
 * returns the address and key as extras. The firstSet flag from the caller decides whether the
 * X-report button is offered.
 */
package com.mellelor.pos;

import kotlin.Unit;
import app.dialog4.AlertDialogBuilder;
import app.dialog4.DialogHelper;
import app.dialog4.ProgressDialog;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.mellelor.pos.lib.LibApp;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONObject;

import welvario.WelvarioApi;

public class ActKktConnectionWelvaRio extends BaseDialogActivity implements View.OnClickListener {

    /**
     * These keys are used for the intent, the saved state and the result. Only KEY_IP and KEY_KEY
     * go into the result intent. KEY_FIRST_SET is only read from the incoming bundle and written
     * to saved state.
     */
    public static final String KEY_IP = "ActKktConnectionWelvaRio.KEY_IP";
    public static final String KEY_KEY = "ActKktConnectionCheckbox.KEY_KEY";
    public static final String KEY_FIRST_SET = "ActKktConnectionCheckbox.KEY_FIRST_SET";

    private TextInputLayout ipLayout;
    private TextInputEditText ipInput;
    private TextInputLayout keyLayout;
    private TextInputEditText keyInput;
    /**
     * Stays true unless the incoming bundle carries false under KEY_FIRST_SET. Inside this
     * activity it is only read, saved and restored, never changed.
     */
    private boolean firstSet = true;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_kkt_connection_welvario);

        setupToolbar();

        ipLayout = (TextInputLayout) findViewById(R.id.ipLayout);
        keyLayout = (TextInputLayout) findViewById(R.id.keyLayout);
        ipInput = (TextInputEditText) findViewById(R.id.ipInput);
        keyInput = (TextInputEditText) findViewById(R.id.keyInput);

        // the preset button is never shown
        findViewById(R.id.btnDummy).setVisibility(View.GONE);

        findViewById(R.id.btnSave).setOnClickListener(this);
        findViewById(R.id.btnCancel).setOnClickListener(this);

        // Saved state takes priority over the launching extras. A missing bundle or a missing key
        // leaves firstSet true, which hides the X-report button.
        Bundle args = savedInstanceState;
        if (args == null) {
            args = getIntent().getExtras();
        }

        if (args != null) {
            setIpText(args.getString(KEY_IP, ""));
            setKeyText(args.getString(KEY_KEY, ""));
            firstSet = args.getBoolean(KEY_FIRST_SET, true);
            Log.v("SET", "first set from arg >> " + firstSet);
        }

        // the X-report is only available once the connection has been set up
        if (firstSet) {
            findViewById(R.id.btnGetXReport).setVisibility(View.GONE);
        } else {
            // The click listener is attached only in this branch, so the hidden button never gets
            // one.
            findViewById(R.id.btnGetXReport).setOnClickListener(this);
        }
    }

    /**
     * The toolbar back button and the home menu item both finish with RESULT_CANCELED and no data.
     */
    private void setupToolbar() {

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelAndFinish(v);
            }
        });
    }

    private void cancelAndFinish(View v) {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        outState.putString(KEY_IP, getIp());
        outState.putString(KEY_KEY, getKey());
        // Saving firstSet keeps the X-report button's visibility the same after recreation.
        outState.putBoolean(KEY_FIRST_SET, firstSet);
        super.onSaveInstanceState(outState);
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

    /**
     * Only sets the text. Trimming and validation happen later, when Save reads the field.
     */
    private void setIpText(String text) {
        ipInput.setText(text);
    }

    private void setKeyText(String text) {
        keyInput.setText(text);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSave:
                validateInput();
                break;
            case R.id.btnDummy:
                setIpText("127.0.0.1:5544");
                setKeyText("");
                break;
            case R.id.btnCancel:
                confirmAndFinish();
                break;
            case R.id.btnGetXReport:
                requestXReport();
                break;
            default:
                break;
        }
    }

    private void validateInput() {

        // Old errors are cleared, then only the first empty field is flagged, address before key.
        // Whitespace-only text counts as empty because getIp and getKey trim it.
        ipLayout.setError(null);
        keyLayout.setError(null);

        if (TextUtils.isEmpty(getIp())) {
            ipLayout.setError(getString(R.string.error_field_required));
            ipInput.requestFocus();
            ipInput.selectAll();
        } else if (TextUtils.isEmpty(getKey())) {
            keyLayout.setError(getString(R.string.error_field_required));
            keyInput.requestFocus();
            keyInput.selectAll();
        } else {
            fetchDeviceInfo(getIp());
        }
    }

    /**
     * Returns RESULT_OK with no extras, so the caller sees success but gets no address or key.
     */
    private void confirmAndFinish() {

        setResult(RESULT_OK);
        finish();
    }

    /**
     * Returns the trimmed address, or an empty string when the field holds no Editable.
     */
    private String getIp() {
        Editable texValue = ipInput.getText();
        if (texValue != null) {
            return texValue.toString().trim();
        } else {
            return "";
        }
    }

    private String getKey() {
        Editable texValue = keyInput.getText();
        if (texValue != null) {
            return texValue.toString().trim();
        } else {
            return "";
        }
    }

    /**
     * The second step, reached only from a code-0 getInfo reply that has a data object. It opens
     * its own progress dialog because the first one has already been dismissed.
     */
    private void connectDevice(String ip) {

        // Same progress pattern as the other requests: each callback dismisses the dialog after an
        // isShowing check, and any exception while building dialogs is printed and swallowed.
        final ProgressDialog progress = DialogHelper.showProgress(ActKktConnectionWelvaRio.this, LibApp.getResourcesFromApp().getString(R.string.text_operate_working));
        WelvarioApi.login(ip, new WelvarioApi.Callback() {
            private Unit finishWithResult() {

                // Reads the fields again when OK is pressed, so the extras hold whatever is shown
                // at that moment. Returns Unit.INSTANCE because the dialog action expects a Kotlin
                // function result.
                Intent data = new Intent();
                data.putExtra(ActKktConnectionWelvaRio.KEY_IP, getIp());
                data.putExtra(ActKktConnectionWelvaRio.KEY_KEY, getKey());
                setResult(RESULT_OK, data);
                finish();

                return Unit.INSTANCE;
            }

            @Override public void onSuccess(JSONObject ret) {
                try
                {
                    if (progress.isShowing()) {
                        progress.dismiss();
                    }

                    // Code 0 means success, and a missing code reads as -1 and counts as failure.
                    // For example, a code-0 reply with no data object or an empty access_token
                    // still shows the saved dialog, but WelvarioApi.setToken is not called.
                    if (ret != null && ret.optInt("code", -1) == 0) {
                        JSONObject obj = ret.optJSONObject("data");
                        if (obj != null) {
                            String accessToken = obj.optString("access_token", "");
                            if (!TextUtils.isEmpty(accessToken)) {
                                WelvarioApi.setToken(accessToken);
                            }
                        }

                        AlertDialogBuilder dlg = new AlertDialogBuilder(ActKktConnectionWelvaRio.this);
                        dlg.setMessage(LibApp.getResourcesFromApp().getString(R.string.msg_data_saved));
                        dlg.setPositiveButtonWithAction(R.string.button_ok, () -> finishWithResult());
                        dlg.show2();
                    }
                    else {
                        // The numeric code, or -1 when absent, is shown in the title after the
                        // error caption. An empty message falls back to the generic
                        // operation-error text.
                        String errorCode = String.valueOf(ret.optInt("code", -1));
                        String errorMsg = ret.optString("message", "");
                        
                        AlertDialogBuilder dlg = new AlertDialogBuilder(ActKktConnectionWelvaRio.this);
                        dlg.setTitle(LibApp.getResourcesFromApp().getString(R.string.pref_dialog_title_error) + " " + errorCode);
                        dlg.setMessage(TextUtils.isEmpty(errorMsg) ? LibApp.getResourcesFromApp().getString(R.string.msg_operation_error) : errorMsg);
                        dlg.setPositiveButtonRes(R.string.button_ok);
                        dlg.show2();
                    }
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
            }

            // A failed login leaves the getInfo details already stored in WelvarioApi. The screen
            // stays open for another Save.
            @Override public void onError(String errCode, String errMsg) {

                try {
                    if (progress.isShowing()) {
                        progress.dismiss();
                    }

                    AlertDialogBuilder dlg = new AlertDialogBuilder(ActKktConnectionWelvaRio.this);
                    dlg.setTitle(LibApp.getResourcesFromApp().getString(R.string.pref_dialog_title_error) + " " + errCode);
                    dlg.setMessage(TextUtils.isEmpty(errMsg) ? LibApp.getResourcesFromApp().getString(R.string.msg_operation_error) : errMsg);
                    dlg.setPositiveButtonRes(R.string.button_ok);
                    dlg.show2();
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * first step of saving. The typed key is handed to WelvarioApi before the request, because
     * getInfo itself takes only the address.
     */
    private void fetchDeviceInfo(String ip) {

        final ProgressDialog progress = DialogHelper.showProgress(ActKktConnectionWelvaRio.this, LibApp.getResourcesFromApp().getString(R.string.text_operate_working));

        WelvarioApi.setTerminalKey(getKey());
        WelvarioApi.getInfo(ip, new WelvarioApi.Callback() {
            @Override public void onSuccess(JSONObject ret) {
                Log.v("WelvaRio", "ActKKT get info >> " + ret);
                try {
                    if (progress.isShowing()) {
                        progress.dismiss();
                    }

                    // A code-0 reply without a data object dismisses the progress dialog and does
                    // nothing more, so there is no dialog and no login.
                    if (ret != null && ret.optInt("code", -1) == 0) {
                        JSONObject obj = ret.optJSONObject("data");
                        if (obj != null) {
                            WelvarioApi.setCompanyName(obj.optString("company_name", ""));
                            WelvarioApi.setObjName(obj.optString("object_name", ""));
                            WelvarioApi.setObjAddress(obj.optString("object_address", ""));
                            // A missing last_doc_number is stored as -1, and missing strings are
                            // stored as empty.
                            WelvarioApi.setLastDocNumber(obj.optInt("last_doc_number", -1));

                            // Login starts only after these details are stored, so they are
                            // already in WelvarioApi before any result is returned.
                            connectDevice(ip);
                        }
                    }
                    else {
                        String errorCode = String.valueOf(ret.optInt("code", -1));
                        String errorMsg = ret.optString("message", "");

                        AlertDialogBuilder dlg = new AlertDialogBuilder(ActKktConnectionWelvaRio.this);
                        dlg.setTitle(LibApp.getResourcesFromApp().getString(R.string.pref_dialog_title_error) + " " + errorCode);
                        dlg.setMessage(TextUtils.isEmpty(errorMsg) ? LibApp.getResourcesFromApp().getString(R.string.msg_operation_error) : errorMsg);
                        dlg.setPositiveButtonRes(R.string.button_ok);
                        dlg.show2();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A failed getInfo stops the chain before login. The key set just before the request
            // stays set in WelvarioApi.
            @Override public void onError(String errCode, String errMsg) {

                try {
                    if (progress.isShowing()) {
                        progress.dismiss();
                    }

                    AlertDialogBuilder dlg = new AlertDialogBuilder(ActKktConnectionWelvaRio.this);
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
     * Uses the address and key currently typed, not the values the caller passed in. Like
     * fetchDeviceInfo, it sets the key on WelvarioApi before the request.
     */
    private void requestXReport() {

        final ProgressDialog progress = DialogHelper.showProgress(this, LibApp.getResourcesFromApp().getString(R.string.text_operate_working));

        WelvarioApi.setTerminalKey(getKey());

        WelvarioApi.getXReport(getIp(), new WelvarioApi.Callback() {
            @Override public void onSuccess(JSONObject ret) {

                Log.v("WelvaRio", "ActKKT get xreport >> " + ret);

                try {
                    if (progress.isShowing()) {
                        progress.dismiss();
                    }

                    // Only a non-zero or missing code leads to a dialog. With code 0 the request
                    // ends once the progress dialog is dismissed.
                    if (ret != null && ret.optInt("code", -1) == 0) {
                        JSONObject obj = ret.optJSONObject("data");
                    }
                    else {
                        String errorCode = String.valueOf(ret.optInt("code", -1));
                        String errorMsg = ret.optString("message", "");

                        AlertDialogBuilder dlg = new AlertDialogBuilder(ActKktConnectionWelvaRio.this);
                        dlg.setTitle(LibApp.getResourcesFromApp().getString(R.string.pref_dialog_title_error) + " " + errorCode);
                        dlg.setMessage(TextUtils.isEmpty(errorMsg) ? LibApp.getResourcesFromApp().getString(R.string.msg_operation_error) : errorMsg);
                        dlg.setPositiveButtonRes(R.string.button_ok);
                        dlg.show2();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Transport errors show the callback's code and message the same way as a failed
            // reply.
            @Override public void onError(String errCode, String errMsg) {

                try {
                    if (progress.isShowing()) {
                        progress.dismiss();
                    }

                    AlertDialogBuilder dlg = new AlertDialogBuilder(ActKktConnectionWelvaRio.this);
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
}
