/*
 * Lists the operation kinds that OperationTypeInfo maps to keys, labels and codes.
 */
package app.model2;

public enum OperationType2 {
    NONE, PURCHASE, SALE, MOVEMENT, CHANGE, RETURN_SALE, RETURN_PURCHASE, COST_PRICE
};
