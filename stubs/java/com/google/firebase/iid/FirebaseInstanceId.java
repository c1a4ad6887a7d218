// Stand-in for com.google.firebase.iid.FirebaseInstanceId (Firebase, not served here; push is a host
// service that is not rebuilt). Written from its caller (Login_Activity): getToken() gives a token
// that stays the same for an install: a random UUID kept in SharedPreferences once
// FirebaseApp.initializeApp has run, otherwise in memory for the process.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final String PREFS = "firebase_instance_id_standin";
    private static final String KEY_TOKEN = "token";
    private static FirebaseInstanceId sInstance;
    private String mToken;

    public static synchronized FirebaseInstanceId getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseInstanceId();
        }
        return sInstance;
    }

    public synchronized String getToken() {
        FirebaseApp lApp = FirebaseApp.getInstance();
        if (lApp != null) {
            SharedPreferences lPrefs = lApp.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String lToken = lPrefs.getString(KEY_TOKEN, null);
            if (lToken == null) {
                lToken = mToken != null ? mToken : UUID.randomUUID().toString();
                lPrefs.edit().putString(KEY_TOKEN, lToken).apply();
            }
            mToken = lToken;
        } else if (mToken == null) {
            mToken = UUID.randomUUID().toString();
        }
        return mToken;
    }
}
