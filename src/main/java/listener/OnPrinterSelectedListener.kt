package listener

import app.model.Printer

/**
 * Told which printer was picked in the printer-select dialog.
 */
fun interface OnPrinterSelectedListener {
    fun onSelected(printer: Printer)
}
