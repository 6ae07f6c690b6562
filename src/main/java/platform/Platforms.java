package platform;

import app.random.ThreadLocalRandomSource;
import random.RandomSource;

/**
 * Platform-specific defaults.
 */
public final class Platforms {
    public static final Platforms CURRENT = new Platforms();

    /** A per-thread source backed by ThreadLocalRandom. */
    public RandomSource defaultRandom() {
        return new ThreadLocalRandomSource();
    }
}
