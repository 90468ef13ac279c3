/*
 * Two dialog states, Closed and Opened, with a cached entries list.
 */
package app.dialog.fiscal;

public enum DialogState {
    Closed, Opened;

    private static final kotlin.enums.EnumEntries ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());
}
