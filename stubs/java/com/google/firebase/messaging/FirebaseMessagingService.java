/*
 * Plain stand-in for Firebase's FirebaseMessagingService: message delivery comes from Google's
 * servers, which this machine can't reach. The host (the app's start, its tests) plays Firebase's
 * part and delivers each message by calling onMessageReceived() itself.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    // Called for each message delivered to this install; subclasses handle it.
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
