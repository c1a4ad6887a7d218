/*
 * Robolectric tests that log in as each kind of user and wait for the home dashboard's counts,
 * configuration and labels. They then check the tile titles in grid order, the counts, the static
 * Constant flags and the label names. They walk from a tile to its groups and items, check search
 * and no-record handling, and check which screen each item opens with which arguments. They also
 * check the alerts list. The tests read state held in static fields of HomeActivity and Constant,
 * and tests that change mServer's data or its log make later reads of that data depend on those
 * changes.
 */
package grc.srtek.com.smartgrc;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import grc.srtek.com.smartgrc.model.Alert_Model;
import grc.srtek.com.smartgrc.model.Dashboard_Drilldown_Detail_Model;
import grc.srtek.com.smartgrc.model.Dashboard_Drilldown_Model;
import grc.srtek.com.smartgrc.model.Dashboard_Model;
import grc.srtek.com.smartgrc.opsManager.Audit_Overview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The dashboard's tiles by user type with the server's counts, configuration and labels;
 * the task drill-down (groups, items, search, routing); the alerts.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest extends AppTestBase {

    // ---- home dashboard ----

    @Test
    public void auditorSeesItsTilesWithCountsConfigurationAndLabels() throws Exception {
        HomeActivity lHome = loginAs("auditor1", "pass1", "domain01", true);
        Dashboard_Home_Fragment lDash = dashboard(lHome);
        // tiles returns a LinkedHashMap in adapter order, so comparing its key list checks both
        // which tiles appear and their order.
        Map<String, String> lTiles = tiles(lDash);
        // domain01 has every flag off: no Product / LTO tiles
        assertEquals(list("Calendar", "My Task For Today", "Start Audit", "In Progress Audit", "Alerts",
                "Pending Approval", "Audits Summary", "Recent Audits"), new ArrayList<>(lTiles.keySet()));
        // Counts are compared as strings because Dashboard_Model holds them as strings.
        assertEquals("2", lTiles.get("Alerts"));
        assertEquals("1", lTiles.get("Pending Approval"));
        // the grid shows the count in the tile
        assertEquals("2", tileCountText(lDash, "Alerts"));
        // These static flags are read after the dashboard has loaded; domain01's configuration
        // leaves them false.
        assertFalse(Constant.isScheduleScreenVisible);
        assertFalse(Constant.isLTOEnable);
        // With no relabel in domain01, the label key comes back unchanged.
        assertEquals("Required Action", Utility.getLabelNames("Required Action"));
    }

    @Test
    public void vsaDomainTurnsItsFlagsOnAndLabelsComeFromIt() throws Exception {
        HomeActivity lHome = loginAs("auditor2", "pass1", "domain02", true);
        Map<String, String> lTiles = tiles(dashboard(lHome));
        // Product Audit and LTO Audit appear only here, between In Progress Audit and Alerts,
        // because domain02 turns its flags on.
        assertEquals(list("Calendar", "My Task For Today", "Start Audit", "In Progress Audit", "Product Audit",
                "LTO Audit", "Alerts", "Pending Approval", "Audits Summary", "Recent Audits"), new ArrayList<>(lTiles.keySet()));
        assertTrue(Constant.isScheduleScreenVisible);
        assertTrue(Constant.isGalleryEnable);
        assertTrue(Constant.isTargetDateForObservation);
        // The HCCB flag stays off even though domain02 turns the other flags on.
        assertFalse(Constant.isHCCBPER);
        // The labels come from the domain: the same key now maps to a different text than under
        // domain01.
        assertEquals("Corrective Action", Utility.getLabelNames("Required Action"));
        assertEquals("Auditor Remarks", Utility.getLabelNames("Additional Comments"));
    }

    @Test
    public void storeUserSeesTheTaskTiles() throws Exception {
        Map<String, String> lTiles = tiles(dashboard(loginAs("store1", "pass5", "domain01", true)));
        // A store user gets task tiles in place of the audit tiles; Pending Approval is still
        // listed with a zero count.
        assertEquals(list("Due Tasks", "Overdue Tasks", "Waiting Approval", "Rejected Tasks", "Alerts", "Pending Approval"),
                new ArrayList<>(lTiles.keySet()));
        assertEquals("7", lTiles.get("Due Tasks"));
        assertEquals("4", lTiles.get("Overdue Tasks"));
        assertEquals("4", lTiles.get("Waiting Approval"));
        assertEquals("2", lTiles.get("Rejected Tasks"));
        assertEquals("3", lTiles.get("Alerts"));
        assertEquals("0", lTiles.get("Pending Approval"));
    }

    @Test
    public void supervisorMenu() throws Exception {
        Map<String, String> lTiles = tiles(dashboard(loginAs("supervisor1", "pass2", "domain01", true)));
        assertEquals(list("Alerts", "Pending Approval", "Audits Summary", "Recent Audits"), new ArrayList<>(lTiles.keySet()));
        // four tasks and two submitted audits wait for the supervisor
        assertEquals("6", lTiles.get("Pending Approval"));
        assertEquals("3", lTiles.get("Alerts"));
    }

    @Test
    public void rgmMenu() throws Exception {
        Map<String, String> lTiles = tiles(dashboard(loginAs("rgm1", "pass3", "domain01", true)));
        assertEquals(list("Pending Approval", "Audits Summary", "Recent Audits"), new ArrayList<>(lTiles.keySet()));
        assertEquals("2", lTiles.get("Pending Approval"));
    }

    @Test
    public void businessUserMenu() throws Exception {
        Map<String, String> lTiles = tiles(dashboard(loginAs("business1", "pass4", "domain01", true)));
        // The business user's tiles come in a different order and include Reports and Total
        // Audits.
        assertEquals(list("Recent Audits", "Audits Summary", "Reports", "Total Audits"), new ArrayList<>(lTiles.keySet()));
    }

    @Test
    public void hccbFlagGivesTheHccbMenus() throws Exception {
        // domain03's configuration has Mobile_HCCB Yes
        try {
            Map<String, String> lTiles = tiles(dashboard(loginAs("auditor3", "pass1", "domain03", true)));
            // Logging in to domain03 sets the static flag, which swaps in Waiting Approval and
            // Rejected Tasks and drops Calendar and the task tiles.
            assertTrue(Constant.isHCCBPER);
            assertEquals(list("Start Audit", "In Progress Audit", "Alerts", "Waiting Approval", "Rejected Tasks",
                    "Audits Summary", "Recent Audits"), new ArrayList<>(lTiles.keySet()));
            assertEquals("1", lTiles.get("Waiting Approval"));
            assertEquals("1", lTiles.get("Rejected Tasks"));
        } finally {
            // Constant is static and outlives this test, so the flag is reset even on failure, or
            // later tests would get the HCCB menus.
            Constant.isHCCBPER = false;
        }
    }

    @Test
    public void aTileWithNoItemsSaysNoData() throws Exception {
        HomeActivity lHome = loginAs("store1", "pass5", "domain01", true);
        Dashboard_Home_Fragment lDash = dashboard(lHome);
        // Pending Approval shows 0 for this user, so tapping it only shows a toast.
        tap(lDash, "Pending Approval");
        assertEquals("No Data!", ShadowToast.getTextOfLatestToast());
        // Runs pending fragment transactions first, so the null check proves no drill-down was
        // opened rather than one still queued.
        idle();
        assertNull(lHome.getSupportFragmentManager().findFragmentByTag("Dashboard_Drilldown_Fragment"));
    }

    /** Coming back to the dashboard: the counts task rebuilds the menu with fresh counts. */
    @Test
    public void comingBackShowsFreshCounts() throws Exception {
        HomeActivity lHome = loginAs("store1", "pass5", "domain01", true);
        Dashboard_Home_Fragment lDash = dashboard(lHome);
        tap(lDash, "Due Tasks");
        Dashboard_Drilldown_Fragment lDrill = fragment(lHome, "Dashboard_Drilldown_Fragment", Dashboard_Drilldown_Fragment.class);
        // waitFor polls the condition for up to the given milliseconds; the groups must be loaded
        // before going back, or the return trip would race the first request.
        waitFor(() -> lDrill.mActionListModelList != null && !loading(), 10000);

        // meanwhile the task is submitted: it leaves Due and waits for approval
        mServer.find("tasks", "ID", "1001").put("State", "PendingApproval");
        // The request count is taken before going back, so the wait below waits for a new
        // dashboardCount request rather than the one made at login.
        int lCalls = calls("dashboardCount");
        HomeActivity.mBackIcon.performClick();
        // The getView check makes sure the dashboard's view has been recreated before its grid is
        // read.
        waitFor(() -> calls("dashboardCount") > lCalls && !loading() && lDash.getView() != null, 10000);
        Map<String, String> lTiles = tiles(lDash);
        assertEquals("6", lTiles.get("Due Tasks"));
        assertEquals("5", lTiles.get("Waiting Approval"));
        assertEquals("6", tileCountText(lDash, "Due Tasks"));
    }

    // ---- task drill-down ----

    @Test
    public void dueTasksOpenGroupsThenItemsWithSearch() throws Exception {
        HomeActivity lHome = loginAs("store1", "pass5", "domain01", true);
        tap(dashboard(lHome), "Due Tasks");
        Dashboard_Drilldown_Fragment lDrill = fragment(lHome, "Dashboard_Drilldown_Fragment", Dashboard_Drilldown_Fragment.class);
        waitFor(() -> lDrill.mActionListModelList != null && !loading(), 10000);
        Map<String, String> lGroups = new LinkedHashMap<>();
        ListAdapter lAdapter = lDrill.mDashboardDrillGV.getAdapter();
        for (int i = 0; i < lAdapter.getCount(); i++) {
            Dashboard_Drilldown_Model m = (Dashboard_Drilldown_Model) lAdapter.getItem(i);
            lGroups.put(m.getName(), m.getValue());
        }
        // LinkedHashMap.toString keeps the adapter order; the group values add up to 1+2+1+1+1+1 =
        // 7, the Due Tasks count on the tile.
        assertEquals("{Risks=1, CSA=2, Audit action plan=1, Store Audit=1, Customer Survey=1, Remediation in Progress=1}", lGroups.toString());

        int lCsa = new ArrayList<>(lGroups.keySet()).indexOf("CSA");
        // The view argument is null; position and id are both the group's index, 1 for CSA.
        lDrill.mDashboardDrillGV.performItemClick(null, lCsa, lCsa);
        Dashboard_Drilldown_Detail_Fragment lDetail = detail(lHome);
        assertEquals(list("Fire safety self-assessment", "Cold storage temperature log review"), titles(lDetail.mDashboardDrill_DetailLV));
        // The detail header shows the tile name and, below it, the group name.
        assertEquals("Due Tasks", ((TextView) lDetail.getView().findViewById(R.id.HeaderOne)).getText().toString());
        assertEquals("CSA", ((TextView) lDetail.getView().findViewById(R.id.HeaderTwo)).getText().toString());

        // Setting the text alone filters the list without an editor action; COLD matching Cold
        // shows the match ignores case.
        lDetail.mSearchET.setText("COLD");
        assertEquals(View.VISIBLE, lDetail.mDashboardSearchLV.getVisibility());
        assertEquals(View.GONE, lDetail.mDashboardDrill_DetailLV.getVisibility());
        assertEquals(list("Cold storage temperature log review"), titles(lDetail.mDashboardSearchLV));

        // nothing matches: the no-record message; the close button brings the full list back
        lDetail.mSearchET.setText("zzz");
        // No title matches, so the shared no-record layout on HomeActivity is shown.
        assertEquals(View.VISIBLE, HomeActivity.mNoRecordLayout.getVisibility());
        // The search icon acts as the close button here: it clears the search and swaps the full
        // list back in.
        lDetail.mSearchIV.performClick();
        assertEquals(View.VISIBLE, lDetail.mDashboardDrill_DetailLV.getVisibility());
        assertEquals(View.GONE, lDetail.mDashboardSearchLV.getVisibility());

        // a CSA task opens the upload form, filtered by its date
        lDetail.mDashboardDrill_DetailLV.performItemClick(null, 1, 1);
        Fragment lForm = opened(lHome, "Upload_Form_Fragment");
        assertEquals("2030-07-15", lForm.getArguments().getString("Filter"));
        assertEquals("Due Tasks", lForm.getArguments().getString("Header"));
        assertEquals("CSA", lForm.getArguments().getString("ItemName"));
    }

    @Test
    public void itemsOpenTheScreenOfTheirKind() throws Exception {
        HomeActivity lHome = loginAs("store1", "pass5", "domain01", true);
        // a risk: Filter is the task id of its URL
        Fragment f = openItem(lHome, "Due Tasks", "Risks", 0, false, "Upload_Form_Fragment");
        assertEquals("1001", f.getArguments().getString("Filter"));
        // an action plan
        f = openItem(lHome, "Due Tasks", "Audit action plan", 0, false, "ActionPlan_Fragment");
        assertEquals("1004", f.getArguments().getString("ID"));
        // a scheduled audit gets the whole item
        f = openItem(lHome, "Due Tasks", "Store Audit", 0, false, "New_Audit_Fragment");
        // A scheduled audit passes the whole detail model as a Parcelable instead of a filter
        // string.
        assertEquals("1005", ((Dashboard_Drilldown_Detail_Model) f.getArguments().getParcelable("Model")).getTaskID());
        assertEquals("Store Audit", f.getArguments().getString("AuditType"));
        // a rejected task: Filter from the URL
        f = openItem(lHome, "Rejected Tasks", "CSA", 0, false, "Upload_Form_Fragment");
        assertEquals("1031", f.getArguments().getString("Filter"));
        // waiting approval: read-only approval form
        f = openItem(lHome, "Waiting Approval", "CSA", 0, false, "Upload_Form_Approval_Fragment");
        // A waiting task opens the approval form rather than the upload form, still filtered by
        // the task id from its URL.
        assertEquals("1021", f.getArguments().getString("Filter"));
        assertEquals("Waiting Approval", f.getArguments().getString("Header"));
    }

    /** Search results open the same screens as the full list. */
    @Test
    public void searchResultsRouteAsTheFullList() throws Exception {
        HomeActivity lHome = loginAs("store1", "pass5", "domain01", true);
        Fragment lFull = openItem(lHome, "Waiting Approval", "Action plan approval", 0, false, "ActionPlan_Fragment");
        // The same first item is found through search; that list has the match at position 0.
        Fragment lSearch = openItem(lHome, "Waiting Approval", "Action plan approval", 0, true, "ActionPlan_Fragment");
        assertEquals("1023", lSearch.getArguments().getString("ID"));
        assertEquals("Waiting Approval", lFull.getArguments().getString("Header"));
        assertEquals("Waiting Approval", lSearch.getArguments().getString("Header"));
        // a CSA task: the URL's task id as Filter in both lists
        Fragment lCsa = openItem(lHome, "Waiting Approval", "CSA", 0, true, "Upload_Form_Approval_Fragment");
        assertEquals("1021", lCsa.getArguments().getString("Filter"));
    }

    // ---- alerts ----

    @Test
    public void alertsListWithSearchAndOpenTheAudit() throws Exception {
        HomeActivity lHome = loginAs("auditor1", "pass1", "domain01", true);
        tap(dashboard(lHome), "Alerts");
        Alert_Fragment lAlerts = fragment(lHome, "Alert_Fragment", Alert_Fragment.class);
        waitFor(() -> lAlerts.mActionListModelList != null && !loading(), 10000);
        assertEquals(2, lAlerts.mAlertLV.getAdapter().getCount());
        // A null convertView makes the adapter build a fresh row, so the bound texts can be read.
        View lRow = lAlerts.mAlertLV.getAdapter().getView(0, null, lAlerts.mAlertLV);
        assertEquals("Hygiene Audit - Dadar Store was rejected", ((TextView) lRow.findViewById(R.id.Title_TV)).getText().toString());
        assertEquals("03-11-2026 12:00", ((TextView) lRow.findViewById(R.id.DateTime_TV)).getText().toString());
        assertEquals("Vikram Shah", ((TextView) lRow.findViewById(R.id.Person_TV)).getText().toString());

        lAlerts.mSearchET.setText("approved");
        // The alerts screen filters only on the search editor action, unlike the drill-down
        // detail, which filters as the text changes.
        lAlerts.mSearchET.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(View.VISIBLE, lAlerts.mAlertSearchLV.getVisibility());
        assertEquals(1, lAlerts.mAlertSearchLV.getAdapter().getCount());
        assertEquals("SK-5001", ((Alert_Model) lAlerts.mAlertSearchLV.getAdapter().getItem(0)).getId());
        // An audit alert passes its id as ServerAuditSyncKey to the audit overview.
        lAlerts.mAlertSearchLV.performItemClick(null, 0, 0);
        Fragment lOverview = opened(lHome, "Audit_Overview");
        assertTrue(lOverview instanceof Audit_Overview);
        assertEquals("SK-5001", lOverview.getArguments().getString("ServerAuditSyncKey"));
    }

    @Test
    public void otherAlertsOpenNothingAndNoAlertsSaysNoData() throws Exception {
        HomeActivity lHome = loginAs("store1", "pass5", "domain01", true);
        tap(dashboard(lHome), "Alerts");
        Alert_Fragment lAlerts = fragment(lHome, "Alert_Fragment", Alert_Fragment.class);
        waitFor(() -> lAlerts.mActionListModelList != null && !loading(), 10000);
        int lTask = -1;
        for (int i = 0; i < lAlerts.mActionListModelList.size(); i++) {
            // Keeps the last alert whose audit type is Task.
            if (lAlerts.mActionListModelList.get(i).getAuditType().equals("Task")) {
                lTask = i;
            }
        }
        lAlerts.mAlertLV.performItemClick(null, lTask, lTask);
        idle();
        // Task alerts open no audit overview.
        assertNull(lHome.getSupportFragmentManager().findFragmentByTag("Audit_Overview"));
        // a user without alerts
        JSONObject lUser = mServer.find("users", "ID", "202");
        // User 202 is queried straight over HTTP with a new token, and the JSON response carries a
        // zero Alert count.
        assertTrue(get("dashboardCount/" + mServer.newToken(lUser)).contains("\"Alert\":\"0\""));
    }

    // ---- helpers ----

    private boolean loading() {
        // The loader is a static view on HomeActivity; while it is visible a request is still
        // running.
        return HomeActivity.mLoader.getVisibility() == View.VISIBLE;
    }

    private int calls(String pName) {
        int n = 0;
        for (String l : mServer.log()) {
            // Log lines begin with the request name and a space; matching the space keeps a name
            // from also counting longer names that start with it.
            if (l.startsWith(pName + " ")) {
                n++;
            }
        }
        return n;
    }

    /** The dashboard once its counts, configuration and labels have arrived. */
    private Dashboard_Home_Fragment dashboard(HomeActivity pHome) {
        Dashboard_Home_Fragment f = fragment(pHome, "Dashboard_Home_Fragment", Dashboard_Home_Fragment.class);
        // The dashboard is ready once the labels request is logged, the loader is hidden and the
        // grid has an adapter.
        waitFor(() -> calls("getAllLabels") > 0 && !loading() && f.mMenuGV.getAdapter() != null, 15000);
        return f;
    }

    /** Title to count of the tiles the grid shows, in order. */
    private Map<String, String> tiles(Dashboard_Home_Fragment pDash) {
        Map<String, String> m = new LinkedHashMap<>();
        ListAdapter a = pDash.mMenuGV.getAdapter();
        // A grid without an adapter yields an empty map instead of throwing.
        for (int i = 0; a != null && i < a.getCount(); i++) {
            Dashboard_Model d = (Dashboard_Model) a.getItem(i);
            m.put(d.getmMenuTitle(), d.getmMenuCount());
        }
        return m;
    }

    private String tileCountText(Dashboard_Home_Fragment pDash, String pTitle) {
        // The position of the title in tile order is the grid position of its row.
        int i = new ArrayList<>(tiles(pDash).keySet()).indexOf(pTitle);
        View v = pDash.mMenuGV.getAdapter().getView(i, null, pDash.mMenuGV);
        return ((TextView) v.findViewById(R.id.menu_countTV)).getText().toString();
    }

    private void tap(Dashboard_Home_Fragment pDash, String pTitle) {
        // Waiting for the loader first keeps a tap from landing on a grid that is about to be
        // rebuilt.
        waitFor(() -> !loading(), 10000);
        int i = new ArrayList<>(tiles(pDash).keySet()).indexOf(pTitle);
        // The title is the failure message, so a missing tile names itself.
        assertTrue(pTitle, i >= 0);
        pDash.mMenuGV.performItemClick(null, i, i);
    }

    private List<String> groupNames(Dashboard_Drilldown_Fragment pDrill) {
        List<String> l = new ArrayList<>();
        // Group names are read from the fragment's model list, and their indexes are used as grid
        // positions.
        for (Dashboard_Drilldown_Model m : pDrill.mActionListModelList) {
            l.add(m.getName());
        }
        return l;
    }

    private Dashboard_Drilldown_Detail_Fragment detail(HomeActivity pHome) {
        Dashboard_Drilldown_Detail_Fragment f = fragment(pHome, "Dashboard_Drilldown_Detail_Fragment", Dashboard_Drilldown_Detail_Fragment.class);
        // The detail screen is ready only once its item list is non-empty and the loader is
        // hidden.
        waitFor(() -> f.mActionListModelList != null && !f.mActionListModelList.isEmpty() && !loading(), 10000);
        return f;
    }

    private List<String> titles(AdapterView<?> pList) {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < pList.getAdapter().getCount(); i++) {
            l.add(((Dashboard_Drilldown_Detail_Model) pList.getAdapter().getItem(i)).getTitle());
        }
        return l;
    }

    /**
     * From the dashboard: opens the tile, the group and the item at that position of the full
     * list, or of the search results for the item's title, and returns the screen opened (its
     * tag); then goes back to the dashboard.
     */
    private Fragment openItem(HomeActivity pHome, String pTile, String pGroup, int pPos, boolean pSearch, String pTag) {
        // Each call starts from the dashboard, which the pop at the end of the previous call
        // returns to.
        Dashboard_Home_Fragment lDash = dashboard(pHome);
        tap(lDash, pTile);
        Dashboard_Drilldown_Fragment lDrill = fragment(pHome, "Dashboard_Drilldown_Fragment", Dashboard_Drilldown_Fragment.class);
        waitFor(() -> lDrill.mActionListModelList != null && !loading(), 10000);
        int g = groupNames(lDrill).indexOf(pGroup);
        assertTrue(pGroup, g >= 0);
        lDrill.mDashboardDrillGV.performItemClick(null, g, g);
        Dashboard_Drilldown_Detail_Fragment lDetail = detail(pHome);
        AdapterView<?> lList = lDetail.mDashboardDrill_DetailLV;
        int lPos = pPos;
        if (pSearch) {
            // Seven characters from index 2 of the item's title are typed as the search, so "Fire
            // safety self-assessment" searches for "re safe"; the title needs at least nine
            // characters.
            lDetail.mSearchET.setText(lDetail.mActionListModelList.get(pPos).getTitle().substring(2, 9));
            lList = lDetail.mDashboardSearchLV;
            // The search results are taken to hold the chosen item first.
            lPos = 0;
            assertEquals(View.VISIBLE, lList.getVisibility());
        }
        lList.performItemClick(null, lPos, lPos);
        Fragment f = opened(pHome, pTag);
        waitFor(() -> !loading(), 10000);
        // back to the dashboard
        pHome.getSupportFragmentManager().popBackStackImmediate(null, android.support.v4.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
        idle();
        return f;
    }

    /** The screen shown under that tag once it is attached (other helpers' screens). */
    private Fragment opened(HomeActivity pHome, String pTag) {
        waitFor(() -> {
            Fragment f = pHome.getSupportFragmentManager().findFragmentByTag(pTag);
            // A fragment found by tag may not be attached yet; isAdded waits until it is.
            return f != null && f.isAdded();
        }, 10000);
        // The lookup is repeated because the lambda can only report a boolean.
        return pHome.getSupportFragmentManager().findFragmentByTag(pTag);
    }

    private String get(String pPath) throws Exception {
        // The path is appended to the server's base URL under /api/GRC/; with no method set, the
        // connection makes a GET request.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(mServer.getURL() + "/api/GRC/" + pPath).openConnection();
        try (java.io.InputStream in = c.getInputStream()) {
            // The body is read whole and decoded as UTF-8; try-with-resources closes the stream.
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    private static List<String> list(String... p) {
        // Builds an ArrayList so assertEquals compares it with the tile key list element by
        // element, in order.
        List<String> l = new ArrayList<>();
        Collections.addAll(l, p);
        return l;
    }
}
