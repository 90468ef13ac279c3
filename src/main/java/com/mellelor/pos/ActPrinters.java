package com.mellelor.pos;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;

import app.dialog4.AlertDialogBuilder;
import app.dialogs.ProxySettingsDialog;
import app.model.Printer;
import app.model2.ConnectionType;
import app.model2.PrinterType;
import app.model2.ReceiptMode;
import app.model2.RequestPolicy;

import printer.dialog.PrinterSelectDialogKt;

import printer2.LibCache;

/**
 * The receipt printer, opened by the settings' printer row (ActSettings, request 28): the kinds of
 * printer the row names, the one in use checked. A Bluetooth printer is chosen in ActChooseBTPrinter,
 * a network printer found by the search (PrinterSelectDialog) or typed in (ProxySettingsDialog,
 * opened from the search), the PAX terminal's own printer at once. The chosen printer is enabled,
 * prints every receipt and becomes the receipt printer (LibCache.savePrinter); the screen closes.
 */
public class ActPrinters extends BaseDialogActivity {

    private static final int REQUEST_BLUETOOTH = 1;
    private static final ConnectionType[] KINDS = {ConnectionType.BLUETOOTH, ConnectionType.LAN, ConnectionType.PAX};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_printers);
        setTitle(R.string.printers_title);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        ListView list = findViewById(R.id.printer_kinds);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice,
                new String[]{getString(R.string.bluetooth), getString(R.string.lan), getString(R.string.pax)}));
        ConnectionType current = LibCache.getPrinter().getPrinterType().getKind();
        for (int i = 0; i < KINDS.length; i++) {
            list.setItemChecked(i, KINDS[i] == current);
        }
        list.setOnItemClickListener((parent, view, position, id) -> onKindClicked(KINDS[position]));
    }

    private void onKindClicked(ConnectionType kind) {
        switch (kind) {
            case BLUETOOTH:
                startActivityForResult(new Intent(this, ActChooseBTPrinter.class), REQUEST_BLUETOOTH);
                break;
            case LAN:
                runTransaction(PrinterSelectDialogKt.printerSelectDialog(this, new Bundle(), this::choose,
                        () -> processItem(new ProxySettingsDialog(this, new Bundle())), this::showSearchHelp));
                break;
            default:
                Printer printer = new Printer();
                printer.setPrinterType(new PrinterType(kind));
                choose(printer);
        }
    }

    private void showSearchHelp() {
        new AlertDialogBuilder(this)
                .setMessage(getString(R.string.printers_search_help))
                .setPositiveButtonText(getString(R.string.ok))
                .show2();
    }

    private void choose(Printer printer) {
        printer.setEnablePrinter(true);
        printer.setPrintStatus(new ReceiptMode(RequestPolicy.ALWAYS));
        LibCache.savePrinter(printer);
        setResult(RESULT_OK);
        finish();
    }

    /** The typed-in printer's save; without a valid host and port it holds no printer. */
    @Override
    public void onDialogResult(int dialogId, int resultCode, Bundle args) {
        if (dialogId == R.id.action_proxy_settings && resultCode == R.id.action_draft_changed
                && args.getSerializable("arg_dialog_args") instanceof Printer) {
            choose((Printer) args.getSerializable("arg_dialog_args"));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_BLUETOOTH && resultCode == RESULT_OK && data != null) {
            choose((Printer) data.getSerializableExtra("arg_dialog_args"));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
