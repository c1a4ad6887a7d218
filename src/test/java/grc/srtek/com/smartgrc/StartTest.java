/*
 * Robolectric tests that drive the app's start flow against the fake server mServer: registering
 * with a key, logging in, starting again, using the home screen's icons, viewing the profile, and
 * logging out either by choice or because a token expired. Each test starts with startApp or
 * loginAs and then presses views, or calls their listeners, directly. It polls with waitFor and a
 * timeout until asynchronous work has landed, then checks the application object, the static
 * Constant fields, the DBHelper_SmartGRC rows, the server's records and request log, and the
 * dialogs and toasts that the shadows recorded. HomeActivity exposes its icons and mLoader as
 * static views, so icon clicks first wait for the loader to hide.
 */
package grc.srtek.com.smartgrc;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Registration, login, next start, home shell, profile, logout, forced logout. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

    // ---- first start ----

    @Test
    public void firstStartRegistersLogsInAndOpensHome() throws Exception {
        // On a first start the intent returned by startApp carries Registration "True", and the
        // login screen built from it shows the registration-key field.
        Intent lIntent = startApp();
        assertEquals("True", lIntent.getStringExtra("Registration"));
        Login_Activity lLogin = Robolectric.buildActivity(Login_Activity.class, lIntent).setup().get();
        assertEquals(View.VISIBLE, lLogin.findViewById(R.id.RegistrationET).getVisibility());

        // a password with characters that a URL reserves reaches the server as typed
        mServer.find("users", "ID", "101").put("Password", "p#ss/1? %");
        // Changing the server's stored password first means this login succeeds only if '#', '/',
        // '?', the space and '%' reach the server unchanged.
        typeLogin(lLogin, mServer.key("domain01", true), "auditor1", "p#ss/1? %");
        // Waits up to 15000 ms for HomeActivity to be started, then opens it.
        HomeActivity lHome = openHome(nextStarted(HomeActivity.class, 15000));

        SmartGRCApplication lApp = (SmartGRCApplication) mApp;
        // Constant.sURL is static, so the server address taken from the key is visible here
        // without any activity.
        assertEquals(mServer.getURL(), Constant.sURL);
        assertEquals("domain01", lApp.getRegDomain());
        assertEquals("101", lApp.getUserID());
        assertEquals("Auditor", lApp.getUserType());
        // Resolving the application's token on the server must give back user 101, which proves
        // the server issued this token to this user.
        assertEquals("101", mServer.userForToken(lApp.getToken()).getString("ID"));
        assertTrue("a PER key makes the session PER at once", Constant.sIsPer);
        // the device info reached the user
        JSONObject lUser = mServer.find("users", "ID", "101");
        // Device_ID must match the current Firebase instance token.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), lUser.getString("Device_ID"));
        assertEquals("Android", lUser.getString("Devices_OS"));
        // both rows are stored, encrypted
        DBHelper_SmartGRC lDb = new DBHelper_SmartGRC(mApp);
        Cursor c = lDb.getRegKeyInfo();
        assertTrue(c.moveToFirst());
        // The URL column holds ciphertext, so it is decrypted before comparing. IsPER is compared
        // as the plain string "true".
        assertEquals(mServer.getURL(), Utility.decryptString(c.getString(c.getColumnIndex("URL"))));
        assertEquals("true", c.getString(c.getColumnIndex("IsPER")));
        c.close();
        c = lDb.getUserInfo();
        assertTrue(c.moveToFirst());
        assertEquals(lApp.getToken(), Utility.decryptString(c.getString(c.getColumnIndex("Token"))));
        assertEquals("101", Utility.decryptString(c.getString(c.getColumnIndex("UserId"))));
        c.close();
        lDb.close();
        assertNotNull(lHome.getSupportFragmentManager().findFragmentByTag("Dashboard_Home_Fragment"));
    }

    @Test
    public void nonPerKeyGivesNonPerSession() throws Exception {
        // The last argument of loginAs sets the PER flag of the generated key, so false must leave
        // Constant.sIsPer false.
        loginAs("supervisor1", "pass2", "domain01", false);
        assertFalse(Constant.sIsPer);
        assertEquals("Supervisor", ((SmartGRCApplication) mApp).getUserType());
    }

    @Test
    public void keyThatDoesNotDecryptIsRefused() throws Exception {
        Login_Activity lLogin = Robolectric.buildActivity(Login_Activity.class, startApp()).setup().get();
        typeLogin(lLogin, "not-a-key", "auditor1", "pass1");
        // idle lets queued work run, so the empty log afterwards shows that the refused key sent
        // no request at all.
        idle();
        assertEquals("Please Enter Correct Registration Key", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(mServer.log().isEmpty());
        DBHelper_SmartGRC lDb = new DBHelper_SmartGRC(mApp);
        // ifRegKeyEmpty must return false after a refused key; after a logout the same call is
        // expected to return true.
        assertFalse(lDb.ifRegKeyEmpty());
        lDb.close();
    }

    @Test
    public void emptyUserIdOrPasswordIsRefused() throws Exception {
        Login_Activity lLogin = Robolectric.buildActivity(Login_Activity.class, startApp()).setup().get();
        // A blank user ID and then a blank password each produce their own toast, and neither
        // reaches the server.
        typeLogin(lLogin, mServer.key("domain01", true), "", "pass1");
        assertEquals("Please enter UserId", ShadowToast.getTextOfLatestToast());
        typeLogin(lLogin, mServer.key("domain01", true), "auditor1", "");
        assertEquals("Please enter password", ShadowToast.getTextOfLatestToast());
        idle();
        assertTrue(mServer.log().isEmpty());
    }

    @Test
    public void wrongCredentialsShowTheServersAnswer() throws Exception {
        Login_Activity lLogin = Robolectric.buildActivity(Login_Activity.class, startApp()).setup().get();
        typeLogin(lLogin, mServer.key("domain01", true), "auditor1", "wrong");
        // The server answers asynchronously, so the test polls for up to 10000 ms until a dialog
        // appears.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
        assertEquals("Invalid Credentials", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Dismissing and resetting clears the latest dialog, so the next waitFor cannot match this
        // first one.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        ShadowAlertDialog.reset();

        // a key for a domain the server does not know: its own message
        typeLogin(lLogin, mServer.key("domain09", true), "auditor1", "pass1");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
        assertEquals("Domain domain09 is not registered", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        Intent i;
        // Drains every intent started so far and fails if any targets HomeActivity; an intent with
        // no component is compared as "".
        while ((i = shadowOf(mApp).getNextStartedActivity()) != null) {
            assertFalse(i.toString(), HomeActivity.class.getName().equals(i.getComponent() == null ? "" : i.getComponent().getClassName()));
        }
        DBHelper_SmartGRC lDb = new DBHelper_SmartGRC(mApp);
        assertFalse(lDb.ifConfigEmpty());
        lDb.close();
    }

    // ---- next start ----

    @Test
    public void nextStartOpensHomeWithoutLogin() throws Exception {
        loginAs("rgm1", "pass3", "domain01", true);
        SmartGRCApplication lApp = (SmartGRCApplication) mApp;
        String lToken = lApp.getToken();
        lApp.setToken(null);
        Constant.sURL = null;

        Intent lNext = startApp();
        assertEquals(HomeActivity.class.getName(), lNext.getComponent().getClassName());
        assertEquals(lToken, lApp.getToken());
        assertEquals(mServer.getURL(), Constant.sURL);
        openHome(lNext);
        assertEquals("RGM", lApp.getUserType());
    }

    // ---- home shell ----

    @Test
    public void homeIconsOpenTheirScreensAndBackAsksToExit() throws Exception {
        HomeActivity lHome = loginAs("auditor1", "pass1", "domain01", true);
        // Each pair gives an icon key and the tag of the fragment that icon should open.
        String[][] lIcons = {
                {"profile", "Profile_Fragment"},
                {"location", "UpdateLocation_Fragment"},
                {"final", "Final_Audit_Submission_Fragment"}};
        for (String[] lIcon : lIcons) {
            waitIdleLoader();
            // Maps the key to the static icon view; any key other than "profile" or "location"
            // falls through to the final-assessment icon.
            View lView = lIcon[0].equals("profile") ? HomeActivity.mProfileIcon
                    : lIcon[0].equals("location") ? HomeActivity.mLocationIcon : HomeActivity.mFinalAssesmentICON;
            // shown on the dashboard, also after another screen was visited and left
            assertEquals(lIcon[0], View.VISIBLE, lView.getVisibility());
            lView.performClick();
            Fragment f = fragment(lHome, lIcon[1], Fragment.class);
            assertTrue(lIcon[1], f.isVisible());
            waitIdleLoader();
            HomeActivity.mBackIcon.performClick();
            // Back must remove the fragment under its tag within 5000 ms, after which the
            // dashboard is visible again.
            waitFor(() -> lHome.getSupportFragmentManager().findFragmentByTag(lIcon[1]) == null, 5000);
            assertTrue(dashboard(lHome).isVisible());
        }

        // header and home icon bring the dashboard back on top
        waitIdleLoader();
        HomeActivity.mProfileIcon.performClick();
        fragment(lHome, "Profile_Fragment", Fragment.class);
        HomeActivity.mHomeIcon.performClick();
        // last returns the newest fragment in the manager, so this checks that the dashboard is
        // back on top.
        waitFor(() -> last(lHome) instanceof Dashboard_Home_Fragment, 5000);
        HomeActivity.mHeaderTV.performClick();
        idle();
        assertTrue(last(lHome) instanceof Dashboard_Home_Fragment);

        // Back on the dashboard: "Do you want to exit?", Yes closes the app
        lHome.getSupportFragmentManager().popBackStackImmediate();
        waitIdleLoader();
        lHome.onBackPressed();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertTrue(texts(d.getWindow().getDecorView()).contains("Do you want to exit?"));
        ((android.support.v7.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(lHome.isFinishing());
    }

    // ---- profile ----

    @Test
    public void profileShowsTheUsersDetails() throws Exception {
        HomeActivity lHome = loginAs("auditor1", "pass1", "domain01", true);
        View lRoot = openProfile(lHome);
        // These values come from the fake server's record for auditor1.
        assertEquals("Asha Rao", ((TextView) lRoot.findViewById(R.id.UserName_TV)).getText().toString());
        assertEquals("Field Auditor", ((TextView) lRoot.findViewById(R.id.UserDesignation_TV)).getText().toString());
        // texts lists the labels and values in layout order, so index 0 is a label and index 1 is
        // its value.
        List<String> lRows = texts(lRoot.findViewById(R.id.ProfileListLayout));
        assertEquals(lRows.toString(), "Login ID", lRows.get(0));
        assertEquals("auditor1", lRows.get(1));
        assertTrue(lRows.toString(), lRows.contains("Reporting Manager") && lRows.contains("Vikram Shah"));
        assertTrue(lRows.contains("asha.rao@example.com"));
        // The user type and ID fields must not be listed on the profile.
        assertFalse(lRows.contains("User Type"));
        assertFalse(lRows.contains("ID"));
    }

    @Test
    public void profileShowsAMissingManagerAsBlank() throws Exception {
        HomeActivity lHome = loginAs("rgm1", "pass3", "domain01", true);
        View lRoot = openProfile(lHome);
        List<String> lRows = texts(lRoot.findViewById(R.id.ProfileListLayout));
        // A value follows its label, so i + 1 is the manager's value, which must be the empty
        // string when rgm1 has no manager.
        int i = lRows.indexOf("Reporting Manager");
        assertTrue(lRows.toString(), i >= 0);
        assertEquals("", lRows.get(i + 1));
    }

    // ---- logout ----

    @Test
    public void logoutEndsTheTokenAndOpensLoginWithoutRegistration() throws Exception {
        HomeActivity lHome = loginAs("auditor1", "pass1", "domain01", true);
        String lToken = ((SmartGRCApplication) mApp).getToken();
        View lRoot = openProfile(lHome);
        lRoot.findViewById(R.id.LogoutLayout).performClick();
        // The logout click must show a confirmation dialog whose title, not its message, carries
        // the question.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to logout?", shadowOf(d).getTitle().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent lLoginIntent = nextStarted(Login_Activity.class, 10000);
        assertEquals("False", lLoginIntent.getStringExtra("Registration"));
        assertEquals("Logged out successfully", ShadowToast.getTextOfLatestToast());
        // After logout the server no longer maps the old token to any user.
        assertNull("the token ended", mServer.userForToken(lToken));
        DBHelper_SmartGRC lDb = new DBHelper_SmartGRC(mApp);
        assertFalse(lDb.ifConfigEmpty());
        // The config rows are kept while the registration data is cleared, which is why the next
        // start sends Registration "False".
        assertTrue(lDb.ifRegKeyEmpty());
        lDb.close();

        // next start: Login without the registration field, and logging in again works
        Intent lNext = startApp();
        assertEquals("False", lNext.getStringExtra("Registration"));
        Login_Activity lLogin = Robolectric.buildActivity(Login_Activity.class, lNext).setup().get();
        assertEquals(View.GONE, lLogin.findViewById(R.id.RegistrationET).getVisibility());
        // The key is null because the registration field is hidden and a stored configuration
        // remains.
        typeLogin(lLogin, null, "auditor1", "pass1");
        openHome(nextStarted(HomeActivity.class, 15000));
        assertEquals("101", mServer.userForToken(((SmartGRCApplication) mApp).getToken()).getString("ID"));
    }

    // ---- forced logout ----

    @Test
    public void expiredTokenLogsTheUserOut() throws Exception {
        HomeActivity lHome = loginAs("auditor1", "pass1", "domain01", true);
        // Expiring the token on the server means the request made by the profile click meets an
        // expired token and ends in a forced logout.
        mServer.expire(((SmartGRCApplication) mApp).getToken());
        waitIdleLoader();
        HomeActivity.mProfileIcon.performClick();
        Intent lLogin = nextStarted(Login_Activity.class, 10000);
        assertEquals("False", lLogin.getStringExtra("Registration"));
        assertEquals("Logged out successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("False", startApp().getStringExtra("Registration"));
    }

    /** Update Location's own expired-token handling acts as the shared handler does. */
    @Test
    public void expiredTokenOnUpdateLocationLogsTheUserOut() throws Exception {
        HomeActivity lHome = loginAs("auditor1", "pass1", "domain01", true);
        waitIdleLoader();
        HomeActivity.mLocationIcon.performClick();
        UpdateLocation_Fragment lFrag = fragment(lHome, "UpdateLocation_Fragment", UpdateLocation_Fragment.class);
        // Waits until the Zone_4 spinner has more than one item, so that index 1 exists.
        waitFor(() -> {
            Spinner s = (Spinner) lFrag.getView().findViewWithTag("Zone_4");
            return s != null && s.getAdapter() != null && s.getAdapter().getCount() > 1;
        }, 10000);
        Spinner lZone = (Spinner) lFrag.getView().findViewWithTag("Zone_4");
        lZone.setSelection(1);
        // The listener is called directly with position 1 so that the zone's handler runs now and
        // requests the regions.
        lZone.getOnItemSelectedListener().onItemSelected(lZone, null, 1, 1);
        // Waits until the newest logged request starts with the business-unit path followed by "
        // /" and the Region_5 spinner has an adapter.
        waitFor(() -> mServer.log().get(mServer.log().size() - 1).startsWith(Constant.mGetAllBusinessUnitBasedOnType + " /")
                && ((Spinner) lFrag.getView().findViewWithTag("Region_5")).getAdapter() != null, 10000);
        waitIdleLoader();
        Location lLocation = new Location("gps");
        lLocation.setLatitude(19.1);
        lLocation.setLongitude(72.9);
        // Feeds a fixed location into the fragment, so the update has coordinates to send.
        lFrag.onLocationChanged(lLocation);

        // The token expires only after the form is filled, so the update click's own request is
        // the one that receives the expired answer.
        mServer.expire(((SmartGRCApplication) mApp).getToken());
        lFrag.getView().findViewById(R.id.UpdateLocation_Layout).performClick();
        Intent lLogin = nextStarted(Login_Activity.class, 10000);
        assertEquals("False", lLogin.getStringExtra("Registration"));
        // showedToast matches any toast shown, not only the latest one.
        assertTrue(ShadowToast.showedToast("Token has expired"));
        assertTrue(lHome.isFinishing());
        // the expired user is not kept: the next start asks for the login again
        assertEquals("False", startApp().getStringExtra("Registration"));
    }

    // ---- helpers ----

    private void waitIdleLoader() {
        // Polls for up to 15000 ms until the static loader view is no longer visible.
        waitFor(() -> HomeActivity.mLoader.getVisibility() != View.VISIBLE, 15000);
    }

    private Fragment dashboard(HomeActivity pHome) {
        return pHome.getSupportFragmentManager().findFragmentByTag("Dashboard_Home_Fragment");
    }

    private Fragment last(HomeActivity pHome) {
        // Returns null when the manager holds no fragments; otherwise returns the last one in its
        // list.
        List<Fragment> l = pHome.getSupportFragmentManager().getFragments();
        return l.isEmpty() ? null : l.get(l.size() - 1);
    }

    private View openProfile(HomeActivity pHome) {
        // Waits for the loader before clicking, then waits for up to 10000 ms until MainLayout is
        // visible and ProfileListLayout has rows.
        waitIdleLoader();
        HomeActivity.mProfileIcon.performClick();
        Profile_Fragment lFrag = fragment(pHome, "Profile_Fragment", Profile_Fragment.class);
        View lRoot = lFrag.getView();
        waitFor(() -> lRoot.findViewById(R.id.MainLayout).getVisibility() == View.VISIBLE
                && ((ViewGroup) lRoot.findViewById(R.id.ProfileListLayout)).getChildCount() > 0, 10000);
        return lRoot;
    }

    /** The texts of the TextViews under a view, in order. */
    static List<String> texts(View pView) {
        // Walks the view tree depth first, adding a TextView's text and recursing into each child
        // of a ViewGroup; any other view adds nothing. A row holding a label TextView and a value
        // TextView yields [label, value].
        List<String> l = new ArrayList<>();
        if (pView instanceof TextView) {
            l.add(((TextView) pView).getText().toString());
        } else if (pView instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) pView).getChildCount(); i++) {
                l.addAll(texts(((ViewGroup) pView).getChildAt(i)));
            }
        }
        return l;
    }
}
