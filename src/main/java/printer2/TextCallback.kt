package printer2

/**
 * Told the text a reader has put together: HidBarcodeReader hands each code typed by a HID scanner
 * to its listeners through onResult.
 */
interface TextCallback {
    fun onResult(data: String)
}
