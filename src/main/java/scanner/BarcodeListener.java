package scanner;

import com.google.android.gms.vision.barcode.Barcode;

/**
 * Told about the codes the camera scanner follows: onBarcodeScanned when a code is first found,
 * onBarcodesUpdated each time it is seen again.
 */
public interface BarcodeListener {
    void onBarcodeScanned(Barcode barcode);

    void onBarcodesUpdated(Barcode barcode);
}
