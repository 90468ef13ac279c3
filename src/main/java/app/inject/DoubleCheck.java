/*
 * Wraps a Provider so its get runs at most once per wrapper, caching the result with
 * double-checked locking on volatile fields.
 */
package app.inject;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DoubleCheck implements Provider {
  /**
   * A private sentinel, so even a null result can be cached.
   */
  private static final Object UNINITIALIZED = new Object();
  private volatile Provider delegate;
  private volatile Object instance = UNINITIALIZED;

  private DoubleCheck(Provider provider) {
    this.delegate = provider;
  }

  public static Provider provider(Provider provider) {
    Preconditions.checkNotNull(provider);
    if (provider instanceof DoubleCheck) {
      return provider;
    }
    return new DoubleCheck(provider);
  }

  /**
   * If delegate.get recursively calls get on this wrapper and a value is cached, the outer result
   * must be that same object or this throws.
   */
  public static Object checkReentrant(Object currentInstance, Object newInstance) {
    if (currentInstance == UNINITIALIZED || currentInstance == newInstance) {
      return newInstance;
    }
    throw new IllegalStateException("Scoped provider was invoked recursively returning different results: " + currentInstance + " & " + newInstance + ". This is likely due to a circular dependency.");
  }

  @Override
  public Object get() {
    Object result = this.instance;
    if (result == UNINITIALIZED) {
      synchronized (this) {
        result = this.instance;
        if (result == UNINITIALIZED) {
          result = delegate.get();
          this.instance = checkReentrant(this.instance, result);
          // Dropped once an instance is cached; if delegate.get throws, nothing is cached and the
          // next get retries.
          delegate = null;
        }
      }
    }
    return result;
  }
}
