/*
 * Lists the Bluetooth devices found by BtDeviceFinder, checks the one that matches the configured
 * Bluetooth printer, and lets the user pick a device as the printer. Picking a device stores its
 * address. connectPrinter then asks for the Bluetooth permissions one request at a time, asks for
 * Bluetooth to be turned on if needed, and finally prints a test receipt to that address. A
 * successful print closes the screen with a Bluetooth Printer for the address that printed, while
 * the toolbar and home button close it as cancelled. The device list is shared with PrinterAdapter
 * and refilled on every onStart.
 */
package com.mellelor.pos;

import kotlin.Unit;

import bluetooth.BtDevice;
import bluetooth.BtDeviceFinder;
import app.dialog4.AlertDialogBuilder;
import app.model.Printer;
import app.model2.ConnectionType;
import app.model2.PrinterType;
import app.print.AsyncPrintTask;
import app.print.PrintTask;
import app.print.ReceiptBuilder;
import app.print.ReceiptFactory;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import printer2.LibCache;

import java.util.ArrayList;
import java.util.List;

/**
 * Achieves selecting a Bluetooth device of the existing ones to be added.
 */
public class ActChooseBTPrinter extends BaseDialogActivity implements View.OnClickListener {

    /**
     * From getDefaultAdapter; used only to check whether Bluetooth is on before printing.
     */
    private BluetoothAdapter bluetoothAdapter;
    private PrinterAdapter printerAdapter;
    /**
     * Holds BtDevice items; PrinterAdapter reads this field directly for its count and its items.
     */
    private ArrayList devices;
    private ListView listView;

    private BtDevice selectedPrinter;

