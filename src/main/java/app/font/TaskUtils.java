package app.font;

import android.os.Handler;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

abstract class TaskUtils {

    /**
     * The computation runs on the executor. Its value, or null if it threw an Exception, is always
     * posted to MainHandler.getInstance().
     */
    static void executeAsync(Executor executor, final Callable computation,
                             final androidx.core.util.Consumer callback) {
        Handler replyHandler = MainHandler.getInstance();
        executor.execute(new CallbackRunnable(replyHandler, computation, callback));
    }

    /**
     * Create a executor with the specified name and priority.
     *
     * @param name Name of the new thread pool thread.
     * @param priority Priority to set threads in the pool to.
     */
    static ThreadPoolExecutor createThreadPool(final String name, final int priority, int keepAliveInMS) {
        // Process.setThreadPriority affects the calling thread, so the priority is set in run() on
        // the pool thread itself.
        class PriorityThread extends Thread {

            private final int priority;

            PriorityThread(Runnable r, String name, int priority) {
                super(r, name);
                this.priority = priority;
            }

            public void run() {
                android.os.Process.setThreadPriority(this.priority);
                super.run();
            }
        }
        class PriorityThreadFactory implements ThreadFactory {

            private String name;
            private int priority;

            PriorityThreadFactory(String name, int priority) {
                this.name = name;
                this.priority = priority;
            }

            public Thread newThread(Runnable runnable) {
                return new PriorityThread(runnable, name, priority);
            }
        }

        // With zero core threads, at most one thread and an unbounded queue, tasks run one at a
        // time. The idle thread exits after keepAliveInMS.
        ThreadPoolExecutor mExecutor= new ThreadPoolExecutor(0, 1, keepAliveInMS,
                TimeUnit.MILLISECONDS, new LinkedBlockingDeque<Runnable>(),new PriorityThreadFactory(name, priority));
        // keepAliveInMS must be positive, or this throws IllegalArgumentException.
        mExecutor.allowCoreThreadTimeOut(true);
        return mExecutor;
    }

    private static class CallbackRunnable implements Runnable {
        private Callable callable;
        private androidx.core.util.Consumer callback;

        /* package */Handler handler;

        /* package */CallbackRunnable(Handler handler, Callable callable,
                                      androidx.core.util.Consumer callback) {
            this.callable = callable;
            this.callback = callback;
            this.handler = handler;
        }

        public void run() {
            Object v;
            try {
                // An Exception yields a null value. An Error propagates and no callback is posted.
                v = callable.call();
            } catch (Exception e) {
                v = null;
            }

            final androidx.core.util.Consumer callback = this.callback;
            final Object value = v;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.accept(value);
                }
            });
        }
    }
    /**
     * This API executes the given action and returns the value, waiting at most the given
     * timeout (in milliseconds).
     *
     * @param pool ExecutorService to do the background operation.
     * @param callable Action to be executed.
     * @param timeoutInMillis how long to wait for the value, in milliseconds.
     * @throws InterruptedException thrown if it takes longer than the timeout specified.
     */
    static Object awaitResult(ExecutorService pool, Callable callable,
                              int timeoutInMillis) throws InterruptedException {
        Future task = pool.submit(callable);
        try {
            // A timeout does not cancel the task, which keeps running on the pool.
            return task.get(timeoutInMillis, TimeUnit.MILLISECONDS);
        } catch (ExecutionException e) {
            // A failure inside the callable reaches the caller as an unchecked RuntimeException.
            throw new RuntimeException(e);
        } catch (InterruptedException e) {
            throw e;
        } catch (TimeoutException e) {
            // A timeout is reported as InterruptedException, so callers handle both cases in one
            // catch.
            throw new InterruptedException("timeout");
        }
    }
}
