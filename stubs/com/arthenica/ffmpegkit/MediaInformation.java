// Stand-in for FFmpegKit's MediaInformation: the "format" section of Debian's ffprobe JSON output.
package com.arthenica.ffmpegkit;

import org.json.JSONObject;

public final class MediaInformation {

    final JSONObject format;

    MediaInformation(JSONObject format) {
        this.format = format;
    }

    /** Seconds, e.g. "12.345000"; null when unknown. */
    public String getDuration() {
        return format.optString("duration", null);
    }

    /** Bits per second; null when unknown. */
    public String getBitrate() {
        return format.optString("bit_rate", null);
    }
}
