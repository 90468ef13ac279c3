/*
 * Enumerates six product editions as plain constants with no attached data.
 */
package app.model2;

public enum ProductEdition {
    MELLELOR, AINUR, POSSHOP, POSSERVICE, DIGITAL_RETAIL_SOLUTION, EVA
}