    /**
     * Address of the last tapped device, kept across recreation so a permission result can resume
     * connectPrinter with it.
     */
    private String selectedAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_choose_bt_printer);

        if (savedInstanceState != null) {

            selectedAddress = savedInstanceState.getString("selected_address");
        }

        setupToolbar();

        // Initializes list view adapter
        devices = new ArrayList();
        printerAdapter = new PrinterAdapter(this, devices);
        listView = findViewById(R.id.actChooseBTPrinterList);
        listView.setAdapter(printerAdapter);
        listView.setOnItemClickListener((parent, view, position, id) -> onDeviceSelected(parent, view, position, id));
        findViewById(R.id.actChooseBTPrinterSettings)
                .setOnClickListener(this);
        findViewById(R.id.actChooseBTPrinterHelp)
                .setOnClickListener(this);

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

    }

    private void setupToolbar() {

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> onNavigateBack(v));
    }

    private void onNavigateBack(View v) {

        finishCancelled();
    }

    private void onDeviceSelected(AdapterView<?> parent, View view, int position, long id) {

        // Positions outside the current device list are ignored.
        if (position < 0 || position >= devices.size()) {

            return;
        }

        Object o = parent.getItemAtPosition(position);
        if (o instanceof BtDevice) {

            selectedPrinter = (BtDevice) o;

            if (null != selectedPrinter) {

                selectedAddress = selectedPrinter.getDevice().getAddress();
                connectPrinter(selectedAddress);
            }
        }

    }

    private void finishCancelled() {

        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    /**
     * Each call handles the first missing step and returns. The order is BLUETOOTH,
     * BLUETOOTH_ADMIN, then on API 31 and up BLUETOOTH_CONNECT and BLUETOOTH_SCAN, each with
     * request code 1 to 4; then Bluetooth being on; then printing. A granted permission calls back
     * in, so the chain resumes at the next step.
     */
    public void connectPrinter(String macAddress) {

        if (ContextCompat.checkSelfPermission(ActChooseBTPrinter.this, Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(ActChooseBTPrinter.this, new String[]{Manifest.permission.BLUETOOTH}, 1);
        } else if (ContextCompat.checkSelfPermission(ActChooseBTPrinter.this, Manifest.permission.BLUETOOTH_ADMIN) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(ActChooseBTPrinter.this, new String[]{Manifest.permission.BLUETOOTH_ADMIN}, 2);


        } else if (Build.VERSION.SDK_INT >= 31 && ContextCompat.checkSelfPermission(ActChooseBTPrinter.this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(ActChooseBTPrinter.this, new String[]{Manifest.permission.BLUETOOTH_CONNECT}, 3);
        } else if (Build.VERSION.SDK_INT >= 31 && ContextCompat.checkSelfPermission(ActChooseBTPrinter.this, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(ActChooseBTPrinter.this, new String[]{Manifest.permission.BLUETOOTH_SCAN}, 4);

        } else if (!bluetoothAdapter.isEnabled()) {
            //llamo el intent del bluetooth q me permitira encenderlo
            Intent bluetoothOn = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // onActivityResult does not act on request code 23, so once Bluetooth is on the device
            // has to be tapped again.
            startActivityForResult(bluetoothOn, 23);

        } else {

            // Prints a test receipt to the chosen address. Only a successful print returns, with
            // the address of the printer that printed it (PrintTask prints on the first paired
            // printer when the chosen device is none); an error shows the help dialog and keeps
            // the screen open.
            new PrintTask(this, new AsyncPrintTask.Callback() {
                @Override
                public void onError(ReceiptBuilder printer, int getCodeReturned) {

                    Log.e("Async.OnPrintFinished", "AsyncEscPosPrint.OnPrintFinished : An error occurred !");
                    // The help dialog cannot be cancelled away and the screen stays open, so the
                    // user can pick a device again.
                    showBluetoothHelp();


                }

                @Override
                public void onFinished(ReceiptBuilder printer) {

                    Log.i("Async.OnPrintFinished", "AsyncEscPosPrint.OnPrintFinished : Print is finished !");
                    finishWithAddress(((o2.a_2) printer.getDevice()).h().getAddress());
                }


            }).execute(ReceiptFactory.forAddress(macAddress).createReceipt());

        }


    }

    /**
     * Shows the printer error message in a dialog with only an OK button.
     */
    private void showBluetoothHelp() {

        AlertDialogBuilder bluetoothAlertBuilder = new AlertDialogBuilder(this);

        bluetoothAlertBuilder
                .setMessage(getString(R.string.message_error_printer_bluetooth))
                .setCancelable2(false)
                .setPositiveButtonText(getString(R.string.ok));

        bluetoothAlertBuilder.show2();

    }

    /**
     * Returns the chosen printer as a Bluetooth-type Printer named Bluetooth, under
     * arg_dialog_args with RESULT_OK.
     */
    private void finishWithAddress(String macAddress) {

        Printer printer = new Printer();
        printer.setPrinterType(new PrinterType(ConnectionType.BLUETOOTH));
        printer.setMacAddress(macAddress);
        printer.setName("Bluetooth");
        Intent intent = new Intent();
        intent.putExtra("arg_dialog_args", printer);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }


    /**
     * Runs on every start, so the list is reloaded, for example when coming back from the system
     * Bluetooth settings; a null result from the finder leaves the previous list in place.
     */
    @Override
    protected void onStart() {
        super.onStart();

        BtDeviceFinder finder = new BtDeviceFinder();

        BtDevice[] array = finder.findDevices();

        if (array != null) {

            devices.clear();

            for (BtDevice item: array) {
                devices.add(item);
            }

            // Check the device of the currently configured Bluetooth printer
            for (int i = 0, total = devices.size(); i < total; i++) {

                // Checks the first device whose address equals the saved printer's MAC, and only
                // when the saved printer uses a Bluetooth connection.
                if (((BtDevice) devices.get(i)) != null) {

                    if (LibCache.getPrinter().getPrinterType().getKind() == ConnectionType.BLUETOOTH) {

                        String mac = LibCache.getPrinter().getMacAddress();
                        if (mac != null && mac.equals(((BtDevice) devices.get(i)).getDevice().getAddress())) {

                            listView.setItemChecked(i, true);
                            break;
                        }
                    }
                }

            }
            // Tells the list that the shared devices list was refilled.
            printerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:

                finishCancelled();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("selected_address", selectedAddress);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

        // A null view maps to id 0 and is ignored.
        switch (v != null ? v.getId() : 0) {

            // Opens the system Bluetooth settings; onStart refreshes the list when the screen
            // comes back.
            case R.id.actChooseBTPrinterSettings:
                Intent i = new Intent(
                        Settings.ACTION_BLUETOOTH_SETTINGS);
                startActivity(i);
                break;
            case R.id.actChooseBTPrinterHelp:
                // Help dialog whose skip button also opens the system Bluetooth settings.
                AlertDialogBuilder bluetoothAlertBuilder = new AlertDialogBuilder(this);

                bluetoothAlertBuilder
                        .setMessage(getString(R.string.message_activate_bluetooth))
                        .setCancelable2(false)
                        .setPositiveButtonText(getString(R.string.ok))
                        .setNegativeButtonText(getString(R.string.skip), () -> openBluetoothSettings());

                bluetoothAlertBuilder.show2();
                break;
            default:
                break;
        }
    }

    /**
     * Returns Kotlin's Unit so it can serve as the dialog builder's button callback.
     */
    private Unit openBluetoothSettings() {
        Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
        startActivity(intent);
        return Unit.INSTANCE;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);


        // Only the first result is read, since each request asks for one permission.
        // selectedAddress is set in onDeviceSelected before connectPrinter can request anything,
        // and is kept across recreation in the saved instance state.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && (requestCode == 1 || requestCode == 2 || requestCode == 3 || requestCode == 4)) {


            // A denied permission ends the chain; tapping a device again asks for it anew.
            connectPrinter(selectedAddress);
        }

    }

    /**
     * Shows each device by its Bluetooth name; each row's root is used as a CheckedTextView, so
     * the checked item set in onStart can show on it.
     */
    private class PrinterAdapter extends ArrayAdapter {

        private LayoutInflater inflater;

        private Resources resources;
        PrinterAdapter(Context context, List printers) {
            //noinspection unchecked
            super(context, R.layout.layout_bt_printer, printers);

            this.resources = context.getResources();
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Reads the outer devices list, which is the same list given to the super constructor.
         */
        @Override
        public BtDevice getItem(int i) {
            return (BtDevice) devices.get(i);
        }

        @Override
        public int getCount() {
            return devices != null ? devices.size() : 0;
        }

        @Override
        public View getView(int position, View row, ViewGroup parent) {

            // Reuses a recycled row when one is given and inflates a new one only otherwise.
            if (row == null) {

                row = this.inflater.inflate(R.layout.layout_bt_printer, parent, false);
            }

            BtDevice item = getItem(position);

            CheckedTextView label = (CheckedTextView) row;
            label.setText(item.getDevice().getName());

            return row;
        }
    }

}
