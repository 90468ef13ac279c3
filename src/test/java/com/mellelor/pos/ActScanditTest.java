/*
 * Drives the camera scanner over an open cash desk without a camera. Camera permission is granted
 * and the desk is paused, as it is when the scanner covers it. A decoded code is then fed straight
 * into the scanner's detector. The desk is resumed and paid, and the paid document's products are
 * checked.
 */
package com.mellelor.pos;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import app.printer.parcel.BarcodeResult;

import com.google.android.gms.vision.barcode.BarcodeDetector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The camera scanner opens over the cash desk, and the code it reads adds its product to the sale. */
@RunWith(RobolectricTestRunner.class)
public class ActScanditTest {

    @Rule
    public final CashDesk.Server server = new CashDesk.Server();

    @Test
    public void aScannedSeedBarcodeAddsItsProduct() throws Exception {
        CashDesk desk = CashDesk.open(server);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        desk.main.pause();
        ActScandit scan = Robolectric.buildActivity(ActScandit.class).setup().get();
        BarcodeResult bread = new BarcodeResult();
        bread.rawValue = "4600000000031";
        // The private "barcodeScanner" field and its "detector" are reached by reflection, so
        // onDecoded runs as if the camera had read the code.
        Object scanner = ReflectionHelpers.getField(scan, "barcodeScanner");
        ((BarcodeDetector) ReflectionHelpers.getField(scanner, "detector")).onDecoded(bread);
        // One decoded code is enough for the scanner to finish itself.
        assertTrue(scan.isFinishing());
        desk.main.resume();
        Screen.settle(1500);

        String products = desk.pay().getJSONArray("products").toString();
        // The product id must appear in the paid document, proving the scanned code was matched to
        // a product.
        assertTrue(products, products.contains("5f0000000000000000000703"));
    }
}
