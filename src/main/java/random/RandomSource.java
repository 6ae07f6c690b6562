/*
 * Abstract integer source with two shared instances: secureRandom, taken from the current
 * platform, and defaultRandom, a serializable source whose nextInt reads secureRandom.
 */
package random;

import java.io.Serializable;

import platform.Platforms;

public abstract class RandomSource {

    public static final SerializableRandom defaultRandom = new SerializableRandom(0);

    public static final RandomSource secureRandom = Platforms.CURRENT.defaultRandom();

    public abstract int nextInt();

    public static final class SerializableRandom extends RandomSource implements Serializable {

        @Override
        public final int nextInt() {
            return secureRandom.nextInt();
        }

        /**
         * The int argument is ignored.
         */
        public SerializableRandom(int i) {
        }
    }
}
