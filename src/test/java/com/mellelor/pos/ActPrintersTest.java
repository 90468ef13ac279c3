/*
 * Covers the three ways ActPrinters chooses a receipt printer: network search, typed-in address,
 * and paired Bluetooth device. Before each test, the search is pointed at the loopback network and
 * the cached printer is cleared. In the search test, a LanPrinter counts what it receives, so the
 * search query, the test page and the sale receipt can each be told apart. The typed-in test
 * checks that a save without a port chooses no printer. The Bluetooth test reads the bytes sent on
 * the paired device's socket to prove that the test page was printed.
 */
package com.mellelor.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import app.model.Printer;
import app.model2.ConnectionType;

import bluetooth.BtDevice;

import com.mellelor.pos.lib.LibApp;
import com.mellelor.pos.lib.LibUtils;
import com.mellelor.pos.settings.ActSettings;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import lanprinter.LanPrinter;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;

import posserver.PosServer;
import printer2.LibCache;

/**
 * The settings' printer row opens the receipt printer screen (ActPrinters); the printer chosen there
 * (found by the network search, typed in, or paired over Bluetooth) becomes the receipt printer.
 */
@RunWith(RobolectricTestRunner.class)
public class ActPrintersTest {

    /**
     * The company whose documents the seeded server is asked for.
     */
    private static final String COMPANY = "5f0000000000000000000001";

    /**
     * Runs before each test, because the process keeps the printer chosen by an earlier test.
     */
    @Before
    public void searchThisMachine() {
        // the search looks through the network of this machine's loopback, not the one of its card
        LibApp.getPreferences().edit().putString("pref_printer_search_ip", "127.0.0.1").commit();
        // no receipt printer yet (the process keeps the one an earlier test chose)
        LibCache.init(RuntimeEnvironment.getApplication(), LibUtils.getClient());
        // Clearing the printer here is what lets typedInPrinterNeedsItsPort expect
        // ConnectionType.NONE after its refused save.
        LibCache.savePrinter(null);
    }

    @Test
    public void networkPrinterFoundBySearchPrintsTheNextSale() throws Exception {
        PosServer server = PosServer.start(0);
        LanPrinter printer = startOnPrintingPort();
        try {
            Screen.useServer(server);
            // The sign-in waits until the cache holds products, because the sale later needs two
            // of them.
            ActMain main = CashDesk.signIn(PosServer.readSeed(null), () -> !LibCache.getProducts().isEmpty());

            // the drawer's cash register row opens the settings, their printer row the printers
            ActSettings settings = CashDesk.settings(main);
            // Before any choice, the printer row's text is formatted with the selectedKct label.
            CashDesk.settingsRow(settings, settings.getString(R.string.pref_connection_with_printer, settings.getString(R.string.selectedKct))).performClick();
            ShadowActivity.IntentForResult opened = shadowOf(settings).getNextStartedActivityForResult();
            ActivityController<ActPrinters> controller = Robolectric.buildActivity(ActPrinters.class, opened.intent).setup();
            ActPrinters printers = controller.get();
            ((ListView) printers.findViewById(R.id.printer_kinds)).performItemClick(null, 1, 1);

            // the search (its queries) lists the printer; picking it prints a test page and asks to confirm
            String found = printers.getString(R.string.App_printer) + " №1";
            // The found printer is listed as the printer label followed by "№1"; the search can
            // take up to 30 seconds.
            assertTrue(Screen.waitFor(() -> Screen.shows(found), 30000));
            // The search's query is the first thing the printer receives, so the count is 1.
            assertTrue(Screen.waitFor(() -> printer.getReceived().size() == 1, 5000));
            Screen.press(found);
            // Picking the printer prints a test page, which raises the count to 2.
            assertTrue(Screen.waitFor(() -> printer.getReceived().size() == 2, 10000));
            Screen.press(printers.getString(R.string.Primary_ok));
            Screen.settle(200);
            // Confirming the test page closes the screen.
            assertTrue(printers.isFinishing());
            // Runs the finished screen through its remaining lifecycle callbacks before the cached
            // printer is read.
            controller.pause().stop().destroy();
            Printer chosen = LibCache.getPrinter();
            assertEquals(ConnectionType.LAN, chosen.getPrinterType().getKind());
            // The chosen address must be the random loopback host the printer was started on.
            assertEquals(printer.getHost(), chosen.getAddress().getAddress().getHostAddress());
            assertTrue(chosen.getEnablePrinter());

            // back on the settings, the row shows the kind
            shadowOf(settings).receiveResult(opened.intent, shadowOf(printers).getResultCode(), null);
            Screen.settle(300);
            // After the result is handed back, the row is looked up by its text built with the LAN
            // label.
            CashDesk.settingsRow(settings, settings.getString(R.string.pref_connection_with_printer, settings.getString(R.string.lan)));

            // a sale of two products on the cash desk prints its receipt there
            View screen = CashDesk.openShift(main);
            CashDesk.firstTwoToPayment(screen);
            screen.findViewById(R.id.payment_confirm).performClick();
            // Waits for both the server document and the third delivery to the printer, which is
            // the receipt.
            assertTrue(Screen.waitFor(() -> server.getDocuments(COMPANY).length() > 0 && printer.getReceived().size() == 3, 20000));
            JSONArray docs = server.getDocuments(COMPANY);
            JSONArray sold = docs.getJSONObject(docs.length() - 1).getJSONArray("products");
            assertEquals(2, sold.length());
            // ISO_8859_1 maps every byte to exactly one char, so any receipt bytes decode without
            // loss for the name checks below.
            String receipt = new String(printer.getReceived().get(2), StandardCharsets.ISO_8859_1);
            for (int i = 0; i < sold.length(); i++) {
                // Each sold product's name, as the server stored it, must appear in the printed
                // receipt.
                assertTrue(receipt, receipt.contains(sold.getJSONObject(i).getJSONObject("product").getString("name")));
            }
        } finally {
            printer.stop();
            server.stop();
        }
    }

