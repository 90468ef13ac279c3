package codec;

import android.util.Base64;

/**
 * Decodes the Base64 texts (images, QR payloads) that the servers send.
 */
public final class Base64Codec {

    private Base64Codec() {
    }

    /**
     * Standard or URL-safe alphabet, with or without padding and line breaks. A null text gives
     * an empty array; text that is not Base64 throws IllegalArgumentException.
     */
    public static byte[] decode(String text) {
        if (text == null) {
            return new byte[0];
        }
        return Base64.decode(text.replace('-', '+').replace('_', '/'), Base64.DEFAULT);
    }
}
