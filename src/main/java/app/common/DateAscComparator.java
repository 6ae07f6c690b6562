package app.common;

import java.io.File;
import java.util.Comparator;

/**
 * Orders file paths by modification date; order 1 is ascending, 2 descending.
 */
public final class DateAscComparator implements Comparator<String> {
    public final int order;

    public DateAscComparator(int order) {
        this.order = order;
    }

    @Override
    public final int compare(String a, String b) {
        int result = Long.compare(new File(a).lastModified(), new File(b).lastModified());
        return order == 1 ? result : -result;
    }
}
