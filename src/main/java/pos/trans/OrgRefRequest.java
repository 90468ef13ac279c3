/*
 * Request that carries only an original reference number, sent as command type 3 and reported as
 * synchronous. toBundle adds it under request_org_ref_no after the base fields.
 */
package pos.trans;

import android.os.Bundle;

public class OrgRefRequest extends BaseRequest {
    private String orgRefNo;

    @Override
    public boolean isSync() {
        return true;
    }

    @Override
    int getCommandType() {
        return 3;
    }

    @Override
    public Bundle toBundle(Bundle bundle) {
        super.toBundle(bundle);
        bundle.putString("request_org_ref_no", orgRefNo);
        return bundle;
    }

    public void setOrgRefNo(String orgRefNo) {
        this.orgRefNo = orgRefNo;
    }

    @Override
    public String toString() {
        return "Request{" +
                "orgRefNo='" + orgRefNo + '\'' +
                '}';
    }
}
