/*
 * Checked exception whose default message says the sale document has no fiscal id.
 */
package fenrivio;

public final class FiscalIdException extends Exception {
    public FiscalIdException() {
        this("No fiscal id in sale document");
    }

    public FiscalIdException(String message) {
        super(message);
    }
}
