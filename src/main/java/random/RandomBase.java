/*
 * Adapts the java.util.Random that subclasses supply to RandomSource's nextInt.
 */
package random;

import java.util.Random;

public abstract class RandomBase extends RandomSource {
   @Override
   public final int nextInt() {
      return getRandom().nextInt();
   }

   public abstract Random getRandom();
}
