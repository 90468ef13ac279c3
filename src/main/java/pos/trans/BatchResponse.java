/*
 * Response with only the base fields, filled from the given Bundle by BaseResponse.readBundle.
 */
package pos.trans;

import android.os.Bundle;

public class BatchResponse extends BaseResponse {
    public BatchResponse(Bundle bundle) {
        readBundle(bundle);
    }
}
