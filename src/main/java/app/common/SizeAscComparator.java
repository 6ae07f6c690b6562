/*
 * Sorts file paths by on-disk length via File.length, so missing files count as 0; order 1 is
 * ascending, any other value reverses it.
 */
package app.common;

import java.io.File;
import java.util.Comparator;

/**
 * Orders file paths by size; order 1 is ascending, 2 descending.
 */
public final class SizeAscComparator implements Comparator<String> {
    public final int order;

    public SizeAscComparator(int order) {
        this.order = order;
    }

    @Override
    public final int compare(String a, String b) {
        int result = Long.compare(new File(a).length(), new File(b).length());
        return order == 1 ? result : -result;
    }
}
