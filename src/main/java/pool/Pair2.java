/*
 * Immutable pair of two values with null-safe equality and a hash built from both elements.
 */
package pool;

public class Pair2<T1, T2> {
    public final T1 first;
    public final T2 second;

    public Pair2(T1 first, T2 second) {
        this.first = first;
        this.second = second;
    }

    public static <T1, T2> Pair2<T1, T2> of(T1 first, T2 second) {
        return new Pair2<>(first, second);
    }

    @Override
    public boolean equals(Object other) {
        // Any Pair2 can match regardless of its type arguments, since only the elements are
        // compared.
        if (!(other instanceof Pair2)) {
            return false;
        }
        Pair2 pair = (Pair2) other;
        return ObjectUtils.areEqual(pair.first, this.first) && ObjectUtils.areEqual(pair.second, this.second);
    }

    @Override
    public int hashCode() {
        T1 t1 = this.first;
        int i = 0;
        int hashCode = t1 == null ? 0 : t1.hashCode();
        T2 t2 = this.second;
        if (t2 != null) {
            i = t2.hashCode();
        }
        // XOR makes the hash symmetric: of(a, b) and of(b, a) hash alike, and of(x, x) hashes to
        // 0.
        return hashCode ^ i;
    }

    public String toString() {
        return "Pair{" + this.first + " " + this.second + "}";
    }
}
