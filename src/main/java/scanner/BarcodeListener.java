package scanner;

import app.printer.parcel.BarcodeResult;

/**
 * Told about the codes the camera scanner follows: onBarcodeScanned when a code is first found,
 * onBarcodesUpdated each time it is seen again.
 */
public interface BarcodeListener {
    void onBarcodeScanned(BarcodeResult barcode);

    void onBarcodesUpdated(BarcodeResult barcode);
}
