package state;

import android.content.Context;

import grant.m4a.to.mp3.BaseActivity;

/**
 * Process-wide holder of the current main activity, which sets itself in onCreate, and of an
 * application context.
 */
public final class AppContextHolder {
    private static final AppContextHolder INSTANCE = new AppContextHolder();

    public BaseActivity activity;
    public Context context;

    public static AppContextHolder getInstance() {
        return INSTANCE;
    }

    public static AppContextHolder get() {
        return INSTANCE;
    }
}
