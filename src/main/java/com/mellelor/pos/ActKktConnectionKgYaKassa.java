/*
 * Lets the user confirm a connection to a separate cash register app, identified by a package
 * constant and an action constant. Save checks whether that package has an activity for the
 * action. If it does, the screen returns RESULT_OK with an empty Intent; if not, it offers to
 * install the app from a store. Cancel also returns RESULT_OK, but without data, while toolbar
 * navigation and the home item return RESULT_CANCELED.
 */
package com.mellelor.pos;

import kotlin.Unit;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.mellelor.pos.lib.LibUtils;

import app.dialog4.AlertDialogBuilder;

public class ActKktConnectionKgYaKassa extends BaseDialogActivity implements View.OnClickListener {

    /**
     * Used both for the explicit intent and for the store lookup on install.
     */
    private static final String YAROS_PACKAGE = "kg.yaros.kkm";
    private static final String YAROS_ACTION = "YAROS_KKM_ACTION";

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(this::onBackClick);
    }

    private void onBackClick(View v) {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_kkt_connection_kg_yakassa);

        setupToolbar();

        findViewById(R.id.btn_save).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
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

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_save) {
            openKassaApp();
        } else if (id == R.id.btn_cancel) {
            onConfirm();
        }
    }

    private void openKassaApp() {
        Intent intent = new Intent(YAROS_ACTION);
        intent.setPackage(YAROS_PACKAGE);
        // resolveActivity returns null when nothing in that package handles the action; the intent
        // is only resolved here and is never started.
        if (intent.resolveActivity(getPackageManager()) != null) {
            setResult(RESULT_OK, new Intent());
            finish();
        } else {
            showInstallDialog();
        }
    }

    private void showInstallDialog() {
        AlertDialogBuilder dialog = new AlertDialogBuilder(this);
        dialog.setTitleRes(R.string.kkt_connection_install_app);
        dialog.setMessageRes(R.string.kkt_connection_install_app_message);
        dialog.setPositiveButtonWithAction(R.string.action_install, this::onInstallConfirm);
        dialog.show2();
    }

    /**
     * Returns Unit.INSTANCE because the dialog's action callback expects that return type.
     */
    private Unit onInstallConfirm() {
        LibUtils.openAppInStoreOrMarket(this, YAROS_PACKAGE);
        return Unit.INSTANCE;
    }

    /**
     * Reached from the cancel button, yet it reports RESULT_OK with no data, unlike the two back
     * paths.
     */
    private void onConfirm() {
        setResult(RESULT_OK);
        finish();
    }
}
