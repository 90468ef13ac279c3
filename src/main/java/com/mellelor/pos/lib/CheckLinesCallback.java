/*
 * Handles replies to the ticket reprint request sent by fetchCheckLines and keeps the returned
 * print lines in WebKassaApi's cache. Error code 2 in the first Errors entry hands control to
 * CheckLinesAuthRetryCallback, which refreshes the token and repeats the request for the same
 * check number. No other code is treated specially. Otherwise Data.Lines is stored with
 * setTicketPrintFormat, so the cache is updated before the caller receives the unchanged reply.
 */
package com.mellelor.pos.lib;

import app.log.AppLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CheckLinesCallback implements ApiClient.ResponseCallback {

    final String                    url;
    final ApiClient.ResponseCallback callback;
    /**
     * Kept only so that a retry after a token refresh can ask for the same check again.
     */
    final String                    externalCheckNumber;

    CheckLinesCallback(String url, ApiClient.ResponseCallback callback, String externalCheckNumber) {
        this.url  = url;
        this.callback = callback;
        this.externalCheckNumber = externalCheckNumber;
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
                    // Only code 2 is acted on; a missing Code gives -1, and every other code falls
                    // through to the Data handling below.
                    int code = error.optInt("Code", -1);
                    if (code == 2) {
                        WebKassaApi.refreshTokenAndRetry(url, new CheckLinesAuthRetryCallback(this, response));
                        return; // defer callback until retry completes
                    }
                }
            }

            // Extract and store ticket print format lines from Data
            JSONObject data = response.optJSONObject("Data");
            if (data != null) {
                try {
                    // getJSONArray throws when Lines is missing or not an array; the exception is
                    // printed, the cache keeps its earlier lines and the caller is still called.
                    JSONArray lines = data.getJSONArray("Lines");
                    WebKassaApi.setTicketPrintFormat(lines);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        if (callback != null) {
            callback.onResponse(response);
        }
    }
}
