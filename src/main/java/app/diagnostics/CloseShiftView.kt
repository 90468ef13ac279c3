/*
 * Shows the current cash shift in a dialog and runs the steps that close it. From the money
 * button, the user first sees the register balance and confirms. closeByProvider then picks a
 * path: the bound SberAIDLService, the ZposOperations terminal, or the KKT type switch in
 * handlePaymentType. Each device path prints or requests its own report before calling
 * sendCloseShiftRequest. That method builds a device and location JSON body, enriches it through
 * an IP-location lookup and posts the close, and createShiftCloseCallback clears local shift state
 * on success. While a step runs, showProgress hides both buttons, and every result callback calls
 * showButtons again.
 */
package app.diagnostics

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.res.Resources
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import app.aman.AmanUtils
import app.analytics.EventTracker
import app.checkbox.CheckboxManager
import app.dialog4.AlertDialogBuilder
import app.dialog4.BaseDialog
import app.fiscal.FiscalService
import app.fiscal.shtrih.FiscalUtils
import app.log.AppLogger
import app.model.CashShift
import app.model.Receipt2
import app.ofd.Ofd24Client
import app.ofd.OfdClient
import app.prefs.AppInfo2
import app.prefs.KeyValueStore as SberCallback
import app.bralera.BraleraApi
import atol.AtolUtils
import com.android.volley.VolleyError
import com.mellelor.pos.R
import com.mellelor.pos.lib.ApiClient
import com.mellelor.pos.lib.KktHelper
import com.mellelor.pos.lib.LibApp
import com.mellelor.pos.lib.LibUtils
import com.mellelor.pos.lib.WebKassaApi
import com.mellelor.pos.sberbank.SberAIDLService
import fiscal.client.MicroUaApi
import fenrivio.FenrivioIntents
import org.json.JSONException
import org.json.JSONObject
import app.main.ShiftFragment.PaymentCallback
import pos.zpos.ZposOperations
import welvario.WelvarioApi
import printer2.AnalyticsLogger
import printer2.DateUtils
import printer2.ErrorMessageHelper
import printer2.LibCache
import printer2.Money
import printer2.ReceiptPrinter
import java.text.DateFormat

/**
 * Dialog that gets its shift id from the bundle under ARG_SHIFT_ID and binds to SberAIDLService
 * only while its root view is attached to a window. context must be an Activity, because the
 * attach listener and the UPOS callbacks cast it to one.
 */
class CloseShiftView(private val context: Context, bundle: Bundle?) : BaseDialog() {
    /**
     * Set by serviceConnection when the binder arrives and cleared on disconnect. While it is
     * null, runUposCheckTotal returns without doing anything.
     */
    private var usbService: SberAIDLService? = null

    /**
     * True from bindService until unbindService, so a detach only unbinds after a matching bind.
     */
    private var serviceBound: Boolean = false
    /**
     * Shift key read from the arguments, or "" when absent. It is the key passed down every close
     * path and is written back in onSaveState.
     */
    private var shiftId: String = ""

    private val closeButton: View
    private val moneyButton: View
    private val progressContainer: View
    private val statusText: TextView

