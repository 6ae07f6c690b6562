package state;

/**
 * Counts actions between interstitials; BaseActivity.advanceAdCounter shows one at 0 and wraps at 4.
 */
public final class AdCounter {
    private static final AdCounter INSTANCE = new AdCounter();

    public int count;

    public static AdCounter getInstance() {
        return INSTANCE;
    }
}
