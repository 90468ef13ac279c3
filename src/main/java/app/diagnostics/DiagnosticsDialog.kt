/*
 * Shows a system diagnostic dialog with one row per check: the server connection (a profile
 * request), receipt printer availability, fiscal register authentication, the payment terminal
 * setting and the scale. Each time the dialog view attaches to a window, every update method runs
 * and a USB attach/detach receiver is registered. On detach, requests tagged "DlgDiagnostics" are
 * cancelled and the receiver is unregistered. Done and failed flags are written to a Bundle by
 * onSaveState and read back in init, so a finished server or fiscal register check shows its saved
 * result instead of running again. A failed printer check starts the Bluetooth permission chain.
 */
package app.diagnostics

import android.app.Activity
import android.app.PendingIntent
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import com.android.volley.VolleyError
import com.mellelor.pos.lib.ApiClient
import com.mellelor.pos.lib.KktHelper
import com.mellelor.pos.lib.LibApp
import com.mellelor.pos.lib.LibUtils
import com.mellelor.pos.R

import app.dialog4.BaseDialog
import app.model2.ConnectionType
import printer2.LibCache
import printer2.ReceiptPrinter
import printer2.ScaleDevice

import org.json.JSONObject

class DiagnosticsDialog(context: Context, arguments: Bundle?) :
    BaseDialog(), View.OnClickListener {

    /**
     * Taken from the constructor context; the scale check and the USB permission request both use
     * it.
     */
    private val usbManager: UsbManager =
        context.getSystemService(Context.USB_SERVICE) as UsbManager

    /**
     * Re-runs the scale check on every USB attach or detach broadcast; it is registered only while
     * the dialog view is attached to an Activity window.
     */
    private val usbReceiver = object : BroadcastReceiver() {
        override fun onReceive(ctx: Context, intent: Intent) {
            updateScaleStatus()
        }
    }

    // Drawables loaded once
    private val okIcon: Drawable?
    private val errorIcon: Drawable?

    // State flags restored from the dialog arguments
    private var serverDone: Boolean
    private var fptrDone: Boolean
    private var scaleDone: Boolean
    /**
     * A failed flag only matters once its matching done flag is true: done true with failed false
     * shows the check icon, done true with failed true shows the cross, and done false means the
     * check still has to start.
     */
    private var serverFailed: Boolean
    private var fptrFailed: Boolean
    private var scaleFailed: Boolean

    // Views that need to be updated across steps / in lifecycle callbacks
    private val serverBlock: View
    private val serverInfoRow: View
    private val fptrBlock: View
    private val scaleBlock: View
    private val posBlock: View

    private val serverProgress: ProgressBar
    private val serverCheckProgress: ProgressBar
    private val fptrProgress: ProgressBar
    private val posProgress: ProgressBar
    private val scaleProgress: ProgressBar

    private val serverIcon: ImageView
    private val serverStatusIcon: ImageView
    private val fptrIcon: ImageView
    private val posIcon: ImageView
    private val scaleIcon: ImageView

    private val serverStatusText: TextView
    private val serverDetailText: TextView
    private val fptrDetailText: TextView
    private val posStatusText: TextView
    private val scaleDetailText: TextView

    private val serverFailRow: View
    private val serverNameRow: View
    private val fptrFailRow: View
    private val posHiddenRow: View
    private val scaleFailRow: View

    /**
     * Set on window detach and cleared on attach; only applyServerResult reads it, to drop a
     * printer result that arrives after the dialog has left the window.
     */
    private var detached = false

    init {
        // A null argument Bundle becomes an empty one, so every getBoolean lookup below falls back
        // to false and each check starts from scratch.
        setArgs(arguments ?: Bundle())
        setId(R.id.dlgDiagnostics)

        val res = context.resources
        // VectorDrawableCompat.create returns a nullable drawable, which is why both icon fields
        // are declared nullable.
        okIcon = VectorDrawableCompat.create(res, R.drawable.ic_check, context.theme)
        errorIcon = VectorDrawableCompat.create(res, R.drawable.ic_close, context.theme)

        // Restore done/failed flags
        serverDone = getArgs().getBoolean("diag_server_done", false)
        fptrDone = getArgs().getBoolean("diag_fptr_done", false)
        scaleDone = getArgs().getBoolean("diag_scale_done", false)
        serverFailed = getArgs().getBoolean("diag_server_failed", false)
        fptrFailed = getArgs().getBoolean("diag_fptr_failed", false)
        scaleFailed = getArgs().getBoolean("diag_scale_failed", false)

        // Inflate dialog view
        val view = LayoutInflater.from(context)
            .inflate(R.layout.dialog_diagnostics, null, false)

        (view.findViewById<View>(R.id.buttonTitle) as TextView).setText(R.string.system_diagnostic)
        // Retry and Close share this listener, and onClick treats them the same way: dismiss, then
        // report the clicked id.
        view.findViewById<View>(R.id.buttonRetry).setOnClickListener(this)
        view.findViewById<View>(R.id.buttonClose).setOnClickListener(this)

        serverBlock = view.findViewById(R.id.blockServer)
        serverInfoRow = view.findViewById(R.id.rowInfoServer)
        fptrBlock = view.findViewById(R.id.blockFptr)
        scaleBlock = view.findViewById(R.id.blockScale)
        posBlock = view.findViewById(R.id.blockPos)

        serverProgress = view.findViewById(R.id.progressServer)
        serverCheckProgress = view.findViewById(R.id.progressCheckServer)
        fptrProgress = view.findViewById(R.id.progressFptr)
        posProgress = view.findViewById(R.id.progressPos)
        scaleProgress = view.findViewById(R.id.progressScale)

        serverIcon = view.findViewById(R.id.iconServer)
        serverStatusIcon = view.findViewById(R.id.iconStatusServer)
        fptrIcon = view.findViewById(R.id.iconFptr)
        posIcon = view.findViewById(R.id.iconPos)
        scaleIcon = view.findViewById(R.id.iconScale)

        serverStatusText = view.findViewById(R.id.textStatusServer)
        serverDetailText = view.findViewById(R.id.textDetailServer)
        fptrDetailText = view.findViewById(R.id.textDetailFptr)
        posStatusText = view.findViewById(R.id.textStatusPos)
        scaleDetailText = view.findViewById(R.id.textDetailScale)

        serverFailRow = view.findViewById(R.id.rowFailServer)
        serverNameRow = view.findViewById(R.id.rowNameServer)
        fptrFailRow = view.findViewById(R.id.rowFailFptr)
        posHiddenRow = view.findViewById(R.id.rowDetailPos)
        scaleFailRow = view.findViewById(R.id.rowFailScale)

        (serverNameRow.findViewById<View>(R.id.textNameServer) as TextView).text =
            context.getString(R.string.info_name, context.getString(R.string.label_server))
        (fptrFailRow.findViewById<View>(R.id.textNameFptr) as TextView).text =
            context.getString(R.string.info_name, context.getString(R.string.label_fiscal_register))
        (scaleFailRow.findViewById<View>(R.id.textNameScale) as TextView).text =
            context.getString(R.string.info_model, context.getString(R.string.label_scale))

        // The checks run in an attach listener rather than once in init, so a dialog shown again
        // after a detach re-evaluates every row with its current flags.
        view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                // Re-evaluate all steps on every attach
                detached = false
                // Each update method touches only its own views, so this order only decides which
                // asynchronous request starts first.
                updateServerDiagnostics()
                updateServerStatus()
                updateFptrStatus()
                updatePosStatus()
                updateScaleStatus()

                // Registration happens only when the view's context is an Activity; the detach
                // path uses the same cast, which keeps register and unregister paired.
                val activity = v.context as? Activity ?: return
                val filter = IntentFilter().apply {
                    addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED)
                    addAction(UsbManager.ACTION_USB_DEVICE_DETACHED)
                }
                // On API 26 and above the overload that takes flags is used, with
                // RECEIVER_EXPORTED, so system USB broadcasts still reach the receiver.
                if (Build.VERSION.SDK_INT >= 26) {
                    activity.registerReceiver(usbReceiver, filter, Context.RECEIVER_EXPORTED)
                } else {
                    activity.registerReceiver(usbReceiver, filter)
                }
            }

            override fun onViewDetachedFromWindow(v: View) {
                detached = true
                // Cancels an outstanding getProfile request so its callback does not update the
                // views of a dialog that is no longer shown.
                ApiClient.cancelRequests("DlgDiagnostics")
                val activity = v.context as? Activity ?: return
                activity.unregisterReceiver(usbReceiver)
            }
        })

        setView(view)
    }

    // ── Private helpers ───────────────────────────────────────────────────────

    private fun requestBluetoothPermission() {
        // Acts only for an enabled printer with a Bluetooth connection and a non-empty MAC
        // address. Missing permissions are asked for one at a time, each followed by a return. For
        // example, if BLUETOOTH is granted and BLUETOOTH_ADMIN is not, only request code 2 is sent
        // and the adapter is not touched. The next permission is asked for on a later failed
        // printer check.
        val printerSettings = LibCache.getPrinter()
        if (printerSettings?.getEnablePrinter() != true) return

        // view2 comes from BaseDialog; without a hosting Activity there is nothing to request
        // permissions from.
        val activity = (view2?.context as? Activity) ?: return
        if (printerSettings.getPrinterType().getKind() != ConnectionType.BLUETOOTH) return

        val name = printerSettings.getMacAddress()
        if (name.isEmpty()) return

        if (ContextCompat.checkSelfPermission(
                activity, "android.permission.BLUETOOTH"
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                activity, arrayOf("android.permission.BLUETOOTH"), 1
            )
            return
        }

        if (ContextCompat.checkSelfPermission(
                activity, "android.permission.BLUETOOTH_ADMIN"
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                activity, arrayOf("android.permission.BLUETOOTH_ADMIN"), 2
            )
            return
        }

        // API 31 is where BLUETOOTH_CONNECT and BLUETOOTH_SCAN became runtime permissions, so
        // older devices skip both checks.
        if (Build.VERSION.SDK_INT >= 31) {
            if (ContextCompat.checkSelfPermission(
                    activity, "android.permission.BLUETOOTH_CONNECT"
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                // Reuse requestCode 3 — same as BLUETOOTH_SCAN below
                ActivityCompat.requestPermissions(
                    activity, arrayOf("android.permission.BLUETOOTH_CONNECT"), 3
                )
                return
            }

            if (ContextCompat.checkSelfPermission(
                    activity, "android.permission.BLUETOOTH_SCAN"
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(
                    activity, arrayOf("android.permission.BLUETOOTH_SCAN"), 3
                )
                return
            }
        }

        // Reached only when every required permission is granted; it then asks the user to turn
        // Bluetooth on, using request code 23.
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled) {
            @Suppress("DEPRECATION")
            activity.startActivityForResult(
                Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 23
            )
        }
    }

    /**
     * A KKT type of -1 marks the fiscal register as done and failed before any view is touched, so
     * authentication is never attempted for it.
     */
    private fun updateFptrStatus() {
        if (KktHelper.getKktType() == -1) {
            fptrFailed = true
            fptrDone = true
        }

        // Baseline state: the "not found" text is shown and the name row is hidden; the branches
        // below override this for finished or successful checks.
        fptrBlock.visibility = View.VISIBLE
        fptrDetailText.setText(R.string.device_not_found)
        fptrDetailText.visibility = View.VISIBLE
        fptrFailRow.visibility = View.GONE

        if (fptrDone) {
            fptrIcon.visibility = View.VISIBLE
            fptrProgress.visibility = View.GONE
            if (!fptrFailed) {
                fptrIcon.setImageDrawable(okIcon)
                fptrDetailText.visibility = View.GONE
                fptrFailRow.visibility = View.VISIBLE
            } else {
                fptrIcon.setImageDrawable(errorIcon)
                fptrDetailText.visibility = View.VISIBLE
                fptrFailRow.visibility = View.GONE
            }
        } else {
            fptrIcon.visibility = View.GONE
            fptrProgress.visibility = View.VISIBLE

            // Authentication is asynchronous and reports back through applyFptrResult; without a
            // view context the step fails immediately with the same views as an error result.
            val ctx = view2?.context
            if (ctx != null) {
                KktHelper.authenticate(ctx) { success -> applyFptrResult(success) }
            } else {
                fptrDone = true
                fptrFailed = true
                fptrDetailText.visibility = View.VISIBLE
                fptrFailRow.visibility = View.GONE
                fptrIcon.setImageDrawable(errorIcon)
                fptrIcon.visibility = View.VISIBLE
                fptrProgress.visibility = View.GONE
            }
        }
    }

    /**
     * Sets both flags as well as the views, so onSaveState stores the outcome and a restored
     * dialog skips authentication next time.
     */
    private fun applyFptrResult(success: Boolean) {
        fptrDone = true
        if (success) {
            fptrFailed = false
            fptrIcon.setImageDrawable(okIcon)
            fptrDetailText.visibility = View.GONE
            fptrFailRow.visibility = View.VISIBLE
        } else {
            fptrFailed = true
            fptrDetailText.visibility = View.VISIBLE
            fptrFailRow.visibility = View.GONE
            fptrIcon.setImageDrawable(errorIcon)
        }
        fptrIcon.visibility = View.VISIBLE
        fptrProgress.visibility = View.GONE
    }

    /**
     * No flag guards this check, so the printer availability check runs again on every attach and
     * its result is never saved.
     */
    private fun updateServerStatus() {
        serverInfoRow.visibility = View.VISIBLE
        serverDetailText.setText(R.string.message_checking_hardware)
        serverDetailText.visibility = View.VISIBLE
        serverNameRow.visibility = View.GONE
        serverStatusIcon.visibility = View.GONE
        serverCheckProgress.visibility = View.VISIBLE

        // The callback's argument is true on failure, which applyServerResult reads as the failed
        // case.
        ReceiptPrinter.checkAvailability { failed -> applyServerResult(failed) }
    }

    /**
     * Results that arrive after detach are ignored. A failure also triggers
     * requestBluetoothPermission, which is the only place that chain starts.
     */
    private fun applyServerResult(failed: Boolean) {
        if (detached) return

        if (failed) {
            serverStatusIcon.setImageDrawable(errorIcon)
            serverDetailText.visibility = View.VISIBLE
            serverNameRow.visibility = View.GONE
        } else {
            serverDetailText.visibility = View.GONE
            serverNameRow.visibility = View.VISIBLE
            serverStatusIcon.setImageDrawable(okIcon)
        }
        serverStatusIcon.visibility = View.VISIBLE
        serverCheckProgress.visibility = View.GONE

        if (failed) requestBluetoothPermission()
    }

    /**
     * Both scale flags are reset first, so every call rechecks the scale, including calls from the
     * USB receiver; restored scale flags never skip this check.
     */
    private fun updateScaleStatus() {
        scaleDone = false
        scaleFailed = false

        // Treat as done and failed if no scale is saved
        if (!ScaleDevice.hasSavedScale()) {
            scaleDone = true
            scaleFailed = true
        }

        // Baseline state: "not connected" text is shown and the model row is hidden, as in the
        // fiscal register step.
        scaleBlock.visibility = View.VISIBLE
        scaleDetailText.setText(R.string.device_not_connected)
        scaleDetailText.visibility = View.VISIBLE
        scaleFailRow.visibility = View.GONE

        // This branch is reached only when no scale is saved, and in that case scaleFailed is
        // always true, so it always shows the cross.
        if (scaleDone) {
            scaleIcon.visibility = View.VISIBLE
            scaleProgress.visibility = View.GONE
            if (!scaleFailed) {
                scaleIcon.setImageDrawable(okIcon)
                scaleDetailText.visibility = View.GONE
                scaleFailRow.visibility = View.VISIBLE
            } else {
                scaleIcon.setImageDrawable(errorIcon)
                scaleDetailText.visibility = View.VISIBLE
                scaleFailRow.visibility = View.GONE
            }
            return
        }

        // The check below is synchronous, so the step is marked done before its result is known
        // and no spinner remains visible.
        scaleDone = true
        scaleIcon.visibility = View.VISIBLE
        scaleProgress.visibility = View.GONE

        // A saved device type of "SUNMI_S2" counts as connected without any USB lookup.
        if (ScaleDevice.getSavedDeviceType() == "SUNMI_S2") {
            scaleFailed = false
            scaleDetailText.visibility = View.GONE
            scaleFailRow.visibility = View.VISIBLE
            scaleIcon.setImageDrawable(okIcon)
        } else {
            val scaleConnected = ScaleDevice.isScaleConnected(usbManager)
            if (scaleConnected) {
                scaleFailed = false
                scaleDetailText.visibility = View.GONE
                scaleFailRow.visibility = View.VISIBLE
                scaleIcon.setImageDrawable(okIcon)
                // When the saved scale is found over USB, permission is requested for it;
                // requestUsbPermission returns early if the device is null or permission is
                // already held.
                val device = ScaleDevice.findSavedScale(usbManager)
                requestUsbPermission(device)
            } else {
                scaleFailed = true
                scaleDetailText.visibility = View.VISIBLE
                scaleFailRow.visibility = View.GONE
                scaleIcon.setImageDrawable(errorIcon)
            }
        }
    }

    /**
     * When serverDone was restored, only the saved icon and text are shown. Otherwise a profile
     * request tagged "DlgDiagnostics" is sent, and detach can cancel it by that tag.
     */
    private fun updateServerDiagnostics() {
        serverBlock.visibility = View.VISIBLE
        serverStatusText.setText(R.string.message_checking_connection)
        serverStatusText.visibility = View.VISIBLE
        serverFailRow.visibility = View.GONE

        if (serverDone) {
            serverIcon.visibility = View.VISIBLE
            serverProgress.visibility = View.GONE
            if (!serverFailed) {
                serverIcon.setImageDrawable(okIcon)
                serverStatusText.visibility = View.GONE
                serverFailRow.visibility = View.VISIBLE
            } else {
                serverIcon.setImageDrawable(errorIcon)
                serverStatusText.visibility = View.VISIBLE
                serverFailRow.visibility = View.GONE
            }
        } else {
            serverIcon.visibility = View.GONE
            serverProgress.visibility = View.VISIBLE
            ApiClient.getProfile("DlgDiagnostics", object : ApiClient.ResponseCallback {
                override fun onErrorResponse(error: VolleyError) {
                    // Both callbacks set serverDone and serverFailed, so onSaveState can store the
                    // outcome for the next restore.
                    serverDone = true
                    serverFailed = true
                    serverIcon.visibility = View.VISIBLE
                    serverProgress.visibility = View.GONE
                    serverIcon.setImageDrawable(errorIcon)
                    serverStatusText.visibility = View.VISIBLE
                    serverFailRow.visibility = View.GONE
                }

                override fun onResponse(response: JSONObject?) {
                    serverDone = true
                    serverFailed = false
                    serverIcon.visibility = View.VISIBLE
                    serverProgress.visibility = View.GONE
                    serverIcon.setImageDrawable(okIcon)
                    serverStatusText.visibility = View.GONE
                    serverFailRow.visibility = View.VISIBLE
                }
            })
        }
    }

    /**
     * When the terminal preference is on, this only shows a spinner and the "checking terminal"
     * message; no check is started here. Without the preference, or with no preferences at all,
     * the whole block is hidden.
     */
    private fun updatePosStatus() {
        val prefs = LibApp.getPreferences()
        if (prefs != null && prefs.getBoolean(LibUtils.getPaymeTerminalKey(), false)) {
            posProgress.visibility = View.VISIBLE
            posIcon.visibility = View.GONE
            posStatusText.setText(R.string.message_checking_terminal)
            posStatusText.visibility = View.VISIBLE
            posHiddenRow.visibility = View.GONE
        } else {
            posBlock.visibility = View.GONE
        }
    }

    /**
     * Returns quietly when there is no view context, no device, or permission is already granted.
     */
    private fun requestUsbPermission(device: UsbDevice?) {
        val ctx = view2?.context ?: return
        if (device == null) return
        if (usbManager.hasPermission(device)) return

        val permissionIntent = PendingIntent.getBroadcast(
            ctx, 0, Intent(), LibUtils.getPendingIntentFlags()
        )
        usbManager.requestPermission(device, permissionIntent)
        usbManager.deviceList
    }

    // ── View.OnClickListener ──────────────────────────────────────────────────

    override fun onClick(view: View?) {
        // Clicks on any view other than Retry or Close are ignored.
        val id = view?.id
        val cancel = id == R.id.buttonRetry || id == R.id.buttonClose

        if (!cancel) return

        // Dismisses first, then forwards the clicked button's id with an empty Bundle, so the
        // receiver of the event can tell Retry from Close.
        runOnDismiss()
        sendEvent(view!!.id, Bundle())
    }

    // ── BaseDialog lifecycle ──────────────────────────────────────────────────

    override fun onSaveState(outState: Bundle) {
        // Writes the flags under the same keys that init reads; renaming a key on only one side
        // would lose the saved state.
        super.onSaveState(outState)
        outState.putBoolean("diag_server_done", serverDone)
        outState.putBoolean("diag_fptr_done", fptrDone)
        outState.putBoolean("diag_scale_done", scaleDone)
        outState.putBoolean("diag_server_failed", serverFailed)
        outState.putBoolean("diag_fptr_failed", fptrFailed)
        outState.putBoolean("diag_scale_failed", scaleFailed)
    }
}
