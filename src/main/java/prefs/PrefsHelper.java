package prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import app.common.AppDirs;
import app.media.DefaultStorage;

import grant.m4a.to.mp3.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

import model.ConversionItem;

/**
 * Store of finished conversions: one entry per output, keyed by ConversionItem.id, in the
 * "conversions" preferences file.
 */
public final class PrefsHelper {
    public final SharedPreferences prefs;

    public PrefsHelper(Context context) {
        this.prefs = context.getSharedPreferences("conversions", Context.MODE_PRIVATE);
    }

    /**
     * Every saved conversion, newest first.
     */
    public ArrayList<ConversionItem> loadConversions() {
        TreeMap<Long, String> saved = new TreeMap<>(Collections.<Long>reverseOrder());
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            saved.put(Long.valueOf(entry.getKey()), (String) entry.getValue());
        }
        ArrayList<ConversionItem> items = new ArrayList<>();
        for (Map.Entry<Long, String> entry : saved.entrySet()) {
            ConversionItem item = new ConversionItem(entry.getValue());
            item.id = entry.getKey();
            items.add(item);
        }
        return items;
    }

    /**
     * Saves item.path under item.id. An item never saved (id 0) is added as the newest entry; this
     * is how a finished output is recorded.
     */
    public void updateItem(ConversionItem item) {
        if (item.id == 0) {
            item.id = System.currentTimeMillis();
            while (prefs.contains(String.valueOf(item.id))) {
                item.id++;
            }
        }
        prefs.edit().putString(String.valueOf(item.id), item.path).apply();
    }

    public void removeItem(ConversionItem item) {
        prefs.edit().remove(String.valueOf(item.id)).apply();
    }

    /**
     * Sets the app's output folder, Music/<app name>, as AppDirs.path and DefaultStorage.path.
     */
    public static class Loader {
        public Loader(Context context) {
            File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), context.getString(R.string.app_name));
            AppDirs.path = dir.getPath();
            DefaultStorage.path = dir.getPath();
        }
    }

    /**
     * The same initialisation, as run by the file list.
     */
    public static final class Init extends Loader {
        public Init(Context context) {
            super(context);
        }
    }
}
