package crash;

/**
 * Turns an exception's stack trace into the one that is kept (see RepeatingFrameCompressor).
 */
public interface StackTraceTransformer {
    StackTraceElement[] transform(StackTraceElement[] stackTrace);
}
