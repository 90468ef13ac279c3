/*
 * Finishes the token refresh that CheckLinesCallback starts on error code 2. If the refresh reply
 * has a non-empty Errors array, the caller gets the original failed reply. Otherwise
 * fetchCheckLines is called again for the same check number, and its request carries the token
 * just stored. Volley errors reach the caller's error handler.
 */
package com.mellelor.pos.lib;

import org.json.JSONObject;

class CheckLinesAuthRetryCallback implements ApiClient.ResponseCallback {
    final CheckLinesCallback outer;
    final JSONObject originalResponse;

    CheckLinesAuthRetryCallback(CheckLinesCallback checkLinesCallback, JSONObject originalResponse) {
        this.outer = checkLinesCallback;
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
        // A null refresh reply counts as success, so the reprint request is still repeated.
        boolean success = true;
        if (response != null) {
            org.json.JSONArray errors = response.optJSONArray("Errors");
            if (errors != null && errors.length() > 0) success = false;
        }
        if (!success) {
            if (outer.callback != null) outer.callback.onResponse(originalResponse);
        } else {
            WebKassaApi.fetchCheckLines(outer.url, outer.externalCheckNumber, outer.callback);
        }
    }
}
