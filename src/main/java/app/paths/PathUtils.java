package app.paths;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.regex.Pattern;

/**
 * File-name helpers. The last six members serve the prefix and folder parsing inlined in
 * MediaUtils.buildPathGroups.
 */
public final class PathUtils {

    public static final String[] emptyArray = new String[0];

    /** A dotted quad; each of the four groups is one octet. */
    public static final Pattern IPV4_PATTERN = Pattern.compile("^(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})$");

    /** One host-name label: letters and digits, with inner hyphens. */
    public static final Pattern LABEL_PATTERN = Pattern.compile("^[a-zA-Z0-9](?:[a-zA-Z0-9-]*[a-zA-Z0-9])?$");

    /**
     * The last path segment: "/sdcard/Music/a.m4a" gives "a.m4a"; a name without separator is
     * returned whole.
     */
    public static String getFileName(String path) {
        return path.substring(findEnd(path) + 1);
    }

    /** Display name of a path or bare file name; the same as getFileName. */
    public static String getName(String path) {
        return getFileName(path);
    }

    /** The extension without the dot, or "" when the name has none: "a.b.mp3" gives "mp3". */
    public static String getExtension(String name) {
        int dot = name.lastIndexOf('.');
        return dot > findEnd(name) ? name.substring(dot + 1) : "";
    }

    /** The canonical form of a path, or null when it cannot be resolved. */
    public static String getPath(String path) {
        try {
            return new File(path).getCanonicalPath();
        } catch (IOException e) {
            return null;
        }
    }

    /** True for a path separator, '/' or '\\' (the prefix parsing's test). */
    public static boolean isSeparator(char ch) {
        return ch == '/' || ch == '\\';
    }

    /** Index of the last '/' or '\\', or -1 when there is none. */
    public static int findEnd(String path) {
        return Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
    }

    /** Rejects a path that contains a NUL character. */
    public static void checkPath(String path) {
        if (path.indexOf(0) >= 0) {
            throw new IllegalArgumentException("Null character in path: " + path.replace('\0', '?'));
        }
    }

    /**
     * Uses '/' as separator, drops empty and "." segments and resolves ".." against the segment
     * before it; "a\\b/./../c//" gives "a/c". A leading '/' is kept.
     */
    public static String normalize(String path) {
        ArrayDeque<String> segments = new ArrayDeque<>();
        for (String segment : path.replace('\\', '/').split("/")) {
            if (segment.equals("..") && !segments.isEmpty() && !segments.peekLast().equals("..")) {
                segments.removeLast();
            } else if (!segment.isEmpty() && !segment.equals(".")) {
                segments.addLast(segment);
            }
        }
        return (path.startsWith("/") || path.startsWith("\\") ? "/" : "") + TextUtils.join("/", segments);
    }
}
