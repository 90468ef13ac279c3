/*
 * Shows a bottom sheet that tests barcode scanners and reports what each scan was recognised as.
 * Scans arrive from three sources: a camera scanner, a serial collector bound to a USB service,
 * and a HID reader fed with the dialog's key events. Each source cleans the text in its own way,
 * and then all three use one classifier that turns the text into a BarcodeState. That state goes
 * through LiveData to one observer, which sets the icons and the status text. onCreate connects
 * the sources and onDestroy disconnects them, while createDialog registers the observer and
 * onDismiss removes it.
 */
package app.dialog3

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import app.barcode.BarcodeFormatter
import app.barcode.MarkCodeChecker
import app.barcode.StringCallback
import app.camera.barcode.CameraBarcodeReceiver
import app.camera.barcode.CameraBarcodeScanner
import app.camera.barcode.CameraScanner
import app.model2.ConnectionType
import com.mellelor.pos.R
import com.mellelor.pos.lib.LibApp
import com.mellelor.pos.lib.LibUtils
import com.mellelor.pos.marking.SerialDataCollector
import com.mellelor.pos.marking.SerialUsbService
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import printer2.HidBarcodeReader
import printer2.LibCache
import printer2.ReceiptPrinter
import printer2.TextCallback

private const val TAG = "BottomSheetBarcodeDiagn"

internal class BarcodeDiagnosticsSheet : BaseBottomSheetDialog(), StringCallback, TextCallback, CameraBarcodeReceiver {
    private var statusText: TextView? = null
    private var testIcon: ImageView? = null
    private var sampleIcon: ImageView? = null

    /**
     * Each object is one classification result; only Barcode carries the scanned text, because
     * mark checking needs it.
     */
    sealed class BarcodeState {
        object Idle : BarcodeState()
        class Barcode(val barcode: String) : BarcodeState()
        object Empty : BarcodeState()
        object Invalid : BarcodeState()
        object TestBarcode : BarcodeState()
        object SampleBarcode : BarcodeState()
    }

    private val stateData = MutableLiveData<BarcodeState>(BarcodeState.Idle)
    /**
     * Only the Idle branch hides anything, so every other state depends on an Idle having been
     * delivered first to clear the previous result.
     */
    private val dialogScopeStateObserver = Observer<BarcodeState> { state ->
        Log.d(TAG, "event: $state")
        when (state) {
            BarcodeState.TestBarcode -> {
                testIcon?.visibility = View.VISIBLE
            }
            BarcodeState.SampleBarcode -> {
                sampleIcon?.visibility = View.VISIBLE
            }
            is BarcodeState.Barcode -> {
                if (MarkCodeChecker.isEnabled()) {
                    // The shared bundle is passed here along with the fixed 0 and ""; a
                    // default-message result counts as success and shows the success icon, and any
                    // other result shows its dialog message.
                    val aggregateResult= MarkCodeChecker.checkMark(state.barcode, 0, "", bundle, TAG)
                    if(MarkCodeChecker.isDefaultMessage(aggregateResult)) {
                        sampleIcon?.visibility = View.VISIBLE
                    } else {
                        // show dialog message
                        statusText?.visibility = View.VISIBLE
                        statusText?.text = MarkCodeChecker.getDialogMessage(aggregateResult)
                    }
                } else {
                    // With mark checking turned off, a long code is posted again as Invalid, so
                    // the observer runs a second time and shows the invalid text.
                    stateData.postValue(BarcodeState.Invalid)
                }
            }
            BarcodeState.Empty -> {
                statusText?.visibility = View.VISIBLE
                statusText?.text = getString(R.string.barcode_empty)
            }
            BarcodeState.Invalid -> {
                statusText?.visibility = View.VISIBLE
                statusText?.text = getString(R.string.barcode_invalid)
            }
            BarcodeState.Idle -> {
                testIcon?.visibility = View.GONE
                sampleIcon?.visibility = View.GONE
                statusText?.visibility = View.GONE
                statusText?.setText("")
            }
        }
    }

    private fun determineBarcodeType(inputBarcode: String) {
        Log.d(TAG, "determineBarcodeType: $inputBarcode")
        // setValue delivers Idle at once and LiveData allows it only on the main thread; the real
        // state follows later through postValue.
        stateData.setValue(BarcodeState.Idle)
        val barcode = inputBarcode
        val sampleBarcode = "010460780959133121e/Fw:xeo47NK2\u001D91F010\u001D92Afwuf6d3c9oszbRy/Vb+hRUl1wokz/8UOthdpBYw9A0="
        // The two exact matches are tested before the length rule. For example, a 13-character
        // code becomes Barcode, a 12-character one falls through to Invalid, and "" becomes Empty.
        val state = when {
            barcode == "ABC-abc-1234" -> BarcodeState.TestBarcode
            barcode == sampleBarcode -> BarcodeState.SampleBarcode
            barcode.length > 12 -> BarcodeState.Barcode(barcode)
            barcode.isEmpty() -> BarcodeState.Empty
            else -> BarcodeState.Invalid
        }
        stateData.postValue(state)
    }

