/*
 * Keeps the device's current Firebase messaging token: on each refresh it puts the new value in
 * the static token field and saves it under "fcmToken" in the private "saravanaslogin"
 * preferences.
 */
package com.drararel.saravanastores.FCM;

import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    public static String token;

    @Override
    public void onTokenRefresh() {
        token = FirebaseInstanceId.getInstance().getToken();
        Log.d("MyFirebaseIIDService", "Refreshed token: " + token);

        SharedPreferences.Editor editor = getSharedPreferences("saravanaslogin", MODE_PRIVATE).edit();
        editor.putString("fcmToken", token);
        // commit writes synchronously, so the saved token is on disk before the callback returns.
        editor.commit(); // commit changes
    }
}
