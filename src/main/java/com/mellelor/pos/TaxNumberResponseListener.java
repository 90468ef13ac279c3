/*
 * Handles the server reply to a company tax number update sent by the FenriVio settings save
 * button. When status is true, it stores the field's current tax number through a new editor from
 * the activity's preferences; otherwise the reply goes to ErrorMessageHelper. Whatever the reply,
 * it also puts the current store address on the editor passed in by save, without calling apply
 * here. Network errors are only logged.
 */
package com.mellelor.pos;

import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.VolleyError;
import com.mellelor.pos.lib.RemoteApi;

import org.json.JSONObject;

import printer2.ErrorMessageHelper;

// Handle taxpayer number update
class TaxNumberResponseListener implements RemoteApi.ResponseCallback {
    final ActKktConnectionFenriVioUZ activity;
    final SharedPreferences.Editor editor;

    TaxNumberResponseListener(ActKktConnectionFenriVioUZ activity, SharedPreferences.Editor editor) {
        this.activity = activity;
        this.editor = editor;
    }

    @Override
    public void onResponse(Object response_) {
        JSONObject response = (JSONObject) response_;
        if (response != null && response.optBoolean("status", false)) {
            // Uses a new editor rather than the shared one, and applies it at once.
            activity.prefs.edit().putString("pref_company_tax_number", activity.getTaxNumber()).apply();
        } else {
            ErrorMessageHelper.showErrorFromJson(response);
        }

        // Update local store address
        editor.putString("pref_current_store_address", activity.getStoreAddress());
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.d(ActKktConnectionFenriVioUZ.TAG, "onErrorResponse: " + error.getLocalizedMessage());
    }
}
