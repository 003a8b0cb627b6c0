/*
 * Shared setup for Robolectric tests that need a signed-in customer on the navigation screen, plus
 * small readers for what that screen shows. signInToDrawer must run before the other instance
 * helpers, because it fills mobile and nav, and openFromDrawer and shown use nav. It drives the
 * splash until the store list is cached, runs the clock past the splash's delay, then builds
 * NavigationActivity from the intent the splash started. The static helpers compare images by one
 * pixel, read text views, and run steps while the server's lock is held.
 */
package com.drararel.saravanastores;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.drararel.saravanastores.Activity.NavigationActivity;
import com.drararel.saravanastores.Activity.SplashActivity;

import org.robolectric.Robolectric;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Callable;

/** A new customer signed in, the app started from its splash (which caches the stores), and its drawer. */
abstract class SignedInTestBase extends AppTestBase {
    protected String mobile;
    protected NavigationActivity nav;

    protected NavigationActivity signInToDrawer() throws Exception {
        mobile = signIn();
        final SharedPreferences stores = app.getSharedPreferences("selected_store_list", Context.MODE_PRIVATE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The store list arrives asynchronously, so this polls the preference instead of trusting
        // a fixed delay.
        waitFor("store list cached", () -> stores.getString("store_lists", null) != null);
        // Runs past the splash's hand-over delay, which SplashActivityTest brackets between 2900
        // and 3100 ms.
        idleFor(3000);
        // If sign-in had not taken, this intent would name WelcomeActivity, and the assert below
        // catches that.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(NavigationActivity.class.getName(), next.getComponent().getClassName());
        // Building from the started intent passes the splash's extras on to the navigation screen.
        nav = Robolectric.buildActivity(NavigationActivity.class, next).setup().get();
        idleFor(100);
        return nav;
    }

    /** Opens the drawer, taps the menu item and returns the fragment it shows. */
    @SuppressWarnings("unchecked")
    protected <T extends Fragment> T openFromDrawer(int itemId) {
        tapInDrawer(nav, itemId);
        // The cast is unchecked, so a wrong T surfaces as a ClassCastException where the caller
        // assigns the result.
        return (T) shown();
    }

    /**
     * Takes the steps while the server holds back its answers, as a slow network does; then lets it
     * answer and runs what the late answer hands to the main thread.
     */
    protected static void whileServerWaits(Callable<?> steps) throws Exception {
        // Holding the server's monitor keeps any work that synchronizes on it waiting until the
        // steps return.
        synchronized (server) {
            steps.call();
        }
        // Polls at most 500 × 20 ms, about 10 s, ending as soon as the late answer posts work to
        // the main looper.
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** As waitFor, letting the clock run too: Volley hands loaded images over after a delay. */
    protected static void waitForImage(String what, Callable<Boolean> loaded) throws Exception {
        waitFor(what, () -> {
            idleFor(100);
            return loaded.call();
        });
    }

    /** A pixel of the image the stand-in server serves at the URL (its placeholder images are one colour each). */
    protected static int pixel(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            // The image must decode and be at least 2×2; otherwise a null bitmap or an
            // out-of-range pixel throws.
            return BitmapFactory.decodeStream(in).getPixel(1, 1);
        }
    }

    protected static int pixel(Drawable shown) {
        // Throws ClassCastException if the view holds any drawable other than a BitmapDrawable.
        return ((BitmapDrawable) shown).getBitmap().getPixel(1, 1);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected Fragment shown() {
        // Gives null until the drawer has put a fragment into this container.
        return nav.getSupportFragmentManager().findFragmentById(R.id.nav_rel_layout);
    }
}
