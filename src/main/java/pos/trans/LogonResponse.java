/*
 * Response with only the base fields, filled from the given Bundle by BaseResponse.readBundle.
 */
package pos.trans;

import android.os.Bundle;

public class LogonResponse extends BaseResponse {
    public LogonResponse(Bundle bundle) {
        readBundle(bundle);
    }
}
