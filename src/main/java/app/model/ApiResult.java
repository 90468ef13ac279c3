/*
 * Carries the outcome of a server call: a success flag, an integer result code, a result
 * description and a parameter description. fromJson and toJson map these to the keys status,
 * result_code, result_desc and param_desc, so a result keeps its values through a round trip to
 * JSON.
 */
package app.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiResult implements Serializable {
    private String paramDesc;
    private int resultCode;
    private String resultDesc;
    private boolean success;

    /**
     * Defaults to a successful result with code 0 and empty descriptions.
     */
    public ApiResult() {
        this(true);
    }

    /**
     * Null in gives null out. A missing "status" counts as success, a missing code as 0, and
     * missing descriptions as empty strings.
     */
    public static ApiResult fromJson(JSONObject obj) {
        if (obj == null) {
            return null;
        }
        ApiResult r = new ApiResult();
        r.setSuccess(obj.optBoolean("status", true));
        r.setResultCode(obj.optInt("result_code", 0));
        r.setResultDesc(obj.optString("result_desc", ""));
        r.setParamDesc(obj.optString("param_desc", ""));
        return r;
    }

    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        // All four puts share one try, so a failure on one skips the puts after it.
        try {
            obj.put("status", success);
            obj.put("result_code", resultCode);
            obj.put("result_desc", resultDesc);
            obj.put("param_desc", paramDesc);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    public String getParamDesc() {
        return paramDesc;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getResultDesc() {
        return resultDesc;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setParamDesc(String paramDesc) {
        this.paramDesc = paramDesc;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setResultDesc(String resultDesc) {
        this.resultDesc = resultDesc;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public ApiResult(boolean success) {
        this(success, 0, "", "");
    }

    public ApiResult(boolean success, int resultCode, String resultDesc, String paramDesc) {
        this.success = success;
        this.resultCode = resultCode;
        this.resultDesc = resultDesc;
        this.paramDesc = paramDesc;
    }

    /**
     * Copies the four fields. Strings are immutable, so the copy and the original stay
     * independent.
     */
    public ApiResult(ApiResult other) {
        this(other.success, other.resultCode, other.resultDesc, other.paramDesc);
    }
}
