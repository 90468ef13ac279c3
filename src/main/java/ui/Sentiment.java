/*
 * Three fixed tone values, with a cached Kotlin EnumEntries list of them.
 */
package ui;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum Sentiment {

    NEUTRAL, NEGATIVE, POSITIVE;

    private static final EnumEntries lookup = EnumEntriesKt.enumEntries(values());
    
}
