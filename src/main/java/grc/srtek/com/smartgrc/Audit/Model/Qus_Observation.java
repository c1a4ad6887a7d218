/*
 * Carries one observation recorded against a question as five string fields with getter and setter
 * pairs, each null until set; the target date is stored as plain text, and its format is neither
 * parsed nor checked.
 */
package grc.srtek.com.smartgrc.Audit.Model;

public class Qus_Observation {

    String lTitle,lComment,lID,lRGMAction,lTargetDate;

    public String getlTargetDate() {
        return lTargetDate;
    }

    public void setlTargetDate(String lTargetDate) {
        this.lTargetDate = lTargetDate;
    }

    public String getlRGMAction() {
        return lRGMAction;
    }

    public void setlRGMAction(String lRGMAction) {
        this.lRGMAction = lRGMAction;
    }

    public String getlComment() {
        return lComment;
    }

    public void setlComment(String lComment) {
        this.lComment = lComment;
    }

    public String getlID() {
        return lID;
    }

    public void setlID(String lID) {
        this.lID = lID;
    }

    public String getlTitle() {
        return lTitle;
    }

    public void setlTitle(String lTitle) {
        this.lTitle = lTitle;
    }
}
