/*
 * Key for a context element that records a root base key and a cast function, so isSubKeyOf can
 * match a lookup made with the base key and tryCast can narrow the element.
 */
package coroutines;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

/**
 * Ключ элемента контекста: помнит корневой базовый ключ и приводит элемент к
 * своему типу через {@code safeCast}.
 */
public abstract class AbstractKey implements CoroutineContext.Key {
    private final Function1                  safeCast;
    private final CoroutineContext.Key baseKey;

    public AbstractKey(CoroutineContext.Key baseKey, Function1 safeCast) {
        Intrinsics.checkNotNullParameter(baseKey, "baseKey");
        Intrinsics.checkNotNullParameter(safeCast, "safeCast");
        this.safeCast = safeCast;
        // Flattens chains: with key K, A built on K and B built on A, B stores K because A already
        // stored K. The stored key is therefore never an AbstractKey, and isSubKeyOf needs one
        // identity check.
        this.baseKey = baseKey instanceof AbstractKey ? ((AbstractKey) baseKey).baseKey : baseKey;
    }

    public final boolean isSubKeyOf(CoroutineContext.Key key) {
        Intrinsics.checkNotNullParameter(key, "key");
        return key == this || baseKey == key;
    }

    public final CoroutineContext.Element tryCast(CoroutineContext.Element element) {
        Intrinsics.checkNotNullParameter(element, "element");
        // Returns whatever safeCast gives, so a null from the function comes back as null.
        return (CoroutineContext.Element) safeCast.invoke(element);
    }
}
