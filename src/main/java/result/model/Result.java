/*
 * Models one outcome: Idle with no data, Success holding a value, or Failure holding a non-null
 * cause and an optional message. The base constructor is private, so subclasses can only be
 * declared within Result itself. Success and Failure compare by their contents rather than by
 * identity.
 */
package result.model;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public abstract class Result {
    /**
     * The public marker overload only delegates to the private constructor.
     */
    public Result(DefaultConstructorMarker marker) {
        this();
    }

    private Result() {}
    
    public static final class Idle extends Result {
        public static final Idle INSTANCE = new Idle();
        private Idle() {}
    }
    
    public static final class Success extends Result {
        private final Object value;

        /**
         * The value may be null.
         */
        public Success(Object value) {
            super();
            this.value = value;
        }
        
        public final Object getValue() {
            return this.value;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) return true;
            if (!(other instanceof Success)) return false;
            Success that = (Success) other;
            if (!Intrinsics.areEqual(this.value, that.value)) return false;
            return true;
        }

        @Override
        public int hashCode() {
            // A null value hashes to 0, so two Success(null) instances are equal and share a hash.
            return this.value == null ? 0 : this.value.hashCode();
        }

        @Override
        public String toString() {
            return "Success(value=" + this.value + ")";
        }
    }
    
    public static final class Failure extends Result {
        private final Throwable cause;
        private final String message;

        public Failure(Throwable cause, String message) {
            super();
            // A null cause is rejected at construction, which is why hashCode can call
            // cause.hashCode() without a check.
            Intrinsics.checkNotNullParameter(cause, "cause");
            this.cause = cause;
            this.message = message;
        }
        
        public final Throwable getCause() {
            return this.cause;
        }
        
        public final String getMessage() {
            return this.message;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) return true;
            if (!(other instanceof Failure)) return false;
            Failure that = (Failure) other;
            if (!Intrinsics.areEqual(this.cause, that.cause)) return false;
            if (!Intrinsics.areEqual(this.message, that.message)) return false;
            return true;
        }

        @Override
        public int hashCode() {
            // Combines the two fields as cause hash × 31 plus the message hash, using 0 for a null
            // message.
            return this.cause.hashCode() * 31 + (this.message == null ? 0 : this.message.hashCode());
        }

        @Override
        public String toString() {
            return "Error(cause=" + this.cause + ", message=" + this.message + ")";
        }

        // bit 2 of mask means the message was omitted and defaults to null
        public Failure(Throwable cause, String message, int mask, DefaultConstructorMarker _mkr) {
            // For example, mask 2 or 3 gives a null message even when one is passed, while mask 0
            // or 1 keeps the given message.
            this(cause, (mask & 2) != 0 ? null : message);
        }
    }
}
