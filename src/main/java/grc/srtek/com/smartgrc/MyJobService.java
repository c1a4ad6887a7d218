package grc.srtek.com.smartgrc;

import android.util.Log;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

/**
 * The job that MyFirebaseMessagingService schedules (tag "my-job-tag") for a push message with a
 * data payload. The job is handed no payload, so it has nothing to wait on: it runs and reports
 * itself done at once (false), and the dispatcher then stops the service.
 */
public class MyJobService extends JobService {

    private static final String TAG = "MyJobService";

    @Override
    public boolean onStartJob(JobParameters job) {
        Log.d(TAG, "Performing job " + job.getTag());
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        return false;
    }
}
