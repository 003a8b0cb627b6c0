/*
 * Tests the OTP step of sign-in against the local API server. A correct code signs in, saves the
 * number and caches the profile. An empty or wrong code is refused with a snackbar. Send Again
 * asks for a new code and closes its wait dialog whether the server refuses or cannot be reached.
 * Further tests sign in with no saved push token and with each signed step answered 498 once.
 * server.expireOnce holds the paths whose next call gets that answer.
 */
package com.drararel.saravanastores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.drararel.saravanastores.Activity.LoginActivity;
import com.drararel.saravanastores.Activity.OtpActivity;
import com.drararel.saravanastores.Model.UserLoginDetails;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

public class OtpActivityTest extends AppTestBase {

    @Test
    public void serverCodeSignsInCachesProfileAndSavesNumber() throws Exception {
        String mobile = signIn();
        assertEquals(mobile, app.getSharedPreferences("saravanaslogin", Context.MODE_PRIVATE).getString("number", null));
        assertEquals(mobile, UserLoginDetails.get(app).getMobileNo());
        SharedPreferences profile = app.getSharedPreferences("MyPrefsProfile", Context.MODE_PRIVATE);
        // The profile cache is checked for the exact values sign-in writes for a new number.
        assertEquals("localname", profile.getString("filename", null));
        assertEquals("", profile.getString("gender", null));
    }

    @Test
    public void emptyOrWrongCodeIsRefusedAndSendAgainAsksANewCode() throws Exception {
        final String mobile = newMobileNumber();
        final LoginActivity login = requestOtp(mobile);
        waitFor("OtpActivity", () -> nextStarted(login) != null);
        // The activity is built from the intent LoginActivity started, so it carries the number
        // being verified.
        final OtpActivity otp = Robolectric.buildActivity(OtpActivity.class, nextStarted(login)).setup().get();
        EditText code = otp.findViewById(R.id.OTPEditText);

        otp.findViewById(R.id.OtpConfirmButton).performClick();
        waitFor("empty refused", () -> "Please Enter OTP".equals(snackbarText(otp)));

        final String sent = server.latestOtp(mobile);
        // Adds 1 and wraps at 10000, so the guess is always a different four-digit code: 0420
        // becomes 0421 and 9999 becomes 0000.
        code.setText(String.format("%04d", (Integer.parseInt(sent) + 1) % 10000));
        otp.findViewById(R.id.OtpConfirmButton).performClick();
        waitFor("refusal", () -> "Invalid OTP".equals(snackbarText(otp)));
        assertFalse(otp.isFinishing());

        otp.findViewById(R.id.sendAgainTextView).performClick();
        waitFor("new code", () -> "OTP sent again Successfully".equals(snackbarText(otp)));

        // A refused resend, then one that fails on the network: each takes its "please wait" dialog away.
        server.expireOnce.add("sss/v3/generateOtp");
        otp.findViewById(R.id.sendAgainTextView).performClick();
        waitFor("resend refused", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Sorry your request timed out, please try again", snackbarText(otp));
        // The server is restarted in finally, so a failed wait cannot leave it down for later
        // tests.
        server.stop();
        try {
            otp.findViewById(R.id.sendAgainTextView).performClick();
            waitFor("resend failed", () -> !ShadowDialog.getLatestDialog().isShowing());
        } finally {
            server.start();
        }
    }

    /** Firebase has not handed a push token over yet: the sign-in still gets through. */
    @Test
    public void signsInBeforeThereIsAPushToken() throws Exception {
        app.getSharedPreferences("saravanaslogin", Context.MODE_PRIVATE).edit().remove("fcmToken").commit();
        signIn();
    }

    /** Each signed step of the sign-in answered 498 once: the app signs afresh, asks again and gets through. */
    @Test
    public void expiredRequestsAreResignedAndSent() throws Exception {
        // The paths of the four signed sign-in steps; each gets one 498 answer.
        List<String> steps = Arrays.asList("sss/v3/generateOtp", "verifyOTP", "profiledetails", "sss/v3/push/devicetoken");
        server.expireOnce.addAll(steps);
        signIn();
        // An emptied set shows each listed step was actually called and used up its expired
        // answer.
        assertTrue(server.expireOnce.isEmpty());
        // Every dialog shown during the run is checked, so a wait dialog left open after a retry
        // fails the test.
        for (Dialog shown : ShadowDialog.getShownDialogs()) assertFalse("a dialog was left on screen", shown.isShowing());
    }
}
