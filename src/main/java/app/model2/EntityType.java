/*
 * Lists the entity kinds that EntityTypeInfo maps to keys and labels.
 */
package app.model2;

public enum EntityType {
    NONE, STORE, SUPPLIER, CLIENT, STAFF, ACCOUNT, COMPANY
}
