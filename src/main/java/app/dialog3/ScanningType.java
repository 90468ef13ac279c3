/*
 * Scanning options whose ordinals are saved, so declaration order matters.
 */
package app.dialog3;

import kotlin.enums.EnumEntries;

public enum ScanningType {
    Google,
    Huawei;

    private static final EnumEntries lookup = kotlin.enums.EnumEntriesKt.enumEntries(values());
}
