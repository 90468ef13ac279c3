/*
 * Response with only the base fields, filled from the given Bundle by BaseResponse.readBundle.
 */
package pos.trans;

import android.os.Bundle;

public class SettleResponse extends BaseResponse {
    public SettleResponse(Bundle bundle) {
        readBundle(bundle);
    }
}
