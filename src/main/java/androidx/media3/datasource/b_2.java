package androidx.media3.datasource;

import com.google.firebase.installations.FirebaseInstallations;

import java.util.concurrent.Callable;

/**
 * Runs one of two tasks chosen by the kind given at construction. The input's type must match that
 * kind, or call() throws ClassCastException.
 */
public final class b_2 implements Callable {
    public final int a;
    public final Object b;

    public b_2(Object input, int kind) {
        this.a = kind;
        this.b = input;
    }

    @Override
    public final Object call() {
        switch (a) {
            // Kind 0 expects a byte[] input.
            case 0:
                return DataSourceBitmapLoader.c((byte[]) b);
            // Every kind other than 0 expects a FirebaseInstallations input.
            default:
                return FirebaseInstallations.d((FirebaseInstallations) b);
        }
    }
}
