/*
 * Checks a scanned marking code against a remote service and records the outcome in a
 * caller-supplied Bundle. checkMark validates its input, builds a JSON body with a one-element
 * "codes" array and hands it to ApiClient with a callback. The callback either stores a request
 * reference under "arg_true_sign_code_check_req" or writes an error title and message under
 * "arg_dialog_title" and "arg_dialog_msg". getDialogMessage and isDefaultMessage read that message
 * back from the same bundle, so their answers depend on checkMark or its callbacks having written
 * to it first.
 */
package app.barcode;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.mellelor.pos.lib.ApiClient;
import com.mellelor.pos.lib.LibApp;
import com.mellelor.pos.lib.LibUtils;
import com.mellelor.pos.lib.R;

import app.log.AppLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import printer2.DateUtils;
import printer2.Money;

public final class MarkCodeChecker {
    private MarkCodeChecker() {
    }

    /**
     * Sole instance; the private constructor blocks others, though every public method here is
     * static.
     */
    public static final MarkCodeChecker INSTANCE = new MarkCodeChecker();

    /**
     * Returns the stored dialog message, or an empty string when none was put, so callers never
     * receive null.
     */
    public static final String getDialogMessage(Bundle bundle) {
        Intrinsics.checkNotNullParameter(bundle, "bundle");
        String dialogMsg = bundle.getString("arg_dialog_msg");
        return dialogMsg == null ? "" : dialogMsg;
    }

    /**
     * True only when the stored message equals the mark_message string, which the response handler
     * writes for error codes 5 to 9 unless a later check replaced it; an absent message compares
     * unequal.
     */
    public static final boolean isDefaultMessage(Bundle bundle) {
        Intrinsics.checkNotNullParameter(bundle, "bundle");
        return Intrinsics.areEqual(bundle.getString("arg_dialog_msg"), LibApp.getAppContext().getString(R.string.mark_message));
    }

