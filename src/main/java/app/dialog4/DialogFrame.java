/*
 * Immutable value describing one open dialog: an optional id, an optional argument bundle, the
 * dismissable and onDismissRequest callbacks, the composable content and an opaque source object.
 * DialogStack2 builds these, keeps them in order and publishes the top one. equals and hashCode
 * compare all six fields, while the stack removes frames by reference instead.
 */
package app.dialog4;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;

import android.os.Bundle;

public final class DialogFrame {
    private final Bundle args;
    private final Function2 content;
    private final Function0 dismissable;
    private final Integer id;
    private final Function0 onDismissRequest;
    private final Object source;

    /**
     * id, bundle and obj may be null, but the three callbacks may not. A caller with nothing
     * custom must still supply a dismiss handler.
     */
    public DialogFrame(Integer id, Bundle bundle, Function0 dismissable, Function0 onDismissRequest, Function2 content, Object obj) {
        Intrinsics.checkNotNullParameter(dismissable, "dismissable");
        Intrinsics.checkNotNullParameter(onDismissRequest, "onDismissRequest");
        Intrinsics.checkNotNullParameter(content, "content");
        this.id = id;
        this.args = bundle;
        this.dismissable = dismissable;
        this.onDismissRequest = onDismissRequest;
        this.content = content;
        this.source = obj;
    }

    /**
     * Lambdas compare by identity, so two frames built with separately created callbacks are
     * unequal even when every other field matches.
     */
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof DialogFrame)) {
            return false;
        }
        DialogFrame dialogFrame = (DialogFrame) other;
        return Intrinsics.areEqual(this.id, dialogFrame.id) && Intrinsics.areEqual(this.args, dialogFrame.args) && Intrinsics.areEqual(this.dismissable, dialogFrame.dismissable) && Intrinsics.areEqual(this.onDismissRequest, dialogFrame.onDismissRequest) && Intrinsics.areEqual(this.content, dialogFrame.content) && Intrinsics.areEqual(this.source, dialogFrame.source);
    }

    public final Bundle getArgs() {
        return this.args;
    }

    public final Function2 getContent() {
        return this.content;
    }

    public final Function0 getDismissable() {
        return this.dismissable;
    }

    public final Integer getId() {
        return this.id;
    }

    public final Function0 getOnDismissRequest() {
        return this.onDismissRequest;
    }

    public final Object getSource() {
        return this.source;
    }

    /**
     * A null id, args or source adds 0. Fields are folded in declaration order with multiplier 31.
     * For example, id 5 with every other field hashing to 0 gives 5*31^5 = 143145755.
     */
    public int hashCode() {
        Integer num = this.id;
        int iHashCode = (num == null ? 0 : num.hashCode()) * 31;
        Bundle bundle = this.args;
        int iHashCode2 = (((((((iHashCode + (bundle == null ? 0 : bundle.hashCode())) * 31) + this.dismissable.hashCode()) * 31) + this.onDismissRequest.hashCode()) * 31) + this.content.hashCode()) * 31;
        Object obj = this.source;
        return iHashCode2 + (obj != null ? obj.hashCode() : 0);
    }

    public String toString() {
        return "Frame(id=" + this.id + ", args=" + this.args + ", dismissable=" + this.dismissable + ", onDismissRequest=" + this.onDismissRequest + ", content=" + this.content + ", source=" + this.source + ")";
    }
}
