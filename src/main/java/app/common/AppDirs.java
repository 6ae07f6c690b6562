package app.common;

/**
 * The app's own output folder; set by PrefsHelper.Loader.
 */
public final class AppDirs {
    public static String path;
}
