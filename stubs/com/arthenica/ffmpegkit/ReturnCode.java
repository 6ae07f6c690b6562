// Stand-in for FFmpegKit's ReturnCode: the exit code of Debian's ffmpeg, or 255 for a cancelled session.
package com.arthenica.ffmpegkit;

public final class ReturnCode {

    public static final int SUCCESS = 0;
    public static final int CANCEL = 255;

    final int value;

    ReturnCode(int value) {
        this.value = value;
    }

    public static boolean isSuccess(ReturnCode returnCode) {
        return returnCode != null && returnCode.value == SUCCESS;
    }

    public static boolean isCancel(ReturnCode returnCode) {
        return returnCode != null && returnCode.value == CANCEL;
    }
}
