/*
 * Pairs a menu title with its count as two strings. Both are null until set, and both are stored
 * and returned unchanged.
 */
package grc.srtek.com.smartgrc.model;

public class Dashboard_Model {
    String mMenuTitle,mMenuCount;

    public String getmMenuTitle() {
        return mMenuTitle;
    }

    public void setmMenuTitle(String mMenuTitle) {
        this.mMenuTitle = mMenuTitle;
    }

    public String getmMenuCount() {
        return mMenuCount;
    }

    public void setmMenuCount(String mMenuCount) {
        this.mMenuCount = mMenuCount;
    }
}
