package coroutines;

import kotlin.coroutines.CoroutineContext;

/**
 * Продолжение: контекст и приём результата через {@link #resumeWith}.
 */
public interface Continuation<T> {
    CoroutineContext getContext();

    /**
     * The result arrives as a plain Object. SafeContinuation accepts only one call.
     */
    void resumeWith(Object obj);
}
