/*
 * Joins a list into a string with a separator, prefix, postfix, optional element limit and
 * converter callback; join$default fills in the defaults chosen by mask bits, and join delegates
 * to joinTo with a fresh StringBuilder.
 */
package util;

import kotlin.jvm.functions.Function1;

import java.io.IOException;
import java.util.List;

public abstract class JoinUtils {
    
    /**
     * A callback result wins; otherwise null and CharSequence are appended as is (Appendable
     * writes null as "null"), a Character as a single char and anything else through
     * String.valueOf.
     */
    private static final void appendElement(Appendable appendable, Object element, Function1 callback) throws IOException {
        if (callback != null) {
            appendable.append((CharSequence) callback.invoke(element));
        } else if (element == null ? true : element instanceof CharSequence) {
            appendable.append((CharSequence) element);
        } else if (element instanceof Character) {
            appendable.append(((Character) element).charValue());
        } else {
            appendable.append(String.valueOf(element));
        }
    }

    private static final <A extends Appendable> A joinTo(List list, A appendable, CharSequence separator, CharSequence prefix, CharSequence postfix, int limit, CharSequence truncated, Function1 callback) {
        try {
            appendable.append(prefix);
            int size = list.size();
            int count = 0;
            for (int index = 0; index < size; index++) {
                Object element = list.get(index);
                // The separator is written before the limit check, so the truncation marker
                // follows a separator: [a, b, c] with limit 2 and the defaults gives "a, b, ...".
                if (++count > 1) {
                    appendable.append(separator);
                }
                if (limit >= 0 && count > limit) {
                    break;
                }
                appendElement(appendable, element, callback);
            }
            // A negative limit disables truncation; limit 0 on a non-empty list yields prefix,
            // marker and postfix only, while an empty list never gets the marker.
            if (limit >= 0 && count > limit) {
                appendable.append(truncated);
            }
            appendable.append(postfix);
            return appendable;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }
    
    public static final String join(List list, CharSequence separator, CharSequence prefix, CharSequence postfix, int limit, CharSequence truncated, Function1 callback) {
        return joinTo(list, new StringBuilder(), separator, prefix, postfix, limit, truncated, callback).toString();
    }
    
    public static String join$default(List list, CharSequence separator, CharSequence prefix, CharSequence postfix, int limit, CharSequence truncated, Function1 callback, int mask, Object object) {
        if ((mask & 1) != 0)
            separator = ", ";
        if ((mask & 2) != 0)
            prefix = "";
        if ((mask & 4) != 0)
            postfix = "";
        if ((mask & 8) != 0)
            limit = -1;
        if ((mask & 16) != 0)
            truncated = "...";
        if ((mask & 32) != 0)
            callback = null;
        return join(list, separator, prefix, postfix, limit, truncated, callback);
    }

    // rethrows checked exceptions from the Appendable without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
