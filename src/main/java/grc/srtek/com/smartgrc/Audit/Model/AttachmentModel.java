package grc.srtek.com.smartgrc.Audit.Model;

/**
 * One attachment of an audit, a question or an action plan. All four values are Strings that
 * start null; the id is what the attachment fetch asks the server for.
 */
public class AttachmentModel {

    String id, name, url, attachmentUniqueID;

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

    public void setUrl(String url) {
        this.url = url;
    }

    public void setAttachmentUniqueID(String attachmentUniqueID) {
        this.attachmentUniqueID = attachmentUniqueID;
    }
}
