package app.dialog4;

import S.c_2;

import S6.q_2;

public final class DialogStackHostSingletons {
    public static final DialogStackHostSingletons instance = new DialogStackHostSingletons();
    /**
     * Built once. The same number is passed to the trace call in DialogStackHostContent.
     */
    private static q_2 content = c_2.c(370598448, false, DialogStackHostContent.instance);

    public final q_2 getContent() {
        return content;
    }
}
