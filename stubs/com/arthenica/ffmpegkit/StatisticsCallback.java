// Stand-in for FFmpegKit's StatisticsCallback: called on the session's background thread for each statistics entry of Debian's ffmpeg.
package com.arthenica.ffmpegkit;

public interface StatisticsCallback {
    void apply(Statistics statistics);
}
