/*
 * Turns each incoming Firebase Cloud Messaging message into a status-bar notification that opens
 * Splash_Activity carrying the message's id and type. onMessageReceived parses both values from
 * the data payload, stores a one-shot PendingIntent in a field and then calls sendNotification,
 * which reads that field, so the intent must be built first. Messages with a data payload also
 * schedule MyJobService through FirebaseJobDispatcher. The id, type, request code and
 * PendingIntent fields are overwritten for each message.
 */
package grc.srtek.com.smartgrc;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;

import java.util.Random;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseMsgService";
    /**
     * The same id is given to the builder and to the channel created on API 26 and later, so the
     * two must stay equal.
     */
    private static final String CHANNEL_ID = "smartgrc_notifications";
    String mNotificationType = "";
    String mNotificationId = "";
    PendingIntent pendingIntent = null;
    int mId;
    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Each notification gets its own id, which is also its PendingIntent's request code, so
        // tapping one does not use up the others' one-shot intent.
        Random ran = new Random();
        // nextInt(8999) yields 0 to 8998, so ids run from 1000 to 9998. If two messages draw the
        // same number they share one notification slot, and the later notification replaces the
        // earlier one.
        mId = ran.nextInt(8999) + 1000;
        // The data payload's paramList holds the id (element 0) and the type (element 1), as
        // FirebaseDataReceiver reads them; a message without it opens with empty extras
        mNotificationId = "";
        mNotificationType = "";
        try {
            // A missing paramList makes the parse throw, and both values stay empty. With a
            // one-element list the id is kept and the type stays empty, because reading element 1
            // throws after element 0 has been read.
            JSONArray lParams = new JSONArray(remoteMessage.getData().get("paramList"));
            mNotificationId = lParams.getJSONObject(0).optString("Value");
            mNotificationType = lParams.getJSONObject(1).optString("Value");
        } catch (Exception ex) {
        }
        try {
            Intent intent = new Intent(this, Splash_Activity.class);
            // CLEAR_TOP removes the activities above an existing Splash_Activity in its task
            // before it is shown.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("mNotificationType", mNotificationType);
            intent.putExtra("mNotificationId", mNotificationId);
            // FLAG_ONE_SHOT lets this PendingIntent be sent only once.
            pendingIntent = PendingIntent.getActivity(this, mId, intent, PendingIntent.FLAG_ONE_SHOT);
        }catch(Exception ex){
            ex.printStackTrace();
        }
        // Only messages with a notification part show anything; its body becomes the text and the
        // app name becomes the title.
        if (remoteMessage.getNotification() != null) {
            sendNotification(remoteMessage.getNotification().getBody());
        }
        // Any data payload, including the paramList read above, also queues a job.
        if (remoteMessage.getData().size() > 0) {
            scheduleJob();
        }

        if (remoteMessage.getNotification() != null) {
        }
    }
    /**
     * Schedule a job using FirebaseJobDispatcher.
     */
    private void scheduleJob() {
        // GooglePlayDriver runs the job through Google Play services, and the job names
        // MyJobService under a fixed tag.
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(this));
        Job myJob = dispatcher.newJobBuilder()
                .setService(MyJobService.class)
                .setTag("my-job-tag")
                .build();
        dispatcher.schedule(myJob);
    }

    private void handleNow() {
    }
    private void sendNotification(String messageBody) {
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // setAutoCancel removes the notification when it is tapped, and the content intent is the
        // pendingIntent built beforehand in onMessageReceived.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(getNotificationIcon())
                .setContentTitle(getResources().getText(R.string.app_name))
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // From API 26 a notification without a channel is dropped
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists does not change its importance, so repeating
            // the call for each notification is harmless.
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }

        notificationManager.notify(mId, notificationBuilder.build());
    }
    private int getNotificationIcon() {
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.logo : R.drawable.logo;
    }
    private void openLogin() {
        try {
            Intent dialogIntent = new Intent(this, Login_Activity.class);
            dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.startActivity(dialogIntent);
        }catch(Exception ex){

        }
    }
}
