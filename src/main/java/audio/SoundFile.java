package audio;

import com.arthenica.ffmpegkit.FFmpegKit;
import com.arthenica.ffmpegkit.FFmpegSession;
import com.arthenica.ffmpegkit.ReturnCode;

import grant.m4a.to.mp3.CutterActivity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An audio file decoded for the cutter: FFmpeg turns it into mono 16-bit PCM at its own sample
 * rate in a temporary file, which is read into one level (largest absolute sample) per frame of
 * samplesPerFrame samples. Bitrate and sample rate come from FFmpeg's log of the input.
 */
public final class SoundFile {
    /** Told the fraction (0 to 1) of the decoded audio read so far, on the loading thread. */
    public interface ProgressListener {
        void reportProgress(double fraction);
    }

    public String format;
    public int bitrate;
    public int sampleRate;
    public int samplesPerFrame = 1024;
    public int numFrames;
    public int[] frameLevels;

    /**
     * Returns null for a name without one of the cutter's extensions; throws IOException when
     * FFmpeg cannot read the file.
     */
    public static SoundFile create(String path, ProgressListener listener) throws IOException {
        String[] parts = new File(path).getName().toLowerCase(Locale.ROOT).split("\\.");
        if (parts.length < 2 || !Arrays.asList(CutterActivity.SUPPORTED_FORMATS).contains(parts[parts.length - 1]))
            return null;
        // java.io.tmpdir is the app's cache directory on Android.
        File pcm = File.createTempFile("cut", ".pcm");
        FFmpegSession session = FFmpegKit.executeWithArguments(new String[]{"-y", "-i", path,
                "-f", "s16le", "-ac", "1", pcm.getAbsolutePath()});
        if (!ReturnCode.isSuccess(session.getReturnCode())) {
            pcm.delete();
            throw new IOException("Decoding failed: " + path);
        }
        SoundFile soundFile = new SoundFile();
        soundFile.format = parts[parts.length - 1];
        // The log shows e.g. "Duration: 00:00:03.00, start: 0.000000, bitrate: 73 kb/s" and
        // "Stream #0:0(und): Audio: aac (LC), 44100 Hz, mono"; the first audio stream is the input's.
        Matcher kbps = Pattern.compile("bitrate: (\\d+) kb/s").matcher(session.getOutput());
        soundFile.bitrate = kbps.find() ? Integer.parseInt(kbps.group(1)) : 0;
        Matcher rate = Pattern.compile("Audio: .*?, (\\d+) Hz").matcher(session.getOutput());
        rate.find();
        soundFile.sampleRate = Integer.parseInt(rate.group(1));
        long samples = pcm.length() / 2;
        int perFrame = soundFile.samplesPerFrame;
        soundFile.numFrames = (int) ((samples + perFrame - 1) / perFrame);
        soundFile.frameLevels = new int[soundFile.numFrames];
        try (InputStream in = new BufferedInputStream(new FileInputStream(pcm))) {
            for (long i = 0; i < samples; i++) {
                int level = Math.abs((short) (in.read() | in.read() << 8));
                int frame = (int) (i / perFrame);
                soundFile.frameLevels[frame] = Math.max(soundFile.frameLevels[frame], level);
                // Progress is reported every 64 frames.
                if (i % (64L * perFrame) == 0)
                    listener.reportProgress((double) i / samples);
            }
        } finally {
            pcm.delete();
        }
        listener.reportProgress(1.0);
        return soundFile;
    }
}
