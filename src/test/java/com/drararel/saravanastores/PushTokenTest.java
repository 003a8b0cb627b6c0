/*
 * Checks that a refreshed push token is saved under fcmToken and that sign-in registers that same
 * token with the server. Removing the saved token first ensures the value read back was written by
 * onTokenRefresh.
 */
package com.drararel.saravanastores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.SharedPreferences;

import com.drararel.saravanastores.FCM.MyFirebaseInstanceIDService;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PushTokenTest extends AppTestBase {

    @Test
    public void refreshedTokenIsSavedAndSentAtSignIn() throws Exception {
        SharedPreferences login = app.getSharedPreferences("saravanaslogin", Context.MODE_PRIVATE);
        login.edit().remove("fcmToken").commit();
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onTokenRefresh();
        String token = FirebaseInstanceId.getInstance().getToken();
        assertNotNull(token);
        assertEquals(token, login.getString("fcmToken", null));

        // signIn returns the number it used, which the server maps to the last device token it
        // received for it.
        assertEquals(token, server.deviceToken(signIn()));
    }
}
