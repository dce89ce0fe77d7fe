package cn.ralvitor.ecalendar.keeplive;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;

import cn.ralvitor.ecalendar.service.MyService;

/**
 * The periodic job KeepAliveManager schedules: each run makes sure the app's background service
 * is running.
 */
@TargetApi(21)
public class JobSchedulerService extends JobService {
    @Override
    public boolean onStartJob(JobParameters params) {
        try {
            startService(new Intent(this, MyService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
