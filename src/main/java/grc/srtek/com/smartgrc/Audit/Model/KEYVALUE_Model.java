package grc.srtek.com.smartgrc.Audit.Model;

/**
 * One title/value pair of an outlet's details. Both are Strings that start null.
 */
public class KEYVALUE_Model {

    String key, value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
