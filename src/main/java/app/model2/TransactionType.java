/*
 * Enumerates transaction kinds: NONE plus debit, credit and move.
 */
package app.model2;

public enum TransactionType {
    NONE, DEBIT, CREDIT, MOVE
};
