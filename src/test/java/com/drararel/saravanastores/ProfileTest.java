/*
 * Tests the profile screens. ProfileFragment shows saved details, and its Edit button starts
 * UpdateDetailsActivity for a result. That activity takes a camera photo, validates the fields,
 * uploads them and saves the server's answer; the profile and drawer header then refresh.
 * Robolectric does not carry out permission prompts, camera apps or result hand-offs, so the first
 * test answers each by hand. The other tests cover an update without a photo whose first attempt
 * fails on the network, and validation errors that stop any request.
 */
package com.drararel.saravanastores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;

import com.drararel.saravanastores.Activity.UpdateDetailsActivity;
import com.drararel.saravanastores.fragments.ProfileFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;

public class ProfileTest extends SignedInTestBase {

    @Test
    public void profileShowsSavedDetailsAndRefreshesWithPhotoAfterEdit() throws Exception {
        signInToDrawer();
        // With gender removed, the screen has to show its placeholder label.
        app.getSharedPreferences("MyPrefsProfile", Context.MODE_PRIVATE).edit().remove("gender").commit(); // none saved yet
        ProfileFragment profile = openFromDrawer(R.id.profile);
        assertEquals("+91-" + mobile, text(profile.getView(), R.id.profile_mobile_view));
        assertEquals("Gender", text(profile.getView(), R.id.gender_view));
        ImageView photo = profile.getView().findViewById(R.id.userImageView);
        assertEquals(R.drawable.profile_white, shadowOf(photo.getDrawable()).getCreatedFromResId());

        profile.getView().findViewById(R.id.btnEdit).performClick();
        // The fragment starts the edit screen through its host activity, so the request is read
        // from nav's shadow.
        ShadowActivity.IntentForResult toEdit = shadowOf(nav).getNextStartedActivityForResult();
        assertEquals(UpdateDetailsActivity.class.getName(), toEdit.intent.getComponent().getClassName());
        UpdateDetailsActivity edit = Robolectric.buildActivity(UpdateDetailsActivity.class, toEdit.intent).setup().get();
        // Registers MediaStoreHost under the "media" authority, the one MediaStore URIs use, so
        // the activity's media calls reach a provider.
        Robolectric.setupContentProvider(MediaStoreHost.class, "media");
        edit.findViewById(R.id.userImage).performClick();
        allowWhatIsAsked(edit); // a permission dialog comes up on top of the list, so it is answered first
        // Item 0 of the photo-source list is chosen; the next line shows it leads to a camera
        // permission request.
        shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        assertEquals(Manifest.permission.CAMERA, shadowOf(edit).getLastRequestedPermission().requestedPermissions[0]);
        allowWhatIsAsked(edit);
        // Once permission is granted, the activity starts the capture intent. The intent is
        // answered below with a bitmap in the "data" extra, the way a capture result carries a
        // thumbnail.
        Intent toCamera = shadowOf(edit).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, toCamera.getAction());
        // The shot is read from the test server so the uploaded photo has known pixels.
        Bitmap shot = BitmapFactory.decodeStream(new URL(AppConstants.BASE_URL + "images/deal2.png").openStream());
        shadowOf(edit).receiveResult(toCamera, Activity.RESULT_OK, new Intent().putExtra("data", shot));
        fill(edit, "Asha Raman", "12 North Street", "asha@example.com");
        edit.findViewById(R.id.female).performClick();
        edit.findViewById(R.id.btnUpdate).performClick();
        // The activity finishes on its own once the update is accepted.
        waitFor("profile updated", edit::isFinishing);

        // The edit result must be handed back to nav, which routes it to the fragment that asked;
        // without this the profile does not refresh.
        shadowOf(nav).receiveResult(toEdit.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals("Asha Raman", text(profile.getView(), R.id.name_view));
        assertEquals("Female", text(profile.getView(), R.id.gender_view));
        assertEquals("12 North Street", text(profile.getView(), R.id.address_view));
        assertEquals("asha@example.com", text(profile.getView(), R.id.profile_email_view));
        final String saved = app.getSharedPreferences("MyPrefsProfile", Context.MODE_PRIVATE).getString("filename", null);
        // After a photo upload, the saved filename is a URL under the server base, unlike the
        // "localname" kept when no photo is sent.
        assertTrue(saved.startsWith(AppConstants.BASE_URL));
        final ImageView header = nav.navigationView.getHeaderView(0).findViewById(R.id.profile_image);
        // The profile image and the header image load separately, so both must leave the
        // placeholder before pixels are compared.
        waitForImage("photos", () -> !isPlaceholder(photo.getDrawable()) && !isPlaceholder(header.getDrawable()));
        assertEquals(pixel(saved), pixel(photo.getDrawable()));
        assertEquals(pixel(saved), pixel(header.getDrawable()));
    }

