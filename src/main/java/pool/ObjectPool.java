package pool;

/**
 * Interface for managing a pool of objects.
 * @see SynchronizedPool
 */

public interface ObjectPool {
    /**
     * SynchronizedPool wraps both methods in one shared lock.
     */
    Object acquire();

    boolean release(Object o);
}
