// Stand-in for FFmpegKit's Session: one run of Debian's ffmpeg or ffprobe program (/usr/bin), with its id, output and return code.
package com.arthenica.ffmpegkit;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Session {

    final long sessionId;
    final String[] arguments;
    final StringBuilder output = new StringBuilder();
    volatile ReturnCode returnCode;
    Process process;
    volatile boolean cancelled;

    Session(String[] arguments) {
        this.arguments = arguments;
        sessionId = FFmpegKitConfig.register(this);
    }

    public long getSessionId() {
        return sessionId;
    }

    /** Null while the program runs. */
    public ReturnCode getReturnCode() {
        return returnCode;
    }

    /** Everything the program printed (stderr and stdout), line by line. */
    public String getOutput() {
        synchronized (output) {
            return output.toString();
        }
    }

    /** Takes each printed line, ending in "\n"; ffmpeg's "\r"-ended statistics lines count as lines too. */
    void onLine(String line) {
        synchronized (output) {
            output.append(line);
        }
    }

    /** Runs program + prefix + arguments (SAF parameters swapped for temp files) and waits for it. */
    void run(String... program) {
        List<String> command = new ArrayList<>(Arrays.asList(program));
        List<FFmpegKitConfig.Saf> used = new ArrayList<>();
        int rc;
        try {
            for (String argument : arguments) command.add(FFmpegKitConfig.substitute(argument, used));
            synchronized (this) {
                if (cancelled) throw new InterruptedException();
                process = new ProcessBuilder(command).redirectErrorStream(true).start();
            }
            Reader in = new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8);
            StringBuilder line = new StringBuilder();
            for (int c = in.read(); c != -1; c = in.read()) {
                if (c != '\n' && c != '\r') line.append((char) c);
                else if (line.length() > 0) {
                    onLine(line.append('\n').toString());
                    line.setLength(0);
                }
            }
            if (line.length() > 0) onLine(line.append('\n').toString());
            rc = process.waitFor();
            FFmpegKitConfig.finish(used, rc == 0 && !cancelled);
        } catch (Exception e) {
            onLine(e + "\n");
            rc = 1;
        }
        returnCode = new ReturnCode(cancelled ? ReturnCode.CANCEL : rc);
        FFmpegKitConfig.complete(this);
    }

    synchronized void cancel() {
        cancelled = true;
        // ffmpeg ends on SIGTERM after closing its output.
        if (process != null) process.destroy();
    }
}
