/*
 * Forwards uncaught coroutine exceptions to the platform's uncaught exception pre-handler, but
 * only when running on API 26 or 27; on any other level handleException does nothing. p() finds
 * the static Thread method getUncaughtExceptionPreHandler by reflection and caches the outcome in
 * _preHandler. handleException calls that method to get the handler and passes it the exception.
 */
package c7;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;

import android.os.Build;

import kotlinx.coroutines.CoroutineExceptionHandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public final class b_2 extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {
    // Holds "this" until the pre-handler lookup has run, then the found method or null
    private volatile Object _preHandler;

    public b_2() {
        // Registering under CoroutineExceptionHandler.Key is what lets a coroutine context lookup
        // for exception handlers find this element.
        super(CoroutineExceptionHandler.Key);
        this._preHandler = this;
    }

    private final Method p() {
        Method method;
        Object obj = this._preHandler;
        // A separate sentinel is needed because null is a valid cached result meaning "no usable
        // method", and it must not trigger a new lookup.
        if (obj != this) {
            return (Method) obj;
        }
        try {
            method = Thread.class.getDeclaredMethod("getUncaughtExceptionPreHandler", new Class[0]);
            // invoke(null, ...) only works on a static method, so a method that is non-static or
            // non-public is treated as absent.
            if (!Modifier.isPublic(method.getModifiers()) || !Modifier.isStatic(method.getModifiers())) {
                method = null;
            }
        } catch (Throwable unused) {
            method = null;
        }
        this._preHandler = method;
        return method;
    }

    // On API 26 and 27 the exception is passed to the platform's uncaught exception pre-handler
    @Override
    public void handleException(
            CoroutineContext context,
            Throwable exception
    ) {
        int sdk = Build.VERSION.SDK_INT;
        if (26 <= sdk && sdk < 28) {
            Method method = p();
            Object handler;
            try {
                handler = method != null ? method.invoke(null, new Object[0]) : null;
            } catch (IllegalAccessException | InvocationTargetException e) {
                // handleException declares no checked exceptions; the reflective failure goes on unchecked.
                throw new RuntimeException(e);
            }
            // The instanceof test also rejects null, so when there is no method or no handler the
            // exception is not passed on here.
            if (handler instanceof Thread.UncaughtExceptionHandler) {
                ((Thread.UncaughtExceptionHandler) handler).uncaughtException(Thread.currentThread(), exception);
            }
        }
    }
}
