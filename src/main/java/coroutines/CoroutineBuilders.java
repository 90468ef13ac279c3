package coroutines;

import F6.F_2;
import F6.u_2;

import S6.p_2;

import T6.s_2;

public abstract class CoroutineBuilders {

    public static final Continuation createCoroutine(p_2 receiver, Object value, Continuation completion) {
        s_2.f(receiver, "<this>");
        s_2.f(completion, "completion");
        // The state K6.b_2.e() means the coroutine is already suspended. Its first resumeWith goes
        // straight to the delegate, and a second call throws "Already resumed".
        return new SafeContinuation(K6.b_2.c(K6.b_2.a(receiver, value, completion)), K6.b_2.e());
    }

    public static final void startCoroutine(p_2 receiver, Object value, Continuation completion) {
        s_2.f(receiver, "<this>");
        s_2.f(completion, "completion");
        Continuation firstContinuation = K6.b_2.c(K6.b_2.a(receiver, value, completion));
        u_2.a_2 companion = u_2.a;
        F_2 unit = F_2.a;
        // The body starts immediately on the calling thread, resumed with the unit value.
        firstContinuation.resumeWith(u_2.a(unit));
    }
}
