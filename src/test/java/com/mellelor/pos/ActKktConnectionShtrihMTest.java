/*
 * An end-to-end test signs in from the launcher and links a Shtrih-M register by a typed
 * connection URI, first with a malformed one and then with URI. It then looks up the device for
 * that URI through classic_interface. The device keeps its documents in order: index 0 is the
 * session opened by the shift, 1 is the cash sale and 2 is the card sale. Each sale is awaited by
 * the server's document count before its document is read.
 */
package com.mellelor.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AutoCompleteTextView;

import com.google.android.material.textfield.TextInputLayout;
import com.mellelor.pos.lib.KktHelper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import posserver.PosServer;
import ru.shtrih_m.fr_drv_ng.classic_interface.classic_interface;

/**
 * From the launcher, the settings' register list links a Shtrih-M register (its driver's stand-in)
 * by the connection URI typed in (one that does not parse is refused); the cash desk's shift opens
 * its session and each sale is a check on it: paid in cash with change, then by card.
 */
@RunWith(RobolectricTestRunner.class)
public class ActKktConnectionShtrihMTest {

    /**
     * The same string is typed on the screen and used to look up the device, so the two must match
     * exactly.
     */
    private static final String URI = "tcp://127.0.0.1:7778?timeout=3000";

    @Test
    public void linksTheRegisterAndItPrintsTheSales() throws Exception {
        PosServer server = PosServer.start(0);
        try {
            Screen.useServer(server);
            // The server is started without a country seed, and signIn gets the seed from
            // PosServer.readSeed(null).
            ActMain main = CashDesk.signIn(PosServer.readSeed(null));
            ActKktConnection registers = CashDesk.registers(main);
            registers.findViewById(R.id.btn_shtrih).performClick();
            ActKktConnectionShtrihM screen = CashDesk.started(registers, ActKktConnectionShtrihM.class);
            AutoCompleteTextView uri = screen.findViewById(R.id.uriDropdown);
            // The space after the colon keeps this URI from parsing, so saving must leave the
            // screen open with an error on uriLayout.
            uri.setText("tcp://127.0.0.1: 7778");
            screen.findViewById(R.id.btnSave).performClick();
            assertFalse(screen.isFinishing());
            assertNotNull(((TextInputLayout) screen.findViewById(R.id.uriLayout)).getError());
            uri.setText(URI);
            screen.findViewById(R.id.btnSave).performClick();
            CashDesk.handBack(registers, screen);
            // The register type stored once the link is kept must be 1.
            assertEquals(1, KktHelper.getKktType());

            classic_interface.Device device = classic_interface.deviceAt(URI);
            View desk = CashDesk.openShift(main);
            // Opening the shift must write the session as the device's first document, before any
            // sale.
            assertEquals("openSession", device.getDocuments().get(0).kind);
            CashDesk.sell(desk, "500");
            assertTrue(Screen.waitFor(() -> server.getDocuments(CashDesk.COMPANY).length() == 1, 20000));
            classic_interface.Document cash = device.getDocuments().get(1);
            List<classic_interface.Line> lines = cash.lines;
            assertEquals(2, lines.size());
            assertTrue(lines.get(0).text, lines.get(0).text.startsWith("Milk"));
            assertTrue(lines.get(1).text, lines.get(1).text.startsWith("Cheese"));
            // Amounts are in hundredths: 33800 is the 338 sale, 50000 the 500 tendered, and change
            // is 50000 − 33800 = 16200.
            assertEquals(33800, cash.sum);
            assertEquals(50000, cash.cash);
            assertEquals(16200, cash.change);

            CashDesk.sell(desk, null);
            assertTrue(Screen.waitFor(() -> server.getDocuments(CashDesk.COMPANY).length() == 2, 20000));
            classic_interface.Document card = device.getDocuments().get(2);
            // The card sale puts all 33800 under nonCash and leaves cash at 0.
            assertEquals(33800, card.nonCash);
            assertEquals(0, card.cash);
        } finally {
            server.stop();
        }
    }
}
