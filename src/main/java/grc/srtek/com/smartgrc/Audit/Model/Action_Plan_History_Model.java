package grc.srtek.com.smartgrc.Audit.Model;

/**
 * One approval-history entry of an action plan: status, comments, creation time and creator name.
 * All are Strings kept as given (mCreatedOn is not parsed here) and start null.
 */
public class Action_Plan_History_Model {

    String mStatus, mComments, mCreatedOn, mCreatedBy;

    public String getmStatus() {
        return mStatus;
    }

    public void setmStatus(String mStatus) {
        this.mStatus = mStatus;
    }

    public String getmComments() {
        return mComments;
    }

    public void setmComments(String mComments) {
        this.mComments = mComments;
    }

    public String getmCreatedOn() {
        return mCreatedOn;
    }

    public void setmCreatedOn(String mCreatedOn) {
        this.mCreatedOn = mCreatedOn;
    }

    public String getmCreatedBy() {
        return mCreatedBy;
    }

    public void setmCreatedBy(String mCreatedBy) {
        this.mCreatedBy = mCreatedBy;
    }
}
