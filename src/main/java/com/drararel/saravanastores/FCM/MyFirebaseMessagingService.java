/*
 * Turns each incoming Firebase data message into a system notification that opens
 * NavigationActivity. onMessageReceived reads the "message", "title" and "image" keys from the
 * data map. It tries to download the image first. Then it picks the picture or plain-text layout
 * based on whether the "image" key holds a non-empty string. Both layouts use the default
 * notification sound and cancel themselves when tapped. Both post under id 0, so a new message
 * replaces the one still shown.
 */
package com.drararel.saravanastores.FCM;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.drararel.saravanastores.Activity.NavigationActivity;
import com.drararel.saravanastores.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Bitmap from the most recent download; it is overwritten on every message and is null when
     * the download failed.
     */
    Bitmap image;

    /**
     * Builds a plain-text notification whose expanded view shows the whole message through
     * BigTextStyle.
     */
    private void showTextNotification(String msg, String title) {
        Intent intent = new Intent(this, NavigationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets the tap intent fire only once, and FLAG_ACTIVITY_CLEAR_TOP reuses an
        // existing NavigationActivity instead of stacking another.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setContentTitle(title)
                .setAutoCancel(true)
                .setSound(notificationSound)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                .setContentIntent(pendingIntent);
        // Lollipop and later use the transparent logo variant for the status-bar icon, while older
        // versions use the plain logo.
        notificationBuilder.setSmallIcon(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.drawable.logo_pure_transparent : R.drawable.logo_pure);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(0, notificationBuilder.build());
    }

    /**
     * Builds a notification showing the image as both the large icon and the expanded big picture,
     * with the message as collapsed text.
     */
    private void showImageNotification(String msg, String title, Bitmap image) {
        Intent intent = new Intent(this, NavigationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.logo_pure)
                .setLargeIcon(image)
                .setContentTitle(title)
                .setContentText(msg)
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(image))
                .setSound(notificationSound)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(0, notificationBuilder.build());
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String msg = remoteMessage.getData().get("message");
        String title = remoteMessage.getData().get("title");
        String imageUri = remoteMessage.getData().get("image");
        // The download runs before the emptiness check. For a null or empty URI, new URL throws
        // inside downloadImage and null is returned.
        image = downloadImage(imageUri);
        Log.d("MyFirebaseMsgService", "From: " + remoteMessage.getFrom());
        // An "image" value that is present and non-empty selects the picture layout; a missing key
        // or "" falls back to text.
        if (imageUri != null && !imageUri.equals("")) {
            showImageNotification(msg, title, image);
        } else {
            showTextNotification(msg, title);
        }
    }

    /**
     * Opens an HTTP connection to the URL, decodes the response stream into a Bitmap and closes
     * it. Any exception, including a bad URL or network failure, is printed and yields null.
     */
    public Bitmap downloadImage(String url) {
        Bitmap bitmap = null;
        try {
            // Download Image from URL
            InputStream input;
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoInput(true);
            connection.connect();
            input = connection.getInputStream();
            // Decode Bitmap
            bitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
