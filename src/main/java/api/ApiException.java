package api;

import app.model2.ErrorCode;

/**
 * A failure of the app's own data handling, for example when an entity cannot be written to
 * JSON. Its message is the name of the ErrorCode that tells the failure. Unchecked, as the
 * callers that write entities to JSON do not all declare or catch it.
 */
public class ApiException extends RuntimeException {

    public ApiException(ErrorCode code) {
        super(String.valueOf(code));
    }
}
