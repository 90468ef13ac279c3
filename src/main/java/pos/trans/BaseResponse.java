/*
 * Common base for responses. readBundle copies the response code, message, app id and extra Bundle
 * out of a Bundle, and every shown subclass calls it from its constructor. Only the code and the
 * message have getters.
 */
package pos.trans;

import android.os.Bundle;

import java.io.Serializable;

public abstract class BaseResponse implements Serializable {
    private int responseCode;
    private String responseMessage;
    private String appId;
    private Bundle responseExtraBundle;

    /**
     * @param bundle response data
     */
    void readBundle(Bundle bundle) {
        responseCode = BundleUtil.getInt(bundle, "response_code");
        responseMessage = BundleUtil.getString(bundle, "response_message");
        appId = BundleUtil.getString(bundle, "app_id");
        // The extra Bundle is read directly from the Bundle instead of through BundleUtil.
        responseExtraBundle = bundle.getBundle("response_extra_bundle");
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }
}
