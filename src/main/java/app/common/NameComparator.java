package app.common;

import android.content.Context;
import android.net.Uri;

import app.media.MediaUtils;
import app.model.MediaFile;

import java.util.Comparator;

/**
 * Orders MediaFile rows, or content URI strings when built with a context, by display name
 * ignoring case; order 1 is ascending, 2 descending.
 */
public final class NameComparator implements Comparator<Object> {
    public final Context context;
    public final int order;

    public NameComparator(int order) {
        this(null, order);
    }

    public NameComparator(Context context, int order) {
        this.context = context;
        this.order = order;
    }

    @Override
    public final int compare(Object a, Object b) {
        int result = key(a).compareToIgnoreCase(key(b));
        return order == 1 ? result : -result;
    }

    private String key(Object o) {
        String name = (context == null ? (MediaFile) o : MediaUtils.getDisplayName(context, Uri.parse((String) o))).displayName;
        return name == null ? "" : name;
    }
}
