/*
 * Restarts the RemoteService component, named by its class string, whenever the scheduler runs
 * this job. A static timestamp throttles the restarts to at most one per 10 seconds within the
 * process. onStartJob always returns false, so each job finishes at once.
 */
package funny.voice.changer.celebrity.alient.lovely.call.recorder.service;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;

import unnamed.LogUtils;

/**
 * ClassDescription: 由 JobScheduler 定时触发，重新启动 RemoteService
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class JobRemoteService extends JobService {

    /**
     * Starts at 0, so the first call in a process always passes the interval check.
     */
    private static long lastStartTime;

    /**
     * Example: with a last start at 100000 ms, a call at 105000 gives 5000 < 10000, so it returns
     * false and keeps the old timestamp. A call at 112000 passes and stores 112000.
     */
    private static boolean isIntervalElapsed() {

        long currentTime = System.currentTimeMillis();

        if (currentTime - lastStartTime < 10000L)
            return false;
        lastStartTime = currentTime;

        return true;
    }

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        LogUtils.d("zzJobService", "JobRemoteService onStartJob check: ");
        if (isIntervalElapsed()) {
            try {
                LogUtils.d("zzJobService", "JobRemoteService onStartJob: ");
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(getPackageName(), "funny.voice.changer.celebrity.alient.lovely.call.recorder.service.RemoteService"));
                startService(intent);
                LogUtils.d("zzJobService", "JobRemoteService start: ");
            } catch (Exception e) {
                // A failure of startService is only logged; the job still ends normally.
                LogUtils.e("zzJobService", "JobRemoteService onStartJob exception:" + e.getMessage());
            }
        }
        // False tells the scheduler no work continues on another thread.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return false;
    }
}
