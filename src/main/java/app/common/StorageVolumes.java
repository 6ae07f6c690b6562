package app.common;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;

public final class StorageVolumes {

    /**
     * Root paths of the mounted secondary volumes (SD cards), derived from the app's external
     * files folders past the first, e.g. "/storage/1A2B-3C4D/Android/data/..." gives
     * "/storage/1A2B-3C4D".
     */
    public static ArrayList<String> getVolumePaths(Context context) {
        ArrayList<String> paths = new ArrayList<>();
        File[] dirs = context.getExternalFilesDirs(null);
        for (int i = 1; i < dirs.length; i++) {
            if (dirs[i] != null) {
                String path = dirs[i].getAbsolutePath();
                paths.add(path.substring(0, path.indexOf("/Android/data/")));
            }
        }
        return paths;
    }
}
