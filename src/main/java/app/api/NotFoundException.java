/*
 * Unchecked exception whose message is always "UDS: not found".
 */
package app.api;

public final class NotFoundException extends RuntimeException {
    public NotFoundException() {
        super("UDS: not found");
    }
}
