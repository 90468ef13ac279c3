/*
 * Builds a coroutine from a two-argument suspending function, its receiver value and a completion
 * continuation. createCoroutine returns a handle that runs the body only when resumed once, while
 * startCoroutine runs it at once.
 */
package coroutines;

import kotlin.Unit;
import F6.u_2;
import kotlin.Result;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;

public abstract class CoroutineBuilders {

    public static final Continuation createCoroutine(Function2 receiver, Object value, Continuation completion) {
        Intrinsics.checkNotNullParameter(receiver, "<this>");
        Intrinsics.checkNotNullParameter(completion, "completion");
        // The state IntrinsicsKt.getCOROUTINE_SUSPENDED() means the coroutine is already suspended. Its first resumeWith goes
        // straight to the delegate, and a second call throws "Already resumed".
        return new SafeContinuation(IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(receiver, value, completion)), IntrinsicsKt.getCOROUTINE_SUSPENDED());
    }

    public static final void startCoroutine(Function2 receiver, Object value, Continuation completion) {
        Intrinsics.checkNotNullParameter(receiver, "<this>");
        Intrinsics.checkNotNullParameter(completion, "completion");
        // The coroutine is created without starting, then wrapped by intercepted so that
        // resumption goes through the context's ContinuationInterceptor when one is present.
        Continuation firstContinuation = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(receiver, value, completion));
        Result.Companion companion = Result.Companion;
        Unit unit = Unit.INSTANCE;
        // This first resumeWith is what runs the body. Nothing is returned here, so the outcome
        // reaches only completion.
        firstContinuation.resumeWith(u_2.a(unit));
    }
}
