package grc.srtek.com.smartgrc.model;

/**
 * One area coach in the ops listing: id, name and e-mail, all Strings that start null.
 */
public class AreaCoachModel {

    String id, name, email;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
