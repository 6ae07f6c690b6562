package app.conversion;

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
}
