/*
 * Gives each thread its own java.util.Random, created on that thread's first call, so no Random
 * instance is shared between threads.
 */
package random;

import java.util.Random;

public final class ThreadLocalRandomSource extends RandomBase {

    public final ThreadLocalRandomSource.Storage storage = new ThreadLocalRandomSource.Storage();

    @Override
    public final Random getRandom() {
        return this.storage.get();
    }

    // One Random instance per thread.
    public static final class Storage extends ThreadLocal<Random> {
        @Override
        protected Random initialValue() {
            return new Random();
        }
    }
}
