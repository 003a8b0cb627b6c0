/*
 * Plain stand-in for Firebase's FirebaseInstanceId: real push tokens come from Google's servers,
 * which this machine can't reach, so this install issues its own token. It is made once, at
 * random, and then kept (in the app's preferences once a FirebaseInstanceIdService has started).
 */
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    private Context context;
    private String token;

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    synchronized void keepIn(Context context) {
        this.context = context;
    }

    public synchronized String getToken() {
        if (context == null) {
            if (token == null)
                token = newToken();
            return token;
        }
        SharedPreferences prefs = context.getSharedPreferences("com.google.firebase.iid", Context.MODE_PRIVATE);
        String kept = prefs.getString("token", null);
        if (kept == null) {
            kept = newToken();
            prefs.edit().putString("token", kept).commit();
        }
        return kept;
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
