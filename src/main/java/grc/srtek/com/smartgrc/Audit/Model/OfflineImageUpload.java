/*
 * Records one image tied to a question id, with a name, unique id, status and row id held as
 * strings, plus a flag for whether the upload finished.
 */
package grc.srtek.com.smartgrc.Audit.Model;

public class OfflineImageUpload {

    String lImagName;

    String lUniqueId;

    String lStatus;

    String lId;

    public String getlId() {
        return lId;
    }

    public void setlId(String lId) {
        this.lId = lId;
    }

    public String getlImagName() {
        return lImagName;
    }

    public void setlImagName(String lImagName) {
        this.lImagName = lImagName;
    }

    public String getlUniqueId() {
        return lUniqueId;
    }

    public void setlUniqueId(String lUniqueId) {
        this.lUniqueId = lUniqueId;
    }

    public String getlStatus() {
        return lStatus;
    }

    public void setlStatus(String lStatus) {
        this.lStatus = lStatus;
    }

    public String getlQusId() {
        return lQusId;
    }

    public void setlQusId(String lQusId) {
        this.lQusId = lQusId;
    }

    String lQusId;

    /**
     * Boolean getter named after the field. It returns the flag without checking lStatus, so the
     * two can disagree if only one is updated.
     */
    public boolean isImageUploaded() {
        return isImageUploaded;
    }

    public void setImageUploaded(boolean imageUploaded) {
        isImageUploaded = imageUploaded;
    }

    /**
     * Starts false for each new record; only setImageUploaded changes it.
     */
    boolean isImageUploaded = false;

}
