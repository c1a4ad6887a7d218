/*
 * Holds the registration and login values for the running process as plain fields on the one
 * Application instance, which Android creates before any activity. Each value is null until its
 * setter runs. All of them are lost when the process ends, and the getters then return null until
 * the setters are called again. The class does no storage or checking itself; persistence lives in
 * DBHelper_SmartGRC.
 */
package grc.srtek.com.smartgrc;

import android.app.Application;

/**
 * The application object: the registration and login values of the running session, set by
 * Splash_Activity and Login_Activity and read by every screen.
 */
public class SmartGRCApplication extends Application {

    private String mURL;
    private String mVersion;
    private String mRegDomain;
    /**
     * Kept as text, in the same form as the IsPER column that DBHelper_SmartGRC stores.
     */
    private String mIsPER;
    private String mUserName;
    private String mPassword;
    private String mDomain;
    /**
     * The session token. Upload_Form_Fragment reads it and puts it into the path of its fetch and
     * submit URLs.
     */
    private String mToken;
    private String mUserID;
    private String mReportingManager;
    /**
     * Stored as the caller hands it; nothing in this class interprets the value.
     */
    private String mUserType;

    public String getURL() {
        return mURL;
    }

    public void setURL(String pURL) {
        this.mURL = pURL;
    }

    public String getVersion() {
        return mVersion;
    }

    public void setVersion(String pVersion) {
        this.mVersion = pVersion;
    }

    public String getRegDomain() {
        return mRegDomain;
    }

    public void setRegDomain(String pRegDomain) {
        this.mRegDomain = pRegDomain;
    }

    public String getIsPER() {
        return mIsPER;
    }

    public void setIsPER(String pIsPER) {
        this.mIsPER = pIsPER;
    }

    public String getUserName() {
        return mUserName;
    }

    public void setUserName(String pUserName) {
        this.mUserName = pUserName;
    }

    public void setPassword(String pPassword) {
        this.mPassword = pPassword;
    }

    public void setDomain(String pDomain) {
        this.mDomain = pDomain;
    }

    public String getToken() {
        return mToken;
    }

    public void setToken(String pToken) {
        this.mToken = pToken;
    }

    public String getUserID() {
        return mUserID;
    }

    public void setUserID(String pUserID) {
        this.mUserID = pUserID;
    }

    public void setReportingManager(String pReportingManager) {
        this.mReportingManager = pReportingManager;
    }

    public String getUserType() {
        return mUserType;
    }

    public void setUserType(String pUserType) {
        this.mUserType = pUserType;
    }
}
