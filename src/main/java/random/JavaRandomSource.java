/*
 * Adapts a java.util.Random supplied by subclasses to RandomSource.
 */
package random;

import java.util.Random;

/**
 * A wrapper for [Random] that extends [RandomSource].
 */
public abstract class JavaRandomSource extends RandomSource {

    /**
     * Called again on every draw, so a subclass may return a different Random each time.
     */
    public abstract Random random();

    @Override
    public int nextInt() {
        return random().nextInt();
    }

    @Override
    public int nextInt(int bound) {
        // Random.nextInt rejects a bound of zero or less with IllegalArgumentException.
        return random().nextInt(bound);
    }
   
}
