package grc.srtek.com.smartgrc;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import grc.srtek.com.smartgrc.model.Dashboard_Drilldown_Detail_Model;
import grc.srtek.com.smartgrc.model.Dashboard_Drilldown_Model;
import grc.srtek.com.smartgrc.model.Dashboard_Model;
import smartgrc.server.StandInServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's Robolectric tests (subclasses carry @RunWith(RobolectricTestRunner.class)): the
 * stand-in server runs in-process on a free port around each test, and loginAs goes through the
 * app's own start (Splash, Login with the server's key, Home).
 */
public abstract class AppTestBase {

    protected StandInServer mServer;
    protected Application mApp;

    @Before
    public void startServer() throws Exception {
        mServer = StandInServer.start(0);
        mApp = RuntimeEnvironment.getApplication();
        // AsyncTask's serial order, on a thread of this test's own: a request an earlier test left
        // waiting on its stopped server can't hold up this test's tasks
        ShadowPausedAsyncTask.overrideExecutor(Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "AsyncTask");
            t.setDaemon(true);
            return t;
        }));
        // Static state outlives a test in the same sandbox
        Constant.sURL = null;
        Constant.sVersionWeb = null;
        Constant.sIsPer = false;
        Constant.sLabelHashMap = null;
    }

    @After
    public void stopServer() {
        if (mServer != null) {
            mServer.stop();
        }
    }

    /** Runs the main looper's due tasks. */
    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper (with short sleeps for background work) until the condition holds. */
    protected void waitFor(BooleanSupplier pCondition, long pTimeoutMs) {
        // at least 30 s: a loaded two-core machine can be slow; a met condition returns at once
        long lEnd = System.currentTimeMillis() + Math.max(pTimeoutMs, 30000);
        while (true) {
            idle();
            if (pCondition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > lEnd) {
                fail("condition not met within " + pTimeoutMs + " ms");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits until an activity of that class is started and returns its intent (others are skipped). */
    protected Intent nextStarted(Class<? extends Activity> pClass, long pTimeoutMs) {
        Intent[] lFound = new Intent[1];
        waitFor(() -> {
            Intent i;
            while (lFound[0] == null && (i = shadowOf(mApp).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(pClass.getName())) {
                    lFound[0] = i;
                }
            }
            return lFound[0] != null;
        }, pTimeoutMs);
        return lFound[0];
    }

    /** Starts the launcher (Splash_Activity) and returns the intent it starts after its 1 s delay. */
    protected Intent startApp() {
        Robolectric.buildActivity(Splash_Activity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        Intent lNext = shadowOf(mApp).getNextStartedActivity();
        assertNotNull("Splash started no screen", lNext);
        return lNext;
    }

    /** Types into Login's fields (a null key leaves the registration field alone) and taps Login. */
    protected void typeLogin(Login_Activity pLogin, String pKey, String pUser, String pPassword) {
        if (pKey != null) {
            ((EditText) pLogin.findViewById(R.id.RegistrationET)).setText(pKey);
        }
        ((EditText) pLogin.findViewById(R.id.EmailET)).setText(pUser);
        ((EditText) pLogin.findViewById(R.id.PasswordET)).setText(pPassword);
        pLogin.findViewById(R.id.LoginBT).performClick();
    }

    /** First start: Splash, Login with this server's key for the domain, Home with its dashboard. */
    protected HomeActivity loginAs(String pUser, String pPassword, String pDomain, boolean pPer) throws Exception {
        Intent lLogin = startApp();
        Login_Activity lLoginAct = Robolectric.buildActivity(Login_Activity.class, lLogin).setup().get();
        typeLogin(lLoginAct, mServer.key(pDomain, pPer), pUser, pPassword);
        return openHome(nextStarted(HomeActivity.class, 15000));
    }

    /** Builds HomeActivity from its intent and waits until the dashboard fragment is attached. */
    protected HomeActivity openHome(Intent pIntent) {
        HomeActivity lHome = Robolectric.buildActivity(HomeActivity.class, pIntent).setup().get();
        waitFor(() -> {
            Fragment f = lHome.getSupportFragmentManager().findFragmentByTag("Dashboard_Home_Fragment");
            return f != null && f.isAdded();
        }, 15000);
        idle();
        return lHome;
    }

    /** The fragment shown under that tag in Home's container, once it is attached. */
    protected <T extends Fragment> T fragment(HomeActivity pHome, String pTag, Class<T> pClass) {
        waitFor(() -> {
            Fragment f = pHome.getSupportFragmentManager().findFragmentByTag(pTag);
            return f != null && f.isAdded() && f.getView() != null;
        }, 15000);
        return pClass.cast(pHome.getSupportFragmentManager().findFragmentByTag(pTag));
    }

    /** A test of a list item, for position(). */
    protected interface Match {
        boolean test(Object pItem);
    }

    /** Position of the first item of the list's adapter that matches, or -1 (also while it has none). */
    protected static int position(AdapterView<?> pView, Match pMatch) {
        Adapter a = pView.getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            if (pMatch.test(a.getItem(i))) {
                return i;
            }
        }
        return -1;
    }

    /** Waits until the list holds a matching item and returns its position. */
    protected int waitPosition(AdapterView<?> pView, Match pMatch) {
        int[] lPos = {-1};
        waitFor(() -> (lPos[0] = position(pView, pMatch)) >= 0, 15000);
        return lPos[0];
    }

    /** Taps a dashboard tile by its title, as a user does (with the tile's own view), and idles. */
    protected void tapTile(HomeActivity pHome, String pTitle) {
        GridView lMenu = (GridView) pHome.findViewById(R.id.menuView);
        int lPos = waitPosition(lMenu, o -> pTitle.equals(((Dashboard_Model) o).getmMenuTitle()));
        lMenu.performItemClick(lMenu.getAdapter().getView(lPos, null, lMenu), lPos, lPos);
        idle();
    }

    /** Taps the tile of that title in the dashboard fragment's grid, leaving the looper as it is. */
    protected void tapMenuTile(HomeActivity pHome, String pTitle) {
        Dashboard_Home_Fragment lDash = fragment(pHome, "Dashboard_Home_Fragment", Dashboard_Home_Fragment.class);
        AdapterView<?> lTiles = (AdapterView<?>) lDash.getView().findViewById(R.id.menuView);
        lTiles.performItemClick(null, waitPosition(lTiles, o -> ((Dashboard_Model) o).getmMenuTitle().equals(pTitle)), 0);
    }

    /** On a tapped tile's drill: taps the group of that name, then the item of that task id. */
    protected void tapDrillItem(HomeActivity pHome, String pGroup, String pTaskId) {
        Dashboard_Drilldown_Fragment lDrill = fragment(pHome, "Dashboard_Drilldown_Fragment", Dashboard_Drilldown_Fragment.class);
        AdapterView<?> lGroups = (AdapterView<?>) lDrill.getView().findViewById(R.id.DashboardDrillGV);
        lGroups.performItemClick(null, waitPosition(lGroups, o -> ((Dashboard_Drilldown_Model) o).getName().equals(pGroup)), 0);
        tapTaskItem(pHome, pTaskId);
    }

    /** On the drill's item list: taps the item of that task id. */
    protected void tapTaskItem(HomeActivity pHome, String pTaskId) {
        Dashboard_Drilldown_Detail_Fragment lDetail = fragment(pHome, "Dashboard_Drilldown_Detail_Fragment", Dashboard_Drilldown_Detail_Fragment.class);
        AdapterView<?> lItems = (AdapterView<?>) lDetail.getView().findViewById(R.id.DashboardDrill_DetailLV);
        lItems.performItemClick(null, waitPosition(lItems, o -> pTaskId.equals(((Dashboard_Drilldown_Detail_Model) o).getTaskID())), 0);
    }

    protected static String text(View pRoot, int pId) {
        return ((TextView) pRoot.findViewById(pId)).getText().toString();
    }

    /** The logged-in user's token. */
    protected String token() {
        return ((SmartGRCApplication) mApp).getToken();
    }

    /** Whether the server has logged a request starting so. */
    protected boolean logged(String pStart) {
        for (String l : mServer.log()) {
            if (l.startsWith(pStart)) {
                return true;
            }
        }
        return false;
    }
}
