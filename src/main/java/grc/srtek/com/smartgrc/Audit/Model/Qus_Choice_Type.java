package grc.srtek.com.smartgrc.Audit.Model;

/**
 * One answer choice of a question. Id, title, points and the comment-required flag are Strings as
 * they come from the server; points need parsing before any arithmetic. lIsSubmitToIncharge is a
 * Boolean that stays null until set.
 */
public class Qus_Choice_Type {

    String id, title, points, isCmtReq;
    Boolean lIsSubmitToIncharge;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPoints() {
        return points;
    }

    public void setPoints(String points) {
        this.points = points;
    }

    public String getIsCmtReq() {
        return isCmtReq;
    }

    public void setIsCmtReq(String isCmtReq) {
        this.isCmtReq = isCmtReq;
    }

    public void setlIsSubmitToIncharge(Boolean lIsSubmitToIncharge) {
        this.lIsSubmitToIncharge = lIsSubmitToIncharge;
    }
}