    @Test
    public void typedInPrinterNeedsItsPort() throws Exception {
        // Port 0 lets the printer take any free port, which the test reads back with getPort.
        LanPrinter printer = LanPrinter.start("127.0.0.1", 0, "EPSON", "TM-T20", "T20-0002");
        try {
            ActPrinters printers = Robolectric.buildActivity(ActPrinters.class).setup().get();

            // an empty port: the save keeps no printer
            typeIn(printers, printer.getHost(), "");
            // Saving with an empty port must keep the screen open and leave the printer unset, as
            // cleared in searchThisMachine.
            Screen.press(printers.getString(R.string.action_save));
            Screen.settle(300);
            assertFalse(printers.isFinishing());
            assertEquals(ConnectionType.NONE, LibCache.getPrinter().getPrinterType().getKind());

            // with the port the test page prints there and the save chooses it
            typeIn(printers, printer.getHost(), String.valueOf(printer.getPort()));
            // With the port filled in, the test page must reach the printer, giving a count of 1.
            Screen.press(printers.getString(R.string.layouts_print_test_page));
            assertTrue(Screen.waitFor(() -> printer.getReceived().size() == 1, 10000));
            Screen.press(printers.getString(R.string.action_save));
            Screen.settle(300);
            assertTrue(printers.isFinishing());
            Printer chosen = LibCache.getPrinter();
            assertEquals(ConnectionType.LAN, chosen.getPrinterType().getKind());
            // The saved address must carry the port the printer actually listens on.
            assertEquals(printer.getPort(), chosen.getAddress().getPort());
            assertTrue(chosen.getEnablePrinter());
        } finally {
            printer.stop();
        }
    }

