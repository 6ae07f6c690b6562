// Stand-in for FFmpegKit's FFprobeKit: reads a file's format through Debian's /usr/bin/ffprobe.
package com.arthenica.ffmpegkit;

public final class FFprobeKit {

    /** Runs synchronously. */
    public static MediaInformationSession getMediaInformation(String path) {
        MediaInformationSession session = new MediaInformationSession(
                new String[]{"-v", "quiet", "-print_format", "json", "-show_format", "-i", path});
        session.run("/usr/bin/ffprobe");
        return session;
    }
}
