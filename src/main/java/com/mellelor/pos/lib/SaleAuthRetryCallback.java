/*
 * Continues a check send after SaleCallback met error code 2 and refreshed the token. If the
 * refresh reply has a non-empty Errors array, the caller gets the original failed reply. Otherwise
 * the check is rebuilt from the saved receipt and return basis details and sent again with the new
 * token. Volley errors reach the caller.
 */
package com.mellelor.pos.lib;

import org.json.JSONObject;

class SaleAuthRetryCallback implements ApiClient.ResponseCallback {
    final SaleCallback outer;
    final JSONObject originalResponse;

    SaleAuthRetryCallback(SaleCallback saleCallback, JSONObject originalResponse) {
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
        // A null refresh reply counts as success, so the check is resent.
        boolean success = true;
        if (response != null) {
            org.json.JSONArray errors = response.optJSONArray("Errors");
            if (errors != null && errors.length() > 0) success = false;
        }
        if (!success) {
            if (outer.callback != null) outer.callback.onResponse(originalResponse);
        } else {
            // Payment documents are passed as null, so the resent check takes its payments from
            // the receipt's split payments or cash sum.
            WebKassaApi.sendCheckWithPayments(outer.url, outer.receipt, null, outer.returnBasisDetails, outer.callback);
        }
    }
}
