/*
 * Request that carries only an amount, sent as command type 2 and reported as synchronous.
 * toBundle adds the amount after the base fields.
 */
package pos.trans;

import android.os.Bundle;

public class AmountRequest extends BaseRequest {
    private long amount;

    @Override
    public boolean isSync() {
        return true;
    }

    @Override
    int getCommandType() {
        return 2;
    }

    @Override
    public Bundle toBundle(Bundle bundle) {
        super.toBundle(bundle);
        // Uses the same request_amount key as AmountOrgRefRequest.
        bundle.putLong("request_amount", amount);
        return bundle;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    @Override
    public String toString() {
        return "Request{" +
                "amount=" + amount +
                '\'' +
                '}';
    }
}
