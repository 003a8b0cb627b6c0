/*
 * Plain stand-in for Firebase's FirebaseInstanceIdService: no served firebase-iid still holds this
 * class, and real push tokens come from Google's servers, which this machine can't reach. The host
 * (the app's start, its tests) plays Firebase's part and calls onTokenRefresh() itself.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    // Called when this install's token is new or changed; subclasses read it with getToken().
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
