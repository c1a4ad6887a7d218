// Stand-in for com.firebase.jobdispatcher.JobParameters (Firebase JobDispatcher, not served here):
// the tag of the job being run.
package com.firebase.jobdispatcher;

public class JobParameters {
    private final String mTag;

    public JobParameters(String tag) {
        mTag = tag;
    }

    public String getTag() {
        return mTag;
    }
}
