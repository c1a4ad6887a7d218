package grc.srtek.com.smartgrc.model;

/**
 * One audit schedule offered in a dropdown: a display name and its id.
 */
public class ScduleModel {

    String name, id;

    public ScduleModel(String name, String id) {
        this.name = name;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /**
     * ArrayAdapter shows an item through toString(), so this returns the name.
     */
    @Override
    public String toString() {
        return name;
    }
}
