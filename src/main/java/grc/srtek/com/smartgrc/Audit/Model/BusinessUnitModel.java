package grc.srtek.com.smartgrc.Audit.Model;

/**
 * One business unit in a multi-select filter. lId and lName start null. isSelected starts false
 * and is the lasting tick state: the dropdown adapter writes it and the OK handlers read it.
 */
public class BusinessUnitModel {

    String lId, lName;
    boolean isSelected = false;

    public String getlId() {
        return lId;
    }

    public void setlId(String lId) {
        this.lId = lId;
    }

    public String getlName() {
        return lName;
    }

    public void setlName(String lName) {
        this.lName = lName;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
