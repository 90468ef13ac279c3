/*
 * Handles replies to cash operations sent by sendCashOperation and keeps every argument of that
 * call so the operation can be repeated. The first entry of a non-empty Errors array decides the
 * path. Code 2 refreshes the token through PaymentAuthRetryCallback, and code 11 requests and
 * prints a Z report through fetchCashboxInfo with PaymentCashboxRetryCallback; both then resend.
 * Any other code, an empty Errors array or a null reply goes straight to the caller.
 */
package com.mellelor.pos.lib;

import app.log.AppLogger;

import org.json.JSONArray;
import org.json.JSONObject;

class PaymentCallback implements ApiClient.ResponseCallback {

    final String                    url;
    final ApiClient.ResponseCallback callback;
    final String                    externalCheckNumber;
    /**
     * Unrounded; sendCashOperation rounds it again each time it builds a request.
     */
    final double                    sum;
    final long                      operationType;

    PaymentCallback(String url, ApiClient.ResponseCallback callback,
                          String externalCheckNumber, double sum, long operationType) {
        this.url                 = url;
        this.callback            = callback;
        this.externalCheckNumber = externalCheckNumber;
        this.sum                 = sum;
        this.operationType       = operationType;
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
                    // -1 when Code is missing, which matches no branch and reaches the caller.
                    int code = error.optInt("Code", -1);
                    if (code == 2) {
                        // refresh token then retry; don't call callback until retry completes
                        WebKassaApi.refreshTokenAndRetry(url, new PaymentAuthRetryCallback(this, response));
                        return;
                    } else if (code == 11) {
                        // The Z report goes through CashboxInfoCallback, which prints it and may
                        // itself refresh the token on code 2 before this retry callback sees the
                        // result; a code 12 reply arrives here as an empty object and counts as
                        // success.
                        WebKassaApi.fetchCashboxInfo(url, true, new PaymentCashboxRetryCallback(this, response));
                        return;
                    }
                }
            }
        }

        if (callback != null) {
            callback.onResponse(response);
        }
    }
}
