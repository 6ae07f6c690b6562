// Stand-in for FFmpegKit's FFmpegSession: an ffmpeg run that hands its lines to the log and statistics callbacks.
package com.arthenica.ffmpegkit;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class FFmpegSession extends Session {

    // ffmpeg's progress line, e.g. "size=     256kB time=00:00:16.00 bitrate= 131.1kbits/s speed=32x" (size N/A for -f null).
    static final Pattern STATS = Pattern.compile("size=\\s*(?:(\\d+)kB|N/A)\\s+time=(-?)(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");

    final ExecuteCallback executeCallback;
    final LogCallback logCallback;
    final StatisticsCallback statisticsCallback;

    FFmpegSession(String[] arguments, ExecuteCallback executeCallback, LogCallback logCallback,
                  StatisticsCallback statisticsCallback) {
        super(arguments);
        this.executeCallback = executeCallback;
        this.logCallback = logCallback;
        this.statisticsCallback = statisticsCallback;
    }

    void run() {
        run("/usr/bin/ffmpeg", "-nostdin");
        if (executeCallback != null) executeCallback.apply(this);
    }

    @Override
    void onLine(String line) {
        super.onLine(line);
        if (logCallback != null) logCallback.apply(new Log(line));
        Matcher m = STATS.matcher(line);
        if (statisticsCallback != null && m.find()) {
            double ms = ((Long.parseLong(m.group(3)) * 60 + Long.parseLong(m.group(4))) * 60
                    + Double.parseDouble(m.group(5))) * 1000;
            statisticsCallback.apply(new Statistics(m.group(2).isEmpty() ? ms : -ms, m.group(1) == null ? 0 : Long.parseLong(m.group(1)) * 1024));
        }
    }
}
