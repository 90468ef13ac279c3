package barcode;

/**
 * Thrown when a text cannot be encoded as a QR code, for example when it is too long.
 */
public class QrEncodeException extends Exception {

    public QrEncodeException(Throwable cause) {
        super(cause);
    }
}
