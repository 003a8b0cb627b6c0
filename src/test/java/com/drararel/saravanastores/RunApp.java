/*
 * Builds the launch activity as a device would and lets the main looper run one second of clock
 * time. It then prints an indented view tree and writes PNG renderings of the window and of any
 * dialog on top. Native graphics mode lets View.draw produce real pixels in save. The server is
 * stopped only if run reaches its end.
 */
package com.drararel.saravanastores;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drararel.saravanastores.FCM.MyFirebaseInstanceIDService;

import apiserver.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * "Starts the app" under Robolectric: starts the stand-in API server (stubs/) on AppConstants' port, hands
 * the push token to MyFirebaseInstanceIDService as the Firebase host would, launches the manifest's
 * LAUNCHER activity (or -Dapp.activity=...), prints the view tree and writes target/app-screen.png (and
 * target/app-dialog.png if a dialog is up).
 * Not matched by surefire's default includes, so it only runs with: mvn -q test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

    @Test
    public void run() throws Exception {
        // The port comes from BASE_URL so the app's requests reach this server, which is given the
        // same SALT constant.
        ApiServer server = new ApiServer(new java.net.URL(AppConstants.BASE_URL).getPort(), AppConstants.SALT);
        server.start();
        // Refreshing the token saves it as on a device, so later requests have one to carry.
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onTokenRefresh();
        Context ctx = RuntimeEnvironment.getApplication();
        Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        String name = System.getProperty("app.activity",
                launch == null ? null : launch.getComponent().getClassName());
        System.out.println("Launching " + name);
        Class<? extends Activity> cls = Class.forName(name).asSubclass(Activity.class);
        // The launch intent is passed even when another activity was chosen through the property.
        Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
        // One second of looper time lets posted work and short delays run before the screen is
        // captured.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        View root = activity.getWindow().getDecorView();
        dump(root, "");
        save(root, new File("target/app-screen.png"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View dv = dialog.getWindow().getDecorView();
            System.out.println("-- dialog on top:");
            dump(dv, "");
            save(dv, new File("target/app-dialog.png"));
        }
        server.stop();
    }

    private static void save(View v, File file) throws Exception {
        // A view never laid out has zero size, which createBitmap rejects, so nothing is written
        // for it.
        if (v.getWidth() == 0 || v.getHeight() == 0) return;
        Bitmap bmp = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bmp));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG compression is lossless and ignores the quality value.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote " + file + " (" + v.getWidth() + "x" + v.getHeight() + ")");
    }

    private static void dump(View v, String indent) {
        StringBuilder sb = new StringBuilder(indent).append(v.getClass().getName());
        if (v.getId() != View.NO_ID) {
            try {
                // getResourceEntryName throws for ids missing from the resources, such as
                // generated ones, so the raw number is printed instead.
                sb.append(" id/").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (Resources.NotFoundException e) {
                sb.append(" id=").append(v.getId());
            }
        }
        // Empty texts are left out to keep each line short.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(" \"").append(((TextView) v).getText()).append('"');
        }
        if (v.getVisibility() != View.VISIBLE) sb.append(" (hidden)");
        System.out.println(sb);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            // Each level adds two spaces, so nesting depth reads from the indentation.
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }
}
