package grc.srtek.com.smartgrc.Audit.Model;

/**
 * One comment on a question. The text starts null.
 */
public class Comments {

    String mCommentText;

    public void setmCommentText(String mCommentText) {
        this.mCommentText = mCommentText;
    }
}
