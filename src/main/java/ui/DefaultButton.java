/*
 * Immutable button value with a label, a Sentiment, a no-argument click callback, a dismiss flag
 * and an enabled supplier, laid out as a Kotlin data class with null checks, defaults, copy and
 * field-by-field equals, hashCode and toString. Unlike ButtonWithId it carries no per-instance id;
 * DEFAULT_ID is a constant fixed at 0.
 */
package ui;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class DefaultButton {
    
    public static final int DEFAULT_ID = 0;
    private final String text;
    private final Sentiment type;
    private final Function0 onClick;
    private final boolean dismissOnClick;
    private final Function0 enabled;

    /**
     * Fields are assigned before the Intrinsics.checkNotNullParameter calls on text, type, onClick and enabled.
     */
    public DefaultButton(String text, Sentiment type, Function0 onClick, boolean dismissOnClick, Function0 enabled) {
	super();
	this.text = text;
	this.type = type;
	this.onClick = onClick;
	this.dismissOnClick = dismissOnClick;
	this.enabled = enabled;
	Intrinsics.checkNotNullParameter(text, "text");
	Intrinsics.checkNotNullParameter(type, "type");
	Intrinsics.checkNotNullParameter(onClick, "onClick");
	Intrinsics.checkNotNullParameter(enabled, "enabled");    }

    /**
     * Defaults constructor. Mask bit 4 swaps onClick for a no-op returning Unit.INSTANCE, 8 forces
     * dismissOnClick true, and 16 makes enabled always return true. Bits 1 and 2 are not checked,
     * so text and type always come from the arguments.
     */
    public DefaultButton(String text, Sentiment type, Function0 onClick, boolean dismissOnClick, Function0 enabled, int mask, DefaultConstructorMarker dcm) {
	this(text, type,
		(mask & 4) != 0 ? (Function0) () -> {
		    Unit unit = Unit.INSTANCE;
		    return unit;
		} : onClick,
			(mask & 8) != 0 ? true : dismissOnClick,
				(mask & 16) != 0 ? (Function0) () -> true : enabled);
    }

    /**
     * Set bits keep the current value of a field, so i = 3 (1 | 2) keeps text and type and takes
     * onClick, dismissOnClick and enabled from the arguments; the result still passes through copy
     * and its null checks. The object argument is ignored.
     */
    public static DefaultButton copy$default(DefaultButton defaultButton, String text, Sentiment type, Function0 onClick, boolean dismissOnClick, Function0 enabled, int i, Object object) {
	if ((i & 1) != 0)
	    text = defaultButton.text;
	if ((i & 2) != 0)
	    type = defaultButton.type;
	if ((i & 4) != 0)
	    onClick = defaultButton.onClick;
	if ((i & 8) != 0)
	    dismissOnClick = defaultButton.dismissOnClick;
	if ((i & 16) != 0)
	    enabled = defaultButton.enabled;
	return defaultButton.copy(text, type, onClick, dismissOnClick, enabled);
    }

    public final boolean getDismissOnClick() {
	return dismissOnClick;
    }

    /**
     * Throws from Intrinsics.checkNotNullParameter before constructing when text, type, onClick or
     * enabled is null.
     */
    public final DefaultButton copy(String text, Sentiment type, Function0 onClick, boolean dismissOnClick, Function0 enabled) {
	Intrinsics.checkNotNullParameter(text, "text");
	Intrinsics.checkNotNullParameter(type, "type");
	Intrinsics.checkNotNullParameter(onClick, "onClick");
	Intrinsics.checkNotNullParameter(enabled, "enabled");
	return new DefaultButton(text, type, onClick, dismissOnClick, enabled);
    }

    public boolean equals(Object object) {
	if (this == object)
	    return true;
	if (!(object instanceof DefaultButton)) {
	    return false;
	}
	DefaultButton other = (DefaultButton) object;
	if (!Intrinsics.areEqual(this.text, other.text))
	    return false;
	// Sentiment is an enum, so comparing by identity is the same as equals.
	if (this.type != other.type)
	    return false;
	// Callbacks compare through Intrinsics.areEqual, that is equals; separate lambda instances
	// without their own equals compare unequal even if they do the same thing.
	if (!Intrinsics.areEqual(this.onClick, other.onClick))
	    return false;
	if (this.dismissOnClick != other.dismissOnClick)
	    return false;
	if (!Intrinsics.areEqual(this.enabled, other.enabled))
	    return false;
	return true;
    }

    public final Function0<Boolean> getEnabled() {
	return enabled;
    }

    public final Function0 getOnClick() {
	return onClick;
    }

    public final String getText() {
	return text;
    }

    public int hashCode() {
	// Sentiment.hashCode is the enum's identity hash, so this value can differ between runs and
	// should not be stored or sent anywhere.
	return (((((((text.hashCode()) * 31 + ( (type.hashCode()))) * 31 + onClick.hashCode()) * 31 + Boolean.hashCode(dismissOnClick)) * 31)
		+ enabled.hashCode()));
    }

    public final Sentiment getType() {
	return type;
    }

    public String toString() {
	StringBuilder sb = new StringBuilder();
	sb.append("DefaultButton(text=");
	sb.append(text);
	sb.append(", type=");
	sb.append(type);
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
