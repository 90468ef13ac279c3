package com.mellelor.pos;

import app.dialog4.AlertDialogBuilder;
import app.dialog4.DialogHelper;
import app.dialog4.ProgressDialog;
import app.fiscal.FiscalService;
import app.model.FiscalInfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.mellelor.pos.lib.LibApp;
import com.mellelor.pos.lib.LibUtils;

/**
 * Registration of the fiscal register (ActKktSettingsMsPos starts it for KKT type 0). It reads the
 * registration data the register holds, lets ActKktRegistrationData edit it, and sends the edited
 * data back: as a new registration while the fiscal storage is ready for it (state 1), otherwise
 * as a correction of the registration.
 */
public class ActKktRegistration extends BaseDialogActivity {

    private boolean correction;
    private ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No form of its own: an empty content, over which BaseDialogActivity lays its dialogs.
        setContentView(new FrameLayout(this));
        if (savedInstanceState != null) {
            correction = savedInstanceState.getBoolean(ActKktRegistrationData.KEY_KKT_REG_CORRECTION, false);
        } else {
            readData();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(ActKktRegistrationData.KEY_KKT_REG_CORRECTION, correction);
        super.onSaveInstanceState(outState);
    }

    private void readData() {
        progress = DialogHelper.showProgress(this, LibApp.getResourcesFromApp().getString(R.string.msg_please_wait));
        FiscalService.getInstance().asyncReadFiscalInfo(new StateCallback() {
            @Override
            public void onFnState(int fnState) {
                // The storage is not ready for a new registration: the data is read again for a
                // correction.
                correction = true;
                FiscalService.getInstance().asyncReadStatus(new StateCallback());
            }
        });
    }

    private void openForm(FiscalInfo data) {
        Intent intent = new Intent(this, ActKktRegistrationData.class);
        intent.putExtra(ActKktRegistrationData.KEY_KKT_REG_CORRECTION, correction);
        intent.putExtra(ActKktRegistrationData.KEY_KKT_REG_DATA, data);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 1) return;
        if (resultCode != Activity.RESULT_OK || data == null) {
            finish();
            return;
        }
        FiscalInfo info = (FiscalInfo) data.getSerializableExtra(ActKktRegistrationData.KEY_KKT_REG_DATA);
        progress = DialogHelper.showProgress(this, LibApp.getResourcesFromApp().getString(R.string.msg_please_wait));
        FiscalService.ActionCallback callback = new FiscalService.ActionCallback() {
            @Override
            public void onSuccess() {
                showResult(getString(R.string.kkt_registration_done), true);
            }

            @Override
            public void onError(int errorCode, String message, int errorArg, String exception) {
                showResult(message, false);
            }
        };
        if (correction) {
            FiscalService.getInstance().correctRegistration(LibUtils.getName(), info, callback);
        } else {
            FiscalService.getInstance().registerDevice(LibUtils.getName(), info, callback);
        }
    }

    /**
     * Closes the progress and shows the message; closing the message ends the screen.
     */
    private void showResult(String message, boolean ok) {
        runOnUiThread(() -> {
            if (progress != null) progress.dismiss();
            AlertDialogBuilder dialog = new AlertDialogBuilder(this);
            dialog.setTitleRes(ok ? R.string.kkt_registration : R.string.err_title);
            dialog.setMessage(message);
            dialog.setPositiveButtonRes(R.string.btn_ok);
            dialog.setOnDismissListener2(() -> {
                setResult(ok ? RESULT_OK : RESULT_CANCELED);
                finish();
                return kotlin.Unit.INSTANCE;
            });
            dialog.show2();
        });
    }

    /**
     * Answer of a register read: the data opens the form, a blocking state or an error is shown.
     */
    private class StateCallback implements FiscalService.ReceiptStateCallback {
        @Override
        public void onSuccess(FiscalInfo data) {
            runOnUiThread(() -> {
                if (progress != null) progress.dismiss();
                openForm(data);
            });
        }

        @Override
        public void onRecState(int recState) {
            showResult(getString(R.string.kkt_registration_doc_open), false);
        }

        @Override
        public void onDayState(int dayState) {
            showResult(getString(R.string.kkt_registration_day_open), false);
        }

        @Override
        public void onFnState(int fnState) {
            showResult(getString(R.string.kkt_registration_fn_state, fnState), false);
        }

        @Override
        public void onError(int errorCode, String message, int errorArg, String exception) {
            showResult(message, false);
        }
    }
}
