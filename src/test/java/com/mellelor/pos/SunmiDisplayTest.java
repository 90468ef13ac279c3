package com.mellelor.pos;

import static org.junit.Assert.assertTrue;

import com.mellelor.pos.lib.LibApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import t6.LocalPrinterService;
import t6.ServiceManager;

/** On a SUNMI device the customer display shows each product put into the receipt, and the paid receipt with its total. */
@RunWith(RobolectricTestRunner.class)
public class SunmiDisplayTest {

    @Rule
    public final CashDesk.Server server = new CashDesk.Server();

    @Test
    public void aSaleOfTwoProductsShowsTheirLinesAndTheTotal() throws Exception {
        // the device's own printer, as the app's older settings name it
        LibApp.getPreferences().edit().putBoolean("pref_printer_sunmi", true).commit();
        CashDesk desk = CashDesk.open(server);
        desk.enter("4600000000017");
        desk.enter("4600000000031");
        desk.pay();

        String shown = String.join("\n", ((LocalPrinterService) ServiceManager.getInstance().getBoundService()).getRecords());
        assertTrue(shown, shown.contains("sendTextPair Milk 1 l | 89.00"));
        assertTrue(shown, shown.contains("sendTextPair Bread | 55.00"));
        assertTrue(shown, shown.contains("144.00"));
    }
}
