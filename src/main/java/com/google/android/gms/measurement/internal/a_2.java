package com.google.android.gms.measurement.internal;

import android.view.View;

import java.util.Locale;

/**
 * Small view, text and number helpers.
 */
public final class a_2 {

    /** Sets the visibility and returns the view, for chaining. */
    public static View a(View view, int visibility) {
        view.setVisibility(visibility);
        return view;
    }

    /** True when s contains word, ignoring case. */
    public static boolean i(String s, String word) {
        return s.toLowerCase(Locale.ROOT).contains(word.toLowerCase(Locale.ROOT));
    }

    public static String k(int value) {
        return String.valueOf(value);
    }

    public static String l(int value) {
        return String.valueOf(value);
    }

    public static String m(int value) {
        return String.valueOf(value);
    }

    public static int o(String s) {
        return Integer.parseInt(s);
    }

    public static int p(String s) {
        return Integer.parseInt(s);
    }

    public static int q(String s) {
        return Integer.parseInt(s);
    }

    public static int r(String s) {
        return Integer.parseInt(s);
    }

    public static int s(String s) {
        return Integer.parseInt(s);
    }
}
