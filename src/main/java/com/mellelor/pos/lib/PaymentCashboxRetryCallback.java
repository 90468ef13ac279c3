/*
 * Resends a cash operation once the Z report that PaymentCallback requested on error code 11 has
 * come back. If the Z report reply has a non-empty Errors array, the caller gets the original code
 * 11 reply. Any other reply calls sendCashOperation again with the saved arguments, including null
 * or the empty object CashboxInfoCallback passes on code 12. Volley errors go to the caller's
 * error handler.
 */
package com.mellelor.pos.lib;

import org.json.JSONObject;

class PaymentCashboxRetryCallback implements ApiClient.ResponseCallback {
    final PaymentCallback outer;
    final JSONObject originalResponse;

    PaymentCashboxRetryCallback(PaymentCallback paymentCallback, JSONObject originalResponse) {
        this.outer = paymentCallback;
        this.originalResponse = originalResponse;
    }

    @Override
    public void onResponse(Object response) {
        handleResponse((JSONObject) response);
    }
    @Override
    public void onErrorResponse(com.android.volley.VolleyError error) {
        if (outer.callback != null) outer.callback.onErrorResponse(error);
    }
    public void handleResponse(JSONObject response) {
        // A null reply counts as success and the operation is resent.
        boolean success = true;
        if (response != null) {
            org.json.JSONArray errors = response.optJSONArray("Errors");
            if (errors != null && errors.length() > 0) success = false;
        }
        if (!success) {
            if (outer.callback != null) outer.callback.onResponse(originalResponse);
        } else {
            WebKassaApi.sendCashOperation(outer.url, outer.externalCheckNumber, outer.sum, outer.operationType, outer.callback);
        }
    }
}
