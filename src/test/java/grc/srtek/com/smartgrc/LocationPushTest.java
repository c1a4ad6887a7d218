/*
 * Exercises the update-location screen and the push-message handling. The location tests log in,
 * reach the screen through the dashboard's location icon with openUpdateLocation, then walk the
 * business-unit rows top to bottom with pickDown. For each row, pickDown waits for the row's
 * options and then for the server request the pick sends before going to the next row. The push
 * tests build the messaging service directly and read posted notifications, started activities and
 * started services from Robolectric's shadows. items and detail turn adapters and detail layouts
 * into string lists for the assertions.
 */
package grc.srtek.com.smartgrc;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;
import android.widget.TextView;

import com.firebase.jobdispatcher.JobService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Update a business unit's location; push notifications. */
@RunWith(RobolectricTestRunner.class)
public class LocationPushTest extends AppTestBase {

    // ---- update location ----

    @Test
    public void updateLocationOfAnOutletIsKeptAndShown() throws Exception {
        HomeActivity lHome = loginAs("auditor1", "pass1", "domain01", true);
        UpdateLocation_Fragment lFrag = openUpdateLocation(lHome);
        View lRoot = lFrag.getView();
        // one row per type below the company (HCCB gets no row of its own)
        List<String> lLabels = StartTest.texts(lRoot.findViewById(R.id.BusinessUnitLayout));
        // Passing the label list as the message makes a failure print every row label found.
        assertTrue(lLabels.toString(), lLabels.containsAll(java.util.Arrays.asList("Zone", "Region", "City", "Distributor", "Outlet")));
        assertFalse(lLabels.contains("HCCB"));

        // Five titles walk every level from zone to outlet; the outlet's details are read only
        // after the last pick.
        pickDown(lFrag, "West Zone", "Maharashtra", "Mumbai", "Sai Distributors", "Andheri Store");
        // This latitude is the stored one, read before any new fix is given.
        assertEquals("19.1197", detail(lRoot, "Latitude"));
        assertEquals("Nisha Gupta", detail(lRoot, "Primary Responsible Person"));

        // no fix yet: Update asks to enable location and posts nothing
        lRoot.findViewById(R.id.UpdateLocation_Layout).performClick();
        assertEquals("Enable Location", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // Dismissing clears the dialog so it is not taken as the latest one later.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // the location service hands a fix
        Location lLocation = new Location("gps");
        lLocation.setLatitude(19.1234);
        lLocation.setLongitude(72.8456);
        // The fragment receives the fix through onLocationChanged, and the two labels below are
        // filled from it.
        lFrag.onLocationChanged(lLocation);
        // The coordinates are shown as the double's plain text, so 19.1234 stays 19.1234.
        assertEquals("19.1234", ((TextView) lRoot.findViewById(R.id.Latitude_TV)).getText().toString());
        assertEquals("72.8456", ((TextView) lRoot.findViewById(R.id.Longitude_TV)).getText().toString());

        // With a fix present, the same tap now sends the update.
        lRoot.findViewById(R.id.UpdateLocation_Layout).performClick();
        // The fragment leaving the manager marks that the reply arrived and was handled; the toast
        // is read only after that.
        waitFor(() -> lHome.getSupportFragmentManager().findFragmentByTag("UpdateLocation_Fragment") == null, 10000);
        assertEquals("Location updated successfully", ShadowToast.getTextOfLatestToast());

        // the server kept it: the unit's details now show it
        UpdateLocation_Fragment lAgain = openUpdateLocation(lHome);
        // A fresh fragment reloads the unit from the server, so matching values show that the
        // update was stored and not only displayed.
        pickDown(lAgain, "West Zone", "Maharashtra", "Mumbai", "Sai Distributors", "Andheri Store");
        assertEquals("19.1234", detail(lAgain.getView(), "Latitude"));
        assertEquals("72.8456", detail(lAgain.getView(), "Longitude"));
    }

    @Test
    public void aLevelWithoutUnitsOffersNothingFromTheLastPick() throws Exception {
        HomeActivity lHome = loginAs("auditor1", "pass1", "domain01", true);
        UpdateLocation_Fragment lFrag = openUpdateLocation(lHome);
        pickDown(lFrag, "West Zone");
        // The first adapter item is the Select placeholder, followed by the picked zone's regions.
        assertEquals(java.util.Arrays.asList("Select", "Maharashtra", "Gujarat"), items(spinner(lFrag, "Region_5").getAdapter()));
        pickDown(lFrag, "East Zone");
        // A zone with no regions must cut the row back to the placeholder instead of keeping the
        // previous zone's regions.
        assertEquals(Collections.singletonList("Select"), items(spinner(lFrag, "Region_5").getAdapter()));
    }

    // ---- push ----

    @Test
    public void notificationMessageShowsANotificationThatOpensTheApp() throws Exception {
        // create() runs the service's onCreate; the messages are then handed to it by direct
        // calls.
        MyFirebaseMessagingService lService = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // A RemoteMessage with null data and only a notification part is a pure notification
        // message.
        lService.onMessageReceived(new RemoteMessage(null, new RemoteMessage.Notification("smartGRC", "Audit due today at Andheri Store")));
        lService.onMessageReceived(new RemoteMessage(null, new RemoteMessage.Notification("smartGRC", "Task approved")));

        NotificationManager lManager = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> lPosted = shadowOf(lManager).getAllNotifications();
        // Both notifications remain posted, so the second did not replace the first under the same
        // id.
        assertEquals(2, lPosted.size());
        // The notification is picked by its body, since posting order is not asserted.
        Notification n = lPosted.stream().filter(p -> shadowOf(p).getContentText().toString()
                .equals("Audit due today at Andheri Store")).findFirst().get();
        // The title comes from the app name resource, not from the message's own title.
        assertEquals(mApp.getString(R.string.app_name), shadowOf(n).getContentTitle().toString());
        assertNotNull("API 26+ drops a notification without a channel", n.getChannelId());
        // The channel must also exist in the manager, since API 26+ drops a notification whose
        // channel was never created.
        assertNotNull(lManager.getNotificationChannel(n.getChannelId()));

        // each notification opens the app, the second one tapped first
        for (Notification lTapped : new Notification[]{lPosted.get(lPosted.indexOf(n) ^ 1), n}) {
            // indexOf(n) ^ 1 flips between the two positions: n at 0 gives 1, and n at 1 gives 0,
            // so the other notification is tapped first. send() fires its pending intent as a tap
            // would.
            lTapped.contentIntent.send();
            Intent lStarted = shadowOf(mApp).getNextStartedActivity();
            assertEquals(Splash_Activity.class.getName(), lStarted.getComponent().getClassName());
        }
        // getNextStartedService returns null when no service was started.
        assertNull("no job for a message without data", shadowOf(mApp).getNextStartedService());
    }

    @Test
    public void dataMessageRunsTheJobAndTheReceiverReadsItsPayload() throws Exception {
        // The payload is [{"Value":"42"},{"Value":"Task"}]; the asserts below show that the first
        // value is read as the notification id and the second as its type.
        String lParams = new JSONArray().put(new org.json.JSONObject().put("Value", "42"))
                .put(new org.json.JSONObject().put("Value", "Task")).toString();
        MyFirebaseMessagingService lService = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // Data only and no notification part: the service must schedule work and show nothing.
        lService.onMessageReceived(new RemoteMessage(Collections.singletonMap("paramList", lParams), null));

        NotificationManager lManager = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(lManager).getAllNotifications().isEmpty());
        // The job shows up as a started service intent aimed at MyJobService, carrying its tag as
        // an extra.
        Intent lJob = shadowOf(mApp).getNextStartedService();
        assertEquals(MyJobService.class.getName(), lJob.getComponent().getClassName());
        assertEquals("my-job-tag", lJob.getStringExtra(JobService.EXTRA_TAG));

        // the same payload as the system broadcasts it to the receiver
        Intent lBroadcast = new Intent("com.google.android.c2dm.intent.RECEIVE");
        lBroadcast.putExtra("paramList", lParams);
        FirebaseDataReceiver lReceiver = new FirebaseDataReceiver();
        // Calling onReceive directly runs the receiver's parsing; the fields it sets are read back
        // below.
        lReceiver.onReceive(mApp, lBroadcast);
        assertEquals("42", lReceiver.mNotificationId);
        assertEquals("Task", lReceiver.mNotificationType);
        // getReceiversForIntent lists the receivers registered for this action, which includes
        // those declared in the manifest.
        List<BroadcastReceiver> lDeclared = shadowOf(mApp).getReceiversForIntent(lBroadcast);
        assertTrue("declared in the manifest", lDeclared.stream().anyMatch(r -> r instanceof FirebaseDataReceiver));

        // with a notification, its tap hands the payload's id and type on; a later one without
        // data hands on none
        lService.onMessageReceived(new RemoteMessage(Collections.singletonMap("paramList", lParams),
                new RemoteMessage.Notification("smartGRC", "Task approved")));
        lService.onMessageReceived(new RemoteMessage(null, new RemoteMessage.Notification("smartGRC", "Audit due")));
        // The data-only message posted nothing, so this loop sees only the two notifications
        // posted just above.
        for (Notification n : shadowOf(lManager).getAllNotifications()) {
            n.contentIntent.send();
            Intent lStarted = shadowOf(mApp).getNextStartedActivity();
            boolean lWithData = shadowOf(n).getContentText().toString().equals("Task approved");
            // The notification without data must carry empty extras, not the id and type from the
            // earlier payload.
            assertEquals(lWithData ? "42" : "", lStarted.getStringExtra("mNotificationId"));
            assertEquals(lWithData ? "Task" : "", lStarted.getStringExtra("mNotificationType"));
        }
    }

