/*
 * Makes a SimplePool of a given maximum size usable across threads by running acquire and release
 * under one private lock.
 */
package pool;

import kotlin.jvm.internal.Intrinsics;

public class SynchronizedPool extends SimplePool {
    private final Object lock;

    public SynchronizedPool(int maxPoolSize) {
        super(maxPoolSize);
        lock = new Object();
    }

    @Override
    public boolean release(Object obj) {
        // A null argument throws NullPointerException before the lock is taken.
        Intrinsics.checkNotNullParameter(obj, "instance");
        synchronized (this.lock) {
            return super.release(obj);
        }
    }

    @Override
    public Object acquire() {
        synchronized (this.lock) {
            return super.acquire();
        }
    }
}
