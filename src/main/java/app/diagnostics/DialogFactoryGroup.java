/*
 * Captures two providers and twelve K.MutableState values. When invoked with no arguments, it
 * passes all fourteen unchanged to AddClientDialogKt.submitClientAction and returns its result.
 * Construction only copies each argument into a final field, and nothing is read until invoke
 * runs, so any state change happens inside submitClientAction.
 */
package app.diagnostics;

public final class DialogFactoryGroup implements S6.Function0 {
    public final S6.Function1 titleProvider;

    public final S6.Function0 actionProvider;

    public final K.MutableState textFieldDialog;

    public final K.MutableState confirmDialog;

    public final K.MutableState choiceDialog;

    public final K.MutableState listDialog;

    public final K.MutableState pickerDialog;

    public final K.MutableState warningDialog;

    public final K.MutableState infoDialog;

    public final K.MutableState progressDialog;

    public final K.MutableState errorDialog;

    public final K.MutableState successDialog;

    public final K.MutableState helpDialog;

    public final K.MutableState settingsDialog;

    /**
     * Arguments are stored without null checks, so a null reference surfaces only when
     * submitClientAction uses it.
     */
    public DialogFactoryGroup(S6.Function1 titleProvider, S6.Function0 actionProvider, K.MutableState textFieldDialog, K.MutableState confirmDialog, K.MutableState choiceDialog, K.MutableState listDialog, K.MutableState pickerDialog, K.MutableState warningDialog, K.MutableState infoDialog, K.MutableState progressDialog, K.MutableState errorDialog, K.MutableState successDialog, K.MutableState helpDialog, K.MutableState settingsDialog) {
        this.titleProvider = titleProvider;
        this.actionProvider = actionProvider;
        this.textFieldDialog = textFieldDialog;
        this.confirmDialog = confirmDialog;
        this.choiceDialog = choiceDialog;
        this.listDialog = listDialog;
        this.pickerDialog = pickerDialog;
        this.warningDialog = warningDialog;
        this.infoDialog = infoDialog;
        this.progressDialog = progressDialog;
        this.errorDialog = errorDialog;
        this.successDialog = successDialog;
        this.helpDialog = helpDialog;
        this.settingsDialog = settingsDialog;
    }

    @Override
    public final Object invoke() {
        // Arguments go in declaration order: titleProvider, actionProvider, then the twelve states
        // from textFieldDialog to settingsDialog. The twelve states share one type, so reordering
        // them would pass them to the wrong parameters with no compile error.
        return AddClientDialogKt.submitClientAction(this.titleProvider, this.actionProvider, this.textFieldDialog, this.confirmDialog, this.choiceDialog, this.listDialog, this.pickerDialog, this.warningDialog, this.infoDialog, this.progressDialog, this.errorDialog, this.successDialog, this.helpDialog, this.settingsDialog);
    }
}
