/*
 * Holds sixteen values captured at construction and, when invoked with two arguments, hands them
 * all to AddClientDialogKt.invokeInfoTab. The constructor only stores each argument in the
 * same-named final field. invoke casts its first argument to K.Composer and its second to Integer,
 * passes them after the stored values, and returns whatever invokeInfoTab returns.
 */
package app.diagnostics;

public final class ComposeFieldWrapper implements S6.Function2 {
    public final androidx.compose.ui.focus.FocusRequester focusRequester;

    public final String label;

    public final S6.Function1 leadingIcon;

    public final String placeholder;

    public final String supportingText;

    public final S6.Function1 trailingIcon;

    public final String prefix;

    public final S6.Function1 suffix;

    public final String errorText;

    public final String helperText;

    public final S6.Function0 shape;

    public final java.util.List options;

    public final int maxLines;

    public final S6.Function1 action;

    public final int minLines;

    public final int flags;

    /**
     * No argument is checked, so null references are stored exactly as given.
     */
    public ComposeFieldWrapper(androidx.compose.ui.focus.FocusRequester focusRequester, String label, S6.Function1 leadingIcon, String placeholder, String supportingText, S6.Function1 trailingIcon, String prefix, S6.Function1 suffix, String errorText, String helperText, S6.Function0 shape, java.util.List options, int maxLines, S6.Function1 action, int minLines, int flags) {
        this.focusRequester = focusRequester;
        this.label = label;
        this.leadingIcon = leadingIcon;
        this.placeholder = placeholder;
        this.supportingText = supportingText;
        this.trailingIcon = trailingIcon;
        this.prefix = prefix;
        this.suffix = suffix;
        this.errorText = errorText;
        this.helperText = helperText;
        this.shape = shape;
        this.options = options;
        this.maxLines = maxLines;
        this.action = action;
        this.minLines = minLines;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        // Either cast throws ClassCastException if the caller passes another type. Every argument
        // is positional, so the field order here must match invokeInfoTab's parameter order.
        return AddClientDialogKt.invokeInfoTab(this.focusRequester, this.label, this.leadingIcon, this.placeholder, this.supportingText, this.trailingIcon, this.prefix, this.suffix, this.errorText, this.helperText, this.shape, this.options, this.maxLines, this.action, this.minLines, this.flags, (K.Composer) composer, (Integer) changed);
    }
}