    @Test
    public void updateWithoutPhotoSavesServersAnswerAndReturns() throws Exception {
        signIn();
        UpdateDetailsActivity edit = Robolectric.buildActivity(UpdateDetailsActivity.class).setup().get();
        // Quotes and a backslash check that the values survive the request and come back
        // unchanged.
        fill(edit, "Ravi \"Chinna\" Kumar", "7\\2 Station Road", "ravi.k@example.in");
        server.stop(); // the first try fails on the network: the dialog goes and the user is told
        try {
            edit.findViewById(R.id.btnUpdate).performClick();
            // The dialog being hidden marks the end of the failed attempt.
            waitFor("upload failed", () -> !ShadowDialog.getLatestDialog().isShowing());
            assertEquals("Server busy try after sometime", snackbarText(edit));
        } finally {
            server.start();
        }
        edit.findViewById(R.id.btnUpdate).performClick();
        waitFor("profile updated", edit::isFinishing);
        // 2 is the result code a caller receives after a saved update.
        assertEquals(2, shadowOf(edit).getResultCode());
        SharedPreferences saved = app.getSharedPreferences("MyPrefsProfile", Context.MODE_PRIVATE);
        assertEquals("Ravi \"Chinna\" Kumar", saved.getString("name", null));
        // No gender button was tapped in this test, yet the saved gender is "1".
        assertEquals("1", saved.getString("gender", null));
        assertEquals("7\\2 Station Road", saved.getString("address", null));
        assertEquals("ravi.k@example.in", saved.getString("email", null));
        // Without a photo, the filename stays "localname".
        assertEquals("localname", saved.getString("filename", null));
    }

    @Test
    public void emptyFieldOrBadEmailShowsThatFieldsErrorAndSendsNothing() throws Exception {
        signIn();
        UpdateDetailsActivity edit = Robolectric.buildActivity(UpdateDetailsActivity.class).setup().get();
        // Sending would show a progress dialog, so an unchanged latest dialog means no request
        // went out.
        Dialog before = ShadowDialog.getLatestDialog();
        // Each call leaves exactly one field bad, so the error must land on that field. "a@b"
        // shows the email check wants more than an @.
        assertError(edit, "", "Addr", "a@b.com", R.id.name_edit, "FullName Empty");
        assertError(edit, "Name", "", "a@b.com", R.id.address_edit, "Postal Address Empty");
        assertError(edit, "Name", "Addr", "", R.id.email_edit, "Email Empty");
        assertError(edit, "Name", "Addr", "a@b", R.id.email_edit, "Invalid Email");
        assertSame(before, ShadowDialog.getLatestDialog());
        assertFalse(edit.isFinishing());
    }

    /** The user allows the permissions the activity asks for, and the host hands the answer back. */
    private void allowWhatIsAsked(Activity activity) {
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // Returns quietly when nothing was asked, so it can be called whether or not a request was
        // made.
        if (asked == null) return;
        // Granting at the application level also makes later permission checks pass, not just the
        // callback.
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        int[] granted = new int[asked.requestedPermissions.length]; // all PERMISSION_GRANTED (0)
        // The callback is invoked directly with the recorded request code, as no system prompt
        // answers it.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
    }

    private static void assertError(UpdateDetailsActivity edit, String name, String address, String email, int field, String error) {
        fill(edit, name, address, email);
        edit.findViewById(R.id.btnUpdate).performClick();
        // String.valueOf turns a missing error into "null", so a failure prints readably instead
        // of comparing against null.
        assertEquals(error, String.valueOf(((EditText) edit.findViewById(field)).getError()));
    }

    private static void fill(Activity edit, String name, String address, String email) {
        // Errors left from the previous attempt are cleared first, so a stale error cannot satisfy
        // the next check.
        for (int id : new int[]{R.id.name_edit, R.id.address_edit, R.id.email_edit}) ((EditText) edit.findViewById(id)).setError(null);
        ((EditText) edit.findViewById(R.id.name_edit)).setText(name);
        ((EditText) edit.findViewById(R.id.address_edit)).setText(address);
        ((EditText) edit.findViewById(R.id.email_edit)).setText(email);
    }

    private static boolean isPlaceholder(Drawable d) {
        // Anything that is not a bitmap, or a bitmap built from profile_white, counts as still
        // waiting for the photo.
        return !(d instanceof BitmapDrawable) || shadowOf(d).getCreatedFromResId() == R.drawable.profile_white;
    }
}
