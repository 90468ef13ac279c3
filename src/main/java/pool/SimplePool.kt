/*
 * Fixed-capacity, last-in first-out store of reusable instances: release pushes onto an array
 * stack, and acquire pops the newest entry. No access is synchronized.
 */
package pool

open class SimplePool<T : Any>(maxPoolSize: Int) : ObjectPool<T> {

    private val pool: Array<Any?>

    private var size = 0

    init {
        // A size of zero or less throws IllegalArgumentException.
        require(maxPoolSize > 0) { "The max pool size must be > 0" }
        pool = arrayOfNulls<Any>(maxPoolSize)
    }

    private fun contains(instance: Any): Boolean {
        for (i in 0..<this.size) {
            if (pool[i] === instance) {
                return true
            }
        }
        return false
    }

    override fun release(instance: T): Boolean {
        // Releasing an instance that is already pooled, compared by identity, throws
        // IllegalStateException. When the pool is full, release returns false and drops the
        // instance.
        check(!contains(instance)) { "Already in the pool!" }

        return if (size < pool.size) {
            pool[size] = instance
            size++
            true
        } else {
            false
        }
    }

    @Suppress("UNCHECKED_CAST", "CAST_NEVER_SUCCEEDS")
    override fun acquire(): T? {

        if (size > 0) {
            val lastPooledIndex = size - 1
            val instance = pool[lastPooledIndex]
            // Clearing the slot stops the pool from holding an instance it has handed out. For
            // example, after releasing A and then B, acquire returns B, then A, then null.
            pool[lastPooledIndex] = null
            size--
            return instance as T
        }

        return null
    }
}
