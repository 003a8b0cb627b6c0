/*
 * Walks the two welcome slides and checks that the dot row and the Next button follow the current
 * slide. Both ways out, Next on the last slide and Skip on the first, must start LoginActivity and
 * finish the welcome screen.
 */
package com.drararel.saravanastores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drararel.saravanastores.Activity.LoginActivity;
import com.drararel.saravanastores.Activity.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WelcomeActivityTest extends AppTestBase {

    @Test
    public void dotsFollowTheSlidesAndNextOrSkipLeadToLogin() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ViewPager pager = welcome.findViewById(R.id.view_pager);
        Button next = welcome.findViewById(R.id.btn_next);
        Button skip = welcome.findViewById(R.id.btn_skip);
        // With only two slides, the second click of Next lands on the last slide.
        assertEquals(2, pager.getAdapter().getCount());
        assertActiveDot(welcome, 0);
        assertEquals("NEXT", next.getText().toString());

        next.performClick();
        assertEquals(1, pager.getCurrentItem());
        assertActiveDot(welcome, 1);
        // On the last slide the button changes to START and Skip is hidden.
        assertEquals("START", next.getText().toString());
        assertEquals(View.GONE, skip.getVisibility());

        // On the last slide Next no longer pages; it starts login.
        next.performClick();
        assertStarted(welcome, LoginActivity.class);
        assertTrue(welcome.isFinishing());

        // A fresh activity is needed because the first one is already finishing, and this tests
        // Skip from slide 0.
        WelcomeActivity second = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        second.findViewById(R.id.btn_skip).performClick();
        assertStarted(second, LoginActivity.class);
        assertTrue(second.isFinishing());
    }

    /** One dot a slide; only the current one has the slide's active colour. */
    private static void assertActiveDot(WelcomeActivity welcome, int slide) {
        LinearLayout dots = welcome.findViewById(R.id.layoutDots);
        // Each slide has its own active colour, indexed by slide in array_dot_active.
        int active = welcome.getResources().getIntArray(R.array.array_dot_active)[slide];
        assertEquals(2, dots.getChildCount());
        for (int i = 0; i < dots.getChildCount(); i++) {
            int color = ((TextView) dots.getChildAt(i)).getCurrentTextColor();
            // Checks both directions. For slide 1, dot 0 must not have the active colour and dot 1
            // must.
            assertEquals("dot " + i, i == slide, color == active);
        }
    }
}
