package grant.m4a.to.mp3.core;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.webkit.MimeTypeMap;

import androidx.core.app.NotificationCompat;
import androidx.documentfile.provider.DocumentFile;

import com.arthenica.ffmpegkit.FFmpegKit;
import com.arthenica.ffmpegkit.FFmpegKitConfig;
import com.arthenica.ffmpegkit.FFmpegSession;
import com.arthenica.ffmpegkit.FFprobeKit;
import com.arthenica.ffmpegkit.MediaInformation;

import app.conversion.ConversionCallback;
import app.conversion.ConversionPlan;
import app.conversion.ConversionRequest;
import app.conversion.FfmpegLogCallback;
import app.conversion.FormatCapabilities;
import app.conversion.RequestStorage;

import grant.m4a.to.mp3.BaseActivity;
import grant.m4a.to.mp3.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.text.StringsKt;

import model.ConversionItem;
import prefs.PrefsHelper;

/**
 * Foreground service that runs the stored request queue through FFmpegKit, one request at a time
 * in queue order, and reports to the conversions tab with "m4a.request.broadcast". It stops itself
 * once the queue is empty.
 */
public final class RequestService extends Service {

    // Per format code (1 mp3 … 19 oga; 6 m4p comes only from the cutter): file extension, ffmpeg
    // muxer and encoder. "%s" in an encoder name takes the chosen bit depth.
    static final String[] EXT = {"", "mp3", "wav", "m4a", "m4b", "m4r", "m4p", "amr", "amr", "aiff", "aac", "ac3", "flac", "ogg", "opus", "wma", "wv", "mp2", "3gp", "oga"};
    static final String[] MUXER = {"", "mp3", "wav", "ipod", "ipod", "ipod", "ipod", "amr", "amr", "aiff", "adts", "ac3", "flac", "ogg", "opus", "asf", "wv", "mp2", "3gp", "oga"};
    static final String[] ENCODER = {"", "libmp3lame", "pcm_s%sle", "aac", "aac", "aac", "aac", "libopencore_amrnb", "libvo_amrwbenc", "pcm_s%sbe", "aac", "ac3", "flac", "libvorbis", "libopus", "wmav2", "wavpack", "mp2", "aac", "libvorbis"};

    /**
     * Written by ConversionCallback and FfmpegLogCallback: bytes and milliseconds encoded so far,
     * the run's total length in ms, the percentage, and the state (1 running, 2 failed,
     * 3 cancelled, 4 done).
     */
    public long size;
    public double time;
    public long duration;
    public int progress;
    public int state;
    /** FfmpegLogCallback passes log lines on once ffmpeg has printed doneMarker (its output header). */
    public boolean markerSeen;
    public Object process;
    public String doneMarker = "Output #0";

    public ConversionRequest request;
    public ConversionPlan plan;
    public FFmpegSession session;
    /** Display name and path or document URI of the file being written. */
    public String name = "";
    public String output;

