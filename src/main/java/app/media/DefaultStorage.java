package app.media;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import common.StorageUtils;
import model.ConversionItem;

/**
 * Default output location, and the length, size and date texts of list rows.
 */
public final class DefaultStorage {
    public static String basePath = Environment.getExternalStorageDirectory().getPath();

    /**
     * Default output folder; PrefsHelper.Loader narrows it to the app's own folder.
     */
    public static String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getPath();

    public static String formatDate(Context context, long millis) {
        return android.text.format.DateFormat.getDateFormat(context).format(new Date(millis));
    }

    public static String formatSize(DocumentFile file) {
        return getSize(file);
    }

    /**
     * Whole kilobytes, shown in MB from 1024 KB with at most two decimals: "1.5MB", "900KB".
     */
    public static String getSize(DocumentFile file) {
        DecimalFormat format = new DecimalFormat();
        format.setMaximumFractionDigits(2);
        double kilobytes = file.length() / 1024L;
        return kilobytes >= 1024.0 ? format.format(kilobytes / 1024.0) + "MB" : format.format(kilobytes) + "KB";
    }

    /**
     * Duration as "mm:ss" (minutes go past 59), or "" when it cannot be read.
     */
    public static String getLength(Context context, Uri uri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, uri);
            long seconds = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000;
            return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
        } catch (RuntimeException e) {
            return "";
        } finally {
            try {
                retriever.release();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * The conversions whose output still exists.
     */
    public static ArrayList<ConversionItem> filterItems(Context context, ArrayList<ConversionItem> items) {
        ArrayList<ConversionItem> existing = new ArrayList<>();
        for (ConversionItem item : items) {
            if (StorageUtils.usesFilePaths() ? new File(item.path).exists() : DocumentFile.fromSingleUri(context, Uri.parse(item.path)).exists()) {
                existing.add(item);
            }
        }
        return existing;
    }
}
