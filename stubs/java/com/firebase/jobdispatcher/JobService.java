// Stand-in for com.firebase.jobdispatcher.JobService (Firebase JobDispatcher, not served here).
// Started by GooglePlayDriver with ACTION_EXECUTE and the tag as EXTRA_TAG; onStartCommand calls
// onStartJob with JobParameters for that tag. If onStartJob returns false the work is done and the
// service stops; if true, the subclass calls jobFinished when its background work ends.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {
    public static final String ACTION_EXECUTE = "com.firebase.jobdispatcher.ACTION_EXECUTE";
    public static final String EXTRA_TAG = "tag";

    private int mRunning;
    private int mLastStartId;

    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mLastStartId = startId;
        if (intent != null && ACTION_EXECUTE.equals(intent.getAction())) {
            mRunning++;
            if (!onStartJob(new JobParameters(intent.getStringExtra(EXTRA_TAG)))) {
                mRunning--;
            }
        }
        if (mRunning == 0) {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    /** Ends a job whose onStartJob returned true. Rescheduling is not offered. */
    public final void jobFinished(JobParameters job, boolean needsReschedule) {
        if (mRunning > 0 && --mRunning == 0) {
            stopSelf(mLastStartId);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
