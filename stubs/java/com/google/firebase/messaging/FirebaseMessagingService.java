// Stand-in for com.google.firebase.messaging.FirebaseMessagingService (Firebase, not served here).
// Push is a host service that is not rebuilt: nothing delivers messages; a test (or a try) builds a
// RemoteMessage and hands it to onMessageReceived of the app's subclass. Written from its caller
// (MyFirebaseMessagingService).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /** Called for each message; subclasses override it. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
