package state;

import app.model.MediaFile;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Process-wide selection and scan state. selectedPaths is the user's current selection and the
 * hand-off to the converter, cutter, joiner and batch screens; allPaths is the latest scan result,
 * grouped by folder into folders and directoryNames.
 */
public final class SelectionStore {
    private static final SelectionStore INSTANCE = new SelectionStore();

    public ArrayList<String> selectedPaths = new ArrayList<>();
    public ArrayList<String> allPaths = new ArrayList<>();
    public HashMap<String, ArrayList<String>> folders = new HashMap<>();
    public ArrayList<String> directoryNames = new ArrayList<>();
    public ArrayList<MediaFile> mediaFiles = new ArrayList<>();

    public static SelectionStore getInstance() {
        return INSTANCE;
    }

    public static SelectionStore get() {
        return INSTANCE;
    }
}
