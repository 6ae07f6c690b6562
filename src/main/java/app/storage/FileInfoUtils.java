/*
 * Turns a file path into the forms DefaultStorage accepts: a file URI for the length text or a
 * DocumentFile for the size text, and returns DefaultStorage's text as given.
 */
package app.storage;

import android.content.Context;
import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

import app.media.DefaultStorage;

import java.io.File;

/**
 * File-path counterparts of DefaultStorage's length and size texts.
 */
public final class FileInfoUtils {

    public static String getLength(Context context, String path) {
        return DefaultStorage.getLength(context, Uri.fromFile(new File(path)));
    }

    public static String getSize(String path) {
        return DefaultStorage.getSize(DocumentFile.fromFile(new File(path)));
    }
}