    // ---- helpers ----

    private UpdateLocation_Fragment openUpdateLocation(HomeActivity pHome) {
        // another screen first, then Back: the dashboard shows the icon again
        waitFor(() -> HomeActivity.mLoader.getVisibility() != View.VISIBLE, 15000);
        HomeActivity.mProfileIcon.performClick();
        fragment(pHome, "Profile_Fragment", Profile_Fragment.class);
        // Each step waits for the loader to hide before the next tap, so taps land on a settled
        // screen.
        waitFor(() -> HomeActivity.mLoader.getVisibility() != View.VISIBLE, 15000);
        HomeActivity.mBackIcon.performClick();
        waitFor(() -> pHome.getSupportFragmentManager().findFragmentByTag("Profile_Fragment") == null
                && HomeActivity.mLoader.getVisibility() != View.VISIBLE, 15000);
        // The icon must be visible again after Back, which the detour through the profile screen
        // is there to check.
        assertEquals(View.VISIBLE, HomeActivity.mLocationIcon.getVisibility());
        HomeActivity.mLocationIcon.performClick();
        UpdateLocation_Fragment lFrag = fragment(pHome, "UpdateLocation_Fragment", UpdateLocation_Fragment.class);
        // More than one item means the zones have arrived, since the first entry is the Select
        // placeholder.
        waitFor(() -> {
            Spinner s = (Spinner) lFrag.getView().findViewWithTag("Zone_4");
            return s != null && s.getAdapter() != null && s.getAdapter().getCount() > 1;
        }, 10000);
        return lFrag;
    }

