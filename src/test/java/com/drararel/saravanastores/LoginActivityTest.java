/*
 * Robolectric tests for the login screen. The send button shows only for a ten-digit number once
 * the agree box is ticked. A confirmed send asks the server for an OTP, stores the user and opens
 * OtpActivity. The terms link opens the bundled terms page.
 */
package com.drararel.saravanastores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.drararel.saravanastores.Activity.LoginActivity;
import com.drararel.saravanastores.Activity.OtpActivity;
import com.drararel.saravanastores.Activity.TermsnadConditionsActivity;
import com.drararel.saravanastores.Model.UserLoginDetails;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class LoginActivityTest extends AppTestBase {

    @Test
    public void confirmedNumberGetsAnOtpAndOpensOtpScreen() throws Exception {
        final String mobile = newMobileNumber();
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View send = login.findViewById(R.id.btnSendOtp);
        ((EditText) login.findViewById(R.id.edTxtMobile)).setText(mobile);
        // The button stays hidden until the agree box is ticked, even with a valid number typed.
        assertEquals(View.GONE, send.getVisibility());
        login.findViewById(R.id.checkagree).performClick();
        assertEquals(View.VISIBLE, send.getVisibility());

        send.performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to send an OTP to " + mobile + " ?",
                ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        // Confirming starts the request; waitFor polls until the login activity has started its
        // next activity.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("OtpActivity", () -> nextStarted(login) != null);

        Intent toOtp = nextStarted(login);
        assertStarted(login, OtpActivity.class);
        assertEquals(mobile, toOtp.getStringExtra("mobilenumber"));
        assertTrue(login.isFinishing());
        // The saved login details must carry the same number and a customer id other than 0, and
        // the server's latest OTP for that number must be four digits.
        UserLoginDetails saved = UserLoginDetails.get(app);
        assertEquals(mobile, saved.getMobileNo());
        assertNotEquals(0, saved.getCustomerID());
        assertTrue(server.latestOtp(mobile).matches("\\d{4}"));
    }

    @Test
    public void numberNotTenDigitsOrChangedAfterAgreeingIsNotSent() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText number = login.findViewById(R.id.edTxtMobile);
        View agree = login.findViewById(R.id.checkagree);
        View send = login.findViewById(R.id.btnSendOtp);

        // With nine digits, ticking agree keeps the button hidden, and a click sets an error on
        // the field without showing any dialog.
        number.setText("987654321");
        agree.performClick();
        assertEquals(View.GONE, send.getVisibility());
        send.performClick();
        assertEquals("Enter Correct Phone Number", number.getError().toString());
        assertNull(ShadowDialog.getLatestDialog());

        number.setText("9876543210");
        agree.performClick();
        assertEquals(View.VISIBLE, send.getVisibility());
        // Editing the number after agreeing re-checks it: eleven digits hide the button again.
        number.setText("98765432101");
        assertEquals(View.GONE, send.getVisibility());
    }

    @Test
    public void termsLinkShowsTheBundledTerms() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.termsandConditions).performClick();
        Intent toTerms = nextStarted(login);
        assertStarted(login, TermsnadConditionsActivity.class);

        TermsnadConditionsActivity terms = Robolectric.buildActivity(TermsnadConditionsActivity.class, toTerms).setup().get();
        assertEquals("Terms and Conditions", terms.getTitle().toString());
        WebView page = terms.findViewById(R.id.termsandConditionsWebView);
        String url = shadowOf(page).getLastLoadedUrl();
        assertEquals("file:///android_asset/terms/terms-and-conditions.html", url);
        assertTrue(app.getAssets().open(url.substring("file:///android_asset/".length())).available() > 0);
    }
}
