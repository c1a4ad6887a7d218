// Stand-in for com.firebase.jobdispatcher.GooglePlayDriver (Firebase JobDispatcher, not served here).
// Runs a job now: starts the job's JobService with action ACTION_EXECUTE and the tag as extra
// EXTRA_TAG; JobService.onStartCommand then calls onStartJob. No Play services involved.
package com.firebase.jobdispatcher;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class GooglePlayDriver implements Driver {
    private final Context mContext;

    public GooglePlayDriver(Context context) {
        mContext = context;
    }

    @Override
    public void schedule(Job job) {
        Intent lIntent = new Intent(mContext, job.getService());
        lIntent.setAction(JobService.ACTION_EXECUTE);
        lIntent.putExtra(JobService.EXTRA_TAG, job.getTag());
        try {
            mContext.startService(lIntent);
        } catch (IllegalStateException e) {
            // Background start limits (API 26+) refuse the start; the job is dropped.
            Log.w("GooglePlayDriver", "cannot start job " + job.getTag(), e);
        }
    }
}