    private Spinner spinner(UpdateLocation_Fragment pFrag, String pTag) {
        return (Spinner) pFrag.getView().findViewWithTag(pTag);
    }

    /** Picks each title in the next row, as a user does, waiting for the row's options first. */
    private void pickDown(UpdateLocation_Fragment pFrag, String... pTitles) {
        // The i-th title goes to the i-th tag, so the titles must start from the zone and can be
        // at most five.
        String[] lTags = {"Zone_4", "Region_5", "City_6", "Distributor_7", "Outlet_8"};
        for (int i = 0; i < pTitles.length; i++) {
            String lTitle = pTitles[i];
            View v = pFrag.getView().findViewWithTag(lTags[i]);
            // An AutoCompleteTextView is not an AdapterView, so it gets null here and takes the
            // else branch below.
            AdapterView<?> lList = v instanceof AutoCompleteTextView ? null : (AdapterView<?>) v;
            waitFor(() -> items(v instanceof AutoCompleteTextView ? ((AutoCompleteTextView) v).getAdapter()
                    : ((Spinner) v).getAdapter()).contains(lTitle), 10000);
            // The log size before the pick lets the wait below detect the request that the pick
            // sends.
            int lBefore = mServer.log().size();
            if (lList != null) {
                int lPos = items(lList.getAdapter()).indexOf(lTitle);
                // The listener is also called directly, with the position used as both position
                // and id, so the pick is handled at once and not left to a later layout pass.
                lList.setSelection(lPos);
                lList.getOnItemSelectedListener().onItemSelected(lList, null, lPos, lPos);
            } else {
                AutoCompleteTextView a = (AutoCompleteTextView) v;
                // The false argument sets the text without filtering; the click is then reported
                // as position 0 with no parent view.
                a.setText(lTitle, false);
                a.getOnItemClickListener().onItemClick(null, null, 0, 0);
            }
            // The new request shows that the pick was acted on, and the hidden loader shows that
            // its reply was handled and the next row filled.
            waitFor(() -> mServer.log().size() > lBefore && HomeActivity.mLoader.getVisibility() != View.VISIBLE, 10000);
        }
    }

    private static List<String> items(Adapter pAdapter) {
        List<String> l = new ArrayList<>();
        // A null adapter yields an empty list because the loop condition fails at once.
        for (int i = 0; pAdapter != null && i < pAdapter.getCount(); i++) {
            l.add(String.valueOf(pAdapter.getItem(i)));
        }
        return l;
    }

    /** The value shown beside a detail term. */
    private static String detail(View pRoot, String pTerm) {
        List<String> l = StartTest.texts(pRoot.findViewById(R.id.dynamicDetailLayout));
        int i = l.indexOf(pTerm);
        // The value is the text right after the term, e.g. [Latitude, 19.1197] gives 19.1197. A
        // missing term returns a message listing the texts found, which a failing assertEquals
        // then prints.
        return i < 0 ? "missing in " + l : l.get(i + 1);
    }
}
