/*
 * Holds fifteen values fixed at construction. When invoked with a composer and an Integer of
 * change flags, it forwards all of them, in the same order, to
 * DialogListSelectKt.updateDialogListSelectWithAction. Apart from that target it matches
 * HostSearchDialogRecomposer field for field, with the same Function2 shape that
 * ScopeUpdateScope.updateScope accepts.
 */
package app.dialog2;

import androidx.compose.runtime.Composer;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import java.util.List;

public final class HostSearchDialogUpdater implements Function2 {
    public final String title;
    public final List hosts;
    public final int flags;
    public final boolean enabled;
    public final String cancelText;
    public final Function1 onPick;
    public final Function0 onDismiss;
    public final DialogButtonConfig hostField;
    public final DialogButtonConfig hostFieldAlt;
    public final DialogButtonConfig hostFieldExtra;
    public final String hint;
    public final Function0 onRetry;
    /**
     * widthFlags, heightFlags and extraFlags are only carried through to the target call; nothing
     * here reads them.
     */
    public final int widthFlags;
    public final int heightFlags;
    public final int extraFlags;

    public HostSearchDialogUpdater(String title, List hosts, int flags, boolean enabled, String cancelText, Function1 onPick, Function0 onDismiss, DialogButtonConfig hostField, DialogButtonConfig hostFieldAlt, DialogButtonConfig hostFieldExtra, String hint, Function0 onRetry, int widthFlags, int heightFlags, int extraFlags) {
        this.title = title;
        this.hosts = hosts;
        this.flags = flags;
        this.enabled = enabled;
        this.cancelText = cancelText;
        this.onPick = onPick;
        this.onDismiss = onDismiss;
        this.hostField = hostField;
        this.hostFieldAlt = hostFieldAlt;
        this.hostFieldExtra = hostFieldExtra;
        this.hint = hint;
        this.onRetry = onRetry;
        this.widthFlags = widthFlags;
        this.heightFlags = heightFlags;
        this.extraFlags = extraFlags;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        // The first argument must be a Composer and the second an Integer, or the casts throw; the
        // target's result is returned as is.
        return DialogListSelectKt.updateDialogListSelectWithAction(this.title, this.hosts, this.flags, this.enabled, this.cancelText, this.onPick, this.onDismiss, this.hostField, this.hostFieldAlt, this.hostFieldExtra, this.hint, this.onRetry, this.widthFlags, this.heightFlags, this.extraFlags, (Composer) composer, ((Integer) changed).intValue());
    }
}
