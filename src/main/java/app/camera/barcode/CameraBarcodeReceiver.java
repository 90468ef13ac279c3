/*
 * Callback that is handed each non-empty barcode string a camera scan produces.
 */
package app.camera.barcode;

public interface CameraBarcodeReceiver {
   void onBarcodeScanned(String barcode);
}
