package app.dialog.fiscal;

public enum DialogState {
    Closed, Opened;

    /**
     * Built once from values() when the enum is loaded.
     */
    private static final M6.a_2 ENTRIES = M6.b_2.a(values());
}
