/*
 * Continues a cash operation after PaymentCallback met error code 2 and asked for a token refresh.
 * If the refresh reply has a non-empty Errors array, the caller gets the original failed reply.
 * Otherwise sendCashOperation runs again with the saved URL, check number, unrounded sum and
 * operation type, so the new request carries the token just stored. Volley errors reach the caller
 * unchanged.
 */
package com.mellelor.pos.lib;

import org.json.JSONObject;

class PaymentAuthRetryCallback implements ApiClient.ResponseCallback {
    final PaymentCallback outer;
    final JSONObject originalResponse;

    PaymentAuthRetryCallback(PaymentCallback paymentCallback, JSONObject originalResponse) {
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
        // A null refresh reply counts as success, and the operation is resent.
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
