package app.dialog4;

import S.c_2;

import S6.p_2;

public final class AlertDialogSingletons {
    public static final AlertDialogSingletons instance = new AlertDialogSingletons();
    /**
     * Built once. The same number is passed to the trace call in AlertDialogContent.
     */
    private static p_2 content = c_2.c(893125896, false, AlertDialogContent.instance);

    public final p_2 getContent() {
        return content;
    }
}
