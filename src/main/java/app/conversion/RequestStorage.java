/*
 * Saves the list of conversion requests in preferences, restores it, and starts the RequestService
 * when it is not already running. The requests are stored as one JSON object whose keys carry each
 * request's index. The count is kept under a separate key that bounds the load loop. Format and
 * action codes are stored by name and converted back on load.
 */
package app.conversion;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import app.util.Preferences;
import common.StorageUtils;

import grant.m4a.to.mp3.core.RequestService;

import java.io.File;
import java.util.ArrayList;

import json.JsonWrapper;

import org.json.JSONObject;

// ─────────────────────────────────────────────
// Requests storage
// ─────────────────────────────────────────────
public final class RequestStorage {

    /**
     * Returns an empty list when no JSON is saved. Entries are rebuilt in index order and then
     * filtered. Type 2 requests are kept only when srcFilePaths contains the ##@@## marker; in
     * file-path mode an entry is kept only when its source file exists; otherwise every entry is
     * kept. Dropped entries stay in preferences until the next saveRequests.
     */
    public static ArrayList<ConversionRequest> loadRequests(Context context) {
        ArrayList<ConversionRequest> requests = new ArrayList<>();

        String json = Preferences.getString(context, "TAG_REQUESTS");
        int size = Preferences.getInt(context, "TAG_REQUESTS_SIZE");

        if (json != null) {
            JsonWrapper jsonWrapper = new JsonWrapper(json);
            for (int i = 0; i < size; i++) {
                ConversionRequest request = new ConversionRequest();
                request.fileName = jsonWrapper.getChild(i + "_TAG_FILE_NAME").getString();
                request.cutStart = jsonWrapper.getChild(i + "_TAG_CUT_START").getString();
                request.cutEnd = jsonWrapper.getChild(i + "_TAG_CUT_END").getString();
                request.srcFilePaths = jsonWrapper.getChild(i + "_TAG_SRC_FILE_PATHS").getString();
                request.destinationFilePaths = jsonWrapper.getChild(i + "_TAG_DESTINATION_FILE_PATHS").getString();
                request.bitrates = jsonWrapper.getChild(i + "_TAG_BITRATES").getString();
                request.sampleRates = jsonWrapper.getChild(i + "_TAG_SAMPLE_RATES").getString();
                request.audioChannels = jsonWrapper.getChild(i + "_TAG_AUDIO_CHANNELS").getString();
                request.extensions = ConversionRequest.formatCode(jsonWrapper.getChild(i + "_TAG_EXTENSIONS").getString());
                // Quality is stored as text, so a non-numeric value makes Integer.parseInt throw
                // and ends the whole load.
                request.quality = Integer.parseInt(jsonWrapper.getChild(i + "_TAG_QUALITY").getString());
                request.requestType = ConversionRequest.actionCode(jsonWrapper.getChild(i + "_TAG_REQUEST_TYPES").getString());
                if(request.requestType == 2){
                    if(request.srcFilePaths.contains("##@@##")){
                        requests.add(request);
                    }
                }else if(StorageUtils.usesFilePaths()){
                    File srcTmp = new File(request.srcFilePaths);
                    if(srcTmp.exists()){
                        requests.add(request);
                    }
                }else if(!StorageUtils.usesFilePaths()){
                    requests.add(request);
                }
            }
        }

        return requests;
    }

    /**
     * Looks up the running services by class name and skips the start call when RequestService is
     * listed. Otherwise it starts the service as a foreground service.
     */
    public static void ensureServiceRunning(Context context){
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        boolean serviceRunning = false;

        for (ActivityManager.RunningServiceInfo runningServiceInfo : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (RequestService.class.getName().equals(runningServiceInfo.service.getClassName())) {
                serviceRunning = true;
                break;
            }
        }
        if (!serviceRunning) {
            ContextCompat.startForegroundService(context, new Intent(context, RequestService.class));
        }
    }

    /**
     * Writes the count first, then flattens each request into alternating key and value strings,
     * with keys prefixed by the request's index to match loadRequests. Each request has 11 fields
     * and so adds 22 strings; two requests give 44.
     */
    public static void saveRequests(Context context, ArrayList<ConversionRequest> requests) {
        Preferences.putInt(context, "TAG_REQUESTS_SIZE", requests.size());

        ArrayList<String> components = new ArrayList<>();

        for (int i = 0; i < requests.size(); i++) {
            components.add(i + "_TAG_FILE_NAME");
            components.add(requests.get(i).fileName);

            components.add(i + "_TAG_CUT_START");
            components.add(requests.get(i).cutStart);

            components.add(i + "_TAG_CUT_END");
            components.add(requests.get(i).cutEnd);

            components.add(i + "_TAG_SRC_FILE_PATHS");
            components.add(requests.get(i).srcFilePaths);

            components.add(i + "_TAG_DESTINATION_FILE_PATHS");
            components.add(requests.get(i).destinationFilePaths);

            components.add(i + "_TAG_BITRATES");
            components.add(requests.get(i).bitrates);

            components.add(i + "_TAG_SAMPLE_RATES");
            components.add(requests.get(i).sampleRates);

            components.add(i + "_TAG_AUDIO_CHANNELS");
            components.add(requests.get(i).audioChannels);

            components.add(i + "_TAG_QUALITY");
            components.add(String.valueOf(requests.get(i).quality));

            components.add(i + "_TAG_EXTENSIONS");
            components.add(ConversionRequest.formatName(requests.get(i).extensions));

            components.add(i + "_TAG_REQUEST_TYPES");
            components.add(ConversionRequest.actionName(requests.get(i).requestType));
        }

        // The object passes through JsonWrapper and its text is saved under one key, replacing the
        // earlier list as a whole.
        JSONObject jsonObject = JsonWrapper.buildObject(components.toArray(new String[components.size()]));
        JsonWrapper jsonWrapper = new JsonWrapper(jsonObject.toString());

        Preferences.putString(context, "TAG_REQUESTS", jsonWrapper.toString());
    }
}
