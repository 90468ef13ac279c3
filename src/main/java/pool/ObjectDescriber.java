/*
 * Appends a short identity label for an object to a StringBuilder: its simple class name, an
 * opening brace and its identity hash code in hex, or "null" for null.
 */
package pool;

public abstract class ObjectDescriber {
    public static void appendDescription(Object obj, StringBuilder builder) {
        if (obj == null) {
            builder.append("null");
        } else {
            String simpleName = obj.getClass().getSimpleName();
            if (simpleName.length() <= 0) {
                // Anonymous classes have an empty simple name, so the full name is cut after its
                // last dot; for example pool.Foo$1 becomes Foo$1.
                simpleName = obj.getClass().getName();
                int lastDotIndex = simpleName.lastIndexOf('.');
                if (lastDotIndex > 0) {
                    simpleName = simpleName.substring(lastDotIndex + 1);
                }
            }

            builder.append(simpleName);
            builder.append('{');
            builder.append(Integer.toHexString(System.identityHashCode(obj)));
        }
    }
}
