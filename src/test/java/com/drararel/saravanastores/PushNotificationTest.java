/*
 * Tests how the messaging service turns a data message into a notification. A text message gets a
 * big-text style; one with an image URL gets a picture style holding the downloaded image. deliver
 * builds the payload, runs onMessageReceived on a freshly created service, and requires exactly
 * one posted notification before returning it.
 */
package com.drararel.saravanastores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;

import com.drararel.saravanastores.FCM.MyFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;

public class PushNotificationTest extends SignedInTestBase {

    @Test
    public void textMessagePostsNotificationWithTitleAndText() {
        Notification posted = deliver("Double points this weekend", "Offer", null);
        assertEquals("Offer", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Double points this weekend", posted.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        // No picture extra shows the text-only style was chosen when the image key is absent.
        assertNull(posted.extras.get(Notification.EXTRA_PICTURE));
    }

    @Test
    public void messageWithImageUrlPostsThePicture() throws Exception {
        String image = AppConstants.BASE_URL + "images/deal3.png";
        Notification posted = deliver("New deals", "Deals", image);
        assertEquals("Deals", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("New deals", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Compares the posted bitmap's pixel at (1, 1) with pixel() of the source URL, so the
        // image must really have been downloaded.
        assertEquals(pixel(image), ((Bitmap) posted.extras.get(Notification.EXTRA_PICTURE)).getPixel(1, 1));
    }

    private Notification deliver(String message, String title, String image) {
        Map<String, String> data = new HashMap<>();
        data.put("message", message);
        data.put("title", title);
        // The image key is left out, not mapped to null, when there is no image.
        if (image != null) data.put("image", image);
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage("push-host", data));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one posted notification is required, so a message posted twice fails here.
        assertEquals(1, shadowOf(manager).size());
        return shadowOf(manager).getNotification(0);
    }
}
