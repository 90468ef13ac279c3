/*
 * Resends a check once the Z report that SaleCallback requested on error code 11 has returned. If
 * the Z report reply has a non-empty Errors array, the caller gets the original code 11 reply. Any
 * other reply, null included, rebuilds the check from the saved receipt and return basis details.
 * Volley errors reach the caller's error handler.
 */
package com.mellelor.pos.lib;

import org.json.JSONObject;

class SaleCashboxRetryCallback implements ApiClient.ResponseCallback {
    final SaleCallback outer;
    final JSONObject originalResponse;

    SaleCashboxRetryCallback(SaleCallback saleCallback, JSONObject originalResponse) {
        this.outer = saleCallback;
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
        boolean success = true;
        if (response != null) {
            org.json.JSONArray errors = response.optJSONArray("Errors");
            if (errors != null && errors.length() > 0) success = false;
        }
        if (!success) {
            if (outer.callback != null) outer.callback.onResponse(originalResponse);
        } else {
            // Null payment documents mean the resent payments come from the receipt itself, not
            // from any documents given to the first send.
            WebKassaApi.sendCheckWithPayments(outer.url, outer.receipt, null, outer.returnBasisDetails, outer.callback);
        }
    }
}
