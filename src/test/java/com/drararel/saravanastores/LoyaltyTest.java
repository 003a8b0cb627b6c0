/*
 * Robolectric tests for the loyalty screen, where points from a verified bill are claimed in steps
 * of 100 and may not exceed the balance. The first test uses the server's one-shot bad-gateway and
 * expired answers to drive a failed claim and an abandoned one. It then checks that a successful
 * claim moves to the REDEEMED tab with the new balance. The second test checks the refusals at a
 * zero balance and a claims load that finishes after the screen is destroyed.
 */
package com.drararel.saravanastores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.drararel.saravanastores.Activity.LoyaltyActivity;
import com.drararel.saravanastores.Activity.NavigationActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;

public class LoyaltyTest extends ShopperTestBase {

    @Test
    public void claimsPointsOfAVerifiedBillInStepsOfAHundred() throws Exception {
        NavigationActivity nav = signInToDrawer();
        earn(nav, 2025, 5, 20, 2, "3001"); // 15000.00: 150 points
        nav.findViewById(R.id.loyalty_button).performClick();
        ActivityController<LoyaltyActivity> first = Robolectric.buildActivity(LoyaltyActivity.class, shadowOf(nav).getNextStartedActivity()).setup();
        final LoyaltyActivity leaving = first.get();
        waitFor("balance", () -> text(leaving.getWindow().getDecorView(), R.id.availableBalance).equals("150.0"));
        leaving.findViewById(R.id.increaseRedeemAmount).performClick();
        // badGatewayOnce makes only the next claims call fail, so the first claim shows the busy
        // snackbar and its progress dialog is dismissed.
        server.badGatewayOnce.add("customer/claims/point");
        leaving.findViewById(R.id.claim).performClick();
        waitFor("claim refused by the gateway", () -> "Sorry Server Busy".equals(snackbarText(leaving)));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // claimed again, the user cancels the wait and leaves before the answer (a 498) comes
        server.expireOnce.add("customer/claims/point");
        leaving.findViewById(R.id.claim).performClick();
        // The dialog is cancelled and the activity destroyed before the expired answer lands, so
        // the late handler runs against a gone screen; the wait ends on the timed-out log line.
        ShadowDialog.getLatestDialog().onBackPressed();
        first.pause().stop().destroy();
        waitFor("claim answered", () -> ShadowLog.getLogsForTag("Response").stream().anyMatch(l -> l.msg.contains("timed out")));

        final LoyaltyActivity loyalty = fromHome(nav, R.id.loyalty_button, LoyaltyActivity.class);
        waitFor("balance", () -> text(loyalty.getWindow().getDecorView(), R.id.availableBalance).equals("150.0"));

        // From 150, the first step reaches 100; a second step would make 200, over the balance, so
        // the amount stays 100 and a snackbar refuses it.
        loyalty.findViewById(R.id.increaseRedeemAmount).performClick();
        assertEquals("100", text(loyalty.getWindow().getDecorView(), R.id.points_to_claim));
        loyalty.findViewById(R.id.increaseRedeemAmount).performClick();
        assertEquals("100", text(loyalty.getWindow().getDecorView(), R.id.points_to_claim));
        assertEquals("You can't redeem greater than your balance", snackbar(loyalty));

        // the REDEEMED tab's reload may answer before the claim's handler is done: here it always does
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        loyalty.findViewById(R.id.claim).performClick();
        final ViewPager pager = (ViewPager) loyalty.findViewById(R.id.pager);
        waitFor("REDEEMED tab", () -> pager.getCurrentItem() == 1);
        // The balance after the claim is 150 - 100 = 50.
        assertEquals("50.0", text(loyalty.getWindow().getDecorView(), R.id.availableBalance));
        final ListView claims = (ListView) loyalty.findViewById(R.id.claimedList);
        waitFor("claims listed", () -> claims.getAdapter().getCount() == 1);
        View row = claims.getAdapter().getView(0, null, claims);
        assertEquals("100", text(row, R.id.amountClaimed));
        assertEquals("AVAILABLE", text(row, R.id.redeemStatusTextView));
    }

    @Test
    public void refusesClaimsOfZeroOrBeyondTheBalance() throws Exception {
        NavigationActivity nav = signInToDrawer();
        final LoyaltyActivity loyalty = fromHome(nav, R.id.loyalty_button, LoyaltyActivity.class);
        waitFor("no claims yet", () -> loyalty.findViewById(R.id.noRedeemFoundRelativeLayout).getVisibility() == View.VISIBLE);
        assertEquals("0.0", text(loyalty.getWindow().getDecorView(), R.id.availableBalance));

        // With 0 points, increasing is refused, reducing stays at 0, and claiming 0 asks the user
        // to pick an amount.
        loyalty.findViewById(R.id.increaseRedeemAmount).performClick();
        assertEquals("You can't redeem greater than your balance", snackbar(loyalty));
        loyalty.findViewById(R.id.reduceRedeemAmount).performClick();
        assertEquals("0", text(loyalty.getWindow().getDecorView(), R.id.points_to_claim));
        loyalty.findViewById(R.id.claim).performClick();
        assertEquals("Please select the amount to claim", snackbar(loyalty));

        // the user opens the screen again and leaves it while the claims still load
        ArrayList<Runnable> loads = new ArrayList<>();
        // Queuing AsyncTasks instead of running them lets the load run only after the activity is
        // destroyed; idleFor then drains any callbacks it posted.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        nav.findViewById(R.id.loyalty_button).performClick();
        Robolectric.buildActivity(LoyaltyActivity.class, shadowOf(nav).getNextStartedActivity()).setup().pause().stop().destroy();
        loads.get(0).run();
        idleFor(100);
    }
}
