package t0;

public final class i {

    /** Throws a NullPointerException naming the expression when value is null. */
    public static void d(Object value, String expression) {
        if (value == null) {
            throw new NullPointerException(expression + " must not be null");
        }
    }
}
