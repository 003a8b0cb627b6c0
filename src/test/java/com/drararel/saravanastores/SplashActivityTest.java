/*
 * Checks the splash screen's two routes. With nobody signed in, it caches a non-empty store list
 * and hands over to the welcome slides after about three seconds. With a signed-in customer, it
 * caches the profile and goes on to navigation.
 */
package com.drararel.saravanastores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.drararel.saravanastores.Activity.NavigationActivity;
import com.drararel.saravanastores.Activity.SplashActivity;
import com.drararel.saravanastores.Activity.WelcomeActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;

public class SplashActivityTest extends AppTestBase {

    @Test
    public void newUserCachesStoresAndGoesToWelcomeAfterThreeSeconds() throws Exception {
        final SharedPreferences stores = app.getSharedPreferences("selected_store_list", Context.MODE_PRIVATE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor("store list cached", () -> stores.getString("store_lists", null) != null);
        assertTrue(new JSONArray(stores.getString("store_lists", null)).length() > 0);

        // Together with the 200 ms below, this brackets a 3000 ms delay: the splash has not
        // finished at 2.9 s but has by 3.1 s.
        idleFor(2900);
        assertFalse(splash.isFinishing());
        idleFor(200);
        assertStarted(splash, WelcomeActivity.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void signedInCustomerGetsProfileCachedAndGoesToNavigation() throws Exception {
        signIn();
        final SharedPreferences profile = app.getSharedPreferences("MyPrefsProfile", Context.MODE_PRIVATE);
        // Clearing first means the wait below passes only on a fresh write by the splash, not on
        // values left from signIn.
        profile.edit().clear().commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // A customer without a photo gets filename "localname" from the server.
        waitFor("profile cached", () -> "localname".equals(profile.getString("filename", null)));
        // A gender the customer never set is stored as an empty string rather than left absent.
        assertEquals("", profile.getString("gender", null));
        idleFor(3000);
        assertStarted(splash, NavigationActivity.class);
    }
}
