/*
 * Holds one question with its answer text, two separate comment strings and a list of attachments.
 */
package grc.srtek.com.smartgrc.Audit.Model;

import java.util.ArrayList;

public class GSM_QusAnsModel {


    public String getOtherComments() {
        return otherComments;
    }

    public void setOtherComments(String otherComments) {
        this.otherComments = otherComments;
    }

    /**
     * otherComments and comments are independent fields; setting one never changes the other.
     */
    String otherComments;
    public String getQuestionText() {
        return QuestionText;
    }

    public void setQuestionText(String questionText) {
        QuestionText = questionText;
    }

    public String getAnswerText() {
        return AnswerText;
    }

    public void setAnswerText(String answerText) {
        AnswerText = answerText;
    }

    String QuestionText;
    String AnswerText;

    /**
     * Null until setAttachmentModelList runs. The setter keeps the given list reference, so a
     * caller that adds to that list later changes what the getter returns.
     */
    ArrayList<AttachmentModel> attachmentModelList;

    public ArrayList<AttachmentModel> getAttachmentModelList() {
        return attachmentModelList;
    }

    public void setAttachmentModelList(ArrayList<AttachmentModel> attachmentModelList) {
        this.attachmentModelList = attachmentModelList;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    String comments;

}
