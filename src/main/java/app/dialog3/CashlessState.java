/*
 * Represents a set of states, each a nested subclass of a fieldless abstract class. States with no
 * data (Idle, Empty, Ready, Searching) are private-constructor singletons reached through INSTANCE
 * and compared by identity. The others are immutable holders with field-by-field equals, hashCode
 * and toString. Input also provides copy and two helpers that use a bit mask to fill in default or
 * existing values. ErrorCode lists the codes an Input can carry.
 */
package app.dialog3;

import app.loyalty.BonusSettings;
import app.bonus.CustomerProfile;
import app.model.Receipt;

import java.util.Objects;

public abstract class CashlessState {

    /**
     * Only forwards to the private constructor; subclasses pass null for the marker, and it is
     * ignored.
     */
    public CashlessState(kotlin.jvm.internal.DefaultConstructorMarker marker) {
        this();
    }

    private CashlessState() {}

    public static final class Idle extends CashlessState {
        /**
         * There is no data here and equals is not overridden, so INSTANCE is the only value and
         * comparison is by identity.
         */
        public static final CashlessState.Idle INSTANCE = new CashlessState.Idle();

        private Idle() {
            super(null);
        }
    }

    public static final class Empty extends CashlessState {
        /**
         * A singleton with no data, like Idle, reached only through INSTANCE.
         */
        public static final CashlessState.Empty INSTANCE = new CashlessState.Empty();

        private Empty() {
            super(null);
        }
    }

    public static final class Done extends CashlessState {
        /**
         * Must be non-null for hashCode to work, because hashCode calls doc.hashCode() directly
         * while equals uses Objects.equals.
         */
        private final Receipt doc;

        public Done(Receipt doc) {
            super(null);
            this.doc = doc;
        }

