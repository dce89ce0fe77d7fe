/*
 * Provides static entry points that register a persisted periodic JobScheduler job for
 * JobSchedulerService and add a sync account through AccountSyncManager, each only when
 * AppPaths.state is high enough, and print the stack trace of any exception instead of passing it
 * on.
 */
package cn.ralvitor.ecalendar.keeplive;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.keeplive.account.AccountSyncManager;

public class KeepAliveManager {
    public static void start() {
    }

    public static void stop() {
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void scheduleJobService() {
        try {
            if (AppPaths.state >= 21) {
                JobScheduler scheduler = (JobScheduler) ApplicationManager.appContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                // Job ID 1 is fixed, so scheduling again replaces the earlier job with that ID
                // instead of adding a second one.
                JobInfo.Builder builder = new JobInfo.Builder(1, new ComponentName(ApplicationManager.appContext, JobSchedulerService.class));
                // 60 * 1000 is 60,000 ms, one minute; newer JobScheduler releases raise periods
                // below their own minimum.
                builder.setPeriodic(60 * 1000);
                builder.setPersisted(true);
                JobInfo mJobInfo = builder.build();
                scheduler.schedule(mJobInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void enableAccountSync() {
        try {
            // Account sync needs AppPaths.state of 23 or more, a higher bar than the 21 used for
            // the job.
            if (AppPaths.state >= 23) {
                AccountSyncManager.addSyncAccount(ApplicationManager.appContext);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
