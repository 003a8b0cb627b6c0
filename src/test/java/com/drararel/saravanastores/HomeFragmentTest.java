/*
 * Robolectric test for the home screen. It checks that the banner slider cycles through five
 * banners, that the deals strip loads three server images, and that the loyalty, lucky-draw and
 * tag-bills buttons open their screens. It then checks how the deals request behaves when the
 * server always answers with an expired status. Finally, it checks that reopening home twice
 * starts no extra Volley dispatcher threads.
 */
package com.drararel.saravanastores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.android.volley.NetworkDispatcher;
import com.daimajia.slider.library.SliderLayout;
import com.drararel.saravanastores.Activity.LoyaltyActivity;
import com.drararel.saravanastores.Activity.LuckyDrawActivity;
import com.drararel.saravanastores.fragments.BillsFragment;
import com.drararel.saravanastores.fragments.HomeFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class HomeFragmentTest extends SignedInTestBase {

    @Test
    public void homeShowsBannersAndServerDealsAndOpensItsScreens() throws Exception {
        signInToDrawer();
        HomeFragment home = (HomeFragment) shown();

        SliderLayout slider = home.getView().findViewById(R.id.slider);
        Set<String> banners = new HashSet<>();
        // Five moves collect each slide's "extra" bundle value; the set ignores order and repeats,
        // so all five names must appear.
        for (int i = 0; i < 5; i++) {
            banners.add(slider.getCurrentSlider().getBundle().getString("extra"));
            slider.moveNextPosition(false);
        }
        assertEquals(new HashSet<>(Arrays.asList("Banner1", "Banner2", "Banner3", "Banner4", "Banner5")), banners);

        final RecyclerView deals = home.getView().findViewById(R.id.horizontalRecyclerView);
        waitForImage("deal images", () -> deals.getAdapter() != null && deals.getAdapter().getItemCount() == 3
                && ((ImageView) deals.getChildAt(0)).getDrawable() instanceof BitmapDrawable);
        // The first deal card's drawable must match the image served at images/deal1.png.
        assertEquals(pixel(AppConstants.BASE_URL + "images/deal1.png"), pixel(((ImageView) deals.getChildAt(0)).getDrawable()));

        home.getView().findViewById(R.id.loyalty_button).performClick();
        assertStarted(nav, LoyaltyActivity.class);
        home.getView().findViewById(R.id.lucky_button).performClick();
        assertStarted(nav, LuckyDrawActivity.class);
        home.getView().findViewById(R.id.tag_bills_button).performClick();
        idleFor(100);
        assertTrue(shown() instanceof BillsFragment);

        server.expireAlways.add("customer/dealimages");
        try {
            tapInDrawer(nav, R.id.home);
            // The wait ends on a third refusal or after two seconds, so asserting exactly 2 also
            // catches extra retries that arrive late.
            long end = System.currentTimeMillis() + 2000;
            waitFor("deals refused", () -> expiredDeals() > 2 || System.currentTimeMillis() > end);
            assertEquals("asked once more, then left", 2, expiredDeals());
        } finally {
            server.expireAlways.remove("customer/dealimages");
        }

        long threads = requestThreads();
        tapInDrawer(nav, R.id.home);
        tapInDrawer(nav, R.id.home);
        assertEquals(threads, requestThreads());
    }

    private static long expiredDeals() {
        // Counts log lines under the Response tag whose message contains a 498 status.
        return ShadowLog.getLogsForTag("Response").stream().filter(log -> log.msg.contains("\"status\":498")).count();
    }

    private static long requestThreads() {
        // Counts live Volley NetworkDispatcher threads; an unchanged count after two reopenings
        // means no new request queue was started.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }
}
