package app.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public final class FolderLists {

    /**
     * The folder names of a grouping map, sorted without regard to case.
     */
    public static ArrayList<String> getSortedKeys(HashMap<String, ArrayList<String>> groups) {
        ArrayList<String> keys = new ArrayList<>(groups.keySet());
        Collections.sort(keys, String.CASE_INSENSITIVE_ORDER);
        return keys;
    }
}
