package api;

import app.model2.ErrorCode;

/**
 * A failure of the app's own data handling, for example when an entity cannot be written to
 * JSON. Its message is the name of the ErrorCode that tells the failure.
 */
public class ApiException extends Exception {

    public ApiException(ErrorCode code) {
        super(String.valueOf(code));
    }
}
