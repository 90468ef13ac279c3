/*
 * Captures a throwable as plain fields, running its stack through the given transformer. It
 * repeats the same capture for each cause down the chain until getCause returns null.
 */
package crash;

/**
 * Сообщение, класс, преобразованный стек и, рекурсивно, причины исключения.
 */
public class ThrowableInfo {
    public final String            message;
    public final String            className;
    public final StackTraceElement[]  stackTrace;
    public final ThrowableInfo cause;

    public ThrowableInfo(Throwable t, StackTraceTransformer traceTransformer) {
        message = t.getLocalizedMessage();
        className = t.getClass().getName();
        stackTrace = traceTransformer.transform(t.getStackTrace());
        Throwable cause = t.getCause();
        this.cause = (cause != null) ? new ThrowableInfo(cause, traceTransformer)
                                     : null;
    }
}
