/*
 * Screen for the fiscal register's settings. On every resume it reads the register's supported
 * taxation modes, falls back to a supported saved mode if needed, and refreshes the mode label.
 * Buttons open the mode picker through TaxOptionCallback. They also fetch the OFD settings, edit
 * them in ActKktOfd under request 7 and write them back. A correction from ActKktCheckCorrection,
 * under request 8, is submitted through printSaleReceipt. The printer-enabled toggle is saved at
 * once through LibCache. Each service callback posts its work through runOnUiThread before
 * touching dialogs or views, so it works whichever thread the service calls back on.
 */
package com.mellelor.pos;

import app.dialog4.AlertDialogBuilder;
import app.dialog4.DialogHelper;
import app.dialog4.ProgressDialog;
import app.fiscal.FiscalService;
import app.fiscal.UnitCodes;
import app.model.CheckCorrection;
import app.model.OfdSettings;
import app.model.Printer;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.mellelor.pos.lib.LibApp;
import com.mellelor.pos.lib.LibUtils;

import printer2.LibCache;
import printer2.Money;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ActKktSettingsMsPos extends BaseDialogActivity implements View.OnClickListener {

    private TextView modeText;
    private CheckedTextView enabledCheck;
    /**
     * Printer record loaded in onCreate, or a new Printer when the cache returns none, so onClick
     * can toggle it without a null check.
     */
    private Printer settings;

    /* ===================== MODE ===================== */

    final void updateModeLabel() {
        // Zero means no tax mode, which loadKktMode saves when the register reports no modes.
        int fname = 0;
        int taxMode = FiscalService.getTax();

        switch (taxMode) {
            case 0:
                fname = R.string.kkt_mode_no_tax;
                break;
            case 1:
                fname = R.string.kkt_mode_tax_0;
                break;
            case 2:
                fname = R.string.kkt_mode_tax_10;
                break;
            case 4:
                fname = R.string.kkt_mode_tax_20;
                break;
            case 8:
                fname = R.string.kkt_mode_tax_10_110;
                break;
            case 16:
                fname = R.string.kkt_mode_tax_20_120;
                break;
            case 32:
                fname = R.string.kkt_mode_tax_20_105;
                break;
            // Any other value, such as a combined 3, is shown as its raw number, and the method
            // returns early because fname would still be 0 and is not a string resource.
            default:
                modeText.setText(String.valueOf(taxMode));
                return;
        }
        modeText.setText(fname);
    }


    private void showTaxModeDialog() {
        // The progress dialog is handed to TaxOptionCallback, which dismisses it on either outcome
        // before showing the mode list or an error.
        ProgressDialog dialog = DialogHelper.showProgress(this, LibApp.getResourcesFromApp().getString(R.string.msg_please_wait));

        FiscalService fiscalService = FiscalService.getInstance();
        fiscalService.getTaxation(new TaxOptionCallback(this, dialog));

    }

    /**
     * OK reports RESULT_OK with an (empty) Intent, which ActKktConnection takes as the register
     * kept linked.
     */
    private void finishWithIntent() {
        setResult(RESULT_OK, new Intent());
        finish();
    }

    private void loadKktMode() {
        // Runs from onResume, so the label tracks the register each time the screen returns;
        // unlike the mode picker, an error only dismisses the dialog and leaves the saved mode
        // unchanged.
        final ProgressDialog dialog = DialogHelper.showProgress(this, LibApp.getResourcesFromApp().getString(R.string.msg_please_wait));
        FiscalService.getInstance().getTaxation(new FiscalService.TaxationCallback() {

            private void dismissDialog() {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int result, String message, int statusMsPos, String statusText) {
                runOnUiThread(this::dismissDialog);
            }

            @Override
            public void onTaxation(int taxationCode) {
                runOnUiThread(() -> {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Each set bit becomes one mode value in ascending order; for example,
                    // taxationCode 0x05 gives [1, 4].
                    List<Integer> taxValues = new ArrayList<>();

                    if ((taxationCode & 0x01) == 0x01) taxValues.add(1);
                    if ((taxationCode & 0x02) == 0x02) taxValues.add(2);
                    if ((taxationCode & 0x04) == 0x04) taxValues.add(4);
                    if ((taxationCode & 0x08) == 0x08) taxValues.add(8);
                    if ((taxationCode & 0x10) == 0x10) taxValues.add(16);
                    if ((taxationCode & 0x20) == 0x20) taxValues.add(32);

                    // With saved mode 2 and list [1, 4], no match is found and 1 is saved; an
                    // empty list saves 0, which updateModeLabel shows as the no-tax label.
                    int currentMode = FiscalService.getTax();
                    boolean currentAvailable = false;

                    for (Integer value : taxValues) {
                        if (value == currentMode) {
                            currentAvailable = true;
                            break;
                        }
                    }

                    // Fall back to the first supported mode when the saved one is not supported
                    if (!currentAvailable) {
                        FiscalService.saveTax(!taxValues.isEmpty() ? taxValues.get(0) : 0);
                    }

                    // The supported modes are stored as UnitCodes strings, replacing the previous
                    // set on each resume.
                    Set<String> taxSet = new HashSet<>();
                    for (Integer tax : taxValues) {
                        taxSet.add(UnitCodes.flagToCode(tax));
                    }

                    Log.v("MSPOS", "snoSET is >> " + taxSet);
                    FiscalService.saveTaxSet(taxSet);

                    // Called last so the label shows the mode after any fallback above.
                    updateModeLabel();
                });
            }
        });
    }

    private void finishOk() {
        // Unlike finishWithIntent, this sets RESULT_OK with no data Intent.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Toolbar navigation and Cancel: RESULT_CANCELED, so nothing changes; the View argument is
     * unused.
     */
    private void cancel(View v) {
        setResult(RESULT_CANCELED);
        finish();
    }

    /* ===================== ACTIONS ===================== */
    private void openCheckCorrection() {
        // Request code 8 routes the returned correction to the case 8 branch of onActivityResult.
        startActivityForResult(
                new Intent(getApplicationContext(), ActKktCheckCorrection.class),
                8);
    }

    private void openKktRegistration() {
        Intent intent = new Intent(getApplicationContext(), ActKktRegistration.class);
        // Started without a result, so nothing comes back here; 0 is passed under the registration
        // screen's KEY_KKT_TYPE extra.
        intent.putExtra("com.mellelor.pos.ActKktRegistration.KEY_KKT_TYPE", 0);
        startActivity(intent);
    }

    private void openOfdSettings() {
        // Current OFD settings are read from the register first, so the editor opens pre-filled
        // and only after a successful read.
        ProgressDialog dialog = DialogHelper.showProgress(this, LibApp.getResourcesFromApp().getString(R.string.msg_please_wait));

        FiscalService fiscalService = FiscalService.getInstance();
        fiscalService.getOfdSettings(new FiscalService.OfdCallback() {

            private void showErrorDialog(String message) {
                try {
                    // This dismiss targets the captured progress dialog, because the local
                    // AlertDialogBuilder named dialog is only in scope from its declaration below;
                    // moving that declaration up would change what this call refers to.
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                AlertDialogBuilder dialog = new AlertDialogBuilder(ActKktSettingsMsPos.this);
                dialog.setTitleRes(R.string.err_title);
                dialog.setMessage(message);
                dialog.setPositiveButtonRes(R.string.btn_ok);
                dialog.show2();
            }

            private void openOfdEditor(OfdSettings ofdSettings) {
                try {
                    dialog.dismiss();
                    Intent intent = new Intent(getApplicationContext(), ActKktOfd.class);
                    intent.putExtra("com.mellelor.pos.ActKktOfd.KEY_OFD_NAME", ofdSettings.getName());
                    intent.putExtra("com.mellelor.pos.ActKktOfd.KEY_OFD_HOST", ofdSettings.getHost());
                    // The port travels as text, and onActivityResult parses it back with
                    // Money.parseInt, passing 0 as the default.
                    intent.putExtra("com.mellelor.pos.ActKktOfd.KEY_OFD_PORT", String.valueOf(ofdSettings.getPort()));
                    intent.putExtra("com.mellelor.pos.ActKktOfd.KEY_OFD_INN", ofdSettings.getInn());
                    intent.putExtra("com.mellelor.pos.ActKktOfd.KEY_OFD_DNS_VISIBLE", false);
                    // Request code 7 sends the edited values to the case 7 branch of
                    // onActivityResult.
                    startActivityForResult(intent, 7);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int result, String message, int statusMsPos, String statusText) {
                runOnUiThread(() -> showErrorDialog(message));
            }

            @Override
            public void onSuccess(OfdSettings ofdSettings) {
                runOnUiThread(() -> openOfdEditor(ofdSettings));
            }
        });
    }

    private void submitOfdSettings(OfdSettings ofdSettings) {
        // Success only dismisses the progress dialog; failure dismisses it and shows the service
        // message in an alert.
        ProgressDialog dialog = DialogHelper.showProgress(this, LibApp.getResourcesFromApp().getString(R.string.msg_please_wait));

        FiscalService fiscalService = FiscalService.getInstance();

        fiscalService.setOfdSettings(ofdSettings, new FiscalService.ActionCallback() {
            private void showErrorDialog(String message) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(ActKktSettingsMsPos.this);
                alertDialogBuilder.setTitleRes(R.string.err_title);
                alertDialogBuilder.setMessage(message);
                alertDialogBuilder.setPositiveButtonRes(R.string.btn_ok);
                alertDialogBuilder.show2();
            }

            @Override
            public void onError(int result, String message, int statusMsPos, String statusText) {
                runOnUiThread(() -> showErrorDialog(message));
            }

            @Override
            public void onSuccess() {
                runOnUiThread(() -> {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }
        });
    }

    private void submitCheckCorrection(CheckCorrection correction) {
        final ProgressDialog dialog = DialogHelper.showProgress(this, LibApp.getResourcesFromApp().getString(R.string.msg_please_wait));
        FiscalService fiscalService = FiscalService.getInstance();

        // The correction goes out through printSaleReceipt with LibUtils.getName(), and the
        // outcome is handled the same way as in submitOfdSettings.
        fiscalService.printSaleReceipt(LibUtils.getName(), correction, new FiscalService.ActionCallback() {

            private void showErrorDialog(String message) {
                // As in openOfdSettings, this refers to the progress dialog, since the local
                // builder named dialog below is not yet in scope.
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                AlertDialogBuilder dialog = new AlertDialogBuilder(ActKktSettingsMsPos.this);
                dialog.setTitleRes(R.string.err_title);
                dialog.setMessage(message);
                dialog.setPositiveButtonRes(R.string.btn_ok);
                dialog.show2();
            }

            @Override
            public void onError(int result, String message, int statusMsPos, String statusText) {
                runOnUiThread(() -> showErrorDialog(message));
            }

            @Override
            public void onSuccess() {
                runOnUiThread(() -> {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both branches need RESULT_OK and non-null data, so a child screen that was cancelled or
        // closed with back changes nothing.
        switch (requestCode) {
            case 7:
                if (resultCode == RESULT_OK && data != null) {
                    OfdSettings ofdSettings = new OfdSettings(
                            data.getStringExtra("com.mellelor.pos.ActKktOfd.KEY_OFD_NAME"),
                            data.getStringExtra("com.mellelor.pos.ActKktOfd.KEY_OFD_HOST"),
                            Money.parseInt(data.getStringExtra("com.mellelor.pos.ActKktOfd.KEY_OFD_PORT"), 0),
                            data.getStringExtra("com.mellelor.pos.ActKktOfd.KEY_OFD_INN"));

                    submitOfdSettings(ofdSettings);
                }
                break;
            case 8:
                if (resultCode == RESULT_OK && data != null) {
                    CheckCorrection correction = (CheckCorrection) data.getSerializableExtra("com.mellelor.pos.ActKktCheckCorrection.KEY_DATA_CHECK_CORRECTION");
                    // A result without the serialized correction is ignored instead of submitting
                    // null.
                    if (correction != null) {
                        submitCheckCorrection(correction);
                    }
                }
                break;
            default:
                // ignore
        }
    }

    /* ===================== UI ===================== */

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(FiscalService.getDeviceModel());
        // Toolbar navigation behaves like the Cancel button.
        toolbar.setNavigationOnClickListener(this::cancel);
    }

    /* ===================== CLICKS ===================== */

    @Override
    public void onClick(View v) {
        // A null view maps to 0, which falls through to default.
        int viewId = v != null ? v.getId() : 0;

        switch (viewId) {
            case R.id.butOK:
                finishWithIntent();
                break;

            case R.id.butCancel:
                cancel(v);
                break;

            case R.id.butMSPOSCheck:
                LibUtils.showToastText(getApplicationContext(), "msposCheck", 0);
                break;

            case R.id.butMSPOSStatus:
                LibUtils.showToastText(getApplicationContext(), "msposStatus", 0);
                break;

            case R.id.enabledWrapper:
                // Inverts the checkbox's current state, then re-reads the flag so the box shows
                // what the model holds, and saves at once; neither OK nor Cancel undoes this.
                settings.setCashboxPrinter(!enabledCheck.isChecked());
                enabledCheck.setChecked(settings.getCashboxPrinter());
                LibCache.savePrinter(settings);
                break;

            case R.id.butSetupMode:
                showTaxModeDialog();
                break;

            case R.id.butSetupFN:
                openOfdSettings();
                break;

            case R.id.butKktReg:
                openKktRegistration();
                break;

            case R.id.butCuReceipt:
                openCheckCorrection();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_printers_msk);

        setupToolbar();

        settings = LibCache.getPrinter();
        if (settings == null) settings = new Printer();

        modeText = findViewById(R.id.kktModeValue);
        // The enabledWrapper view is itself the CheckedTextView, so its clicks reach the
        // enabledWrapper case in onClick.
        enabledCheck = findViewById(R.id.enabledWrapper);

        enabledCheck.setChecked(settings.getCashboxPrinter());
        enabledCheck.setOnClickListener(this);

        findViewById(R.id.butOK).setOnClickListener(this);
        findViewById(R.id.butCancel).setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // Home finishes without setting a result, so the caller gets RESULT_CANCELED unless a
            // result was set earlier.
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloading on every resume also refreshes the label after returning from the registration
        // or OFD screens.
        loadKktMode();
    }
}
