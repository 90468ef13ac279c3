/*
 * Immutable button value with a label, an int id, a one-argument click callback, a dismiss flag
 * and an enabled supplier, laid out as a Kotlin data class: equals, hashCode and toString cover
 * all five fields, and copy$default builds a changed copy. The mask constructor fills in defaults
 * for the callback, the dismiss flag and the enabled supplier.
 */
package ui;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ButtonWithId {
    
    private final String text;
    private final int id;
    private final Function1 onClick;
    private final boolean dismissOnClick;
    private final Function0 enabled;

    /**
     * Fields are assigned before the Intrinsics.checkNotNullParameter calls on text, onClick and enabled.
     */
    public ButtonWithId(String text, int id, Function1 onClick, boolean dismissOnClick, Function0 enabled) {
	super();
	this.text = text;
	this.id = id;
	this.onClick = onClick;
	this.dismissOnClick = dismissOnClick;
	this.enabled = enabled;
	Intrinsics.checkNotNullParameter(text, "text");
	Intrinsics.checkNotNullParameter(onClick, "onClick");
	Intrinsics.checkNotNullParameter(enabled, "enabled");    }

    /**
     * Mask bit 4 swaps onClick for a no-op that casts its argument to Integer (anything else
     * throws ClassCastException), 8 forces dismissOnClick true, and 16 makes enabled always return
     * true; bits 1 and 2 are not checked, and dcm is ignored.
     */
    public ButtonWithId(String text, int id, Function1 onClick, boolean dismissOnClick, Function0 enabled, int mask, DefaultConstructorMarker dcm) {
	this(text,id,
		(mask & 4) != 0 ? x -> {
		    Unit unit = Unit.INSTANCE;
		    int clickedId = ((Integer) x).intValue();
		    return unit;
		} : onClick,
			(mask & 8) != 0 ? true : dismissOnClick,
				(mask & 16) != 0 ? (Function0) () -> true : enabled);
    }

    /**
     * A set bit here means keep the existing field, the reverse of the constructor mask: i = 20 (4
     * | 16) keeps onClick and enabled and takes text, id and dismissOnClick from the arguments.
     * The trailing object argument is ignored.
     */
    public static ButtonWithId copy$default(ButtonWithId buttonWithId, String text, int id, Function1 onClick, boolean dismissOnClick, Function0 enabled, int i, Object object) {
	if ((i & 1) != 0)
	    text = buttonWithId.text;
	if ((i & 2) != 0)
	    id = buttonWithId.id;
	if ((i & 4) != 0)
	    onClick = buttonWithId.onClick;
	if ((i & 8) != 0)
	    dismissOnClick = buttonWithId.dismissOnClick;
	if ((i & 16) != 0)
	    enabled = buttonWithId.enabled;
	return buttonWithId.copy(text, id, onClick, dismissOnClick, enabled);
    }

    public final ButtonWithId copy(String text, int id, Function1 onClick, boolean dismissOnClick, Function0 enabled) {
	Intrinsics.checkNotNullParameter(text, "text");
	Intrinsics.checkNotNullParameter(onClick, "onClick");
	Intrinsics.checkNotNullParameter(enabled, "enabled");
	return new ButtonWithId(text, id, onClick, dismissOnClick, enabled);
    }

    /**
     * Callbacks are compared with Intrinsics.areEqual, which delegates to equals, so two buttons
     * built with separate but identical lambdas compare unequal unless those lambdas define their
     * own equals.
     */
    public boolean equals(Object object) {
	if (this == object)
	    return true;
	if (!(object instanceof ButtonWithId)) {
	    return false;
	}
	ButtonWithId other = (ButtonWithId) object;
	if (!Intrinsics.areEqual(this.text, other.text))
	    return false;
	if (this.id != other.id)
	    return false;
	if (!Intrinsics.areEqual(this.onClick, other.onClick))
	    return false;
	if (this.dismissOnClick != other.dismissOnClick)
	    return false;
	if (!Intrinsics.areEqual(this.enabled, other.enabled))
	    return false;
	return true;
    }

    public final boolean getDismissOnClick() {
	return dismissOnClick;
    }

    public final Function0<Boolean> getEnabled() {
	return enabled;
    }

    /**
     * Folds the five field hashes with multiplier 31 in field order; Boolean.hashCode gives 1231
     * for true and 1237 for false.
     */
    public int hashCode() {
	return (((((((text.hashCode()) * 31 + Integer.hashCode(id)) * 31 + onClick.hashCode()) * 31 + Boolean.hashCode(dismissOnClick)) * 31)
		+ enabled.hashCode()));
    }

    public final int getId() {
	return id;
    }

    public final Function1 getOnClick() {
	return onClick;
    }

    public final String getText() {
	return text;
    }

    public String toString() {
	StringBuilder sb = new StringBuilder();
	sb.append("ButtonWithId(text=");
	sb.append(text);
	sb.append(", id=");
	sb.append(id);
	sb.append(", onClick=");
	sb.append(onClick);
	sb.append(", dismissOnClick=");
	sb.append(dismissOnClick);
	sb.append(", enabled=");
	sb.append(enabled);
	sb.append(')');
	return sb.toString();
    }
}
