package app.dialog4;

import S6.a_2;
import S6.p_2;

import T6.s_2;

import android.os.Bundle;

/**
 * One open dialog. equals and hashCode compare all six fields, so separately created frames with
 * equal fields are equal. DialogStack2 removes frames by identity.
 */
public final class DialogFrame {
    private final Bundle args;
    private final p_2 content;
    private final a_2 dismissable;
    private final Integer id;
    private final a_2 onDismissRequest;
    private final Object source;

    /**
     * id, bundle and obj may be null. hashCode and equals treat null id, args and source as
     * ordinary values.
     */
    public DialogFrame(Integer id, Bundle bundle, a_2 dismissable, a_2 onDismissRequest, p_2 content, Object obj) {
        s_2.f(dismissable, "dismissable");
        s_2.f(onDismissRequest, "onDismissRequest");
        s_2.f(content, "content");
        this.id = id;
        this.args = bundle;
        this.dismissable = dismissable;
        this.onDismissRequest = onDismissRequest;
        this.content = content;
        this.source = obj;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof DialogFrame)) {
            return false;
        }
        DialogFrame dialogFrame = (DialogFrame) other;
        return s_2.a(this.id, dialogFrame.id) && s_2.a(this.args, dialogFrame.args) && s_2.a(this.dismissable, dialogFrame.dismissable) && s_2.a(this.onDismissRequest, dialogFrame.onDismissRequest) && s_2.a(this.content, dialogFrame.content) && s_2.a(this.source, dialogFrame.source);
    }

    public final Bundle getArgs() {
        return this.args;
    }

    public final p_2 getContent() {
        return this.content;
    }

    public final a_2 getDismissable() {
        return this.dismissable;
    }

    public final Integer getId() {
        return this.id;
    }

    public final a_2 getOnDismissRequest() {
        return this.onDismissRequest;
    }

    public final Object getSource() {
        return this.source;
    }

    public int hashCode() {
        Integer num = this.id;
        // Standard 31-multiplier chain; a null field adds 0. With id 1 the first term is 1 * 31 =
        // 31, before args is added.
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
