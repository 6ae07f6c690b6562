package com.google.android.gms.measurement.internal;

import android.view.View;

import java.util.Arrays;
import java.util.Locale;

/**
 * Small view, text and number helpers.
 */
public final class a_2 {

    /** Output format names by format code, as the conversion dialog labels them. */
    static final String[] FORMATS = {"", "MP3", "WAV", "M4A", "M4B", "M4R", "M4P", "AMR-NB", "AMR-WB", "AIFF",
            "AAC", "AC3", "FLAC", "OGG", "OPUS", "WMA", "WV", "MP2", "3GP", "OGA"};
    /** Action names by request type: 1 convert, 2 join, 3 cut. */
    static final String[] ACTIONS = {"", "CONVERT", "JOIN", "CUT"};

    /** Sets the visibility and returns the view, for chaining. */
    public static View a(View view, int visibility) {
        view.setVisibility(visibility);
        return view;
    }

    /** True when s contains word, ignoring case. */
    public static boolean i(String s, String word) {
        return s.toLowerCase(Locale.ROOT).contains(word.toLowerCase(Locale.ROOT));
    }

    /** The name of a format code. */
    public static String k(int format) {
        return FORMATS[format];
    }

    public static String l(int value) {
        return String.valueOf(value);
    }

    /** The name of a request type. */
    public static String m(int requestType) {
        return ACTIONS[requestType];
    }

    public static int o(String s) {
        return Integer.parseInt(s);
    }

    /** The format code of a name that k gives. */
    public static int p(String name) {
        return Arrays.asList(FORMATS).indexOf(name);
    }

    public static int q(String s) {
        return Integer.parseInt(s);
    }

    /** The request type of a name that m gives. */
    public static int r(String name) {
        return Arrays.asList(ACTIONS).indexOf(name);
    }

    public static int s(String s) {
        return Integer.parseInt(s);
    }
}