    /**
     * Fills and returns the same bundle that was passed in; the callbacks below write into that
     * instance too, so what the caller sees depends on whether a callback has already run. The
     * response's mrp and smp fields are compared with priceLimit, and they are divided by 100 when
     * shown.
     */
    public static final Bundle checkMark(final String mark, final int priceLimit, final String markType, final Bundle bundle, String tag) {
        Intrinsics.checkNotNullParameter(mark, "mark");
        Intrinsics.checkNotNullParameter(markType, "markType");
        Intrinsics.checkNotNullParameter(bundle, "bundle");
        Intrinsics.checkNotNullParameter(tag, "tag");
        // Without an application context no strings can be loaded, so the bundle comes back
        // untouched.
        Context appContext = LibApp.getAppContext();
        if (appContext == null) {
            return bundle;
        }
        // An empty or null mark is reported locally and no request is sent.
        if (TextUtils.isEmpty(mark)) {
            bundle.putString("arg_dialog_title", appContext.getString(R.string.mark_title));
            bundle.putString("arg_dialog_msg", appContext.getString(R.string.mark_error_empty));
            return bundle;
        }
        // With no sign token the check is skipped silently: no request is sent and no error
        // entries are added.
        if (TextUtils.isEmpty(LibUtils.getTrueSignToken())) {
            return bundle;
        }
        final JSONObject request = new JSONObject();
        JSONArray codes = new JSONArray();
        codes.put(mark);
        try {
        request.put("codes", codes);
        } catch (JSONException e) {
        }
        AppLogger.logVerbose("MARK", "request >> " + request);
        // Both callbacks capture bundle, appContext, markType and priceLimit from this call.
        ApiClient.checkMarkingCodes(tag, request, new ApiClient.ResponseCallback() {

            @Override
            public void onResponse(Object obj) { handleResponse((JSONObject) obj); }

            public void handleResponse(JSONObject resp) {
                String message;
                String dialogMsg = "";
                String reqId = "";
                // stays true unless the code passed every check
                boolean markError = true;
                AppLogger.logVerbose("MARK", "response >> " + resp);
                try {
                    // A null response leaves codesArray null, so the code stays flagged as an
                    // error with an empty message; a missing "codes" key throws and is reported as
                    // a JSON error below.
                    JSONArray codesArray = resp != null ? resp.getJSONArray("codes") : null;
                    if (codesArray != null && codesArray.length() > 0) {
                        // Only the first entry is examined, since the request carried a single
                        // code.
                        JSONObject codeInfo = codesArray.optJSONObject(0);
                        // Error codes 1 to 10 each pick a message; any other value, including a
                        // missing field read as 0, clears the error flag, which the later checks
                        // can set again.
                        switch (codeInfo.optInt("errorCode", 0)) {
                            case 1:
                                dialogMsg = appContext.getString(R.string.mark_error_scanner);
                                markError = true;
                                break;
                            case 2:
                                dialogMsg = appContext.getString(R.string.mark_error_cis_unable);
                                markError = true;
                                break;
                            case 3:
                                dialogMsg = appContext.getString(R.string.mark_error_status);
                                markError = true;
                                break;
                            case 4:
                                dialogMsg = appContext.getString(R.string.mark_warning_cis);
                                markError = true;
                                break;
                            case 5:
                            case 6:
                            case 7:
                            case 8:
                            case 9:
                                dialogMsg = appContext.getString(R.string.mark_message);
                                markError = true;
                                break;
                            case 10:
                                dialogMsg = appContext.getString(R.string.mark_error_unit);
                                markError = true;
                                break;
                            default:
                                markError = false;
                                break;
                        }
                        // The status checks run in order and each replaces message, so the last
                        // failing one wins: for a code that is both sold and not found, the
                        // not-found text is shown.
                        if (codeInfo.optBoolean("sold", false)) {
                            message = appContext.getString(R.string.mark_error_sold);
                            markError = true;
                        } else {
                            message = dialogMsg;
                        }
                        if (codeInfo.optBoolean("isBlocked", false)) {
                            message = appContext.getString(R.string.mark_error_blocked);
                            markError = true;
                        }
                        if (!codeInfo.optBoolean("found", false)) {
                            message = appContext.getString(R.string.mark_error_not_found);
                            markError = true;
                        }
                        String expireDate = codeInfo.optString("expireDate", "");
                        // A non-empty expiry date earlier than now marks the code as expired, and
                        // the formatted date is appended to the text.
                        if (!TextUtils.isEmpty(expireDate) && Money.parseDate(expireDate) < DateUtils.getNowMillis()) {
                            message = appContext.getString(R.string.mark_error_expire) + Money.formatDate(Money.parseDate(expireDate));
                            markError = true;
                        }
                        // Types 04 and 21 also reject a positive mrp below priceLimit: mrp 5000
                        // with limit 10000 gives the low-mrp text plus formatMoney(50.0). An mrp
                        // of 0, or one at or above the limit, keeps the status message.
                        if (!Intrinsics.areEqual(markType, "04") && !Intrinsics.areEqual(markType, "21")) {
                            dialogMsg = message;
                        } else {
                            int mrp = codeInfo.optInt("mrp", 0);
                            if (mrp <= 0 || mrp >= priceLimit) {
                                dialogMsg = message;
                            } else {
                                dialogMsg = appContext.getString(R.string.mark_error_low_mrp) + Money.formatMoney((double) mrp / 100);
                                markError = true;
                            }
                        }
                        // Type 22 instead rejects an mrp above priceLimit: 15000 against 10000
                        // shows formatMoney(150.0). This overrides any status text chosen above.
                        if (Intrinsics.areEqual(markType, "22")) {
                            int maxMrp = codeInfo.optInt("mrp", 0);
                            if (maxMrp > 0 && maxMrp > priceLimit) {
                                dialogMsg = appContext.getString(R.string.mark_error_high_mrp) + Money.formatMoney((double) maxMrp / 100);
                                markError = true;
                            }
                        }
                        // For type 04 the smp check runs after the low-mrp check, so a too-high
                        // smp replaces that message.
                        if (Intrinsics.areEqual(markType, "04")) {
                            int smp = codeInfo.optInt("smp", 0);
                            if (smp > 0 && smp > priceLimit) {
                                dialogMsg = appContext.getString(R.string.mark_error_high_mrp) + Money.formatMoney((double) smp / 100);
                                markError = true;
                            }
                        }
                    }
                } catch (JSONException e) {
                    markError = true;
                    dialogMsg = appContext.getString(R.string.mark_error_json);
                }
                // On success the request id and timestamp are stored as
                // "UUID=<reqId>&Time=<reqTimestamp>", so reqId abc with timestamp 1700 gives
                // "UUID=abc&Time=1700"; missing fields become empty and 0.
                if (!markError) {
                    if (resp != null) {
                        String id = resp.optString("reqId", "");
                        if (id != null) {
                            reqId = id;
                        }
                    }
                    String checkReq = "UUID=" + reqId + "&Time=" + (resp != null ? resp.optLong("reqTimestamp", 0L) : 0L);
                    bundle.putString("arg_true_sign_code_check_req", checkReq);
                } else {
                    bundle.putString("arg_dialog_title", appContext.getString(R.string.mark_title));
                    bundle.putString("arg_dialog_msg", dialogMsg);
                }
            }

            // A transport failure shows the network text followed by the error's string form.
            @Override
            public void onErrorResponse(VolleyError error) {
                AppLogger.logVolleyError(error);
                bundle.putString("arg_dialog_title", appContext.getString(R.string.mark_title));
                bundle.putString("arg_dialog_msg", appContext.getString(R.string.mark_error_network) + " " + error);
            }
        });
        return bundle;
    }

    /**
     * Always reports the checker as enabled.
     */
    public static final boolean isEnabled() {
        return true;
    }
}