    /**
     * Unwraps the service's binder into the SberAIDLService instance. The cast assumes the bound
     * service returns a SberAIDLService.ServiceBinder.
     */
    private val serviceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            usbService = (service as SberAIDLService.ServiceBinder).getService()
        }

        override fun onServiceDisconnected(name: ComponentName) {
            usbService = null
        }
    }

    init {
        setId(R.id.dlg_curr_shift)
        args = bundle ?: Bundle()
        setTitle(context.getString(R.string.dlg_title_cur_shift))
        // The same key is looked up in LibCache to fill the header; a missing shift leaves
        // cashShift null.
        shiftId = args.getString(ARG_SHIFT_ID, "")
        val cashShift = LibCache.getShift(shiftId)
        val root = LayoutInflater.from(context).inflate(R.layout.view_view_shift2, null, false)

        closeButton = root.findViewById(R.id.close)
        moneyButton = root.findViewById(R.id.money)
        progressContainer = root.findViewById(R.id.progressContainer)
        statusText = root.findViewById(R.id.statusText)

        // Dispatches the dlg_close_shift action and dismisses without contacting the server or any
        // device. The full close runs only from the money button's confirmation.
        closeButton.setOnClickListener { view ->
            sendEvent(R.id.dlg_close_shift, args)
            runOnDismiss()
        }
        // Opens the balance confirmation; its positive button starts the provider-specific close
        // for this shiftId.
        moneyButton.setOnClickListener { view ->
            showCurrentMoney(shiftId)
        }
        val shopNameText = root.findViewById<TextView>(R.id.txt_shift_shop_name)
        val shopPointText = root.findViewById<TextView>(R.id.txt_shift_shop_point)
        val shiftTimeText = root.findViewById<TextView>(R.id.txt_shift_start_time)
        // Without a cached shift the three header lines are hidden instead of showing partial
        // text.
        if (cashShift != null) {
            val resources = LibApp.getResourcesFromApp()
            shopNameText.text = resources.getString(R.string.company_of_sale_capital) + ": " + LibCache.getStoreName(cashShift.storeId)
            shopPointText.text = resources.getString(R.string.point_of_sale) + ": " + LibCache.getRegisterName(cashShift.register)
            val format = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT)
            shiftTimeText.text = resources.getString(R.string.open_time) + ": " + format.format(cashShift.openTime)
        } else {
            shopNameText.visibility = View.GONE
            shopPointText.visibility = View.GONE
            shiftTimeText.visibility = View.GONE
        }
        setView(root)
        // Binding follows the view's window attachment, so each attach binds once and each detach
        // unbinds once.
        root.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                val activity = getContext() as Activity
                // The service is started explicitly as well as bound, so it can keep running after
                // this dialog unbinds.
                if (!SberAIDLService.isServiceRunning) {
                    activity.startService(Intent(activity, SberAIDLService::class.java))
                }
                activity.bindService(Intent(activity, SberAIDLService::class.java), getConnection(), Context.BIND_AUTO_CREATE)
                serviceBound = true
            }

            override fun onViewDetachedFromWindow(v: View) {
                // Guarded by serviceBound so that unbindService is never called for a connection
                // that was not bound.
                if (isBound()) {
                    val activity = getContext() as Activity
                    activity.unbindService(getConnection())
                    serviceBound = false
                }
            }
        })
    }

    /**
     * Shows a non-cancelable dialog with a spinner while the register balance loads. Cancel only
     * aborts the balance request. Yes aborts it too, then starts checkAndClose with key.
     */
    private fun showCurrentMoney(key: String) {
        val resources = LibApp.getResourcesFromApp()
        val root = LayoutInflater.from(context).inflate(R.layout.view_current_amount, null, false)
        val progressBar = root.findViewById<ProgressBar>(R.id.progress_bar)
        val amountText = root.findViewById<TextView>(R.id.txt_inner_text)
        // Placeholder text, formatted with the register label instead of an amount. It stays
        // visible if a successful response carries no parsable receipt.
        amountText.text = resources.getString(R.string.dlg_msg_register_balance, resources.getString(R.string.register))
        progressBar.visibility = View.VISIBLE
        amountText.visibility = View.GONE
        // Tagged with TAG_DLG_AMOUNT2 so both dialog buttons can cancel just this request and
        // leave the close requests untouched.
        ApiClient.getRegisterItem(
            TAG_DLG_AMOUNT2,
            LibUtils.getRegisterId(),
            ShiftMoneyCallback(progressBar, amountText, resources)
        )
        val builder = AlertDialogBuilder(context)
        builder.setTitleRes(R.string.dlg_title_close_shift)
            .setCustomView(root)
            .setCancelable2(false)
            .addNegativeButton(android.R.string.cancel, {
                // Cancelling keeps a late balance response from updating the views of a dialog
                // that is already closed.
                ApiClient.cancelRequests(TAG_DLG_AMOUNT2)
            })
            .addPositiveButton(android.R.string.yes, {
                ApiClient.cancelRequests(TAG_DLG_AMOUNT2)
                checkAndClose(key)
            })
            .show2()
    }

    /**
     * Runs only after a successful close with flag true. It fetches the closed shift and prints
     * its cash operation through ShiftAmountCallback.
     */
    private fun fetchShiftInfo(key: String) {
        ApiClient.getShift(
            TAG_DLG_CURR_SHIFT,
            key,
            ShiftAmountCallback()
        )
    }

    private fun showStatus(resId: Int) {
        this.showProgress(LibApp.getResourcesFromApp().getString(resId))
    }

    /**
     * Swaps the buttons for the progress area so the user cannot start a second close while one is
     * running. showButtons undoes this.
     */
    private fun showProgress(statusText: String) {
        this.statusText.text = statusText
        progressContainer.visibility = View.VISIBLE
        closeButton.visibility = View.GONE
        moneyButton.visibility = View.GONE
    }

    /**
     * Builds the close body in three layers: location {lat, lng} inside device {os, os_ver, type,
     * ip, location} inside body {close, device}. It then asks for the IP location first, and
     * LocationRequestCallback posts the close. flag is passed through to createShiftCloseCallback,
     * which decides whether the cash operation is printed.
     */
    private fun sendCloseShiftRequest(key: String, flag: Boolean) {
        showStatus(R.string.sending_data)
        val location = JSONObject()
        // org.json rejects NaN or infinite doubles, so bad coordinates only print a stack trace,
        // and the request goes on without those fields.
        try {
            location.put("lat", LibUtils.getLatitude())
            location.put("lng", LibUtils.getLongitude())
        } catch (ex: JSONException) {
            ex.printStackTrace()
        }
        val device = JSONObject()
        try {
            device.put("os", "Android")
            device.put("os_ver", Build.VERSION.RELEASE)
            device.put("type", "mobile")
            device.put("ip", LibUtils.getLocalIpAddress())
            device.put("location", location)
        } catch (ex: JSONException) {
            ex.printStackTrace()
        }
        val body = JSONObject()
        try {
            // Close time in seconds, taken when the request is built, before the IP lookup round
            // trip.
            body.put("close", DateUtils.getNowSeconds())
            body.put("device", device)
        } catch (ex: JSONException) {
            ex.printStackTrace()
        }
        // Whether the lookup succeeds or fails, LocationRequestCallback still calls
        // ApiClient.closeShift. Location data only improves the body and never blocks the close.
        ApiClient.getIpLocation(TAG_DLG_CURR_SHIFT, LocationRequestCallback(location, device, body, key, this, flag))
    }

    /**
     * Handles the server's answer to the close. A missing response or "status" not true shows the
     * server "error" text, or "" when the response is null, and keeps the shift. Success logs
     * analytics, clears the stored shift and cached shift list, and optionally prints the cash
     * operation. It then closes the fiscal day, dispatches dlg_close_shift and dismisses.
     */
    private fun createShiftCloseCallback(key: String, flag: Boolean): ApiClient.ResponseCallback {
        return object : ApiClient.ResponseCallback {
            override fun onResponse(response: JSONObject?) {
                // Buttons come back before either branch, so a failed close leaves the dialog
                // ready for another try.
                restoreButtonsOf(this@CloseShiftView)
                if (response == null || !response.optBoolean("status", false)) {
                    ErrorMessageHelper.showErrorMessage(if (response != null) response.optString("error", "") else "")
                    return
                }
                val title = LibApp.getResourcesFromApp().getString(R.string.shift_closed, LibUtils.getShiftNumber())
                AnalyticsLogger.logAsync("shift_closed", "shift_name", title)
                EventTracker.trackEventPairs("papp_shift_close", "number", LibUtils.getShiftNumber())
                // Local shift state is cleared before the fiscal day close and the dismiss, so
                // later screens see no open shift even if the dialog is gone.
                LibUtils.clearShift()
                LibCache.saveShifts(ArrayList<CashShift>())
                // Only handleImagePayment passes false, when it has already printed a
                // server-supplied image.
                if (flag) {
                    fetchCashAmountOf(this@CloseShiftView, key)
                }
                FiscalService.getInstance().closeDay(LibUtils.getName(), null)
                dispatchActionOf(this@CloseShiftView, R.id.dlg_close_shift, args)
                runOnDismiss()
            }

            /**
             * Network failures show and log the Volley error and keep the shift open locally.
             */
            override fun onErrorResponse(error: VolleyError) {
                ErrorMessageHelper.showError(error)
                AppLogger.logVolleyError(error)
                restoreButtonsOf(this@CloseShiftView)
            }
        }
    }

    /**
     * Reverses showProgress. Every provider callback calls it through restoreButtonsOf before
     * showing results.
     */
    private fun showButtons() {
        progressContainer.visibility = View.GONE
        closeButton.visibility = View.VISIBLE
        moneyButton.visibility = View.VISIBLE
    }

    /**
     * Unlike showMessageDialog, this dialog is explicitly cancelable. It carries the UPOS errors.
     */
    private fun showErrorDialog(title: String, message: String) {
        AlertDialogBuilder(context)
            .setMessage(message)
            .setTitle(title)
            .addPositiveButton(R.string.ok)
            .setCancelable2(true)
            .show2()
    }

    /**
     * Dispatches on the KKT type code to the routine that prints or requests the device's close
     * report. Each routine calls sendCloseShiftRequest itself when it finishes. Types 2, 10 and
     * any unlisted value skip the device step and reach the closing call at the end of the method
     * directly.
     */
    private fun handlePaymentType(key: String) {
        when (KktHelper.getKktType()) {
            0 -> {
                handleAcquiringCheck(key)
                return
            }

            1 -> {
                handleCashPayment(key)
                return
            }

            // No device step; falls out of the when to the direct close request.
            2 -> {
            }

            3 -> {
                handleMicroUAPayment(key)
                return
            }

            4 -> {
                handleReportPayment(key)
                return
            }

            5 -> {
                handleShiftErrors(key)
                return
            }

            6 -> {
                handleStatusPayment(key)
                return
            }

            7 -> {
                handleResultPayment(key)
                return
            }

            8 -> {
                handleResultPaymentAlt(key)
                return
            }

            9 -> {
                handleSimplePayment(key)
                return
            }

            // Same as type 2: goes straight to the close request.
            10 -> {
            }

            11 -> {
                // The callback is built first, and its constructor switches the dialog into
                // progress mode before the platform receives it.
                LibApp.getPlatform().setContent(createUposCallback(key))
                return
            }

            12 -> {
                handleActivityPayment(key)
                return
            }

            13 -> {
                handleImagePayment(key)
                return
            }

            else -> {
            }
        }
        // Reached only by cases that do not return: 2, 10 and else.
        sendCloseShiftRequest(key, true)
    }

    /**
     * Checks the cashbox before closing. A non-empty "Errors" array shows its first entry's Code,
     * -1 if missing, and its Text, and stops. An empty or absent array proceeds to the close. A
     * null response shows a generic cashbox error and stops.
     */
    private fun handleShiftErrors(key: String) {
        showStatus(R.string.checking_cashbox)
        WebKassaApi.fetchCashboxInfo(TAG_DLG_CURR_SHIFT, true, object : ApiClient.ResponseCallback {
            override fun onResponse(response: JSONObject?) {
                restoreButtonsOf(this@CloseShiftView)
                if (response != null) {
                    val errors = response.optJSONArray("Errors")
                    // Only the first error is shown; later entries in the array are ignored.
                    if (errors != null && errors.length() > 0) {
                        val firstError = errors.optJSONObject(0)
                        var errorCode = -1
                        var message = ""
                        if (firstError != null) {
                            errorCode = firstError.optInt("Code", -1)
                            message = firstError.optString("Text", "")
                        }
                        AlertDialogBuilder(getContext())
                            .setTitle(LibApp.getResourcesFromApp().getString(R.string.cashbox_error) + ": " + errorCode)
                            .setMessage(message)
                            .setCancelable2(false)
                            .addPositiveButton(R.string.ok)
                            .show2()
                        return
                    }
                    // No errors reported, so the server close goes ahead with flag true.
                    sendCloseShiftRequest(key, true)
                    return
                }
                // The title and the message both use the cashbox_error string.
                AlertDialogBuilder(getContext())
                    .setTitleRes(R.string.cashbox_error)
                    .setMessageRes(R.string.cashbox_error)
                    .setCancelable2(false)
                    .addPositiveButton(R.string.ok)
                    .show2()
            }

            override fun onErrorResponse(error: VolleyError) {
                restoreButtonsOf(this@CloseShiftView)
                val errorMessage = error.message
                // An empty Volley message falls back to error.toString(), so the dialog never
                // shows a blank message.
                val displayMessage = if (!TextUtils.isEmpty(errorMessage)) ErrorMessageHelper.translateKey(errorMessage) else error.toString()
                AlertDialogBuilder(getContext())
                    .setTitleRes(R.string.cashbox_error)
                    .setMessage(displayMessage)
                    .setCancelable2(false)
                    .addPositiveButton(R.string.ok)
                    .show2()
            }
        })
    }

    /**
     * Prints the device report asynchronously. Success continues to the server close. Failure
     * shows the message, or the unknown-error text when empty, and keeps the shift open.
     */
    private fun handleAcquiringCheck(key: String) {
        showStatus(R.string.creating_report)
        AtolUtils.printReportAsync(context, LibUtils.getName(), object : AtolUtils.OperationCallback {
            override fun onError(code: Int, message: String) {
                restoreButtonsOf(this@CloseShiftView)
                showMessageOf(this@CloseShiftView, getContext().getString(R.string.error), textOrDefaultOf(this@CloseShiftView, message))
            }

            override fun onSuccess() {
                restoreButtonsOf(this@CloseShiftView)
                sendCloseShiftRequest(key, true)
            }
        })
    }

    /**
     * Same success and failure handling as handleAcquiringCheck, but the daily report goes through
     * FiscalUtils.
     */
    private fun handleCashPayment(key: String) {
        showStatus(R.string.creating_report)
        FiscalUtils.printDailyReport(object : FiscalUtils.Callback {
            override fun onError(code: Int, message: String) {
                restoreButtonsOf(this@CloseShiftView)
                showMessageOf(this@CloseShiftView, getContext().getString(R.string.error), textOrDefaultOf(this@CloseShiftView, message))
            }

            override fun onSuccess() {
                restoreButtonsOf(this@CloseShiftView)
                sendCloseShiftRequest(key, true)
            }
        })
    }

    /**
     * Closes all shifts through CheckboxManager. The error dialog title carries the provider's
     * code after the word "error".
     */
    private fun handleStatusPayment(key: String) {
        showStatus(R.string.checking_in_progress)
        CheckboxManager.closeAllShifts(object : CheckboxManager.Callback {
            override fun onError(code: String, message: String) {
                restoreButtonsOf(this@CloseShiftView)
                showMessageOf(this@CloseShiftView, getContext().getString(R.string.error) + " " + code, textOrDefaultOf(this@CloseShiftView, message))
            }

            override fun onSuccess(response: JSONObject) {
                restoreButtonsOf(this@CloseShiftView)
                // "status" false shows result_desc, but the server close below still runs.
                if (!response.optBoolean("status", false)) {
                    val message = response.optString("result_desc", "")
                    showMessageOf(this@CloseShiftView, getContext().getString(R.string.error), textOrDefaultOf(this@CloseShiftView, message))
                }
                sendCloseShiftRequest(key, true)
            }
        })
    }

    /**
     * A false "status" shows result_data.message, or the unknown-error text, and then still sends
     * the server close. Only onError stops the flow.
     */
    private fun handleResultPayment(key: String) {
        showStatus(R.string.operation_status)
        Ofd24Client.closeShift(object : Ofd24Client.ResultCallback {
            override fun onError(code: String, message: String) {
                restoreButtonsOf(this@CloseShiftView)
                showMessageOf(this@CloseShiftView, getContext().getString(R.string.error) + " " + code, textOrDefaultOf(this@CloseShiftView, message))
            }

            override fun onSuccess(response: JSONObject) {
                restoreButtonsOf(this@CloseShiftView)
                if (!response.optBoolean("status", false)) {
                    var message = ""
                    val resultData = response.optJSONObject("result_data")
                    if (resultData != null) {
                        val text = resultData.optString("message", "")
                        if (text != null) {
                            message = text
                        }
                    }
                    showMessageOf(this@CloseShiftView, getContext().getString(R.string.error), textOrDefaultOf(this@CloseShiftView, message))
                }
                sendCloseShiftRequest(key, true)
            }
        })
    }

    /**
     * Mirrors handleResultPayment step for step, using OfdClient and its callback type.
     */
    private fun handleResultPaymentAlt(key: String) {
        showStatus(R.string.operation_status)
        OfdClient.closeShift(object : OfdClient.OfdCallback {
            override fun onError(code: String, message: String) {
                restoreButtonsOf(this@CloseShiftView)
                showMessageOf(this@CloseShiftView, getContext().getString(R.string.error) + " " + code, textOrDefaultOf(this@CloseShiftView, message))
            }

            override fun onSuccess(response: JSONObject) {
                restoreButtonsOf(this@CloseShiftView)
                if (!response.optBoolean("status", false)) {
                    var message = ""
                    val resultData = response.optJSONObject("result_data")
                    if (resultData != null) {
                        val text = resultData.optString("message", "")
                        if (text != null) {
                            message = text
                        }
                    }
                    showMessageOf(this@CloseShiftView, getContext().getString(R.string.error), textOrDefaultOf(this@CloseShiftView, message))
                }
                sendCloseShiftRequest(key, true)
            }
        })
    }

    /**
     * On success the response body is not inspected; any success goes on to the server close.
     */
    private fun handleSimplePayment(key: String) {
        showStatus(R.string.operation_simple)
        WelvarioApi.tryCloseShift(object : WelvarioApi.Callback {
            override fun onError(code: String, message: String) {
                restoreButtonsOf(this@CloseShiftView)
                showMessageOf(this@CloseShiftView, getContext().getString(R.string.error) + " " + code, textOrDefaultOf(this@CloseShiftView, message))
            }

            override fun onSuccess(response: JSONObject) {
                restoreButtonsOf(this@CloseShiftView)
                sendCloseShiftRequest(key, true)
            }
        })
    }

    /**
     * Prints the shift report, and on success goes on to the server close.
     */
    private fun handleMicroUAPayment(key: String) {
        showStatus(R.string.creating_report)
        MicroUaApi.printShiftReport(object : MicroUaApi.ResultCallback {
            override fun onError(code: String, message: String) {
                restoreButtonsOf(this@CloseShiftView)
                showMessageOf(this@CloseShiftView, getContext().getString(R.string.error) + " " + code, textOrDefaultOf(this@CloseShiftView, message))
                // Failures are also tracked as an analytics event, with the code and description
                // in one string.
                EventTracker.trackEventPairs("papp_shift_close", "MicroUA error", "code>>$code; Desc>>$message")
            }

            override fun onDone() {
                restoreButtonsOf(this@CloseShiftView)
                sendCloseShiftRequest(key, true)
            }
        })
    }

    /**
     * On success, prints the report found at body.result.report when every level is present. The
     * server close runs either way.
     */
    private fun handleReportPayment(key: String) {
        showStatus(R.string.dlg_msg_report_receiving)
        AmanUtils.closeShift(object : AmanUtils.Callback {
            override fun onFailure(code: String, message: String) {
                restoreButtonsOf(this@CloseShiftView)
                showMessageOf(this@CloseShiftView, getContext().getString(R.string.error) + " " + code, textOrDefaultOf(this@CloseShiftView, message))
            }

            override fun onSuccess(response: JSONObject) {
                restoreButtonsOf(this@CloseShiftView)
                // Safe calls make any missing level yield null, which skips printing but not the
                // close.
                val body = response.optJSONObject("body")
                val result = body?.optJSONObject("result")
                val report = result?.optJSONObject("report")
                if (report != null) {
                    ReceiptPrinter.printReport(report, true, AmanUtils.getUniqueNumber(), AmanUtils.getRegistrationNumber(), AmanUtils.getIdentityNumber())
                }
                sendCloseShiftRequest(key, true)
            }
        })
    }

    /**
     * Prints the "pf_image" payload from the close response when present. Its flag tells the
     * server close whether to print the cash operation too.
     */
    private fun handleImagePayment(key: String) {
        showStatus(R.string.creating_report)
        BraleraApi.closeShift(object : BraleraApi.Callback {
            override fun onError(code: String, message: String) {
                restoreButtonsOf(this@CloseShiftView)
                showMessageOf(this@CloseShiftView, getContext().getString(R.string.error) + " " + code, textOrDefaultOf(this@CloseShiftView, message))
            }

            override fun onSuccess(response: JSONObject) {
                restoreButtonsOf(this@CloseShiftView)
                val imageData = response.optString("pf_image", "")
                // A value with no comma counts as empty. For "x,y", parts[1] is "y"; for "a,b,c",
                // only "b" is printed.
                val isImageEmpty = TextUtils.isEmpty(imageData) || !imageData.contains(",")
                if (!isImageEmpty) {
                    val parts = imageData.split(",").toTypedArray()
                    ReceiptPrinter.printImage(parts[1], true)
                }
                // Passes isImageEmpty as the flag: a printed image gives false, so fetchShiftInfo
                // is skipped; no image gives true.
                sendCloseShiftOf(this@CloseShiftView, key, isImageEmpty)
            }
        })
    }

    /**
     * Sends the server close first, then launches the report activity with request code 3 when an
     * intent is available. The close does not wait for that activity.
     */
    private fun handleActivityPayment(key: String) {
        sendCloseShiftRequest(key, true)
        val intent = FenrivioIntents.buildReportCloseIntent(context)
        if (intent != null) {
            (context as Activity).startActivityForResult(intent, 3)
        }
    }

    /**
     * Entry point from the balance confirmation; forwards to closeByProvider.
     */
    private fun checkAndClose(key: String) {
        this.closeByProvider(key)
    }

    /**
     * Provider order matters: the Sber flag is checked before Zpos, and only when neither is
     * active does the KKT type switch run.
     */
    private fun closeByProvider(key: String) {
        if (AppInfo2.isSberUsed()) {
            runUposCheckTotal()
            return
        }
        if (ZposOperations.isZposUsed()) {
            closeWithCardTerminal(key)
            return
        }
        handlePaymentType(key)
    }

    /**
     * The terminal operation must succeed before the KKT switch runs. Failures stop the close, as
     * a toast for code "990" or as the terminal's result dialog for any other code.
     */
    private fun closeWithCardTerminal(key: String) {
        ZposOperations.startSimpleOperation(context) { result ->
            if (result.isSuccess) {
                handlePaymentType(key)
            } else if (result.code == "990") {
                LibUtils.showToastText(context, result.message, 0)
            } else {
                ZposOperations.showOperationResult(context, result)
            }
        }
    }

    /**
     * These *Of helpers forward to the given dialog instance. Anonymous callbacks and the nested
     * callback classes reach private members through them.
     */
    private fun textOrDefaultOf(dialog: CloseShiftView, text: String): String {
        return dialog.orEmptyText(text)
    }

    private fun showMessageOf(dialog: CloseShiftView, title: String, message: String) {
        dialog.showMessageDialog(title, message)
    }

    private fun getContext(): Context {
        return context
    }

    private fun getConnection(): ServiceConnection {
        return serviceConnection
    }

    private fun getShiftId(): String {
        return shiftId
    }

    private fun isBound(): Boolean {
        return serviceBound
    }

    private fun sendCloseShiftOf(dialog: CloseShiftView, key: String, flag: Boolean) {
        dialog.sendCloseShiftRequest(key, flag)
    }

    private fun dispatchActionOf(dialog: CloseShiftView, actionId: Int, bundle: Bundle?) {
        dialog.sendEvent(actionId, bundle)
    }

    private fun restoreButtonsOf(dialog: CloseShiftView) {
        dialog.showButtons()
    }

    private fun fetchCashAmountOf(dialog: CloseShiftView, key: String) {
        dialog.fetchShiftInfo(key)
    }

    private fun createCloseListenerOf(dialog: CloseShiftView, key: String, flag: Boolean): ApiClient.ResponseCallback {
        return dialog.createShiftCloseCallback(key, flag)
    }

    private fun showErrorOf(dialog: CloseShiftView, title: String, message: String) {
        dialog.showErrorDialog(title, message)
    }

    private fun setStatusTextOf(dialog: CloseShiftView, text: String) {
        dialog.statusText.text = text
    }

    private fun handleUposMessageOf(dialog: CloseShiftView, message: String) {
        dialog.handleUposMessage(message)
    }

    /**
     * An empty id is not saved, so a restored dialog reads the "" default again in init.
     */
    override fun onSaveState(outState: Bundle) {
        if (!TextUtils.isEmpty(this.shiftId)) {
            outState.putString(ARG_SHIFT_ID, this.shiftId)
        }
        super.onSaveState(outState)
    }

    /**
     * Replaces null or empty provider messages with the unknown-error string, so error dialogs
     * never show blank text.
     */
    private fun orEmptyText(text: String): String {
        return if (TextUtils.isEmpty(text)) LibApp.getResourcesFromApp().getString(R.string.unknown_error) else text
    }

    /**
     * Plain OK dialog with the builder's default cancelability; it carries the provider errors.
     */
    private fun showMessageDialog(title: String, message: String) {
        AlertDialogBuilder(context)
            .setTitle(title)
            .setMessage(message)
            .addPositiveButton(R.string.ok)
            .show2()
    }

    /**
     * Callback given to the platform for KKT type 11. onError2 shows the error and keeps the
     * shift; onSuccess continues to the server close.
     */
    private fun createUposCallback(key: String): PaymentCallback {
        showStatus(R.string.creating_report)
        return object : PaymentCallback {
            override fun onError2(error: String) {
                restoreButtonsOf(this@CloseShiftView)
                showMessageOf(this@CloseShiftView, getContext().getString(R.string.error), textOrDefaultOf(this@CloseShiftView, error))
            }

            override fun onSuccess() {
                restoreButtonsOf(this@CloseShiftView)
                sendCloseShiftRequest(key, true)
            }
        }
    }

    /**
     * Parses the final UPOS reply. ERROR defaults to 0 when it is missing or not a number. On 0,
     * the CHEQUE text is printed as one line if non-empty, then the close is sent. Any other code
     * shows an error dialog with the code in its title.
     */
    private fun handleUposMessage(json: String) {
        Log.v(TAG_DLG_CURR_SHIFT, "MessageFromUPOS >> $json")
        try {
            val response = JSONObject(json)
            // For example, {"ERROR":"99"} yields 99, and {"CHEQUE":"..."} with no ERROR field
            // yields 0 and counts as success.
            val error = Money.parseIntOrDefault(response.optString("ERROR", "0"), 0)
            if (error == 0) {
                val cheque = response.optString("CHEQUE", "")
                if (cheque.isNotEmpty()) {
                    val receiptLines = ArrayList<String>()
                    receiptLines.add(cheque)
                    ReceiptPrinter.printLineList(receiptLines, true)
                }
                // Uses the dialog's own shiftId, because the Sber path starts from
                // runUposCheckTotal, which takes no key.
                sendCloseShiftRequest(getShiftId(), true)
                return
            } else {
                // Default text for any code other than 99 and 2000, which have their own fixed
                // messages below.
                var message: String = "Неизвесная ошибка"
                when (error) {
                    99 -> message = "Нет связи с терминалом приема платежей"
                    2000 -> message = "Операция отменена пользователем"
                }
                showErrorOf(this@CloseShiftView, "Ошибка сверки итогов: $error", message)
            }
        } catch (ex: JSONException) {
            // Malformed JSON only prints a stack trace. The caller has already restored the
            // buttons, so the dialog stays usable.
            ex.printStackTrace()
        }
    }

    /**
     * Runs the total check on the bound service. The three listener methods are used as progress,
     * result and failure. Each posts to the UI thread before touching views.
     */
    private fun runUposCheckTotal() {
        Log.v("TAG", "RfgMain onPaymentSberCheckTotal")
        // Before onServiceConnected has run, the call returns without progress or message.
        if (usbService == null) {
            return
        }
        showProgress("UPOS Client")
        // The service reports through a KeyValueStore, imported here as SberCallback, whose method
        // names do not match their roles in this flow.
        usbService?.checkTotal(object : SberCallback {
            // Progress update: only the status text changes, and the buttons stay hidden.
            override fun delete(status: String, message: String) {
                (getContext() as Activity).runOnUiThread {
                    setStatusTextOf(this@CloseShiftView, message)
                }
            }

            // Final reply: the buttons come back, and the message is parsed as the UPOS JSON.
            override fun update(status: String, message: String) {
                (getContext() as Activity).runOnUiThread {
                    restoreButtonsOf(this@CloseShiftView)
                    handleUposMessageOf(this@CloseShiftView, message)
                }
            }

            // Operation failure: the buttons come back, and the dialog title shows the status.
            override fun put(status: String, error: String) {
                (getContext() as Activity).runOnUiThread {
                    restoreButtonsOf(this@CloseShiftView)
                    showErrorOf(this@CloseShiftView, "Ошибка операции: $status", error)
                }
            }
        })
    }

    /**
     * Prints the cash operation for the closed shift, with moneyEnd defaulting to 0.0. Failures
     * and unparsable data are only logged or ignored, because the shift is already closed by then.
     */
    private class ShiftAmountCallback() : ApiClient.ResponseCallback {
        public override fun onResponse(response: JSONObject?) {
            if (response != null && response.optBoolean("status", false)) {
                val shift = CashShift.fromJson(response.optJSONObject("data"))
                if (shift != null) {
                    ReceiptPrinter.printCashOperation(shift, shift.moneyEnd ?: 0.0)
                }
            }
        }

        public override fun onErrorResponse(error: VolleyError) {
            AppLogger.logVolleyError(error)
        }
    }

    /**
     * Fills the balance dialog with the fetched register amount. It holds the views directly, so
     * it can update them without a reference to the dialog.
     */
    private class ShiftMoneyCallback(
        private val bar: ProgressBar,
        private val view: TextView,
        private val resources: Resources
    ) : ApiClient.ResponseCallback {
        public override fun onResponse(response: JSONObject?) {
            bar.visibility = View.GONE
            view.visibility = View.VISIBLE
            // Success with a parsable receipt shows the formatted amount. Success without one
            // leaves the placeholder text set in showCurrentMoney.
            if (response != null && response.optBoolean("status", false)) {
                val receipt = Receipt2.fromJson(response.optJSONObject("data"))
                if (receipt != null) {
                    view.text = resources.getString(R.string.dlg_msg_register_balance, Money.formatAmount(receipt.money))
                    return
                }
                // No error dialog in this case, because the server reported success.
                return
            }
            ErrorMessageHelper.showErrorMessage(if (response == null) "" else response.optString("error", ""))
        }

        public override fun onErrorResponse(error: VolleyError) {
            ErrorMessageHelper.showError(error)
            AppLogger.logVolleyError(error)
            bar.visibility = View.GONE
            view.visibility = View.VISIBLE
        }
    }

    /**
     * Finishes the body built by sendCloseShiftRequest and posts the close. closeSum holds the
     * shift key, and bg holds the flag for createShiftCloseCallback.
     */
    private class LocationRequestCallback(
        private val locationJson: JSONObject,
        private val deviceJson: JSONObject,
        private val requestJson: JSONObject,
        private val closeSum: String,
        private val view: CloseShiftView,
        private val bg: Boolean
    ) : ApiClient.ResponseCallback {
        /**
         * Applies the lookup in priority order, with later values overriding earlier ones: device
         * coordinates, then the response's lat and lon, then a non-zero fix from
         * LibUtils.getLocation(). For example, a response lat of 55.7 with a fix latitude of 0.0
         * keeps 55.7, while a fix latitude of 55.75 replaces it.
         */
        public override fun onResponse(response: JSONObject?) {
            if (response != null) {
                var ipAddress = LibUtils.getLocalIpAddress()
                if (ipAddress == null) {
                    ipAddress = ""
                }
                // The IP from the response's "query" field replaces the local address; a null
                // local address falls back to "".
                ipAddress = response.optString("query", ipAddress)
                var lat = response.optDouble("lat", LibUtils.getLatitude())
                var lng = response.optDouble("lon", LibUtils.getLongitude())
                val location: Location? = LibUtils.getLocation()
                // A zero coordinate is treated as no fix, so each axis is overridden separately.
                if (location != null) {
                    if (location.latitude != 0.0) {
                        lat = location.latitude
                    }
                    if (location.longitude != 0.0) {
                        lng = location.longitude
                    }
                }
                try {
                    this.locationJson.put("lat", lat)
                    this.locationJson.put("lng", lng)
                    this.deviceJson.put("ip", ipAddress)
                    this.deviceJson.put("location", this.locationJson)
                } catch (ex: JSONException) {
                    ex.printStackTrace()
                }
            }
            // Runs even when the response is null, so the body always carries the device object
            // before the close is posted.
            try {
                this.requestJson.put("device", this.deviceJson)
            } catch (ex2: JSONException) {
                ex2.printStackTrace()
            }
            // The close goes to the key carried in closeSum.
            ApiClient.closeShift(
                TAG_DLG_CURR_SHIFT,
                this.closeSum,
                this.requestJson,
                view.createCloseListenerOf(view, this.closeSum, this.bg)
            )
        }

        /**
         * A failed lookup still closes, keeping the coordinates and IP from sendCloseShiftRequest.
         * This path takes the shift id from the dialog's shiftId, not from closeSum.
         */
        public override fun onErrorResponse(error: VolleyError) {
            AppLogger.logVolleyError(error)
            ApiClient.closeShift(
                TAG_DLG_CURR_SHIFT,
                this.view.getShiftId(),
                this.requestJson,
                this.view.createCloseListenerOf(this.view, this.closeSum, this.bg)
            )
        }
    }

    /**
     * TAG_DLG_CURR_SHIFT tags the close-related requests and log lines. TAG_DLG_AMOUNT2 tags only
     * the balance request, so it can be cancelled on its own.
     */
    companion object {
        private const val ARG_SHIFT_ID = "arg_shift_id"
        private const val TAG_DLG_CURR_SHIFT = "DlgCurrentShift"
        private const val TAG_DLG_AMOUNT2 = "DlgCurrentShiftMoney"
    }
}
