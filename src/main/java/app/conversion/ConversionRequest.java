package app.conversion;

import java.util.Arrays;

/**
 * One queued job, persisted by RequestStorage. requestType is 1 convert, 2 join (srcFilePaths
 * then holds the sources joined with "##@@##"), 3 cut (from cutStart to cutEnd); extensions is
 * the output format code and quality the quality mode.
 */
public final class ConversionRequest {
    public String fileName;
    public String cutStart;
    public String cutEnd;
    public String srcFilePaths;
    public String destinationFilePaths;
    public String bitrates;
    public String sampleRates;
    public String audioChannels;
    public int extensions;
    public int quality;
    public int requestType;

    /** Output format names by format code, as the conversion dialog labels them. */
    static final String[] FORMATS = {"", "MP3", "WAV", "M4A", "M4B", "M4R", "M4P", "AMR-NB", "AMR-WB", "AIFF",
            "AAC", "AC3", "FLAC", "OGG", "OPUS", "WMA", "WV", "MP2", "3GP", "OGA"};
    /** Action names by request type: 1 convert, 2 join, 3 cut. */
    static final String[] ACTIONS = {"", "CONVERT", "JOIN", "CUT"};

    /** The name of a format code. */
    public static String formatName(int format) {
        return FORMATS[format];
    }

    /** The name of a request type. */
    public static String actionName(int requestType) {
        return ACTIONS[requestType];
    }

    /** The format code of a name that formatName gives. */
    public static int formatCode(String name) {
        return Arrays.asList(FORMATS).indexOf(name);
    }

    /** The request type of a name that actionName gives. */
    public static int actionCode(String name) {
        return Arrays.asList(ACTIONS).indexOf(name);
    }
}
