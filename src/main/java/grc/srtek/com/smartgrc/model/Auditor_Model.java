package grc.srtek.com.smartgrc.model;

/**
 * One auditor in a multi-select filter. lId and lName start null. The selected flag is a primitive
 * that starts false, so getSelected() can be tested directly in an if.
 */
public class Auditor_Model {

    String lId, lName;
    boolean selected = false;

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

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
