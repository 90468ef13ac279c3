/*
 * Static null-safe equality and hashing helpers, plus null checks that return their argument so
 * they can be used inline.
 */
package pool;

import java.util.Objects;

public abstract class ObjectUtils {

    //region Objects

    public static boolean areEqual(Object obj1, Object obj2) {
        return Objects.equals(obj1, obj2);
    }

    public static int hashOf(Object... values) {
        // The varargs array is hashed element by element; with no arguments the result is 1.
        return Objects.hash(values);
    }

    public static Object requireNonNull(Object obj) {
        if (obj == null) {
            throw new NullPointerException();
        }
        return obj;
    }

    public static Object requireNonNullMessage(Object obj, String message) {
        if (obj == null) {
            throw new NullPointerException(message);
        }
        return obj;
    }

    //endregion
}