    @Test
    public void bluetoothChoiceIsThePrinterThatPrinted() throws Exception {
        // All four Bluetooth permissions are granted, so the chooser can list and connect to
        // bonded devices.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // Two bonded devices are set up, a phone and a printer, each given its own name and device
        // class.
        BluetoothDevice phone = paired("00:11:22:33:44:01", "Phone", 0x020C);
        BluetoothDevice printer = paired("00:11:22:33:44:02", "BT-58 printer", 0x0680);
        shadowOf(adapter).setBondedDevices(new HashSet<>(List.of(phone, printer)));
        // the paired devices' serial-port socket (one for all here): what is sent on it is read
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // One socket stream stands for every paired device here, so bytes sent to either one land
        // in the same sink.
        InputStream sink = shadowOf(printer.createRfcommSocketToServiceRecord(UUID.randomUUID())).getOutputStreamSink();
        // Copies the sink into printed until read returns −1; an IOException means the socket was
        // closed, and the loop ends.
        Thread reader = new Thread(() -> {
            try {
                for (int b = sink.read(); b >= 0; b = sink.read()) {
                    printed.write(b);
                }
            } catch (IOException ended) {
                // the socket was closed
            }
        });
        // A daemon thread does not keep the JVM alive if the sink never closes.
        reader.setDaemon(true);
        reader.start();

        ActPrinters printers = Robolectric.buildActivity(ActPrinters.class).setup().get();
        ((ListView) printers.findViewById(R.id.printer_kinds)).performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult opened = shadowOf(printers).getNextStartedActivityForResult();
        ActChooseBTPrinter chooser = Robolectric.buildActivity(ActChooseBTPrinter.class, opened.intent).setup().get();
        ListView devices = chooser.findViewById(R.id.actChooseBTPrinterList);
        // The bonded devices come from a HashSet, which has no fixed order, so the index is worked
        // out from what the list holds at position 0.
        int position = ((BtDevice) devices.getItemAtPosition(0)).getDevice().equals(phone) ? 0 : 1;

        // the phone is no printer: the test page prints on the paired printer, which is chosen
        devices.performItemClick(null, position, position);
        // The chooser finishes only after its test page is sent, so printed must hold bytes by
        // then.
        assertTrue(Screen.waitFor(chooser::isFinishing, 15000));
        assertTrue(printed.size() > 0);
        // Handing the chooser's result back is what makes ActPrinters save the device and finish.
        shadowOf(printers).receiveResult(opened.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        assertEquals(ConnectionType.BLUETOOTH, LibCache.getPrinter().getPrinterType().getKind());
        assertEquals(printer.getAddress(), LibCache.getPrinter().getMacAddress());
        assertTrue(printers.isFinishing());
    }

    /** A printer on the raw printing port of a free address of this machine's loopback. */
    private static LanPrinter startOnPrintingPort() throws IOException {
        Random random = new Random();
        for (int i = 0; ; i++) {
            try {
                return LanPrinter.start("127.0.0." + (2 + random.nextInt(250)), 9100, "EPSON", "TM-T20", "T20-0001");
            } catch (IOException taken) {
                if (i == 10) {
                    throw taken;
                }
            }
        }
    }

    /** The search's "Manual settings" action: the typed-in printer's form, filled in. */
    private static void typeIn(ActPrinters printers, String host, String port) throws InterruptedException {
        ((ListView) printers.findViewById(R.id.printer_kinds)).performItemClick(null, 1, 1);
        // The manual-settings action appears only after the search screen is shown, so it is
        // waited for before being pressed.
        String manual = printers.getString(R.string.Settings_open);
        assertTrue(Screen.waitFor(() -> Screen.shows(manual), 10000));
        Screen.press(manual);
        // The form opens in a separate window, so its fields are found through find and waited for
        // until shown.
        assertTrue(Screen.waitFor(() -> find(R.id.edt_proxy_port_et) != null, 10000));
        ((EditText) find(R.id.edt_proxy_host_et)).setText(host);
        ((EditText) find(R.id.edt_proxy_port_et)).setText(port);
    }

    /**
     * Returns the first shown view with this id from any open window, or null if there is none, so
     * waits can poll until a dialog appears.
     */
    private static View find(int id) {
        for (View window : Screen.windows()) {
            View view = window.findViewById(id);
            if (view != null && view.isShown()) {
                return view;
            }
        }
        return null;
    }

    private static BluetoothDevice paired(String address, String name, int deviceClass) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        // The class code is written into a Parcel, rewound to position 0 so BluetoothClass.CREATOR
        // reads it back, and the parcel is recycled after use.
        Parcel parcel = Parcel.obtain();
        parcel.writeInt(deviceClass);
        parcel.setDataPosition(0);
        shadowOf(device).setBluetoothClass(BluetoothClass.CREATOR.createFromParcel(parcel));
        parcel.recycle();
        return device;
    }
}
