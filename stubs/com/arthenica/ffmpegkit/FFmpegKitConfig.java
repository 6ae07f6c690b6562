// Stand-in for FFmpegKit's FFmpegKitConfig: session bookkeeping, and SAF parameters mapped to temp files.
package com.arthenica.ffmpegkit;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class FFmpegKitConfig {

    /** A "saf:N.ext" parameter: the Uri and the temp file ffmpeg reads or writes in its place. */
    static final class Saf {
        final Context context;
        final Uri uri;
        final boolean write;
        final File file;

        Saf(Context context, Uri uri, boolean write, File file) {
            this.context = context;
            this.uri = uri;
            this.write = write;
            this.file = file;
        }
    }

    static final Map<Long, Session> RUNNING = new ConcurrentHashMap<>();
    static final Map<String, Saf> SAF = new HashMap<>();
    static long lastId;
    static volatile Session lastSession, lastCompletedSession;

    public static Session getLastSession() {
        return lastSession;
    }

    public static Session getLastCompletedSession() {
        return lastCompletedSession;
    }

    static synchronized long register(Session session) {
        RUNNING.put(++lastId, session);
        lastSession = session;
        return lastId;
    }

    static void complete(Session session) {
        RUNNING.remove(session.sessionId);
        lastCompletedSession = session;
    }

    public static String getSafParameterForRead(Context context, Uri uri) {
        return safParameter(context, uri, false);
    }

    public static String getSafParameterForWrite(Context context, Uri uri) {
        return safParameter(context, uri, true);
    }

    static synchronized String safParameter(Context context, Uri uri, boolean write) {
        String name = null;
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) name = cursor.getString(0);
        } catch (RuntimeException e) {
            // No provider answers: the extension comes from the Uri's path.
        }
        if (name == null) name = String.valueOf(uri.getLastPathSegment());
        // ffmpeg picks the format from the extension, so the temp file keeps it.
        String ext = name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.'));
        int index = SAF.size();
        String parameter = "saf:" + index + ext;
        SAF.put(parameter, new Saf(context, uri, write, new File(context.getCacheDir(), "saf" + index + ext)));
        return parameter;
    }

    /** The argument, or the temp file standing for a SAF parameter (a read one gets the Uri's content first). */
    static String substitute(String argument, List<Saf> used) throws IOException {
        Saf saf;
        synchronized (FFmpegKitConfig.class) {
            saf = SAF.get(argument);
        }
        if (saf == null) return argument;
        used.add(saf);
        if (saf.write) saf.file.delete();
        else copy(saf.context.getContentResolver().openInputStream(saf.uri), new FileOutputStream(saf.file));
        return saf.file.getPath();
    }

    /** After a run: written temp files go to their Uris when it succeeded; all temp files are deleted. */
    static void finish(List<Saf> used, boolean success) throws IOException {
        try {
            for (Saf saf : used)
                if (saf.write && success)
                    copy(new FileInputStream(saf.file), saf.context.getContentResolver().openOutputStream(saf.uri));
        } finally {
            for (Saf saf : used) saf.file.delete();
        }
    }

    static void copy(InputStream in, OutputStream out) throws IOException {
        try (in; out) {
            byte[] buffer = new byte[65536];
            for (int read; (read = in.read(buffer)) > 0; ) out.write(buffer, 0, read);
        }
    }
}
