/*
 * Transaction response whose fields are all filled from the given Bundle through
 * TransResponse.readBundle.
 */
package pos.trans;

import android.os.Bundle;

public class AuthResponse extends TransResponse {
    public AuthResponse(Bundle bundle) {
        readBundle(bundle);
    }
}
