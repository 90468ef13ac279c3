/*
 * Models the rows a dialog list shows, behind one interface. Each item carries an optional
 * payload, a label, a replaceable click callback and a flag telling callers whether a click should
 * dismiss the dialog. TextItem holds just a label, TwoRowTextItem adds a second text row, and
 * IconTextItem adds an integer icon and an IconPosition. Each class defines equals, hashCode and
 * toString over all of its fields, so the callback object takes part in equality. The mask-taking
 * constructors fill in defaults for the parameters whose bits are set: empty strings, a no-op
 * callback, START, and dismiss set to true.
 */
package app.dialog;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Dialog item model.
 * 对话框的项目模型。
 */
public interface DialogItem {
    /**
     * Payload handed around with the item; it may be null, and each hashCode treats a null item as
     * 0.
     */
    Object getItem();

    /**
     * Flag read by callers; the default-mask constructors set it to true.
     */
    boolean isDismissOnClick();

    Function1 getOnClick();

    /**
     * The callback can be swapped after construction, and every implementation rejects a null
     * value.
     */
    void setOnClick(Function1 value);

    /**
     * Single-label item; both label and onClick must be non-null when it is constructed.
     */
    final class TextItem implements DialogItem {
        private final Object item;
        private final String label;
        private Function1 onClick;
        private boolean dismissOnClick;

        public TextItem(Object item, String label, Function1 onClick, boolean dismissOnClick) {
            Intrinsics.checkNotNullParameter(label, "label");
            Intrinsics.checkNotNullParameter(onClick, "onClick");
            this.item = item;
            this.label = label;
            this.onClick = onClick;
            this.dismissOnClick = dismissOnClick;
        }

        public Object getItem() {
            return item;
        }

        public String getLabel() {
            return label;
        }

        public Function1 getOnClick() {
            return onClick;
        }

        @Override
        public void setOnClick(Function1 value) {
            Intrinsics.checkNotNullParameter(value, "<set-?>");
            this.onClick = value;
        }

        public boolean isDismissOnClick() {
            return dismissOnClick;
        }

