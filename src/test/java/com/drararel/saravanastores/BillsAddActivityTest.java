/*
 * Tests tagging a bill in BillsAddActivity's vertical stepper after signing in and opening the
 * bills list. The cases are: a bill with a photo saved through a media store, server failures
 * retried from the Snackbar, refused inputs including an already tagged number, and the date
 * picker's upper limit. Failures are armed by adding an endpoint path to the server's
 * badGatewayOnce and expireOnce. The first attempt meets the bad gateway, the first retry the
 * expiry, and the next retry goes through.
 */
package com.drararel.saravanastores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.drararel.saravanastores.Activity.BillsAddActivity;
import com.drararel.saravanastores.Activity.NavigationActivity;
import com.drararel.saravanastores.fragments.BillsFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class BillsAddActivityTest extends ShopperTestBase {

    @Test
    public void tagsABillWithItsPhotoAndReloadsTheBills() throws Exception {
        NavigationActivity nav = signInToDrawer();
        BillsFragment bills = openBills(nav);
        Intent toAdd = openAddBill(nav, bills);
        // Granted before the activity is created, so the photo step finds both permissions already
        // held.
        shadowOf(app).grantPermissions("android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE");
        final BillsAddActivity add = Robolectric.buildActivity(BillsAddActivity.class, toAdd).setup().get();
        // For these arguments the tagged row later shows 2025-03-11.
        fillBill(add, 2025, 3, 11, 0, "1003");
        View root = add.findViewById(R.id.vertical_stepper_form);
        shown(root, ImageView.class).performClick();
        shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0); // Take Photo
        Intent camera = shadowOf(add).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The 40x60 bitmap in the "data" extra takes the place of the thumbnail a camera app
        // returns.
        Bitmap photo = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        shadowOf(add).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        button(root, "NEXT").performClick();
        // No media store provider is registered yet, so saving the photo fails and a Snackbar says
        // so. The provider is registered next.
        waitFor("no media store to keep the photo", () -> "Sorry Bill Image Not Saved".equals(snackbarText(add)));
        Robolectric.setupContentProvider(MediaStoreHost.class, "media");
        // PREVIOUS then NEXT runs the save again now that the provider exists.
        button(root, "PREVIOUS").performClick();
        button(root, "NEXT").performClick();
        // The progress dialog shows that the upload has started.
        waitFor("upload's progress", () -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());

        bills = tagged(nav, bills, toAdd, add);
        View row = billList(bills).getChildAt(0);
        assertEquals("1003", text(row, R.id.billValue));
        assertEquals("2025-03-11", text(row, R.id.tagedBillDateTextView));
        assertEquals(View.VISIBLE, row.findViewById(R.id.verifyButton).getVisibility());
        ArrayList<HashMap<String, String>> shown = field(bills, ArrayList.class);
        // The first two bytes of the stored copy, 0xFF and 0xD8, are the JPEG start-of-image
        // marker.
        try (InputStream copy = new URL(shown.get(0).get("billcopys")).openStream()) {
            assertEquals(0xFF, copy.read()); // the JPEG the photo was saved as
            assertEquals(0xD8, copy.read());
        }
    }

    @Test
    public void offersToTryAgainWhenTheUploadFails() throws Exception {
        NavigationActivity nav = signInToDrawer();
        BillsFragment bills = openBills(nav);
        Intent toAdd = openAddBill(nav, bills);
        final BillsAddActivity add = Robolectric.buildActivity(BillsAddActivity.class, toAdd).setup().get();
        fillBill(add, 2025, 3, 10, 0, "1002");
        server.badGatewayOnce.add("customer/manualBillTag");
        server.expireOnce.add("customer/manualBillTag");
        button(add.findViewById(R.id.vertical_stepper_form), "NEXT").performClick();
        // The messages are expected in this order. The Snackbar's action button starts each retry.
        for (final String failure : new String[]{"Sorry Server Busy", "Sorry your request timed out, please try again"}) {
            waitFor(failure, () -> failure.equals(snackbarText(add)));
            add.findViewById(android.support.design.R.id.snackbar_action).performClick();
        }
        bills = tagged(nav, bills, toAdd, add);
        assertEquals("1002", text(billList(bills).getChildAt(0), R.id.billValue));
    }

    @Test
    public void refusesNoStoreAndShortAllZeroOrAlreadyTaggedBillNumbers() throws Exception {
        NavigationActivity nav = signInToDrawer();
        BillsFragment bills = tagBill(nav, openBills(nav), 2025, 4, 5, 1, "777");
        Intent toAdd = openAddBill(nav, bills);
        BillsAddActivity add = Robolectric.buildActivity(BillsAddActivity.class, toAdd).setup().get();
        View root = add.findViewById(R.id.vertical_stepper_form);
        button(root, "NEXT").performClick();
        // With no store picked, NEXT stays disabled and the stepper does not move on.
        assertFalse(button(root, "NEXT").isEnabled()); // no store picked yet
        button(root, "PREVIOUS").performClick();
        // A two-digit number is refused while still on the bill number step, and a prompt is
        // shown.
        fillBill(add, 2025, 4, 5, 1, "12");
        assertTrue(shown(root, EditText.class).isShown()); // still on the bill number step
        assertFalse(button(root, "NEXT").isEnabled());
        assertNotNull(withText(root, TextView.class, "Please Enter Bill Number"));

        EditText number = shown(root, EditText.class);
        // An all-zero number gets past the form and is then refused with a Snackbar.
        number.setText("000");
        button(root, "NEXT").performClick();
        button(root, "NEXT").performClick();
        assertEquals("Sorry Invalid Bill Number", snackbar(add));

        button(root, "PREVIOUS").performClick();
        button(root, "PREVIOUS").performClick();
        // 777 was tagged at the start of this test, so it is refused in a dialog. Pressing that
        // dialog's OK closes tagging with RESULT_CANCELED.
        number.setText("777");
        button(root, "NEXT").performClick();
        button(root, "NEXT").performClick();
        android.app.AlertDialog refused = answer("refusal");
        assertEquals("This bill is already tagged", shadowOf(refused).getMessage());
        refused.getButton(Dialog.BUTTON_POSITIVE).performClick();
        waitFor("tagging closed", add::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(add).getResultCode());
    }

    @Test
    public void billDateIsNoLaterThanToday() throws Exception {
        // No sign-in is needed, because only the date field is used.
        BillsAddActivity add = Robolectric.buildActivity(BillsAddActivity.class).setup().get();
        add.findViewById(R.id.time).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Date today = new Date();
        // After a date in 2099 is picked, the field still shows today's date in E d MMM yyyy form.
        picker.getDatePicker().updateDate(2099, 0, 1);
        picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idleFor(0);
        assertEquals(new SimpleDateFormat("E d MMM yyyy").format(today), text(add.getWindow().getDecorView(), R.id.time));
    }
}
