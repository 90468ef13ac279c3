package pool;

/**
 * Interface for managing a pool of objects.
 * @see SynchronizedPool
 */

public interface ObjectPool<T> {
    /**
     * SynchronizedPool wraps both methods in one shared lock.
     */
    T acquire();

    boolean release(T o);
}
