/*
 * Mutable int counter with value equality: two instances are equal exactly when their counts
 * match, and the hash code is the count itself.
 */
package R;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class DeltaCounter {
    private int count;

    public DeltaCounter(int count) {
        this.count = count;
    }

    // Default-argument constructor: bit 0 of the mask means count was left out
    public DeltaCounter(int i, int i2, DefaultConstructorMarker defaultConstructorMarker) {
        // Example: (5, 1, null) gives count 0, while (5, 0, null) keeps 5; the other mask bits are
        // ignored.
        this((i2 & 1) != 0 ? 0 : i);
    }

    public final int getCount() {
        return this.count;
    }

    /**
     * Adds with no overflow check, so Integer.MAX_VALUE plus 1 wraps to Integer.MIN_VALUE; a
     * negative i lowers the count.
     */
    public final void increment(int i) {
        this.count += i;
    }

    public final void setCount(int i) {
        this.count = i;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DeltaCounter)) {
            return false;
        }
        DeltaCounter other = (DeltaCounter) o;
        return this.count == other.count;
    }

    @Override
    public int hashCode() {
        return this.count;
    }

    @Override
    public String toString() {
        return "DeltaCounter(count=" + this.count + ")";
    }
}
