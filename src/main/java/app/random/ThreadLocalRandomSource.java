/*
 * Returns the calling thread's own ThreadLocalRandom; the Kotlin Intrinsics check throws a
 * NullPointerException if current() ever returns null.
 */
package app.random;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import kotlin.jvm.internal.Intrinsics;
import random.RandomBase;

public final class ThreadLocalRandomSource extends RandomBase {
    @Override
    public final Random getRandom() {
        ThreadLocalRandom current = ThreadLocalRandom.current();
        Intrinsics.checkNotNullExpressionValue(current, "current()");
        return current;
    }

}
