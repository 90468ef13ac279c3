/*
 * Handles replies to the X report request sent by fetchCashboxStatus. Only error code 2 in the
 * first Errors entry is handled, by deferring to ShiftStatusAuthRetryCallback for a token refresh
 * and a repeat. With the print flag set, Data is printed as a shift report with a false second
 * argument, unlike the true that CashboxInfoCallback passes. The reply then reaches the caller.
 */
package com.mellelor.pos.lib;

import app.log.AppLogger;

import org.json.JSONArray;
import org.json.JSONObject;

import printer2.ReceiptPrinter;

class ShiftStatusCallback implements ApiClient.ResponseCallback {

    final String  url;
    final ApiClient.ResponseCallback callback;
    final boolean                    flag;

    ShiftStatusCallback(String url, ApiClient.ResponseCallback callback, boolean flag) {
        this.url      = url;
        this.callback = callback;
        this.flag     = flag;
    }

    @Override
    public void onResponse(Object response) {
        handleResponse((JSONObject) response);
    }

    @Override
    public void onErrorResponse(com.android.volley.VolleyError error) {
        if (callback != null) callback.onErrorResponse(error);
    }

    public void handleResponse(JSONObject response) {
        AppLogger.logVerbose("SSS", "WEBKASSA resp >> " + response);

        if (response != null) {
            JSONArray errors = response.optJSONArray("Errors");
            if (errors != null && errors.length() > 0) {
                JSONObject error = errors.optJSONObject(0);
                if (error != null) {
                    // -1 when Code is missing; every code except 2 falls through to printing and
                    // the caller.
                    int code = error.optInt("Code", -1);
                    if (code == 2) {
                        WebKassaApi.refreshTokenAndRetry(url, new ShiftStatusAuthRetryCallback(this, response));
                        return; // defer callback until retry completes
                    }
                }
            }

            // Printing happens first, so the caller is reached only after printShiftReport
            // returns.
            if (flag) {
                JSONObject data = response.optJSONObject("Data");
                if (data != null) {
                    ReceiptPrinter.printShiftReport(data, false);
                }
            }
        }

        if (callback != null) {
            callback.onResponse(response);
        }
    }
}
