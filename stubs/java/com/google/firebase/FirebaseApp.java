// Stand-in for com.google.firebase.FirebaseApp (Firebase, not served here; push is a host service
// that is not rebuilt). Written from its caller (Login_Activity): keeps the application context so
// FirebaseInstanceId can keep its token per install.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp sInstance;
    private final Context mContext;

    private FirebaseApp(Context context) {
        mContext = context;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (sInstance == null) {
            Context lApp = context.getApplicationContext();
            sInstance = new FirebaseApp(lApp != null ? lApp : context);
        }
        return sInstance;
    }

    /** The app set up by initializeApp, or null before it. */
    public static synchronized FirebaseApp getInstance() {
        return sInstance;
    }

    public Context getApplicationContext() {
        return mContext;
    }
}
