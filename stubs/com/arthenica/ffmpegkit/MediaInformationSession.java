// Stand-in for FFmpegKit's MediaInformationSession: an ffprobe run whose JSON output becomes a MediaInformation.
package com.arthenica.ffmpegkit;

import org.json.JSONException;
import org.json.JSONObject;

public final class MediaInformationSession extends Session {

    MediaInformationSession(String[] arguments) {
        super(arguments);
    }

    /** Null when ffprobe failed. */
    public MediaInformation getMediaInformation() {
        try {
            return ReturnCode.isSuccess(returnCode)
                    ? new MediaInformation(new JSONObject(getOutput()).getJSONObject("format")) : null;
        } catch (JSONException e) {
            return null;
        }
    }
}
