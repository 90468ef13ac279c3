package coroutines;

import F6.u_2;

import T6.s_2;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * Продолжение, которое можно возобновить только один раз; результат
 * переключается атомарно через поле {@code result}.
 */
public final class SafeContinuation implements Continuation, L6.e_2 {
    private static final Sentinel SENTINEL = new Sentinel();
    private static final AtomicReferenceFieldUpdater RESULT_UPDATER = AtomicReferenceFieldUpdater.newUpdater(SafeContinuation.class, Object.class, "result");
    private final Continuation delegate;
    /**
     * Holds one of these states: UNDECIDED, a stored result, the marker K6.b_2.e(), or RESUMED. It
     * changes only through RESULT_UPDATER compare-and-set.
     */
    private volatile Object result;

    private static final class Sentinel {
        private Sentinel() {
        }
    }

    /**
     * Pass K6.b_2.e() to forward the first resumeWith directly to the delegate.
     */
    public SafeContinuation(Continuation delegate, Object result) {
        s_2.f(delegate, "delegate");
        this.delegate = delegate;
        this.result = result;
    }

    public SafeContinuation(Continuation delegate) {
        this(delegate, K6.a_2.UNDECIDED);
    }

    /**
     * If nothing has arrived yet, this switches the state to K6.b_2.e() and returns it. A later
     * resumeWith then goes to the delegate. If a result came first, it is returned, and a stored
     * u_2.b_2 is thrown as its throwable.
     */
    public final Object getOrThrowResult() {
        K6.a_2 undecided = K6.a_2.UNDECIDED;
        Object t = this.result;
        if (t == undecided) {
            if (RESULT_UPDATER.compareAndSet(this, undecided, K6.b_2.e())) {
                return K6.b_2.e();
            }
            // A lost compare-and-set means resumeWith stored a value in between, so the state is
            // read again.
            t = this.result;
        }
        if (t == K6.a_2.RESUMED) {
            return K6.b_2.e();
        }
        if (t instanceof u_2.b_2) {
            throw sneakyThrow(((u_2.b_2) t).a);
        }
        return t;
    }

    @Override
    public L6.e_2 e() {
        Continuation continuation = this.delegate;
        // Returns null when the delegate is not an L6.e_2.
        return continuation instanceof L6.e_2 ? (L6.e_2) continuation : null;
    }

    @Override
    public CoroutineContext getContext() {
        return this.delegate.getContext();
    }

    @Override
    public void resumeWith(Object obj) {
        while (true) {
            Object t = this.result;
            K6.a_2 undecided = K6.a_2.UNDECIDED;
            if (t == undecided) {
                if (RESULT_UPDATER.compareAndSet(this, undecided, obj)) {
                    return;
                }
                // The state changed between the read and the compare-and-set, so the read is
                // retried.
                continue;
            }
            // A stored result or RESUMED means this continuation was already resumed.
            if (t != K6.b_2.e()) {
                throw new IllegalStateException("Already resumed");
            }
            // The switch to RESUMED comes first, so only one thread can forward to the delegate.
            if (RESULT_UPDATER.compareAndSet(this, K6.b_2.e(), K6.a_2.RESUMED)) {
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
