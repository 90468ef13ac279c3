/*
 * Handles replies to checks sent by sendCheckWithPayments and keeps the receipt and return basis
 * details so the check can be rebuilt. The first entry of a non-empty Errors array picks the path.
 * Code 2 refreshes the token via SaleAuthRetryCallback, and code 11 requests and prints a Z report
 * via SaleCashboxRetryCallback; both resend later. Otherwise Data.TicketPrintFormat is copied into
 * WebKassaApi's print cache before the reply reaches the caller.
 */
package com.mellelor.pos.lib;

import app.model.Receipt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SaleCallback implements ApiClient.ResponseCallback {

    final String                    url;
    final ApiClient.ResponseCallback callback;
    /**
     * A resend rebuilds the request from this receipt, so it reads the receipt's values at the
     * time of the resend.
     */
    final Receipt         receipt;
    final String                    returnBasisDetails;

    SaleCallback(String url, ApiClient.ResponseCallback callback, Receipt receipt, String returnBasisDetails) {
        this.url       = url;
        this.callback  = callback;
        this.receipt   = receipt;
        this.returnBasisDetails = returnBasisDetails;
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
        if (response != null) {
            JSONArray errors = response.optJSONArray("Errors");
            if (errors != null && errors.length() > 0) {
                JSONObject error = errors.optJSONObject(0);
                if (error != null) {
                    // -1 when Code is missing; that value and any code other than 2 and 11 fall
                    // through to the Data handling.
                    int code = error.optInt("Code", -1);
                    if (code == 2) {
                        WebKassaApi.refreshTokenAndRetry(url, new SaleAuthRetryCallback(this, response));
                        return; // defer callback until retry completes
                    } else if (code == 11) {
                        WebKassaApi.fetchCashboxInfo(url, true, new SaleCashboxRetryCallback(this, response));
                        return; // defer callback until retry completes
                    }
                }
            }

            // Extract and store ticket print format lines from Data
            JSONObject data = response.optJSONObject("Data");
            if (data != null) {
                try {
                    // Unlike CheckLinesCallback, the lines sit under TicketPrintFormat here; a
                    // missing key is printed and leaves the cache as it was.
                    JSONArray lines = data.getJSONArray("TicketPrintFormat");
                    WebKassaApi.setTicketPrintFormat(lines);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // The caller receives the reply unchanged, and only after the cache update.
        if (callback != null) {
            callback.onResponse(response);
        }
    }
}