    /**
     * The three scan callbacks differ only in the BarcodeFormatter call they use before sharing
     * the classifier.
     */
    override fun onBarcodeScanned(barcode: String) {
        Log.d(TAG, "onCameraBarcodeReceived: $barcode")
        determineBarcodeType(BarcodeFormatter.trimCameraInput(barcode))
    }

    override fun onText(value: String) {
        Log.d(TAG, "onSerialBarcodeReceived: $value")
        determineBarcodeType(BarcodeFormatter.trimSerialInput(value))
    }

    override fun onResult(data: String) {
        Log.d(TAG, "onHIDBarcodeScanned: $data")
        determineBarcodeType(BarcodeFormatter.normalizeHid(data))
    }

    private val captureLauncher: CameraScanner = CameraBarcodeScanner()
    private val keyRouter = HidBarcodeReader()
    private val markingController= SerialDataCollector()
    /**
     * The same bundle carries the camera launch argument and is also handed to checkMark.
     */
    private var bundle = Bundle()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The key hook on the activity is removed again in onDestroy.
        keyRouter.attachTo(requireActivity())
        keyRouter.addListener(this)

        markingController.setBarcodeListener(this)
        // Serial scans reach onText only while this binding is in place; it is released in
        // onDestroy.
        markingController.bindToService(requireActivity(), SerialUsbService::class.java, null)
        captureLauncher.setReceiver(this)
    }
    /**
     * Releases what onCreate attached to the activity: the key hook, the reader's listener and the
     * serial service binding.
     */
    override fun onDestroy() {
        keyRouter.removeListener(this)
        markingController.unbindFromService(requireActivity())
        requireActivity().window.decorView.setOnKeyListener(null)
        super.onDestroy()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // The observer was added with observeForever, so removing it on dismiss stops it from
        // outliving the sheet and holding its views.
        stateData.removeObserver(dialogScopeStateObserver)
    }
    /**
     * Every key event goes to the HID reader, and returning true consumes it, so the dialog's own
     * key handling, Back included, never receives it.
     */
    private val dialogScopeKeyPressListener = DialogInterface.OnKeyListener { _, _, event ->
        keyRouter.readKeyEvent(event)
        true
    }

    override fun createDialog(): Dialog {
        val dialogView = layoutInflater.inflate(R.layout.barcode_sheet_dialog, null)
        dialogView.findViewById<ImageView>(R.id.barcode_help).run {
            // The help icon is shown only when the printer's connection type is not NONE; tapping
            // it prints the logo.
            val isCharacterMap = LibCache.getPrinter().getPrinterType().getKind() != ConnectionType.NONE
            visibility = if (isCharacterMap) View.VISIBLE else View.GONE
            setOnClickListener {
                ReceiptPrinter.printLogo(requireContext())
            }
        }
        dialogView.findViewById<LinearLayout>(R.id.barcode_scan).run {
            visibility = if(LibUtils.hasCamera()) View.VISIBLE else View.GONE
            setOnClickListener {
                // The argument key is written into the bundle before each camera launch.
                bundle.putString("arg_barcode_key", "arg_barcode")
                captureLauncher.start(requireActivity(), bundle)
            }
        }

        statusText = dialogView.findViewById(R.id.barcode_info)
        testIcon = dialogView.findViewById(R.id.barcode_failure)
        sampleIcon = dialogView.findViewById(R.id.barcode_success)
        // The views are assigned just above so the observer can reach them when it first receives
        // the current state.
        stateData.observeForever(dialogScopeStateObserver)

        val dialog = BottomSheetDialog(requireContext()).apply {
            setContentView(dialogView)
            setOnKeyListener(dialogScopeKeyPressListener)
            setOnShowListener { dialogInterface: DialogInterface? ->
                if (LibApp.isTablet()) {
                    // On tablets the width comes from getDialogWidth and the height fills the
                    // screen.
                    window?.setLayout(getDialogWidth(this@BarcodeDiagnosticsSheet.dialog), ViewGroup.LayoutParams.MATCH_PARENT)
                }
            }
        }

        // After setContentView, the parent of the inflated view is the bottom-sheet container; a
        // peek height equal to the screen height makes the sheet open at full height.
        val bottomSheet = dialogView.parent as View
        val behavior = BottomSheetBehavior.from(bottomSheet)
        behavior.setPeekHeight(LibApp.getResourcesFromApp().displayMetrics.heightPixels)

        val window = dialog.window
        // Clearing the container background lets the layout's own background show.
        window?.findViewById<View>(R.id.container)?.setBackgroundResource(android.R.color.transparent)

        return dialog
    }
}
