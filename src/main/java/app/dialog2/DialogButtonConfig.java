/*
 * Holds a button's label, click callback and enabled callback as an immutable value, with equals,
 * hashCode and toString built from all three. The masked constructor puts defaults in place of
 * null callbacks before the main constructor's non-null checks run, and the previews here build
 * their buttons that way.
 */
package app.dialog2;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Data class for button configuration
 */
public final class DialogButtonConfig {
    public static final int $stable = 0;
    private final Function0 enabled;
    private final Function0 onClick;
    private final String text;

    /**
     * Each argument goes through checkNotNullParameter, so a null throws before any field is
     * assigned.
     */
    public DialogButtonConfig(String text, Function0 onClick, Function0 enabled) {
        Intrinsics.checkNotNullParameter(text, "text");
        Intrinsics.checkNotNullParameter(onClick, "onClick");
        Intrinsics.checkNotNullParameter(enabled, "enabled");
        this.text = text;
        this.onClick = onClick;
        this.enabled = enabled;
    }

    public final Function0 getEnabled() {
        return this.enabled;
    }

    private static final Unit defaultOnClick() {
        return Unit.INSTANCE;
    }

    private static final boolean defaultEnabled() {
        return true;
    }

    public final String getText() {
        return this.text;
    }

    // Bit 2 of the mask selects the default onClick, bit 4 the default enabled callback
    public DialogButtonConfig(String text, Function0 onClick, Function0 enabled, int mask, DefaultConstructorMarker marker) {
        // Example: mask 6 sets both bits, so both nulls become defaults: a no-op click and an
        // always-true enabled. Mask 2 keeps the caller's enabled callback. A null left in a slot
        // whose bit is clear reaches the non-null checks and throws.
        this(text, (mask & 2) != 0 ? ((Function0) () -> defaultOnClick()) : onClick, (mask & 4) != 0 ? ((Function0) () -> defaultEnabled()) : enabled);
    }

    public final Function0 getOnClick() {
        return this.onClick;
    }

    @Override
    public String toString() {
        return "DialogButtonConfig(text=" + this.text + ", onClick=" + this.onClick + ", enabled=" + this.enabled + ")";
    }

    @Override
    public int hashCode() {
        return (((this.text.hashCode() * 31) + this.onClick.hashCode()) * 31) + this.enabled.hashCode();
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof DialogButtonConfig)) {
            return false;
        }
        DialogButtonConfig dialogButtonConfig = (DialogButtonConfig) other;
        if (!Intrinsics.areEqual(this.text, dialogButtonConfig.text)) {
            return false;
        }
        // Callbacks are compared with their own equals, so equal text alone does not make two
        // configs equal.
        if (!Intrinsics.areEqual(this.onClick, dialogButtonConfig.onClick)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.enabled, dialogButtonConfig.enabled)) {
            return false;
        }
        return true;
    }
}