        public final Receipt getDoc() {
            return doc;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof CashlessState.Done)) {
                return false;
            }
            CashlessState.Done other = (CashlessState.Done) o;
            return Objects.equals(doc, other.doc);
        }

        @Override
        public int hashCode() {
            return doc.hashCode();
        }

        @Override
        public String toString() {
            return "Done(doc=" + doc + ")";
        }
    }

    public static final class Error extends CashlessState {
        /**
         * Must be non-null for hashCode, which calls message.hashCode() directly.
         */
        private final String message;

        public Error(String message) {
            super(null);
            this.message = message;
        }

        public final String getMessage() {
            return message;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof CashlessState.Error)) {
                return false;
            }
            CashlessState.Error other = (CashlessState.Error) o;
            return Objects.equals(message, other.message);
        }

        @Override
        public int hashCode() {
            return message.hashCode();
        }

        @Override
        public String toString() {
            return "Error(message=" + message + ")";
        }
    }

    public static final class Found extends CashlessState {
        private final CustomerProfile customer;
        private final BonusSettings settings;
        /**
         * Both doubles are compared with Double.compare, which treats NaN as equal to NaN and 0.0
         * as different from -0.0. That matches Double.hashCode, so equal objects hash alike.
         */
        private final double maxRedeemable;
        private final double docSum;
        private final boolean identifiedByPhone;

        public Found(CustomerProfile customer, BonusSettings settings, double maxRedeemable, double docSum,
                boolean identifiedByPhone) {
            super(null);
            this.customer = customer;
            this.settings = settings;
            this.maxRedeemable = maxRedeemable;
            this.docSum = docSum;
            this.identifiedByPhone = identifiedByPhone;
        }

        public final CustomerProfile getCustomer() {
            return customer;
        }

        public final double getDocSum() {
            return docSum;
        }

        public final boolean getIdentifiedByPhone() {
            return identifiedByPhone;
        }

        public final double getMaxRedeemable() {
            return maxRedeemable;
        }

        public final BonusSettings getSettings() {
            return settings;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof CashlessState.Found)) {
                return false;
            }
            CashlessState.Found other = (CashlessState.Found) o;
            if (!Objects.equals(customer, other.customer)) {
                return false;
            }
            if (!Objects.equals(settings, other.settings)) {
                return false;
            }
            if (Double.compare(maxRedeemable, other.maxRedeemable) != 0) {
                return false;
            }
            if (Double.compare(docSum, other.docSum) != 0) {
                return false;
            }
            return identifiedByPhone == other.identifiedByPhone;
        }

        @Override
        public int hashCode() {
            // Folds the fields with multiplier 31 in the order customer, settings, maxRedeemable,
            // docSum, identifiedByPhone. Both customer and settings must be non-null here.
            return (((customer.hashCode() * 31 + settings.hashCode()) * 31 + Double.hashCode(maxRedeemable)) * 31
                    + Double.hashCode(docSum)) * 31 + Boolean.hashCode(identifiedByPhone);
        }

        @Override
        public String toString() {
            return "Found(customer=" + customer + ", settings=" + settings + ", maxRedeemable=" + maxRedeemable
                    + ", docSum=" + docSum + ", identifiedByPhone=" + identifiedByPhone + ")";
        }
    }

    public static final class Input extends CashlessState {
        private final String initial;
        private final boolean acceptsPhone;
        private final CashlessState.ErrorCode error;

        // Bits of mask select which arguments take their defaults ("", true, null).
        public Input(String initial, boolean acceptsPhone, CashlessState.ErrorCode error, int mask,
                kotlin.jvm.internal.DefaultConstructorMarker marker) {
            // For example, mask 5 (bits 1 and 4) gives initial "" and error null, and keeps
            // acceptsPhone as passed. Mask 0 keeps all three arguments.
            this((mask & 1) != 0 ? "" : initial, (mask & 2) != 0 ? true : acceptsPhone,
                    (mask & 4) != 0 ? null : error);
        }

        // Bits of mask select which arguments are taken from the given instance.
        public static CashlessState.Input copyWithDefaults(CashlessState.Input input, String initial,
                boolean acceptsPhone, CashlessState.ErrorCode error, int mask, Object unused) {
            // For example, with mask 2, initial and error come from the arguments and acceptsPhone
            // is kept from input; mask 7 gives a copy equal to input. The last parameter is
            // ignored.
            return input.copy((mask & 1) != 0 ? input.initial : initial,
                    (mask & 2) != 0 ? input.acceptsPhone : acceptsPhone,
                    (mask & 4) != 0 ? input.error : error);
        }

        /**
         * Always returns a new object; no Input is changed after it is built.
         */
        public final CashlessState.Input copy(String initial, boolean acceptsPhone, CashlessState.ErrorCode error) {
            return new CashlessState.Input(initial, acceptsPhone, error);
        }

        public final boolean getAcceptsPhone() {
            return acceptsPhone;
        }

        public final CashlessState.ErrorCode getError() {
            return error;
        }

        public final String getInitial() {
            return initial;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof CashlessState.Input)) {
                return false;
            }
            CashlessState.Input other = (CashlessState.Input) o;
            if (!Objects.equals(initial, other.initial)) {
                return false;
            }
            if (acceptsPhone != other.acceptsPhone) {
                return false;
            }
            // ErrorCode is an enum, so == is its equality, and two null errors count as equal.
            return error == other.error;
        }

        @Override
        public int hashCode() {
            // initial must be non-null. A null error adds 0, which fits equals treating two null
            // errors as equal.
            int result = (initial.hashCode() * 31 + Boolean.hashCode(acceptsPhone)) * 31;
            CashlessState.ErrorCode code = error;
            return result + (code == null ? 0 : code.hashCode());
        }

        @Override
        public String toString() {
            return "Input(initial=" + initial + ", acceptsPhone=" + acceptsPhone + ", error=" + error + ")";
        }

        public Input(String initial, boolean acceptsPhone, CashlessState.ErrorCode error) {
            super(null);
            this.initial = initial;
            this.acceptsPhone = acceptsPhone;
            this.error = error;
        }
    }

    public enum ErrorCode {
        CODE_ONLY_TOO_LONG;

        /**
         * Wraps the constants from values() in a Kotlin EnumEntries list, built once when the
         * class loads.
         */
        private static final kotlin.enums.EnumEntries entries = kotlin.enums.EnumEntriesKt.enumEntries(values());
    }

    public static final class Ready extends CashlessState {
        /**
         * A data-free singleton reached through INSTANCE, like the other fieldless states.
         */
        public static final CashlessState.Ready INSTANCE = new CashlessState.Ready();

        private Ready() {
            super(null);
        }
    }

    public static final class Searching extends CashlessState {
        /**
         * A data-free singleton reached through INSTANCE and compared by identity.
         */
        public static final CashlessState.Searching INSTANCE = new CashlessState.Searching();

        private Searching() {
            super(null);
        }
    }

    public static final class PhoneNotFound extends CashlessState {
        /**
         * Equality and hash depend only on this flag, so there are exactly two distinct values.
         */
        private final boolean canAccrueByPhone;

        public PhoneNotFound(boolean canAccrueByPhone) {
            super(null);
            this.canAccrueByPhone = canAccrueByPhone;
        }

        public final boolean getCanAccrueByPhone() {
            return canAccrueByPhone;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof CashlessState.PhoneNotFound)) {
                return false;
            }
            CashlessState.PhoneNotFound other = (CashlessState.PhoneNotFound) o;
            return canAccrueByPhone == other.canAccrueByPhone;
        }

        @Override
        public int hashCode() {
            return Boolean.hashCode(canAccrueByPhone);
        }

        @Override
        public String toString() {
            return "PhoneNotFound(canAccrueByPhone=" + canAccrueByPhone + ")";
        }
    }
}
