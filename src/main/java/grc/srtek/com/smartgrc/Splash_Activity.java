/*
 * Launch screen that waits one second, restores the saved configuration and session from
 * DBHelper_SmartGRC, and picks the next screen. setAppClass reads the registration row and
 * decrypts its URL, version and domain into SmartGRCApplication and the static Constant fields,
 * then calls checkLogin. checkLogin decrypts the stored user and token into the application and
 * opens HomeActivity. When no usable registration row is read, Login_Activity opens with
 * Registration "True"; when registration is present but no token is stored, it opens with "False".
 * Each route calls finish after starting its screen. checkLoginDummy follows the checkLogin route
 * after assigning a fixed base URL directly.
 */
package grc.srtek.com.smartgrc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

public class Splash_Activity extends Activity {


    Context mContext;
    /**
     * Created lazily by whichever step runs first and closed in that step's finally block.
     */
    DBHelper_SmartGRC mDbHelper;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, which is why it comes right after
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mContext = Splash_Activity.this;
        setContentView(R.layout.splash_activity);
        // Created on the main thread, so the delayed setAppClass and its database reads run on the
        // main thread after 1000 ms.
        final Handler handler = new Handler();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setAppClass();
            }
        }, 1000);
    }

    private void setAppClass() {

        try {

            if (mDbHelper == null) {
                mDbHelper = new DBHelper_SmartGRC(mContext);
            }

            // The app continues only when ifRegKeyEmpty() returns true. A false result, a null or
            // empty cursor, or any exception leads to login with registration.
            if (mDbHelper.ifRegKeyEmpty()) {
                Cursor c1 = mDbHelper.getRegKeyInfo();
                if (c1 != null) {

                    // getColumnIndexOrThrow throws when a column is absent, and the catch turns
                    // that into the registration route.
                    int URL = c1.getColumnIndexOrThrow("URL");
                    int Version = c1.getColumnIndexOrThrow("Version");
                    int Domain = c1.getColumnIndexOrThrow("Domain");
                    int lIsPerId = c1.getColumnIndexOrThrow("IsPER");


                    if (c1.moveToFirst()) {
                        do {
                            String lURL = c1.getString(URL);
                            String lVersion = c1.getString(Version);
                            String lDomain = c1.getString(Domain);
                            String lIsPer = c1.getString(lIsPerId);

                            // A row without a URL counts as unregistered.
                            if (!TextUtils.isEmpty(lURL)) {

                                SmartGRCApplication lApp = (SmartGRCApplication) getApplication();
                                if (lApp != null) {

                                    // Stored values are encrypted. Decrypted copies go to the
                                    // application, and URL and version are mirrored into Constant
                                    // for the web calls.
                                    lApp.setRegDomain(Utility.decryptString(lDomain));
                                    lApp.setURL(Utility.decryptString(lURL));
                                    Constant.sURL = lApp.getURL();
                                    lApp.setVersion(Utility.decryptString(lVersion));
                                    Constant.sVersionWeb = lApp.getVersion();

                                    // The raw IsPER text is stored in the application. Only
                                    // "true", in any case, sets sIsPer; an empty value leaves
                                    // Constant.sIsPer unchanged.
                                    if (!TextUtils.isEmpty(lIsPer)) {
                                        lApp.setIsPER(lIsPer);

                                        if (lIsPer.equalsIgnoreCase("true"))
                                            Constant.sIsPer = true;
                                        else
                                            Constant.sIsPer = false;
                                    }
                                }

                                // Registration found, so the stored-login check decides between
                                // HomeActivity and login.
                                checkLogin();

                            } else {
                                openLoginWithRegistration();
                            }

                        } while (c1.moveToNext());
                    } else
                        openLoginWithRegistration();

                    c1.close();

                } else
                    openLoginWithRegistration();

            } else
                openLoginWithRegistration();
        } catch (Exception e) {
            openLoginWithRegistration();
        } finally {
            if (mDbHelper != null) {
                mDbHelper.close();
            }
        }
    }

    private void checkLogin() {

        try {

            if (mDbHelper == null) {
                mDbHelper = new DBHelper_SmartGRC(mContext);
            }

            // Proceeds to read the user row only when ifConfigEmpty() returns true; false goes
            // straight to login without registration.
            if (mDbHelper.ifConfigEmpty()) {
                Cursor c1 = mDbHelper.getUserInfo();
                if (c1 != null) {

                    // Any missing column throws here and ends in login without registration.
                    int Username = c1.getColumnIndexOrThrow("Username");
                    int Password = c1.getColumnIndexOrThrow("Password");
                    int Domain = c1.getColumnIndexOrThrow("Domain");
                    int Token = c1.getColumnIndexOrThrow("Token");
                    int UserId = c1.getColumnIndexOrThrow("UserId");


                    if (c1.moveToFirst()) {
                        do {
                            String lUsername = c1.getString(Username);
                            String lPassword = c1.getString(Password);
                            String lDomain = c1.getString(Domain);
                            String lToken = c1.getString(Token);
                            String lUserId = c1.getString(UserId);

                            // A non-empty stored token is taken as a live session. Every
                            // credential field is decrypted into the application before
                            // HomeActivity starts.
                            if (!TextUtils.isEmpty(lToken)) {

                                SmartGRCApplication lApp = (SmartGRCApplication) getApplication();
                                if (lApp != null) {

                                    lApp.setUserName(Utility.decryptString(lUsername));
                                    lApp.setPassword(Utility.decryptString(lPassword));
                                    lApp.setDomain(Utility.decryptString(lDomain));
                                    lApp.setToken(Utility.decryptString(lToken));
                                    lApp.setUserID(Utility.decryptString(lUserId));

                                }

                                Intent j = new Intent(this, HomeActivity.class);
                                startActivity(j);
                                finish();

                            } else {
                                openLoginWithoutRegistration();
                            }

                        } while (c1.moveToNext());

                    } else
                        openLoginWithoutRegistration();

                    c1.close();

                } else
                    openLoginWithoutRegistration();

            } else
                openLoginWithoutRegistration();

        } catch (Exception e) {
            openLoginWithoutRegistration();
        } finally {
            if (mDbHelper != null) {
                mDbHelper.close();
            }

        }

    }

    /**
     * Same flow as checkLogin, but the base URL and version are assigned directly instead of
     * coming from the registration row. This happens before the query and again for each row that
     * has a token.
     */
    private void checkLoginDummy() {

        SmartGRCApplication lApp = (SmartGRCApplication) getApplication();
        if (lApp != null) {

            lApp.setURL("https://webapi.vendor.example/api");
            Constant.sURL = lApp.getURL();
            lApp.setVersion(Utility.decryptString(""));
            Constant.sVersionWeb = lApp.getVersion();

        }

        try {

            if (mDbHelper == null) {
                mDbHelper = new DBHelper_SmartGRC(mContext);
            }

            if (mDbHelper.ifConfigEmpty()) {
                Cursor c1 = mDbHelper.getUserInfo();
                if (c1 != null) {

                    int Username = c1.getColumnIndexOrThrow("Username");
                    int Password = c1.getColumnIndexOrThrow("Password");
                    int Domain = c1.getColumnIndexOrThrow("Domain");
                    int Token = c1.getColumnIndexOrThrow("Token");
                    int UserId = c1.getColumnIndexOrThrow("UserId");


                    if (c1.moveToFirst()) {
                        do {
                            String lUsername = c1.getString(Username);
                            String lPassword = c1.getString(Password);
                            String lDomain = c1.getString(Domain);
                            String lToken = c1.getString(Token);
                            String lUserId = c1.getString(UserId);

                            if (!TextUtils.isEmpty(lToken)) {

                                if (lApp != null) {

                                    lApp.setURL("https://webapi.vendor.example/api");
                                    Constant.sURL = lApp.getURL();
                                    lApp.setVersion(Utility.decryptString(""));
                                    Constant.sVersionWeb = lApp.getVersion();

                                    lApp.setUserName(Utility.decryptString(lUsername));
                                    lApp.setPassword(Utility.decryptString(lPassword));
                                    lApp.setDomain(Utility.decryptString(lDomain));
                                    lApp.setToken(Utility.decryptString(lToken));
                                    lApp.setUserID(Utility.decryptString(lUserId));

                                }

                                Intent j = new Intent(this, HomeActivity.class);
                                startActivity(j);
                                finish();

                            } else {
                                openLoginWithoutRegistration();
                            }

                        } while (c1.moveToNext());

                    } else
                        openLoginWithoutRegistration();

                    c1.close();

                } else
                    openLoginWithoutRegistration();

            } else
                openLoginWithoutRegistration();

        } catch (Exception e) {
            openLoginWithoutRegistration();
        } finally {
            if (mDbHelper != null) {
                mDbHelper.close();
            }

        }

    }

    /**
     * Used when no usable registration row was read; passes Registration "True" to Login_Activity.
     */
    private void openLoginWithRegistration() {
        Intent j = new Intent(this, Login_Activity.class);
        j.putExtra("Registration", "True");
        startActivity(j);
        finish();
    }

    /**
     * Used when registration exists but no usable stored token was found. Profile_Fragment passes
     * the same "False" value after logout.
     */
    private void openLoginWithoutRegistration() {
        Intent j = new Intent(this, Login_Activity.class);
        j.putExtra("Registration", "False");
        startActivity(j);
        finish();
    }
}
