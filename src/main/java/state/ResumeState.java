package state;

/**
 * One-shot request to switch to the conversions tab on the next BaseActivity.onResume.
 */
public final class ResumeState {
    public static ResumeState instance;

    public boolean folderTabRequested;
}
