package platform;

import random.JavaRandomSource;
import random.RandomSource;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Supplies the platform's default RandomSource, the one RandomSource.DELEGATING forwards to.
 */
public class RandomSourceProvider {
    public static final RandomSourceProvider instance = new RandomSourceProvider();

    /**
     * A source over the calling thread's ThreadLocalRandom, so threads do not contend for one
     * generator.
     */
    public RandomSource createSource() {
        return new JavaRandomSource() {
            @Override
            public Random random() {
                return ThreadLocalRandom.current();
            }
        };
    }
}
