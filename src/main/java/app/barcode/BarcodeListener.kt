package app.barcode

import app.printer.parcel.BarcodeResult

/**
 * A field that takes scanned codes: onBarcodeScanned with a code read for it, onBarcodeCleared
 * when the code is taken back.
 */
interface BarcodeListener {
    fun onBarcodeScanned(barcodeResult: BarcodeResult?)
    fun onBarcodeCleared(barcodeResult: BarcodeResult?)
}
