package state;

/**
 * One-shot request to switch to the conversions tab on the next BaseActivity.onResume.
 */
public final class ResumeState {
    public static ResumeState instance;

    public boolean conversionsTabRequested;

    /** Asks the next BaseActivity.onResume to show the conversions tab. */
    public static void requestConversionsTab() {
        if (instance == null) {
            instance = new ResumeState();
        }
        instance.conversionsTabRequested = true;
    }
}
