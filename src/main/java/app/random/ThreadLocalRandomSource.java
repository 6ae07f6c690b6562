package app.random;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import random.RandomBase;
import t0.i;

public final class ThreadLocalRandomSource extends RandomBase {
    @Override
    public final Random getRandom() {
        // Per-thread generator; use it on the calling thread and do not hand it to another thread.
        ThreadLocalRandom current = ThreadLocalRandom.current();
        i.d(current, "current()");
        return current;
    }

}
