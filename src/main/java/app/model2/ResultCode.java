/*
 * Enumerates outcomes: one success value, four failure values and NOT_SET.
 */
package app.model2;

public enum ResultCode {
    SUCCESS, FAIL, FAIL_USER, FAIL_TARIF, FAIL_LIMIT, NOT_SET
}
