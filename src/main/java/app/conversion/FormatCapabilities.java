package app.conversion;

import android.content.Context;

// ─────────────────────────────────────────────
// Format capabilities
// ─────────────────────────────────────────────
public final class FormatCapabilities {

    /**
     * The spinner choices of one format. Every list runs from the highest value down, so the
     * first entry is "high quality" and the last "low quality". For wav, aiff and flac bitrates
     * holds bit depths; the "vbr" entries of mp3 are ranked by ConversionPlan.vbrRank.
     */
    public static final class CapabilityLists {
        public String[] bitrates;
        public String[] frequencies;
        public String[] channels;

        public CapabilityLists(String[] bitrates, String[] frequencies, String[] channels) {
            this.bitrates = bitrates;
            this.frequencies = frequencies;
            this.channels = channels;
        }
    }

    static final String[] LOSSY = {"320k", "256k", "224k", "192k", "160k", "128k", "112k", "96k", "80k", "64k"};
    static final String[] RATES = {"48000", "44100", "32000", "24000", "22050", "16000", "12000", "11025", "8000"};
    static final String[] HI_RATES = {"96000", "88200", "48000", "44100", "32000", "24000", "22050", "16000", "11025", "8000"};
    static final String[] STEREO = {"2", "1"};
    static final String[] MONO = {"1"};

    public Context context;

    public FormatCapabilities(Context context) {
        this.context = context;
    }

    /**
     * Values are written as the encoders take them: bitrates "128k" for -b:a, rates in Hz for
     * -ar, channel counts for -ac. amr_nb only encodes 8000 Hz mono, amr_wb 16000 Hz mono, opus
     * the rates libopus supports and mp2 the rates that take its whole bitrate range.
     */
    public CapabilityLists capabilitiesFor(int formatCode) {
        switch (formatCode) {
            case 1: // mp3
                return new CapabilityLists(new String[]{"320k", "256k", "224k", "192k", "160k", "128k", "112k", "96k", "80k", "64k",
                        "vbr q0", "vbr q2", "vbr q4", "vbr q6", "vbr q8"}, RATES, STEREO);
            case 2: // wav
            case 9: // aiff
                return new CapabilityLists(new String[]{"32", "24", "16"}, HI_RATES, STEREO);
            case 12: // flac
                return new CapabilityLists(new String[]{"24", "16"}, HI_RATES, STEREO);
            case 16: // wv, lossless only
                return new CapabilityLists(new String[]{"lossless"}, HI_RATES, STEREO);
            case 7: // amr_nb
                return new CapabilityLists(new String[]{"12.2k", "10.2k", "7.95k", "7.4k", "6.7k", "5.9k", "5.15k", "4.75k"}, new String[]{"8000"}, MONO);
            case 8: // amr_wb
                return new CapabilityLists(new String[]{"23.85k", "23.05k", "19.85k", "18.25k", "15.85k", "14.25k", "12.65k", "8.85k", "6.6k"}, new String[]{"16000"}, MONO);
            case 11: // ac3
                return new CapabilityLists(new String[]{"640k", "448k", "384k", "320k", "256k", "192k", "128k", "96k", "64k"}, new String[]{"48000", "44100", "32000"}, STEREO);
            case 14: // opus
                return new CapabilityLists(new String[]{"256k", "192k", "160k", "128k", "96k", "64k", "48k", "32k"}, new String[]{"48000", "24000", "16000", "12000", "8000"}, STEREO);
            case 15: // wma
                return new CapabilityLists(new String[]{"192k", "160k", "128k", "96k", "64k"}, new String[]{"48000", "44100", "32000", "22050", "16000"}, STEREO);
            case 17: // mp2
                return new CapabilityLists(new String[]{"384k", "320k", "256k", "224k", "192k", "160k", "128k", "112k", "96k", "80k", "64k"},
                        new String[]{"48000", "44100", "32000"}, STEREO);
            case 18: // 3gp, AAC
                return new CapabilityLists(new String[]{"128k", "96k", "64k", "48k", "32k"}, RATES, STEREO);
            default: // m4a, m4b, m4r, aac, ogg, oga
                return new CapabilityLists(LOSSY, RATES, STEREO);
        }
    }
}
