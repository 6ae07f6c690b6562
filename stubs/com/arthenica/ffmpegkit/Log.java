// Stand-in for FFmpegKit's Log: one line printed by Debian's ffmpeg, ending in "\n".
package com.arthenica.ffmpegkit;

public final class Log {

    final String message;

    Log(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
