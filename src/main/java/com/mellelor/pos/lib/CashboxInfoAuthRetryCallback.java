/*
 * Finishes the token refresh that CashboxInfoCallback starts on error code 2, then either repeats
 * the cashbox info request or gives up. If the refresh reply has a non-empty Errors array, the
 * caller gets the original failed reply. Otherwise fetchCashboxInfo runs again with the saved URL,
 * print flag and caller callback, and its new request carries the token just stored. Volley errors
 * reach the caller's error handler.
 */
package com.mellelor.pos.lib;

import org.json.JSONObject;

class CashboxInfoAuthRetryCallback implements ApiClient.ResponseCallback {
    final CashboxInfoCallback outer;
    final JSONObject originalResponse;

    CashboxInfoAuthRetryCallback(CashboxInfoCallback cashboxInfoCallback, JSONObject originalResponse) {
        this.outer = cashboxInfoCallback;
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
        // A null refresh reply counts as success, so the request is still repeated.
        boolean success = true;
        if (response != null) {
            org.json.JSONArray errors = response.optJSONArray("Errors");
            if (errors != null && errors.length() > 0) success = false;
        }
        if (!success) {
            if (outer.callback != null) outer.callback.onResponse(originalResponse);
        } else {
            WebKassaApi.fetchCashboxInfo(outer.url, outer.flag, outer.callback);
        }
    }
}
