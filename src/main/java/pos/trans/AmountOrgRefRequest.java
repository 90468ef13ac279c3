/*
 * Request that carries an amount and an original reference number, sent as command type 4 and
 * reported as synchronous. toBundle adds both values under their request keys after the base
 * fields.
 */
package pos.trans;

import android.os.Bundle;

public class AmountOrgRefRequest extends BaseRequest {
    private long amount;
    private String orgRefNo;

    @Override
    public boolean isSync() {
        return true;
    }

    @Override
    int getCommandType() {
        return 4;
    }

    @Override
    public Bundle toBundle(Bundle bundle) {
        super.toBundle(bundle);
        // The amount is written as the raw long that was set; no unit or range check happens here.
        bundle.putLong("request_amount", amount);
        bundle.putString("request_org_ref_no", orgRefNo);
        return bundle;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public void setOrgRefNo(String orgRefNo) {
        this.orgRefNo = orgRefNo;
    }

    @Override
    public String toString() {
        return "Request{" +
                "amount=" + amount +
                ", orgRefNo='" + orgRefNo + '\'' +
                '}';
    }
}
