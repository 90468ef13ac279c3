/*
 * Shortens a stack trace by collapsing back-to-back repeats of a run of frames, keeping at most
 * maxRepeats copies of each run. compressRepeats walks the frames once, remembering each frame's
 * last index, and asks isRepeatingSequence whether the run since that index repeats right away.
 * transform returns the original array when nothing was dropped.
 */
package crash;

import java.util.HashMap;
import java.util.Map;

/**
 * Сжимает повторяющиеся отрезки стека: подряд идущий повтор оставляется не
 * более {@link #maxRepeats} раз, остальные повторы пропускаются.
 */
public class RepeatingFrameCompressor implements StackTraceTransformer {
    private final int maxRepeats;

    public RepeatingFrameCompressor(int maxRepeats) {
        this.maxRepeats = maxRepeats;
    }

    private static boolean isRepeatingSequence(StackTraceElement[] ts, int startIdx, int endIdx) {
        int slen = endIdx - startIdx;
        // The run from startIdx up to endIdx repeats only if an equal-length copy starting at
        // endIdx fits inside the array.
        if (endIdx + slen > ts.length) return false;
        for (int i = 0; i < slen; i++) {
            if (!ts[startIdx + i].equals(ts[endIdx + i])) return false;
        }
        return true;
    }

    private static StackTraceElement[] compressRepeats(StackTraceElement[] ts, int maxRepeats) {
        Map elementPositions = new HashMap();
        StackTraceElement[] unique = new StackTraceElement[ts.length];
        int uniqueIdx = 0, repeatCount = 1;
        for (int i = 0; i < ts.length; ++i) {
            int position = i;
            StackTraceElement e = ts[i];
            Integer lastSeenWhen = (Integer) elementPositions.get(e);
            if (lastSeenWhen != null && isRepeatingSequence(ts, lastSeenWhen.intValue(), i)) {
                int removalSlen = i - lastSeenWhen.intValue();
                // Example with frames A,B,A,B,A,B,C and maxRepeats 2: the second A,B is copied and
                // the third is skipped, giving A,B,A,B,C. With maxRepeats 1 or less, repeatCount
                // starts at 1, so every repeat is skipped.
                if (repeatCount < maxRepeats) {
                    System.arraycopy(ts, i, unique, uniqueIdx, removalSlen);
                    uniqueIdx += removalSlen;
                    ++repeatCount;
                }
                // Moves i to the last frame of the matched run, so the loop's ++i lands just after
                // it whether the run was copied or skipped.
                i += removalSlen - 1;
            } else {
                unique[uniqueIdx++] = ts[i];
                repeatCount = 1;
            }
            elementPositions.put(e, Integer.valueOf(position));
        }
        StackTraceElement[] shortenedResult = new StackTraceElement[uniqueIdx];
        System.arraycopy(unique, 0, shortenedResult, 0, shortenedResult.length);
        return shortenedResult;
    }

    @Override
    public StackTraceElement[] transform(StackTraceElement[] stackTrace) {
        StackTraceElement[] compressed = compressRepeats(stackTrace, maxRepeats);
        if (compressed.length < stackTrace.length) {
            return compressed;
        }
        return stackTrace;
    }
}
