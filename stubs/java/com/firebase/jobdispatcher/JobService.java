// Stand-in for com.firebase.jobdispatcher.JobService (Firebase JobDispatcher, not served here).
// Started by GooglePlayDriver with ACTION_EXECUTE and the tag as EXTRA_TAG; onStartCommand calls
// onStartJob with JobParameters for that tag. If onStartJob returns false the work is done and the
// service stops.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {
    public static final String ACTION_EXECUTE = "com.firebase.jobdispatcher.ACTION_EXECUTE";
    public static final String EXTRA_TAG = "tag";

    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        boolean lRunning = intent != null && ACTION_EXECUTE.equals(intent.getAction())
                && onStartJob(new JobParameters(intent.getStringExtra(EXTRA_TAG)));
        if (!lRunning) {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
