// Stand-in for com.firebase.jobdispatcher.FirebaseJobDispatcher (Firebase JobDispatcher, not served
// here). Written from its caller (MyFirebaseMessagingService.scheduleJob): newJobBuilder()
// .setService(cls).setTag(tag).build(), then schedule(job), which the driver runs at once.
package com.firebase.jobdispatcher;

public class FirebaseJobDispatcher {
    private final Driver mDriver;

    public FirebaseJobDispatcher(Driver driver) {
        mDriver = driver;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    public void schedule(Job job) {
        mDriver.schedule(job);
    }
}
