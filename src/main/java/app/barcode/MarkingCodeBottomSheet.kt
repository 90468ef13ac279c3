/*
 * Bottom-sheet dialog that collects a product's marking code, either typed by hand or delivered by
 * scanner callbacks. Each callback trims or normalizes the raw value with BarcodeFormatter, logs
 * it with the host activity's name and passes it to showMarkingCode, which fills the input and
 * stores the code in args. The args bundle is the shared state: restored in onCreate, saved with
 * instance state, handed to the camera scanner and returned to the MarkingListener inside every
 * result. Scanner and key listeners are attached when the dialog is built and on each resume, and
 * detached on stop; the result listener lives until destroy.
 */
package app.barcode

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.text.InputType
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import app.camera.barcode.CameraBarcodeReceiver
import app.camera.barcode.CameraBarcodeScanner
import app.camera.barcode.CameraScanner
import app.dialog3.BaseBottomSheetDialog
import com.mellelor.pos.R
import com.mellelor.pos.lib.LibUtils
import com.google.android.material.bottomsheet.BottomSheetDialog
import printer2.BarcodeLogger
import printer2.HidBarcodeReader
import printer2.TextCallback

class MarkingCodeBottomSheet : BaseBottomSheetDialog(), StringCallback, TextCallback,
	CameraBarcodeReceiver {
	private var layout: LinearLayout? = null
	private var confirmButton: TextView? = null
	private var clearButton: TextView? = null
	private var markingCodeInput: EditText? = null
	private var listener2: MarkingListener? = null
	private val scannerLauncher: CameraScanner = CameraBarcodeScanner()
	private val barcodeScanner: HidBarcodeReader = HidBarcodeReader()
	private var args: Bundle = Bundle()

	/**
	 * Feeds every key event the dialog sees to the HID reader, which assembles keyboard-style
	 * scanner input.
	 */
	private val keyListener: DialogInterface.OnKeyListener = DialogInterface.OnKeyListener { v, keyCode, event ->
		barcodeScanner.readKeyEvent(event)

		// The key event is not consumed, so it still reaches the dialog's views
		return@OnKeyListener false
	}
	/**
	 * Used only as a log prefix; it is set from the host activity each time listeners are
	 * attached.
	 */
	private var activityName: String = ""

	fun setListener(mcReceiver: MarkingListener) {
		this.listener2 = mcReceiver
	}

	/**
	 * Drops empty codes and calls that arrive once the fragment is detached. setText also fires
	 * the input's TextWatcher, which writes the same value to args.
	 */
	private fun showMarkingCode(barcode: String) {
		if (context == null) return
		if(barcode.isEmpty()) return
		markingCodeInput?.let {
			it.setText(barcode)
			it.visibility = View.VISIBLE
			confirmButton?.visibility = View.VISIBLE
			clearButton?.visibility = View.VISIBLE
		}
		args.putString(ARG_MARKING_CODE, barcode)
	}

	override fun onBarcodeScanned(barcode: String) {
		Log.d(TAG, "onCameraBarcodeReceived: $barcode")

		val code = BarcodeFormatter.trimCameraInput(barcode)

		BarcodeLogger.logBarcode("$activityName onCameraBarcodeReceived", code)

		showMarkingCode(code)
	}

	override fun onText(barcode: String) {
		Log.d(TAG, "onSerialBarcodeReceived: $barcode")
		val code = BarcodeFormatter.trimSerialInput(barcode)

		BarcodeLogger.logBarcode("$activityName onSerialBarcodeReceived", code)

		showMarkingCode(code)
	}

	override fun onResult(barcode: String) {
		Log.d(TAG, "onHIDBarcodeScanned: $barcode")
		val code = BarcodeFormatter.normalizeHid(barcode)
		BarcodeLogger.logBarcode("$activityName onHIDBarcodeScanned", code)
		showMarkingCode(code)
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// Saved state takes priority over the launch arguments, so a code entered before
		// recreation survives; with neither, an empty bundle is used.
		args = savedInstanceState?: arguments ?: Bundle()
		args.putString(ARG_BARCODE_KEY, ARG_MARKING_CODE)

		// Back press and outside taps do not close the sheet; in this class it closes only through
		// cancel, confirm or the keyboard Done action.
		setCancelable(false)
	}

	override fun onResume() {
		super.onResume()
		// Re-attaches what onStop detached, so scanning works again when the sheet returns to the
		// foreground.
		dialog?.let { attachListeners(it) }
	}

	override fun onSaveInstanceState(outState: Bundle) {
		// Copied before super so the code and product name come back into args through onCreate.
		outState.putAll(args)
		super.onSaveInstanceState(outState)
	}

	override fun onStop() {
		Log.d(TAG, "onStop: ")
		// The result listener is kept across a stop and released only when the sheet is destroyed.
		detachListeners()
		super.onStop()
	}

	override fun onDestroy() {
		listener2 = null
		super.onDestroy()
	}

	private fun attachListeners(dialog: Dialog) {
		activityName = requireActivity().localClassName
		barcodeScanner.addListener(this)
		dialog.setOnKeyListener(keyListener)
		scannerLauncher.setReceiver(this)
	}

	private fun detachListeners() {
		barcodeScanner.removeListener(this)
		dialog?.setOnKeyListener(null)
	}

	override fun createDialog(): Dialog {
		val dialog = BottomSheetDialog(requireContext())
		val v = layoutInflater.inflate(R.layout.barcode_bottom_sheet, null)
			.apply {
				isFocusable = true
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					isFocusedByDefault = true
				}
				isFocusableInTouchMode = true
				requestFocus()
			}

		layout = v.findViewById<LinearLayout?>(R.id.barcodeScanButton)
		// The camera scan row appears only on devices that have a camera.
		layout?.visibility = if (LibUtils.hasCamera()) View.VISIBLE else View.GONE
		layout?.setOnClickListener {
			scannerLauncher.start(requireActivity(), args)
		}

		val cancelButton = v.findViewById<TextView>(R.id.button_cancel_marking)
		cancelButton?.setOnClickListener {
			// The cancel result also carries args, including any code already captured.
			listener2?.onResult(MarkingResult.MarkingCancelled(args))
			dismiss()
		}

		val productName = v.findViewById<TextView>(R.id.text_product_name)
		productName?.let {
			args.getString(ARG_PRODUCT_NAME)?.let { name ->
				it.text = name
				it.visibility = View.VISIBLE
			}
		}

		val input = v.findViewById<EditText>(R.id.edit_marking_code_input)
		input?.let {
			// Tapping the field makes it a visible-password text field, which typically keeps the
			// keyboard from offering suggestions, and then opens the soft keyboard.
			it.setOnClickListener { _ ->
				it.apply {
					isFocusable = true
					isFocusableInTouchMode = true
					inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
					isCursorVisible = true
					requestFocus()
				}
				val imm =
					requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
				// markingCodeInput is assigned later in createDialog, but it is already set by the
				// time the field can be clicked.
				imm.showSoftInput(markingCodeInput, InputMethodManager.SHOW_IMPLICIT)
			}
			it.setOnEditorActionListener { _, actionId, _ ->
				Log.d(TAG, "createDialog: onEditorActionListener: $actionId")
				// Done submits only non-empty text; returning false still lets the default editor
				// action run.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					if (it.text.isNotEmpty()) {
						listener2?.onResult(MarkingResult.MarkingReceived(args))
						dismissAllowingStateLoss()
					}
				}
				false
			}
			it.addTextChangedListener(object : TextWatcher {
				override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { /* not used */
				}

				// Keeps args in step with typing. Emptying the field only hides the buttons, so
				// the last non-empty code stays in args until the clear button removes it.
				override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
					if (s.isNullOrEmpty())  {
						confirmButton?.visibility = View.GONE
						clearButton?.visibility = View.GONE
						return
					}
					args.putString(ARG_MARKING_CODE, s.toString())
					confirmButton?.visibility = View.VISIBLE
					clearButton?.visibility = View.VISIBLE
				}

				override fun afterTextChanged(s: android.text.Editable?) { /* not used */
				}
			})
		}
		markingCodeInput = input

		confirmButton = v.findViewById<TextView>(R.id.button_ok_marking).apply {
			setOnClickListener {
				listener2?.onResult(MarkingResult.MarkingReceived(args))
				dismissAllowingStateLoss()
			}
		}

		// Clearing also fires the watcher with empty text; the field becomes INVISIBLE, keeping
		// its space in the layout, and the code key is removed from args.
		clearButton = v.findViewById<TextView>(R.id.clear_marking_code).apply {
			setOnClickListener {
				markingCodeInput?.setText("")
				markingCodeInput?.visibility = View.INVISIBLE
				confirmButton?.visibility = View.GONE
				args.remove(ARG_MARKING_CODE)
				visibility = View.GONE
			}
		}
		dialog.setContentView(v)

		// Attached here as well as in onResume, so scans are caught from the moment the dialog
		// exists.
		attachListeners(dialog)

		return dialog
	}

	companion object {
		private const val TAG = "MarkingCodeBottomSheet"
		private const val ARG_MARKING_CODE = "arg_marking_code"
		private const val ARG_BARCODE_KEY = "arg_barcode_key"
		private const val ARG_PRODUCT_NAME = "arg_product_name"
	}
}
