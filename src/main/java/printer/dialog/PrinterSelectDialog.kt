/*
 * Builds a printer-picker dialog. printerSelectDialog wraps PrinterSelectContent in a
 * DialogRequest, and the content lists printers either from a caller-supplied fixed list or from a
 * Hilt view model whose state supplies entries, selection, loading flag and title. Tapping a row
 * stores the selection, prints a test page on that printer, then opens a confirmation alert.
 * Confirming there calls confirmPrinter and dismisses the dialog, while cancelling resets the
 * selection. The Load button instead hands over the already selected printer without a test print.
 */
package printer.dialog

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import app.model.Printer
import com.mellelor.pos.BaseDialogActivity
import com.mellelor.pos.R
import com.mellelor.pos.lib.LibApp
import com.mellelor.pos.lib.LibUtils
import app.dialog2.DialogButtonConfig
import app.dialog2.ListSelectItem
import app.dialog2.DialogListSelectKt
import app.dialog4.AlertDialogBuilder
import app.dialog4.DialogContentRenderer
import app.dialog4.DialogRequest
import listener.OnPrinterSelectedListener
import printer2.ReceiptPrinter
import printer2.LibCache
import java.io.UnsupportedEncodingException
import printer.dialog.s_2 as ComposeViewModels

fun printerSelectDialog(
    host: BaseDialogActivity,
    bundle: Bundle,
    onPrinterSelected: OnPrinterSelectedListener,
    onManualSettings: Runnable,
    onHelp: Runnable
): DialogRequest = DialogRequest(
    R.style.Theme_App24_Dialog,
    bundle,
    true, object : DialogContentRenderer {
        @Composable
        override fun render(onDismiss: () -> Unit) {
            // fixedEntries is null here, so the list always comes from the view model.
            PrinterSelectContent(
                onDismiss = onDismiss,
                context = host,
                fixedEntries = null,
                onPrinterSelected = { onPrinterSelected.onSelected(it) },
                onManualSettings = { onManualSettings.run() },
                onHelp = { onHelp.run() }
            )
        }
    }
)

@Composable
fun PrinterSelectContent(
    onDismiss: () -> Unit,
    context: Context,
    fixedEntries: List<Printer>? = null,
    onPrinterSelected: (Printer) -> Unit = {},
    onManualSettings: () -> Unit = {},
    onHelp: () -> Unit = {}
) {
    // Runs once when the content enters the composition
    remember { LibCache.init(context, LibUtils.getClient()) }

    // -1 means no row is selected, and it keeps the Load button disabled until a row is picked.
    var selectedIndex by remember { mutableStateOf(-1) }

    // Fixed entries bypass the view model; otherwise its state drives the list
    val entries: List<Printer>
    val isLoading: Boolean
    val title: String
    if (fixedEntries != null) {
        title = context.getString(R.string.Ble_printers)
        entries = fixedEntries
        isLoading = false
    } else {
        // Row taps reach the view model through ViewModelProvider on the context, so in this
        // branch the context must be a ViewModelStoreOwner or the cast throws.
        val viewModel: ComposeViewModels = hiltViewModel()
        entries = viewModel.entries
        // This overwrites the local selection on every recomposition, so in this branch the view
        // model's selectedIndex is the one that counts.
        selectedIndex = viewModel.selectedIndex.value
        isLoading = viewModel.isLoading.value
        title = viewModel.title.value.ifEmpty { context.getString(R.string.Ble_printers) }
    }

    // Convert Printer objects to ListSelectItem
    val listItems = entries.mapIndexed { index, printer ->
        val addr = printer.address?.toString()?.replace("/", "") ?: ""
        val serial = printer.serial ?: ""
        val resources = context.resources

        // Rows are numbered from 1, so index 0 shows "№1". The third line stays empty when the
        // serial is null or empty.
        ListSelectItem(
            "${resources.getString(R.string.App_printer)} №${index + 1}",
            "${resources.getString(R.string.Usb_address)}: $addr",
            if (!TextUtils.isEmpty(serial)) "${resources.getString(
                R.string.Print_serial)}: $serial" else ""
        )
    }

    // Build button configurations
    // Button 1: Confirm
    val buttonConfirm = DialogButtonConfig(
        context.getString(R.string.Print_load),
        {
            val index = selectedIndex
            // The range check keeps a stale index from failing if entries has shrunk since the row
            // was picked.
            if (index >= 0 && index < entries.size) {
                onPrinterSelected(entries[selectedIndex])
                onDismiss()
            }
        },
        { selectedIndex >= 0 }  // Only enable if something is selected
    )

    // Button 2: Help
    val buttonHelp = DialogButtonConfig(
        "?",
        onHelp, { true }
    )

    // Button 3: Cancel
    val buttonCancel = DialogButtonConfig(
        context.getString(R.string.cancel),
        onDismiss, { true }
    )

    DialogListSelectKt.dialogListSelectWithAction(
        context.getString(R.string.Print_switch),
        listItems,
        selectedIndex,
        isLoading,
        title,
        { index: Int ->
            selectedIndex = index
            // With fixed entries there is no view model, so only the local state records the
            // selection.
            if (fixedEntries == null) {
                ViewModelProvider(context as ViewModelStoreOwner)[ComposeViewModels::class.java]
                    .setSelectedIndex(index)
            }
            val printer = entries[index]
            try {
                // The test page prints before the confirmation alert appears. Only
                // UnsupportedEncodingException is caught and logged here, and any other exception
                // propagates out of the click handler.
                ReceiptPrinter.printTestPage2(printer)
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }

            // Cancelling the alert sets the selection back to -1 and, when the view model is in
            // use, calls its clear().
            showConfirmDialog(
                context = context,
                printer = printer,
                onConfirm = {
                    onPrinterSelected(it)
                    onDismiss()
                },
                onCancel = {
                    selectedIndex = -1
                    if (fixedEntries == null) {
                        ViewModelProvider(context as ViewModelStoreOwner)[ComposeViewModels::class.java]
                            .clear()
                    }
                }
            )
        },
        { onDismiss() },
        buttonConfirm,
        buttonCancel,
        buttonHelp,
        context.getString(R.string.Settings_open),
        {
            // The dialog is dismissed first, and then the manual settings callback runs.
            onDismiss()
            onManualSettings()
        }, currentComposer, 0, 0, 0
    )
}

// Confirmation dialog
private fun showConfirmDialog(
    context: Context,
    printer: Printer,
    onConfirm: (Printer) -> Unit,
    onCancel: () -> Unit
) {
    // Alert texts come from the app-wide resources returned by LibApp rather than from the passed
    // context.
    val resources = LibApp.getResourcesFromApp()
    AlertDialogBuilder(context)
        .setMessage(resources.getString(R.string.Ble_printer_is_set))
        .setCancelable2(false)
        .addPositiveButtonFull(
            text = resources.getString(R.string.Primary_ok),
            onClick = { confirmPrinter(onConfirm, printer) },
            dismissOnClick = true
        )
        .addNegativeButtonFull(
            text = resources.getString(R.string.Primary_cancel),
            onClick = onCancel,
            dismissOnClick = true
        )
        .show2()
}

/**
 * Before the caller gets the chosen printer, this passes null to LibCache.savePrinter and -1 to
 * ReceiptPrinter.setPrinterWidth.
 */
private fun confirmPrinter(onConfirm: (Printer) -> Unit, printer: Printer) {
    LibCache.savePrinter(null)
    ReceiptPrinter.setPrinterWidth(-1)
    onConfirm(printer)
}
