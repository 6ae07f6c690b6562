package app.common;

import android.content.Context;
import android.net.Uri;

import app.media.MediaUtils;
import app.model.MediaFile;

import java.util.Comparator;

/**
 * Orders MediaFile rows, or content URI strings when built with a context, by modification date; order 1 is
 * ascending, 2 descending.
 */
public final class DateComparator implements Comparator<Object> {
    public final Context context;
    public final int order;

    public DateComparator(int order) {
        this(null, order);
    }

    public DateComparator(Context context, int order) {
        this.context = context;
        this.order = order;
    }

    @Override
    public final int compare(Object a, Object b) {
        int result = Long.compare(key(a), key(b));
        return order == 1 ? result : -result;
    }

    private long key(Object o) {
        return (context == null ? (MediaFile) o : MediaUtils.getDateModified(context, Uri.parse((String) o))).dateModified;
    }
}
