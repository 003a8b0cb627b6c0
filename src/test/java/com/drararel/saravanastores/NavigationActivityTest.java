/*
 * Tests the drawer screen. The header shows the signed-in number and photo, and each drawer item
 * puts the right fragment in the content area with its toolbar title. Back from any screen returns
 * to Home, while Back from Home finishes the activity. The second test seeds a saved photo URL and
 * waits for the header to load it. assertScreen idles the main looper before reading the fragment
 * manager, because fragment transactions run on that looper.
 */
package com.drararel.saravanastores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ImageView;
import android.widget.TextView;

import com.drararel.saravanastores.Activity.NavigationActivity;
import com.drararel.saravanastores.fragments.AboutUsFragment;
import com.drararel.saravanastores.fragments.BillsFragment;
import com.drararel.saravanastores.fragments.FeedbackFragment;
import com.drararel.saravanastores.fragments.HelpFragment;
import com.drararel.saravanastores.fragments.HomeFragment;
import com.drararel.saravanastores.fragments.MyStoresFragment;
import com.drararel.saravanastores.fragments.OthersFragment;
import com.drararel.saravanastores.fragments.ProfileFragment;
import com.drararel.saravanastores.fragments.QrCodeFragment;
import com.drararel.saravanastores.fragments.ServiceCentersFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class NavigationActivityTest extends AppTestBase {

    @Test
    public void drawerOpensEachScreenWithItsTitleAndBackReturnsHome() throws Exception {
        String mobile = signIn();
        NavigationActivity nav = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        // The header prefixes the number saved at sign-in with "+91-".
        assertEquals("+91-" + mobile, ((TextView) nav.findViewById(R.id.mobile_no_nav)).getText().toString());
        ImageView photo = nav.findViewById(R.id.profile_image);
        // With no saved photo, the header keeps the profile_white resource.
        assertEquals(R.drawable.profile_white, shadowOf(photo.getDrawable()).getCreatedFromResId());
        assertScreen(nav, HomeFragment.class, "Loyalty");

        // Each row holds a drawer item id, the fragment class it must show and the expected
        // toolbar title; a new drawer entry needs a row here.
        Object[][] items = {
                {R.id.profile, ProfileFragment.class, "Profile"},
                {R.id.mybill, BillsFragment.class, "My Bills"},
                {R.id.our_stores, MyStoresFragment.class, "My Stores"},
                {R.id.myqrcode, QrCodeFragment.class, "My QR Code"},
                {R.id.serviceCenters, ServiceCentersFragment.class, "Service Centers"},
                {R.id.feedback, FeedbackFragment.class, "Feedback"},
                {R.id.help, HelpFragment.class, "Help"},
                {R.id.aboutus, AboutUsFragment.class, "About Us"},
                {R.id.other, OthersFragment.class, "Others"},
        };
        for (Object[] item : items) {
            tapInDrawer(nav, (Integer) item[0]);
            assertScreen(nav, (Class<?>) item[1], (String) item[2]);
            // as a user, wait out the screen's loading dialog before going back
            waitFor("screen loaded", () -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
            // Back must pop to Home here rather than finish, which assertScreen checks through
            // isFinishing.
            nav.onBackPressed();
            assertScreen(nav, HomeFragment.class, "Loyalty");
        }
        tapInDrawer(nav, R.id.home);
        assertScreen(nav, HomeFragment.class, "Loyalty");
        // Once Home is shown with nothing left to pop, Back finishes the activity.
        nav.onBackPressed();
        assertTrue(nav.isFinishing());
    }

    @Test
    public void headerShowsTheSavedProfilePhoto() throws Exception {
        // commit writes synchronously, so the URL is stored before the activity is built on the
        // next line.
        app.getSharedPreferences("MyPrefsProfile", Context.MODE_PRIVATE).edit()
                .putString("filename", AppConstants.BASE_URL + "images/deal1.png").commit();
        NavigationActivity nav = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        ImageView photo = nav.findViewById(R.id.profile_image);
        // Picasso clears the image while it loads and hands results over on a delay of the (paused) clock
        for (int i = 0; i < 60 && photo.getDrawable() == null; i++) {
            idleFor(250);
            Thread.sleep(50);
        }
        assertTrue(photo.getDrawable() instanceof BitmapDrawable);
        // A bitmap not built from profile_white shows the URL's image replaced the placeholder.
        assertNotEquals(R.drawable.profile_white, shadowOf(photo.getDrawable()).getCreatedFromResId());
    }

    private static void assertScreen(NavigationActivity nav, Class<?> fragment, String title) {
        shadowOf(Looper.getMainLooper()).idle();
        // nav_rel_layout is the container drawer screens are placed in, so the fragment found
        // there is the one on screen.
        Fragment shown = nav.getSupportFragmentManager().findFragmentById(R.id.nav_rel_layout);
        assertEquals(fragment, shown.getClass());
        // toolbarTitle is read as a field of the activity.
        assertEquals(title, nav.toolbarTitle.getText().toString());
        assertFalse(nav.isFinishing());
    }
}
