// Stand-in for com.firebase.jobdispatcher.Driver (Firebase JobDispatcher, not served here): what
// FirebaseJobDispatcher hands its jobs to.
package com.firebase.jobdispatcher;

public interface Driver {
    void schedule(Job job);
}
