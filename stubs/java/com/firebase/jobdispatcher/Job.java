// Stand-in for com.firebase.jobdispatcher.Job (Firebase JobDispatcher, not served here): a JobService
// class and a tag. No constraints or triggers: a scheduled job runs now.
package com.firebase.jobdispatcher;

public class Job {
    private final Class<? extends JobService> mService;
    private final String mTag;

    private Job(Class<? extends JobService> service, String tag) {
        mService = service;
        mTag = tag;
    }

    public Class<? extends JobService> getService() {
        return mService;
    }

    public String getTag() {
        return mTag;
    }

    public static class Builder {
        private Class<? extends JobService> mService;
        private String mTag;

        Builder() {
        }

        public Builder setService(Class<? extends JobService> service) {
            mService = service;
            return this;
        }

        public Builder setTag(String tag) {
            mTag = tag;
            return this;
        }

        public Job build() {
            if (mService == null || mTag == null) {
                throw new IllegalStateException("Job needs a service and a tag");
            }
            return new Job(mService, mTag);
        }
    }
}
