/*
 * Receives FFmpegKit progress statistics and the session's end, and writes both into fields of the
 * shared RequestService that update() reports. Statistics set size, time and a percentage of time
 * over duration, and notify only while state is 1. Completion sets state 4 with progress 100 on
 * success, 3 on cancel and 2 for any other return code.
 */
package app.conversion;

import com.arthenica.ffmpegkit.ExecuteCallback;
import com.arthenica.ffmpegkit.ReturnCode;
import com.arthenica.ffmpegkit.Session;
import com.arthenica.ffmpegkit.Statistics;
import com.arthenica.ffmpegkit.StatisticsCallback;

import grant.m4a.to.mp3.core.RequestService;

public final class ConversionCallback implements StatisticsCallback, ExecuteCallback {

    public final RequestService service;

    public ConversionCallback(RequestService service) {
        this.service = service;
    }

    @Override
    public void apply(Statistics statistics) {
        service.size = statistics.getSize();
        service.time = statistics.getTime();
        // Integer percent of elapsed over total time. For example, time 30000 and duration 120000
        // give 0.25 × 100 = 25; the double division keeps the fraction until the cast truncates.
        service.progress = (int) ((((double) service.time) / ((double) service.duration)) * 100);

        if (service.state == 1) {
            service.update();
        }
    }

    @Override
    public void apply(Session session) {
        if (ReturnCode.isSuccess(session.getReturnCode())) {
            service.progress = 100;
            service.state = 4;
            service.update();

        } else if (ReturnCode.isCancel(session.getReturnCode())) {
            service.state = 3;
            service.update();

        } else {
            service.state = 2;
            service.update();
        }
    }
}
