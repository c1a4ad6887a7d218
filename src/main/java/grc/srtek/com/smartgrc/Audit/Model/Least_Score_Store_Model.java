/*
 * Holds one store's name, score, status and sync key as strings, each set and read unchanged.
 */
package grc.srtek.com.smartgrc.Audit.Model;

public class Least_Score_Store_Model {
    String mStoreName;
    /**
     * Score is a string, so comparing scores needs parsing by the caller; compared as text, "10"
     * sorts before "9".
     */
    String mScore;
    String mStatus;
    String mSyncKey;

    public String getmSyncKey() {
        return mSyncKey;
    }

    public void setmSyncKey(String mSyncKey) {
        this.mSyncKey = mSyncKey;
    }

    public String getmStoreName() {
        return mStoreName;
    }

    public void setmStoreName(String mStoreName) {
        this.mStoreName = mStoreName;
    }

    public String getmScore() {
        return mScore;
    }

    public void setmScore(String mScore) {
        this.mScore = mScore;
    }

    public String getmStatus() {
        return mStatus;
    }

    public void setmStatus(String mStatus) {
        this.mStatus = mStatus;
    }

}
