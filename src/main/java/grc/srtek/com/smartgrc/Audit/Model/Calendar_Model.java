/*
 * Flat carrier for one calendar entry, with every value held as a string that is null until its
 * setter runs. The fields fall into groups by prefix: a slot with ID, start, end, time and type;
 * an update date, date and location; a set of Result values; and a set of ConCall values. No
 * method reads one field to compute another, so callers fill whichever group applies.
 */
package grc.srtek.com.smartgrc.Audit.Model;

public class Calendar_Model {

    String ID;
    String SlotStart;
    String SlotEnd;
    String Time;
    String CalendarType;

    public String getCalendarType() {
        return CalendarType;
    }

    public void setCalendarType(String calendarType) {
        // CalendarType and the other capitalized fields are assigned without this because the
        // lowercase parameter name differs, so the parameter does not shadow the field.
        CalendarType = calendarType;
    }

    public String getTime() {
        return Time;
    }

    public void setTime(String time) {
        Time = time;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getSlotStart() {
        return SlotStart;
    }

    public void setSlotStart(String slotStart) {
        SlotStart = slotStart;
    }

    public String getSlotEnd() {
        return SlotEnd;
    }

    public void setSlotEnd(String slotEnd) {
        SlotEnd = slotEnd;
    }

    public String getUpdatedDate() {
        return UpdatedDate;
    }

    public void setUpdatedDate(String updatedDate) {
        UpdatedDate = updatedDate;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        Date = date;
    }

    public String getLocation() {
        return Location;
    }

    public void setLocation(String location) {
        Location = location;
    }

    public String getResultExchange() {
        return ResultExchange;
    }

    public void setResultExchange(String resultExchange) {
        ResultExchange = resultExchange;
    }

    public String getResultResearchCorporate() {
        return ResultResearchCorporate;
    }

    public void setResultResearchCorporate(String resultResearchCorporate) {
        ResultResearchCorporate = resultResearchCorporate;
    }

    public String getResultDate() {
        return ResultDate;
    }

    public void setResultDate(String resultDate) {
        ResultDate = resultDate;
    }

    public String getResultTitle() {
        return ResultTitle;
    }

    /**
     * The parameter resulttitle differs from ResultTitle by case, so the this prefix is not needed
     * here but has the same effect.
     */
    public void setResultTitle(String resulttitle) {
        this.ResultTitle = resulttitle;
    }

    String UpdatedDate;

    String Date;

    String Location;
    String ResultExchange;
    String ResultResearchCorporate;
    String ResultDate;

    public String getConCallDate() {
        return ConCallDate;
    }

    public void setConCallDate(String conCallDate) {
        ConCallDate = conCallDate;
    }

    public String getConCallTime() {
        return ConCallTime;
    }

    public void setConCallTime(String conCallTime) {
        ConCallTime = conCallTime;
    }

    public String getConCallID() {
        return ConCallID;
    }

    public void setConCallID(String conCallID) {
        ConCallID = conCallID;
    }

    public String getConCallName() {
        return ConCallName;
    }

    public void setConCallName(String conCallName) {
        ConCallName = conCallName;
    }

    String ConCallDate;

    String ConCallTime;
    String ConCallID;
    String ConCallName;
    /**
     * ResultTitle is declared apart from the other Result fields, but getResultTitle and
     * setResultTitle above read and write it.
     */
    String ResultTitle;
}
