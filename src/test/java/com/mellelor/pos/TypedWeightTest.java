/*
 * Rings up the weighed coffee product while no scale is set, so the weight dialog starts at 0.000.
 * The test types 1.25, pays, and reads back the receipt line's quantity with its sign dropped.
 */
package com.mellelor.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** With no scale chosen, the weight typed into the weight dialog goes into the receipt. */
@RunWith(RobolectricTestRunner.class)
public class TypedWeightTest {

    @Rule
    public final CashDesk.Server server = new CashDesk.Server();

    @Test
    public void theTypedWeightGoesIntoTheReceipt() throws Exception {
        CashDesk desk = CashDesk.open(server);
        desk.enter(WeighedProductTest.COFFEE);
        assertTrue(Screen.shows("0.000"));
        CashDesk.answer(desk.main.get(), R.id.dialog_weight, "1.25");
        // A tolerance of 0.0005 allows for the three-decimal weight.
        assertEquals(1.25, WeighedProductTest.quantity(desk.pay()), 0.0005);
    }
}
