// Stand-in for FFmpegKit's Statistics: one progress line of Debian's ffmpeg (time encoded so far, output size).
package com.arthenica.ffmpegkit;

public final class Statistics {

    final double time;
    final long size;

    Statistics(double time, long size) {
        this.time = time;
        this.size = size;
    }

    /** Milliseconds of output encoded so far. */
    public double getTime() {
        return time;
    }

    /** Bytes written so far. */
    public long getSize() {
        return size;
    }
}
