/*
 * Handles the server reply to a store address update sent by the FenriVio settings save button. A
 * reply whose status flag is true stores the address currently in the activity's field under the
 * local address key, through the editor that the save click passed in. Any other reply, including
 * null, goes to ErrorMessageHelper, and network errors are only logged.
 */
package com.mellelor.pos;

import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.VolleyError;
import com.mellelor.pos.lib.RemoteApi;

import org.json.JSONObject;

import printer2.ErrorMessageHelper;

// Handle store address update
class StoreAddressResponseListener implements RemoteApi.ResponseCallback {
    final ActKktConnectionFenriVioUZ activity;
    final SharedPreferences.Editor editor;

    StoreAddressResponseListener(ActKktConnectionFenriVioUZ activity, SharedPreferences.Editor editor) {
        this.activity = activity;
        this.editor = editor;
    }

    @Override
    public void onResponse(Object response_) {
        JSONObject response = (JSONObject) response_;
        if (response != null && response.optBoolean("status", false)) {
            editor.putString("pref_current_store_address", activity.getStoreAddress()).apply();
        } else {
            ErrorMessageHelper.showErrorFromJson(response);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.d(ActKktConnectionFenriVioUZ.TAG, "store update onErrorResponse: " + error.getLocalizedMessage());
    }
}
