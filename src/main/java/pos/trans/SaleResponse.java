/*
 * Transaction response whose fields are all filled from the given Bundle through
 * TransResponse.readBundle.
 */
package pos.trans;

import android.os.Bundle;

public class SaleResponse extends TransResponse {
    public SaleResponse(Bundle bundle) {
        readBundle(bundle);
    }
}
