// Stand-in for FFmpegKit's LogCallback: called on the session's background thread for each log entry of Debian's ffmpeg.
package com.arthenica.ffmpegkit;

public interface LogCallback {
    void apply(Log log);
}
