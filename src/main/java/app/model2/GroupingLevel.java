/*
 * Enumerates six grouping levels, beginning with NONE, as plain constants.
 */
package app.model2;

public enum GroupingLevel {
    NONE, PRODUCT, CATEGORY, STORE, DAY, MONTH
}
