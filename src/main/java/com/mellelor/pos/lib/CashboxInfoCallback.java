/*
 * Handles replies to the Z report request sent by fetchCashboxInfo. Only the first entry of a
 * non-empty Errors array is examined. Code 2 defers everything to a token refresh through
 * CashboxInfoAuthRetryCallback, and code 12 gives the caller an empty JSONObject. Any other code
 * is handled like success. With the print flag set, Data is printed as a shift report before the
 * reply reaches the caller.
 */
package com.mellelor.pos.lib;

import app.log.AppLogger;

import org.json.JSONArray;
import org.json.JSONObject;

import printer2.ReceiptPrinter;

class CashboxInfoCallback implements ApiClient.ResponseCallback {

    final String  url;
    final ApiClient.ResponseCallback callback;
    final boolean                    flag;

    CashboxInfoCallback(String url, ApiClient.ResponseCallback callback, boolean flag) {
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
                    // A missing or non-numeric Code gives -1, which matches no branch and falls
                    // through.
                    int code = error.optInt("Code", -1);
                    if (code == 2) {
                        // Passing this lets the retry reuse url, flag and callback, and the failed
                        // reply is kept to hand back if the refresh also fails.
                        WebKassaApi.refreshTokenAndRetry(url, new CashboxInfoAuthRetryCallback(this, response));
                        return; // defer callback until retry completes
                    } else if (code == 12) {
                        if (callback != null) {
                            // The reply itself is dropped and nothing is printed for this code.
                            callback.onResponse(new JSONObject());
                        }
                        return;
                    }
                }
            }

            // Error codes other than 2 and 12 also reach this point, so a reply that still carries
            // Data is printed even then.
            if (flag) {
                JSONObject data = response.optJSONObject("Data");
                if (data != null) {
                    ReceiptPrinter.printShiftReport(data, true);
                }
            }
        }

        // A null reply is forwarded as null.
        if (callback != null) {
            callback.onResponse(response);
        }
    }
}
