package coroutines;

import S6.l_2;

import T6.s_2;

/**
 * Ключ элемента контекста: помнит корневой базовый ключ и приводит элемент к
 * своему типу через {@code safeCast}.
 */
public abstract class AbstractKey implements CoroutineContext.Key {
    private final l_2                  safeCast;
    private final CoroutineContext.Key baseKey;

    public AbstractKey(CoroutineContext.Key baseKey, l_2 safeCast) {
        s_2.f(baseKey, "baseKey");
        s_2.f(safeCast, "safeCast");
        this.safeCast = safeCast;
        // Keys are flattened to the root. If K2 is built on K1, and K1 on root R, then K2's
        // baseKey is R.
        this.baseKey = baseKey instanceof AbstractKey ? ((AbstractKey) baseKey).baseKey : baseKey;
    }

    public final boolean isSubKeyOf(CoroutineContext.Key key) {
        s_2.f(key, "key");
        // Matches only this key or the root. In the example above, K2.isSubKeyOf(K1) is false.
        return key == this || baseKey == key;
    }

    public final CoroutineContext.Element tryCast(CoroutineContext.Element element) {
        s_2.f(element, "element");
        return (CoroutineContext.Element) safeCast.j(element);
    }
}
