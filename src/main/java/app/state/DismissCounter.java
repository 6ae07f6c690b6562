package app.state;

/**
 * Counts player-dialog dismissals; every third one shows an ad.
 */
public final class DismissCounter {
    private static final DismissCounter INSTANCE = new DismissCounter();

    public int count;

    public static DismissCounter getInstance() {
        return INSTANCE;
    }
}
