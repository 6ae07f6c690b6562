package androidx.media3.datasource;

import android.net.Uri;

public final class i {
    /**
     * Returns the URI unchanged and never reads the resolver.
     */
    public static Uri a(ResolvingDataSource.Resolver resolver, Uri uri) {
        return uri;
    }
}