        /**
         * Compares field by field; onClick is compared with equals, so two items with the same
         * texts are unequal unless their callback objects are equal.
         */
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof TextItem)) return false;

            TextItem that = (TextItem) o;
            if (!Intrinsics.areEqual(this.item, that.item)) return false;
            if (!Intrinsics.areEqual(this.label, that.label)) return false;
            if (!Intrinsics.areEqual(this.onClick, that.onClick)) return false;
            return this.dismissOnClick == that.dismissOnClick;
        }

        @Override
        public int hashCode() {
            // Folds the fields in declaration order with a multiplier of 31, and a null item
            // contributes 0; label and onClick are hashed directly because the constructor and
            // setter reject null for them.
            int result = (this.item == null ? 0 : this.item.hashCode());
            result = 31 * result + this.label.hashCode();
            result = 31 * result + this.onClick.hashCode();
            return 31 * result + Boolean.hashCode(this.dismissOnClick);
        }

        @Override
        public String toString() {
            return "TextItem(item=" + this.item + ", label=" + this.label + ", onClick=" + this.onClick + ", dismissOnClick=" + this.dismissOnClick + ")";
        }
    }

    /**
     * Item with a label and a second text row; unlike TextItem, label is not null-checked, so it
     * may be null and hashCode maps it to 0.
     */
    final class TwoRowTextItem implements DialogItem {
        private final Object item;
        private final String label;
        private final String secondRow;
        private Function1 onClick;
        private boolean dismissOnClick;

        public TwoRowTextItem(Object item, String label, String secondRow, Function1 onClick, boolean dismissOnClick) {
            Intrinsics.checkNotNullParameter(secondRow, "secondRow");
            Intrinsics.checkNotNullParameter(onClick, "onClick");
            this.item = item;
            this.label = label;
            this.secondRow = secondRow;
            this.onClick = onClick;
            this.dismissOnClick = dismissOnClick;
        }

        /**
         * Applies default values for the parameters whose bits are set in {@code defaultsMask}.
         */
        public TwoRowTextItem(Object item, String label, String secondRow, Function1 onClick, boolean dismissOnClick, int defaultsMask, DefaultConstructorMarker marker) {
            // Bit 2 replaces label with "", 4 replaces secondRow with "", 8 installs the no-op
            // ignoreClick and 0x10 sets dismissOnClick to true; item is always passed through and
            // the marker is not read. Example: mask 0x18 keeps both texts but installs the no-op
            // callback and sets dismiss to true.
            this(item, (defaultsMask & 2) != 0 ? "" : label, (defaultsMask & 4) != 0 ? "" : secondRow,
                    (defaultsMask & 8) != 0 ? (clicked -> ignoreClick(clicked)) : onClick,
                    (defaultsMask & 0x10) != 0 ? true : dismissOnClick);
        }

        /**
         * No-op callback used as the default onClick; it ignores the clicked value and returns
         * Unit.
         */
        private static final Unit ignoreClick(Object clicked) {
            return Unit.INSTANCE;
        }

        public Object getItem() {
            return item;
        }

        public String getLabel() {
            return label;
        }

        public final String getSecondRow() {
            return secondRow;
        }

        public Function1 getOnClick() {
            return onClick;
        }

        @Override
        public void setOnClick(Function1 value) {
            Intrinsics.checkNotNullParameter(value, "<set-?>");
            this.onClick = value;
        }

        public boolean isDismissOnClick() {
            return dismissOnClick;
        }

        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof TwoRowTextItem)) return false;

            TwoRowTextItem that = (TwoRowTextItem) o;
            if (!Intrinsics.areEqual(this.item, that.item)) return false;
            if (!Intrinsics.areEqual(this.label, that.label)) return false;
            if (!Intrinsics.areEqual(this.secondRow, that.secondRow)) return false;
            if (!Intrinsics.areEqual(this.onClick, that.onClick)) return false;
            return this.dismissOnClick == that.dismissOnClick;
        }

        @Override
        public int hashCode() {
            int result = (this.item == null ? 0 : this.item.hashCode());
            result = 31 * result + (this.label == null ? 0 : this.label.hashCode());
            // secondRow and onClick are hashed directly since the constructor rejects null for
            // both.
            result = 31 * result + this.secondRow.hashCode();
            result = 31 * result + this.onClick.hashCode();
            return 31 * result + Boolean.hashCode(this.dismissOnClick);
        }

        @Override
        public String toString() {
            return "TwoRowTextItem(item=" + this.item + ", label=" + this.label + ", secondRow=" + this.secondRow + ", onClick=" + this.onClick + ", dismissOnClick=" + this.dismissOnClick + ")";
        }
    }

    /**
     * Item with a label, an integer icon and an icon position; label, onClick and iconPosition
     * must all be non-null.
     */
    final class IconTextItem implements DialogItem {
        private final Object item;
        private final String label;
        private Function1 onClick;
        private final int icon;
        private final IconPosition iconPosition;
        private boolean dismissOnClick;

        public IconTextItem(Object item, String label, Function1 onClick, int icon, IconPosition iconPosition, boolean dismissOnClick) {
            Intrinsics.checkNotNullParameter(label, "label");
            Intrinsics.checkNotNullParameter(onClick, "onClick");
            Intrinsics.checkNotNullParameter(iconPosition, "iconPosition");
            this.item = item;
            this.label = label;
            this.onClick = onClick;
            this.icon = icon;
            this.iconPosition = iconPosition;
            this.dismissOnClick = dismissOnClick;
        }

        /**
         * Uses the default icon position and dismiss behaviour.
         */
        public IconTextItem(Object item, String label, Function1 onClick, int icon) {
            // Mask 48 is 0x10 | 0x20, so iconPosition becomes START and dismissOnClick becomes
            // true; the null and false passed for them are discarded.
            this(item, label, onClick, icon, null, false, 48, null);
        }

        /**
         * Applies default values for the parameters whose bits are set in {@code defaultsMask}.
         */
        public IconTextItem(Object item, String label, Function1 onClick, int icon, IconPosition iconPosition, boolean dismissOnClick, int defaultsMask, DefaultConstructorMarker marker) {
            // Bit 2 empties the label, 4 installs the no-op callback, 0x10 picks START and 0x20
            // sets dismiss to true; icon is always passed through as given.
            this(item, (defaultsMask & 2) != 0 ? "" : label,
                    (defaultsMask & 4) != 0 ? (clicked -> ignoreClick(clicked)) : onClick, icon,
                    (defaultsMask & 0x10) != 0 ? IconPosition.START : iconPosition,
                    (defaultsMask & 0x20) != 0 ? true : dismissOnClick);
        }

        private static final Unit ignoreClick(Object clicked) {
            return Unit.INSTANCE;
        }

        public Object getItem() {
            return this.item;
        }

        public String getLabel() {
            return this.label;
        }

        public Function1 getOnClick() {
            return this.onClick;
        }

        @Override
        public void setOnClick(Function1 value) {
            Intrinsics.checkNotNullParameter(value, "<set-?>");
            this.onClick = value;
        }

        public final int getIcon() {
            return this.icon;
        }

        public final IconPosition getIconPosition() {
            return this.iconPosition;
        }

        public boolean isDismissOnClick() {
            return this.dismissOnClick;
        }

        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof IconTextItem)) return false;

            IconTextItem that = (IconTextItem) o;
            if (!Intrinsics.areEqual(this.item, that.item)) return false;
            if (!Intrinsics.areEqual(this.label, that.label)) return false;
            if (!Intrinsics.areEqual(this.onClick, that.onClick)) return false;
            // icon is a plain int and iconPosition an enum constant, so both compare with ==.
            if (this.icon != that.icon) return false;
            if (this.iconPosition != that.iconPosition) return false;
            return this.dismissOnClick == that.dismissOnClick;
        }

        @Override
        public int hashCode() {
            int result = (this.item == null ? 0 : this.item.hashCode());
            result = 31 * result + this.label.hashCode();
            result = 31 * result + this.onClick.hashCode();
            // The int icon is added as its own hash.
            result = 31 * result + this.icon;
            result = 31 * result + this.iconPosition.hashCode();
            return 31 * result + Boolean.hashCode(this.dismissOnClick);
        }

        @Override
        public String toString() {
            return "IconTextItem(item=" + this.item + ", label=" + this.label + ", onClick=" + this.onClick + ", icon=" + this.icon + ", iconPosition=" + this.iconPosition + ", dismissOnClick=" + this.dismissOnClick + ")";
        }

    }

    /**
     * START is the value the default-mask constructor picks.
     */
    enum IconPosition {
        START,
        END
    }
}
