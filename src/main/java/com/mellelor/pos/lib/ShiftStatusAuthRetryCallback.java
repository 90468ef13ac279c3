/*
 * Completes the token refresh that ShiftStatusCallback starts on error code 2. If the refresh
 * reply has a non-empty Errors array, the caller gets the original failed reply. Otherwise
 * fetchCashboxStatus runs again with the saved URL, print flag and caller callback, and the new
 * request picks up the token just stored. Volley errors go to the caller.
 */
package com.mellelor.pos.lib;

import org.json.JSONObject;

class ShiftStatusAuthRetryCallback implements ApiClient.ResponseCallback {
    final ShiftStatusCallback outer;
    final JSONObject originalResponse;

    ShiftStatusAuthRetryCallback(ShiftStatusCallback shiftStatusCallback, JSONObject originalResponse) {
        this.outer = shiftStatusCallback;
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
        // A null refresh reply counts as success, so the X report is requested again.
        boolean success = true;
        if (response != null) {
            org.json.JSONArray errors = response.optJSONArray("Errors");
            if (errors != null && errors.length() > 0) success = false;
        }
        if (!success) {
            if (outer.callback != null) outer.callback.onResponse(originalResponse);
        } else {
            WebKassaApi.fetchCashboxStatus(outer.url, outer.flag, outer.callback);
        }
    }
}
