package pos.trans;

import android.os.Bundle;

/**
 * Stand-in for the payment terminal SDK's bundle reader (used by pos/trans/BaseResponse.java,
 * TransResponse.java): reads one value of a response bundle by key; a missing bundle or key
 * gives null, 0 or 0L.
 */
final class BundleUtil {
    private BundleUtil() {
    }

    static String getString(Bundle bundle, String key) {
        return bundle != null ? bundle.getString(key) : null;
    }

    static int getInt(Bundle bundle, String key) {
        return bundle != null ? bundle.getInt(key) : 0;
    }

    static long getLong(Bundle bundle, String key) {
        return bundle != null ? bundle.getLong(key) : 0L;
    }

    static byte[] getBytes(Bundle bundle, String key) {
        return bundle != null ? bundle.getByteArray(key) : null;
    }
}
