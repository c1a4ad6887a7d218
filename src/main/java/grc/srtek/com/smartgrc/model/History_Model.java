/*
 * Holds one history entry as six strings for date-time, status, progress, comment, person and
 * document, each stored and returned unchanged by its setter and getter. Progress and DateTime are
 * plain text, so nothing here checks a range or format. Every field is null until set, and every
 * setter accepts null.
 */
package grc.srtek.com.smartgrc.model;

public class History_Model {
    String DateTime;
    String Status;
    String Progress;
    String Comment;
    String Person;
    String Document;

    public String getDateTime() {
        return DateTime;
    }

    public void setDateTime(String dateTime) {
        DateTime = dateTime;
    }

    public String getProgress() {
        return Progress;
    }

    public void setProgress(String progress) {
        Progress = progress;
    }

    public String getComment() {
        return Comment;
    }

    public void setComment(String comment) {
        Comment = comment;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public String getPerson() {
        return Person;
    }

    public void setPerson(String person) {
        Person = person;
    }

    public String getDocument() {
        return Document;
    }

    public void setDocument(String document) {
        Document = document;
    }
}
