package androidx.media3.datasource;

import com.google.common.base.Predicate;

import java.util.Map;

/**
 * Predicate that picks one of three tests by kind. Kind 0 expects Map.Entry values, and every
 * other kind expects String values.
 */
public final class e_2 implements Predicate {
    public final int a;

    public e_2(int kind) {
        this.a = kind;
    }

    @Override
    public final boolean apply(Object value) {
        switch (a) {
            case 0:
                return DefaultHttpDataSource.NullFilteringHeadersMap.b((Map.Entry) value);
            case 1:
                return DefaultHttpDataSource.NullFilteringHeadersMap.a((String) value);
            // Kinds 2 and above all fall through to this branch.
            default:
                return f.a((String) value);
        }
    }
}
