package printer2

/**
 * Receives a text read by a barcode reader (HidBarcodeReader passes each scan it puts together
 * from the keys of a HID scanner).
 */
interface TextCallback {
    fun onResult(text: String)
}
