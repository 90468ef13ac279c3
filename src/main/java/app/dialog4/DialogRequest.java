/*
 * Immutable request naming a dialog by id, with its argument bundle, a cancelable flag and the
 * renderer that draws its body.
 */
package app.dialog4;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import android.os.Bundle;

public final class DialogRequest {
    private final Bundle arguments;
    private final boolean cancelable;
    private final DialogContentRenderer content;
    private final int id;

    /**
     * arguments and content must be non-null. id is stored as given, with no check for 0 or for
     * duplicates.
     */
    public DialogRequest(int id, Bundle arguments, boolean z, DialogContentRenderer content) {
        Intrinsics.checkNotNullParameter(arguments, "arguments");
        Intrinsics.checkNotNullParameter(content, "content");
        this.id = id;
        this.arguments = arguments;
        this.cancelable = z;
        this.content = content;
    }

    public final Bundle getArguments() {
        return this.arguments;
    }

    public final DialogContentRenderer getContent() {
        return this.content;
    }

    public final int getId() {
        return this.id;
    }

    public final boolean getCancelable() {
        return this.cancelable;
    }

    // Default-argument constructor: with bit 4 of the mask set, cancelable defaults to true
    public DialogRequest(int i, Bundle bundle, boolean z, DialogContentRenderer dialogContentRenderer, int i2, DefaultConstructorMarker defaultConstructorMarker) {
        // Only bit value 4, the third argument, is checked. For example, i2 = 4 turns z = false
        // into true, while i2 = 0 keeps z.
        this(i, bundle, (i2 & 4) != 0 ? true : z, dialogContentRenderer);
    }
}
