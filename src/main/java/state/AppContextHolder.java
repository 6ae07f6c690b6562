package state;

import grant.m4a.to.mp3.BaseActivity;

/**
 * Process-wide holder of the current main activity, which sets itself in onCreate.
 */
public final class AppContextHolder {
    private static final AppContextHolder INSTANCE = new AppContextHolder();

    public BaseActivity activity;

    public static AppContextHolder getInstance() {
        return INSTANCE;
    }

    public static AppContextHolder get() {
        return INSTANCE;
    }
}
