// Stand-in for FFmpegKit's FFmpegKit: runs commands through Debian's /usr/bin/ffmpeg, synchronously or on a background thread.
package com.arthenica.ffmpegkit;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class FFmpegKit {

    static final Executor EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "ffmpegkit");
        t.setDaemon(true);
        return t;
    });

    public static FFmpegSession executeWithArguments(String[] arguments) {
        FFmpegSession session = new FFmpegSession(arguments, null, null, null);
        session.run();
        return session;
    }

    /** Callbacks run on the background thread. */
    public static FFmpegSession executeWithArgumentsAsync(String[] arguments, ExecuteCallback executeCallback,
                                                          LogCallback logCallback, StatisticsCallback statisticsCallback) {
        FFmpegSession session = new FFmpegSession(arguments, executeCallback, logCallback, statisticsCallback);
        EXECUTOR.execute(session::run);
        return session;
    }

    /** Kills the running session; it then ends with ReturnCode.CANCEL. */
    public static void cancel(long sessionId) {
        Session session = FFmpegKitConfig.RUNNING.get(sessionId);
        if (session != null) session.cancel();
    }
}
