/*
 * Holds one section's row of a summary report as six strings: section ID, section name, total
 * point, point, point got and percentage. Each has a plain getter and setter.
 */
package grc.srtek.com.smartgrc.model;

public class SummaryReportOps_Model {
    /**
     * Each value is set on its own, and percentage is not derived from pointGot and totalPoint
     * here, so callers must keep them consistent. None of these values is parsed as a number.
     */
    String sectionID,sectionName,totalPoint,point,pointGot,percentage;

    public String getSectionName() {
        return sectionName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public String getPoint() {
        return point;
    }

    public void setPoint(String point) {
        this.point = point;
    }

    public String getPointGot() {
        return pointGot;
    }

    public void setPointGot(String pointGot) {
        this.pointGot = pointGot;
    }

    public String getPercentage() {
        return percentage;
    }

    public void setPercentage(String percentage) {
        this.percentage = percentage;
    }

    public String getSectionID() {
        return sectionID;
    }

    public void setSectionID(String sectionID) {
        this.sectionID = sectionID;
    }

    public String getTotalPoint() {
        return totalPoint;
    }

    public void setTotalPoint(String totalPoint) {
        this.totalPoint = totalPoint;
    }
}
