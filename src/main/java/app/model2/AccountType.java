/*
 * Lists the account kinds that AccountTypeInfo maps to keys, labels and codes.
 */
package app.model2;

public enum AccountType {
    NONE, CASHBOX, WALLET, BANK_ACCOUNT, BANK_CARD, ALL, REGISTER
}