    /** The conversions tab's cancel button sends the execution id of the running session. */
    public final BroadcastReceiver cancelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            FFmpegKit.cancel(intent.getLongExtra("M4A_BROADCAST_EXECUTION_ID", -1L));
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter("M4A_BROADCAST_CANCEL_CONVERSION");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(cancelReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(cancelReceiver, filter);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel("RequestServiceChannel", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForeground(1, notification(getString(R.string.prompt_converting)));
        // A start while a request runs changes nothing: the queue is read again after each one.
        if (request == null) {
            next();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(cancelReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Tapping the notification opens the conversions tab. */
    public Notification notification(String text) {
        Intent intent = new Intent(this, BaseActivity.class).putExtra("RequestServiceChannel", true);
        return new NotificationCompat.Builder(this, "RequestServiceChannel")
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(text)
                .setOngoing(true)
                .setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT))
                .build();
    }

    /** Runs the first stored request, or ends the service when none is left. */
    public void next() {
        ArrayList<ConversionRequest> queue = RequestStorage.loadRequests(this);
        if (queue.isEmpty()) {
            request = null;
            broadcast(6);
            stopForeground(true);
            stopSelf();
            return;
        }
        request = queue.get(0);
        state = 1;
        size = 0;
        time = 0;
        progress = 0;
        duration = 0;
        markerSeen = false;
        process = null;
        try {
            String[] arguments = arguments(request);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(1, notification(name));
            ConversionCallback callback = new ConversionCallback(this);
            session = FFmpegKit.executeWithArgumentsAsync(arguments, callback, new FfmpegLogCallback(this, request), callback);
        } catch (RuntimeException e) {
            // An output that cannot be created (a folder no longer writable) fails the request.
            state = 2;
            update();
        }
    }

    /**
     * Called by the callbacks. While running it reports progress; a final state drops the request
     * from the stored queue, records a finished output for the conversions tab, reports the
     * outcome (4 done, 3 cancelled, 2 failed) and goes on with the next request.
     */
    public void update() {
        if (state == 1) {
            broadcast(1);
            return;
        }
        ArrayList<ConversionRequest> queue = RequestStorage.loadRequests(this);
        for (int i = 0; i < queue.size(); i++) {
            if (queue.get(i).srcFilePaths.equals(request.srcFilePaths) && queue.get(i).fileName.equals(request.fileName)) {
                queue.remove(i);
                break;
            }
        }
        RequestStorage.saveRequests(this, queue);
        if (state == 4) {
            new PrefsHelper(this).updateItem(new ConversionItem(output));
        } else if (output != null) {
            if (plan.destinationFile != null) {
                plan.destinationFile.delete();
            } else {
                new File(output).delete();
            }
        }
        broadcast(state);
        next();
    }

    /** ffmpeg's lines after its output header (stream mapping, progress, errors) go to logcat. */
    public void appendLog(String line) {
        android.util.Log.i("RequestService", line.trim());
    }

    /** The extras ConversionsFragment's receiver reads; "M4A_WORKING" holds the reply type. */
    public void broadcast(int replyType) {
        Intent intent = new Intent("m4a.request.broadcast");
        intent.putExtra("M4A_WORKING", String.valueOf(replyType));
        intent.putExtra("M4A_BROADCAST_FILE_NAME", name);
        intent.putExtra("M4A_BROADCAST_REQUEST_TYPE", request == null ? "" : ConversionRequest.actionName(request.requestType));
        intent.putExtra("M4A_BROADCAST_EXECUTION_ID", session == null ? -1L : session.getSessionId());
        intent.putExtra("M4A_BROADCAST_DURATION", (long) time);
        intent.putExtra("M4A_BROADCAST_SIZE", size);
        intent.putExtra("M4A_BROADCAST_PROGRESS", progress);
        sendBroadcast(intent);
    }

    /**
     * Builds the ffmpeg arguments, creates the output and sets duration (ms) to the length being
     * written: the source, the sum of the joined files, or the cut range.
     */
    public String[] arguments(ConversionRequest r) {
        plan = new ConversionPlan(this, r);
        output = null;
        ArrayList<String> options = plan.options;
        options.add("-y");
        MediaInformation info = null;
        if (r.requestType == 2) {
            String[] files = r.srcFilePaths.split("##@@##");
            StringBuilder filter = new StringBuilder();
            for (int i = 0; i < files.length; i++) {
                MediaInformation fileInfo = probe(files[i]);
                info = info == null ? fileInfo : info;
                duration += millis(fileInfo);
                options.add("-i");
                options.add(input(files[i]));
                filter.append("[").append(i).append(":a]");
            }
            options.add("-filter_complex");
            options.add(filter.append("concat=n=").append(files.length).append(":v=0:a=1[a]").toString());
            options.add("-map");
            options.add("[a]");
            encoder(r, info);
        } else if (r.requestType == 3) {
            // Stream copy keeps the source's encoding; -to is a position in the source.
            duration = clock(r.cutEnd) - clock(r.cutStart);
            Collections.addAll(options, "-i", input(r.srcFilePaths), "-ss", r.cutStart, "-to", r.cutEnd, "-vn", "-c:a", "copy");
        } else {
            info = probe(r.srcFilePaths);
            duration = millis(info);
            Collections.addAll(options, "-i", input(r.srcFilePaths), "-vn");
            encoder(r, info);
        }
        options.add("-f");
        options.add(MUXER[r.extensions]);
        options.add(target(r));
        return options.toArray(new String[0]);
    }

    /**
     * Encoder options for the request's format and quality mode: custom takes the chosen values,
     * high / average / low the first / middle / last bitrate (or bit depth) the format offers,
     * and same the offered bitrate nearest the source's.
     */
    public void encoder(ConversionRequest r, MediaInformation info) {
        int code = r.extensions;
        ArrayList<String> values = new ArrayList<>();
        for (String value : new FormatCapabilities(this).capabilitiesFor(code).bitrates) {
            if (!StringsKt.contains(value, "vbr", true)) {
                values.add(value);
            }
        }
        String value = values.get(r.quality == 2 ? 0 : r.quality == 3 ? values.size() / 2 : values.size() - 1);
        if (r.quality == 5) {
            value = r.bitrates;
        } else if (r.quality == 1 && value.endsWith("k") && info != null && info.getBitrate() != null) {
            double source = Double.parseDouble(info.getBitrate());
            for (String offered : values) {
                if (Math.abs(kbps(offered) * 1000 - source) < Math.abs(kbps(value) * 1000 - source)) {
                    value = offered;
                }
            }
        }
        plan.bitrateValue = value;
        plan.encodingValue = String.format(ENCODER[code], value);
        Collections.addAll(plan.options, "-c:a", plan.encodingValue);
        if (code == 12) {
            Collections.addAll(plan.options, "-sample_fmt", value.equals("16") ? "s16" : "s32");
        } else if (StringsKt.contains(value, "vbr", true)) {
            // lame's -q:a runs from 0 (best) to 9; vbrRank gives 5 for the first vbr entry.
            Collections.addAll(plan.options, "-q:a", String.valueOf((5 - Integer.parseInt(plan.vbrRank(value, code))) * 2));
        } else if (code == 13 || code == 19) {
            // libvorbis takes a quality instead, valid at every rate: 320k is q9 … 64k q0.
            Collections.addAll(plan.options, "-q:a", String.valueOf(9 - values.indexOf(value)));
        } else if (value.endsWith("k")) {
            Collections.addAll(plan.options, "-b:a", value);
        }
        if (r.quality == 5) {
            plan.frequencyValue = r.sampleRates;
            plan.channelValue = r.audioChannels;
            Collections.addAll(plan.options, "-ar", plan.frequencyValue, "-ac", plan.channelValue);
        }
    }

    /**
     * The output "<fileName>.<ext>" in the request's folder: a new document in a tree URI (named
     * uniquely by its provider), or a file path numbered " (n)" while the name is taken.
     */
    public String target(ConversionRequest r) {
        String ext = EXT[r.extensions];
        name = r.fileName + "." + ext;
        if (r.destinationFilePaths.startsWith("content:")) {
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
            plan.destinationFile = DocumentFile.fromTreeUri(this, Uri.parse(r.destinationFilePaths))
                    .createFile(mime == null ? "application/octet-stream" : mime, name);
            output = plan.destinationFile.getUri().toString();
            return FFmpegKitConfig.getSafParameterForWrite(this, plan.destinationFile.getUri());
        }
        File file = new File(r.destinationFilePaths, name);
        for (int i = 1; file.exists(); i++) {
            file = new File(r.destinationFilePaths, r.fileName + " (" + i + ")." + ext);
        }
        name = file.getName();
        output = file.getPath();
        return output;
    }

    /** A path as it is; a document URI as a new SAF parameter (each one is opened once). */
    public String input(String source) {
        return source.startsWith("content:") ? FFmpegKitConfig.getSafParameterForRead(this, Uri.parse(source)) : source;
    }

    public MediaInformation probe(String source) {
        return FFprobeKit.getMediaInformation(input(source)).getMediaInformation();
    }

    static long millis(MediaInformation info) {
        return info == null || info.getDuration() == null ? 0 : (long) (Double.parseDouble(info.getDuration()) * 1000);
    }

    /** "HH:MM:SS.xx" in ms. */
    static long clock(String time) {
        String[] parts = time.split(":");
        return (long) ((Long.parseLong(parts[0]) * 3600 + Long.parseLong(parts[1]) * 60 + Double.parseDouble(parts[2])) * 1000);
    }

    static double kbps(String bitrate) {
        return Double.parseDouble(bitrate.substring(0, bitrate.length() - 1));
    }

    /** Name of a file path or document URI; its extension is dropped when base is set. */
    public static String displayName(Context context, String source, boolean base) {
        String name = source.startsWith("content:") ? DocumentFile.fromSingleUri(context, Uri.parse(source)).getName() : new File(source).getName();
        if (name == null) {
            name = Uri.parse(source).getLastPathSegment();
        }
        return base && name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name;
    }

    /** A request with every stored field set, as RequestStorage writes them all. */
    public static ConversionRequest newRequest(int requestType, String source, String folder, int formatCode, String fileName) {
        ConversionRequest request = new ConversionRequest();
        request.requestType = requestType;
        request.srcFilePaths = source;
        request.destinationFilePaths = folder;
        request.extensions = formatCode;
        request.fileName = fileName;
        request.quality = 1;
        request.cutStart = request.cutEnd = request.bitrates = request.sampleRates = request.audioChannels = "";
        return request;
    }

    /** Appends the requests to the stored queue and makes sure the service runs them. */
    public static void queue(Context context, List<ConversionRequest> added) {
        ArrayList<ConversionRequest> requests = RequestStorage.loadRequests(context);
        requests.addAll(added);
        RequestStorage.saveRequests(context, requests);
        RequestStorage.ensureServiceRunning(context);
    }
}
