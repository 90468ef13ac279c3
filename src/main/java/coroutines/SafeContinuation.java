package coroutines;

import kotlin.Result;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.CoroutineStackFrame;

import kotlin.jvm.internal.Intrinsics;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * Продолжение, которое можно возобновить только один раз; результат
 * переключается атомарно через поле {@code result}.
 */
public final class SafeContinuation implements Continuation, CoroutineStackFrame {
    private static final Sentinel SENTINEL = new Sentinel();
    private static final AtomicReferenceFieldUpdater RESULT_UPDATER = AtomicReferenceFieldUpdater.newUpdater(SafeContinuation.class, Object.class, "result");
    private final Continuation delegate;
    /**
     * Holds one of these states: UNDECIDED, a stored result, the marker IntrinsicsKt.getCOROUTINE_SUSPENDED(), or RESUMED. It
     * changes only through RESULT_UPDATER compare-and-set.
     */
    private volatile Object result;

    private static final class Sentinel {
        private Sentinel() {
        }
    }

    /**
     * Pass IntrinsicsKt.getCOROUTINE_SUSPENDED() to forward the first resumeWith directly to the delegate.
     */
    public SafeContinuation(Continuation delegate, Object result) {
        Intrinsics.checkNotNullParameter(delegate, "delegate");
        this.delegate = delegate;
        this.result = result;
    }

    public SafeContinuation(Continuation delegate) {
        this(delegate, CoroutineSingletons.UNDECIDED);
    }

    /**
     * If nothing has arrived yet, this switches the state to IntrinsicsKt.getCOROUTINE_SUSPENDED() and returns it. A later
     * resumeWith then goes to the delegate. If a result came first, it is returned, and a stored
     * Result.Failure is thrown as its throwable.
     */
    public final Object getOrThrowResult() {
        CoroutineSingletons undecided = CoroutineSingletons.UNDECIDED;
        Object t = this.result;
        if (t == undecided) {
            if (RESULT_UPDATER.compareAndSet(this, undecided, IntrinsicsKt.getCOROUTINE_SUSPENDED())) {
                return IntrinsicsKt.getCOROUTINE_SUSPENDED();
            }
            // A lost compare-and-set means resumeWith stored a value in between, so the state is
            // read again.
            t = this.result;
        }
        if (t == CoroutineSingletons.RESUMED) {
            return IntrinsicsKt.getCOROUTINE_SUSPENDED();
        }
        if (t instanceof Result.Failure) {
            throw sneakyThrow(((Result.Failure) t).exception);
        }
        return t;
    }

    @Override
    public CoroutineStackFrame getCallerFrame() {
        Continuation continuation = this.delegate;
        // Returns null when the delegate is not a CoroutineStackFrame.
        return continuation instanceof CoroutineStackFrame ? (CoroutineStackFrame) continuation : null;
    }

    @Override
    public StackTraceElement getStackTraceElement() {
        return null;
    }

    @Override
    public CoroutineContext getContext() {
        return this.delegate.getContext();
    }

    @Override
    public void resumeWith(Object obj) {
        while (true) {
            Object t = this.result;
            CoroutineSingletons undecided = CoroutineSingletons.UNDECIDED;
            if (t == undecided) {
                if (RESULT_UPDATER.compareAndSet(this, undecided, obj)) {
                    return;
                }
                // The state changed between the read and the compare-and-set, so the read is
                // retried.
                continue;
            }
            // A stored result or RESUMED means this continuation was already resumed.
            if (t != IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                throw new IllegalStateException("Already resumed");
            }
            // The switch to RESUMED comes first, so only one thread can forward to the delegate.
            if (RESULT_UPDATER.compareAndSet(this, IntrinsicsKt.getCOROUTINE_SUSPENDED(), CoroutineSingletons.RESUMED)) {
                this.delegate.resumeWith(obj);
                return;
            }
        }
    }

    @Override
    public String toString() {
        return "SafeContinuation for " + this.delegate;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
