/*
 * Feeds each FFmpegKit log line into the RequestService shared with ConversionCallback. Lines are
 * appended only after the service's doneMarker has appeared and while service.process is null, and
 * the service is refreshed while state is 1.
 */
package app.conversion;

import com.arthenica.ffmpegkit.Log;
import com.arthenica.ffmpegkit.LogCallback;

import grant.m4a.to.mp3.core.RequestService;

// ─────────────────────────────────────────────
// Callbacks
// ─────────────────────────────────────────────
public final class FfmpegLogCallback implements LogCallback {

    public final ConversionRequest request;
    public final RequestService service;

    public FfmpegLogCallback(RequestService service, ConversionRequest request) {
        this.service = service;
        this.request = request;
    }

    @Override
    public void apply(Log log) {
        final String line = log.getMessage();

        // For other request types the marker flag is set once, and the marker line itself is not
        // appended because the append check runs first.
        if (request.requestType != 2) {
            if (service.markerSeen && service.process == null) {
                service.appendLog(line);
            }
            if (!service.markerSeen && line.contains(service.doneMarker)) {
                service.markerSeen = true;
            }
        } else {
            if (service.markerSeen && service.process == null) {
                service.appendLog(line);
            }
            // For type 2 every marker line sets the flag and clears process, so the lines after
            // any marker are appended.
            if (line.contains(service.doneMarker)) {
                service.markerSeen = true;
                service.process = null;
            }
        }

        if (service.state == 1) {
            service.update();
        }
    }
}
