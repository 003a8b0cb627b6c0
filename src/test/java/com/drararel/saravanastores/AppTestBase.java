/*
 * Base for Robolectric tests that run the app end to end. Before each test it makes sure one
 * shared API server is running on the port from AppConstants.BASE_URL with the app's salt, then
 * delivers a push token through MyFirebaseInstanceIDService. Tests drive real views and advance
 * the main looper with waitFor or idleFor, because network answers arrive on other threads. The
 * sign-in helper chains an OTP request on LoginActivity, code entry on OtpActivity taken from the
 * intent LoginActivity started, and the check that NavigationActivity follows.
 */
package com.drararel.saravanastores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.Snackbar;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.drararel.saravanastores.Activity.LoginActivity;
import com.drararel.saravanastores.Activity.NavigationActivity;
import com.drararel.saravanastores.Activity.OtpActivity;
import com.drararel.saravanastores.FCM.MyFirebaseInstanceIDService;

import apiserver.ApiServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs the app as its users do: the stand-in API server (stubs/) on AppConstants' port, the push
 * token handed over as the Firebase host would, and the screens driven through their views.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /** One server for the whole run; each test signs in with a number of its own. */
    protected static ApiServer server;
    /**
     * Makes numbers from the same nanosecond bucket differ.
     */
    private static final AtomicInteger numbers = new AtomicInteger();

    protected Application app;

    @Before
    public void startHost() throws Exception {
        // Started on the first test and not stopped here, so the server and everything it has
        // stored persist for the whole run. That is why each test signs in with a fresh number.
        if (server == null) {
            server = new ApiServer(new URL(AppConstants.BASE_URL).getPort(), AppConstants.SALT);
            server.start();
        }
        app = RuntimeEnvironment.getApplication();
        // onTokenRefresh is called on a created service directly, as the push host would call it
        // after issuing a token.
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onTokenRefresh();
    }

    /** A new 10-digit number, so that no two tests share a customer. */
    protected static String newMobileNumber() {
        // Example: a nanoTime ending in 12345 and counter 7 give 9000000000 + 12345000 + 7 =
        // 9012345007. The result stays 10 digits and unique while the counter is below 1000.
        return String.valueOf(9000000000L + System.nanoTime() % 100000 * 1000 + numbers.incrementAndGet());
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // The deadline is 15 s of wall time. Each pass drains the main looper so callbacks posted
        // from network threads run, and the 20 ms sleep gives those threads time to progress.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(20);
        }
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Opens the drawer with the toolbar's toggle, as a user does, and taps the item in the open drawer. */
    protected static void tapInDrawer(NavigationActivity nav, int itemId) {
        Toolbar toolbar = nav.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        drawFrames(nav);
        assertTrue(((DrawerLayout) nav.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
        String title = nav.navigationView.getMenu().findItem(itemId).getTitle().toString();
        RecyclerView list = (RecyclerView) nav.navigationView.getChildAt(0);
        View item = null;
        // findViewsWithText matches any text containing the title, so the text must also equal it
        // exactly. The row is that TextView's parent. If the row is not found, the list scrolls
        // down half its height, or jumps back to the top once it can't scroll further, and
        // searches again, up to 10 times.
        for (int swipe = 0; item == null && swipe < 10; swipe++) { // scrolls the drawer's list to the item
            ArrayList<View> found = new ArrayList<>();
            nav.navigationView.findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
            for (View text : found) if (((TextView) text).getText().toString().equals(title)) item = (View) text.getParent();
            if (item == null) list.scrollBy(0, list.canScrollVertically(1) ? list.getHeight() / 2 : -list.computeVerticalScrollRange());
        }
        // If no row matched in 10 tries, item is still null here and the test fails with a
        // NullPointerException.
        item.performClick();
        drawFrames(nav);
    }

    /** Draws the window's frames for a second, as the host does; the drawer slides as they are drawn. */
    private static void drawFrames(Activity activity) {
        View window = activity.getWindow().getDecorView();
        // The bitmap matches the decor view's size. Sixty frames at 16 ms each advance about one
        // second of looper time while drawing.
        Canvas screen = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 60; frame++) {
            idleFor(16);
            window.draw(screen);
        }
    }

    /** The next activity the given one started, or null. */
    protected Intent nextStarted(Activity activity) {
        // peek leaves the intent queued, so waitFor can poll it and a later getNextStartedActivity
        // or assertStarted still finds it.
        return shadowOf(activity).peekNextStartedActivity();
    }

    protected static void assertStarted(Activity from, Class<?> to) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started from " + from.getClass().getSimpleName(), next);
        assertEquals(to.getName(), next.getComponent().getClassName());
    }

    /** Text of the Snackbar currently shown under the given root, or null. */
    protected static String snackbarText(View root) {
        // Searches the view tree depth first and returns the text of the first SnackbarLayout
        // found.
        if (root instanceof Snackbar.SnackbarLayout) {
            return ((TextView) root.findViewById(android.support.design.R.id.snackbar_text)).getText().toString();
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                String text = snackbarText(group.getChildAt(i));
                if (text != null) return text;
            }
        }
        return null;
    }

    protected static String snackbarText(Activity activity) {
        return snackbarText(activity.getWindow().getDecorView());
    }

    /** Requests an OTP on LoginActivity for the number; returns the activity after YES. */
    protected LoginActivity requestOtp(String mobile) throws Exception {
        // setup runs create, start and resume. The test then ticks the agree box, taps send, and
        // confirms with the latest dialog's positive button.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edTxtMobile)).setText(mobile);
        login.findViewById(R.id.checkagree).performClick();
        login.findViewById(R.id.btnSendOtp).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return login;
    }

    /**
     * Signs in as the app's users do: requests an OTP, enters the code the server
     * "texted", and waits for NavigationActivity. Returns the number signed in with.
     */
    protected String signIn() throws Exception {
        final String mobile = newMobileNumber();
        final LoginActivity login = requestOtp(mobile);
        // The OTP request goes over the network, so the test waits until LoginActivity starts its
        // next screen before taking that intent.
        waitFor("OtpActivity", () -> nextStarted(login) != null);
        Intent toOtp = shadowOf(login).getNextStartedActivity();
        // Granted before OtpActivity is created, so the permission is already held during its
        // setup.
        shadowOf(app).grantPermissions("android.permission.READ_SMS");
        final OtpActivity otp = Robolectric.buildActivity(OtpActivity.class, toOtp).setup().get();
        ((EditText) otp.findViewById(R.id.OTPEditText)).setText(server.latestOtp(mobile));
        otp.findViewById(R.id.OtpConfirmButton).performClick();
        waitFor("NavigationActivity", () -> nextStarted(otp) != null);
        assertStarted(otp, NavigationActivity.class);
        // A successful confirmation also finishes OtpActivity.
        assertTrue(otp.isFinishing());
        return mobile;
    }
}
