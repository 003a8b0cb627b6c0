/*
 * Robolectric tests for the feedback form: a store feedback is submitted, confirmed by a dialog
 * and the form resets, while a submission with a field left empty is refused with a snackbar.
 */
package com.drararel.saravanastores;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.drararel.saravanastores.Activity.NavigationActivity;

import org.junit.Test;

public class FeedbackFragmentTest extends ShopperTestBase {

    @Test
    public void sendsStoreFeedback() throws Exception {
        NavigationActivity nav = signInToDrawer();
        openFromDrawer(R.id.feedback);
        nav.findViewById(R.id.selectedStoreTextView).performClick();
        // chooseItem(1) picks the second entry of the store chooser the click opened, which is
        // Lake View.
        chooseItem(1);
        assertEquals("Lake View", text(nav.getWindow().getDecorView(), R.id.selectedStoreTextView));
        ((EditText) nav.findViewById(R.id.storeFeedbackMessageEditText)).setText("Long queue at the billing counter");
        nav.findViewById(R.id.feedbcakSubmitButton).performClick();

        android.app.AlertDialog sent = answer("feedback sent");
        assertEquals("Your feedback sent successfully", shadowOf(sent).getMessage());
        // Pressing OK on the confirmation resets the store picker to its hint text and empties the
        // message.
        sent.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(0);
        assertEquals("Select your store *", text(nav.getWindow().getDecorView(), R.id.selectedStoreTextView));
        assertEquals("", text(nav.getWindow().getDecorView(), R.id.storeFeedbackMessageEditText));

        ((EditText) nav.findViewById(R.id.storeFeedbackMessageEditText)).setText("Lovely staff");
        nav.findViewById(R.id.selectedStoreTextView).performClick();
        chooseItem(0);
        // A second submission is made while the server holds its reply and the user moves to Help,
        // so the answer arrives after the form has been left.
        whileServerWaits(() -> {
            nav.findViewById(R.id.feedbcakSubmitButton).performClick();
            return openFromDrawer(R.id.help); // left before the answer
        });
    }

    @Test
    public void everyFieldIsMandatory() throws Exception {
        NavigationActivity nav = signInToDrawer();
        openFromDrawer(R.id.feedback);
        nav.findViewById(R.id.feedbcakSubmitButton).performClick();
        assertEquals("All fields are mandatory", snackbar(nav));

        // Even with the app-feedback option chosen and a message typed, the submit is refused with
        // the same message.
        nav.findViewById(R.id.appFeedbackRadioButton).performClick();
        ((EditText) nav.findViewById(R.id.storeFeedbackMessageEditText)).setText("The app logs me out");
        nav.findViewById(R.id.feedbcakSubmitButton).performClick();
        assertEquals("All fields are mandatory", snackbar(nav));
    }
}
