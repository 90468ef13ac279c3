/*
 * Holds fifteen values fixed at construction. When invoked with a composer and an Integer of
 * change flags, it passes all of them, in the same order, to
 * DialogListSelectKt.updateDialogListSelectContent. Its Function2 of composer and Integer is the
 * shape that ScopeUpdateScope.updateScope accepts, so a composable call can be replayed from the
 * stored arguments.
 */
package app.dialog2;

import androidx.compose.runtime.Composer;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import java.util.List;

public final class HostSearchDialogRecomposer implements Function2 {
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
     * widthFlags, heightFlags and extraFlags are only stored and forwarded; this class never reads
     * them.
     */
    public final int widthFlags;
    public final int heightFlags;
    public final int extraFlags;

    public HostSearchDialogRecomposer(String title, List hosts, int flags, boolean enabled, String cancelText, Function1 onPick, Function0 onDismiss, DialogButtonConfig hostField, DialogButtonConfig hostFieldAlt, DialogButtonConfig hostFieldExtra, String hint, Function0 onRetry, int widthFlags, int heightFlags, int extraFlags) {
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
        // The casts require a Composer as the first argument and an Integer as the second; the
        // target call's result is returned unchanged.
        return DialogListSelectKt.updateDialogListSelectContent(title, hosts, flags, enabled, cancelText, onPick, onDismiss, hostField, hostFieldAlt, hostFieldExtra, hint, onRetry, widthFlags, heightFlags, extraFlags, ((Composer) composer), ((Integer) changed).intValue());
    }
}
