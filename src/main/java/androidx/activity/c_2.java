package androidx.activity;

/**
 * StringBuilder shorthands.
 */
public final class c_2 {

    public static String c(StringBuilder sb, String a, String b) {
        return sb.append(a).append(b).toString();
    }

    public static StringBuilder d(String s) {
        return new StringBuilder(s);
    }

    public static StringBuilder e(String a, String b) {
        return new StringBuilder(a).append(b);
    }
}
