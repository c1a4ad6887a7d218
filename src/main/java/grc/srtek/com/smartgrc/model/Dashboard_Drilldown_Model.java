package grc.srtek.com.smartgrc.model;

/**
 * One drill-down row: a name and its value (a count), both Strings that start null.
 */
public class Dashboard_Drilldown_Model {

    String name, value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
