/*
 * Robolectric tests for the lucky-draw screen: a verified bill makes one contest eligible and
 * participating records an entry, while with no verified bills the not-eligible message is shown.
 */
package com.drararel.saravanastores;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.drararel.saravanastores.Activity.LuckyDrawActivity;
import com.drararel.saravanastores.Activity.NavigationActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LuckyDrawTest extends ShopperTestBase {

    @Test
    public void participatesWithTheEntryOfAVerifiedBill() throws Exception {
        NavigationActivity nav = signInToDrawer();
        earn(nav, 2025, 4, 2, 1, "2001"); // 2300.00: the Spring Lucky Draw only
        final LuckyDrawActivity draw = fromHome(nav, R.id.lucky_button, LuckyDrawActivity.class);
        View row = contest(draw);
        assertEquals("Spring Lucky Draw", text(row, R.id.contestNameTextView));
        assertEquals(View.VISIBLE, row.findViewById(R.id.contestParticipateButton).getVisibility());

        row.findViewById(R.id.contestParticipateButton).performClick();
        // Participating finishes the screen and restarts LuckyDrawActivity, so finishing is the
        // sign that the reload has begun.
        waitFor("contests reloaded", draw::isFinishing);
        Intent again = shadowOf(draw).getNextStartedActivity();
        assertEquals(LuckyDrawActivity.class.getName(), again.getComponent().getClassName());
        // The restarted screen is built from the fired intent; its row now hides the participate
        // button and shows one entry.
        row = contest(Robolectric.buildActivity(LuckyDrawActivity.class, again).setup().get());
        assertEquals(View.GONE, row.findViewById(R.id.contestParticipateButton).getVisibility());
        assertEquals("1 Entry", text(row, R.id.contestThanksTextView));
    }

    @Test
    public void withoutVerifiedBillsNoContestIsOpen() throws Exception {
        NavigationActivity nav = signInToDrawer();
        final LuckyDrawActivity draw = fromHome(nav, R.id.lucky_button, LuckyDrawActivity.class);
        // The empty-state layout turning visible marks that loading ended with no contest.
        waitFor("not eligible", () -> draw.findViewById(R.id.noContestFoundRelativeLayout).getVisibility() == View.VISIBLE);
        assertEquals("You’re not eligible for any contests right now. \n Please tag your bills to unlock the contests \n which are eligible for your bill value.",
                text(draw.getWindow().getDecorView(), R.id.noContestTextView));
    }

    /** The only contest row, once loaded. */
    private static View contest(LuckyDrawActivity draw) throws Exception {
        // Polls until at least one row loads, then fails if there is more than one; getView with a
        // null convertView inflates a fresh row, so its views can be read without laying out the
        // list.
        final ListView list = (ListView) draw.findViewById(R.id.contestList);
        waitFor("contests", () -> list.getAdapter().getCount() > 0);
        assertEquals(1, list.getAdapter().getCount());
        return list.getAdapter().getView(0, null, list);
    }
}
