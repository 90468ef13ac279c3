package pos.trans;

import android.os.Bundle;

public class VoidResponse extends TransResponse {
    public VoidResponse(Bundle bundle) {
        readBundle(bundle);
    }
}
