package random;

import kotlin.jvm.internal.DefaultConstructorMarker;

import platform.RandomSourceProvider;

import java.io.Serializable;

/**
 * A source of random numbers.
 */
public abstract class RandomSource {
    /**
     * Returns a random [Int] between 0 (inclusively) and [until] (exclusively).
     */
    public abstract int nextInt(int until);

    /**
     * Generates a random [Int] number.
     */
    public abstract int nextInt();

    /**
     * Shared instance that forwards every call to the default source.
     */
    public static final DelegatingRandom DELEGATING = new DelegatingRandom(null);

    /**
     * Created once when the class initialises, from the platform provider. DELEGATING is declared
     * earlier but reads this only when called, so the declaration order does not matter.
     */
    private static final RandomSource defaultSource = RandomSourceProvider.instance.createSource();

    /**
     * Returns the platform-supplied [RandomSource] that backs [DELEGATING].
     */
    public static final RandomSource getSource() {
        return defaultSource;
    }

    /**
     * Holds no state. Every call looks up getSource() at call time, so a deserialised copy
     * forwards to the same source.
     */
    public static final class DelegatingRandom extends RandomSource implements Serializable {
        public DelegatingRandom(DefaultConstructorMarker marker) {
            this();
        }

        @Override
        public int nextInt() {
            return getSource().nextInt();
        }

        @Override
        public int nextInt(int until) {
            return getSource().nextInt(until);
        }

        private DelegatingRandom() {
        }
    }

}
