/*
 * Drives the bills screen and BillsAddActivity as a user would. It tags a bill through the stepper
 * form, confirms the success dialog, passes the result back, and waits for the bills fragment to
 * be replaced by a reloaded one. The waits key off dialogs: a progress dialog marks loading, and a
 * showing message dialog marks the answer. View finders walk the tree by type and text and match
 * only shown views, so hidden stepper steps are passed over. field reads private state by type
 * through reflection.
 */
package com.drararel.saravanastores;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drararel.saravanastores.Activity.BillsAddActivity;
import com.drararel.saravanastores.Activity.NavigationActivity;
import com.drararel.saravanastores.fragments.BillsFragment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The bill, points and contest screens: bills tagged and verified on their screens.
 * The stand-in server lets each seed sale verify one bill per run: BillsTest verifies 1001 and 2002,
 * LoyaltyTest 3001, LuckyDrawTest 2001.
 */
public abstract class ShopperTestBase extends SignedInTestBase {

    /** Drawer "My bills"; waits for the list to load. */
    protected static BillsFragment openBills(NavigationActivity nav) throws Exception {
        // Each drawer tap places a new fragment; shownBills picks the newest and waits out its
        // loading dialog.
        tapInDrawer(nav, R.id.mybill);
        return shownBills(nav);
    }

    /** Tags a bill from the bills screen's add button as the user does; returns the reloaded bills. */
    protected static BillsFragment tagBill(NavigationActivity nav, BillsFragment bills, int year, int month, int day,
                                           int store, String billNo) throws Exception {
        Intent toAdd = openAddBill(nav, bills);
        BillsAddActivity add = Robolectric.buildActivity(BillsAddActivity.class, toAdd).setup().get();
        fillBill(add, year, month, day, store, billNo);
        button(add.findViewById(R.id.vertical_stepper_form), "NEXT").performClick();
        return tagged(nav, bills, toAdd, add);
    }

    protected static Intent openAddBill(NavigationActivity nav, BillsFragment bills) {
        bills.getView().findViewById(R.id.fab).performClick();
        // The fab starts the add screen through the host activity, so the intent is read from nav.
        Intent toAdd = shadowOf(nav).getNextStartedActivity();
        assertEquals(BillsAddActivity.class.getName(), toAdd.getComponent().getClassName());
        return toAdd;
    }

    /** Confirms the upload's success dialog, hands the result back and returns the reloaded bills. */
    protected static BillsFragment tagged(NavigationActivity nav, BillsFragment bills, Intent toAdd, BillsAddActivity add) throws Exception {
        android.app.AlertDialog done = answer("bill uploaded");
        assertEquals("Bill Tagging", shadowOf(done).getTitle());
        done.getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Waiting for the add screen to finish keeps its result code from being read before it is
        // set.
        waitFor("tagging closed", add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // Handing the result back is what makes the bills screen reload, and reloaded waits for
        // the new fragment.
        shadowOf(nav).receiveResult(toAdd, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        return reloaded(nav, bills);
    }

    /** Waits for the next message dialog (not a progress or date dialog) and returns it. */
    protected static android.app.AlertDialog answer(String what) throws Exception {
        waitFor(what, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // ProgressDialog and DatePickerDialog both extend AlertDialog, so both are excluded;
            // isShowing skips an earlier dialog already dismissed.
            return d instanceof android.app.AlertDialog && !(d instanceof android.app.ProgressDialog)
                    && !(d instanceof DatePickerDialog) && d.isShowing();
        });
        return (android.app.AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps Verify on the row and waits for the reloaded bills. */
    protected static BillsFragment verify(Activity nav, BillsFragment bills, int row) throws Exception {
        final ListView list = billList(bills);
        // row is a child index of the laid-out list, so 0 is the first visible bill.
        list.getChildAt(row).findViewById(R.id.verifyButton).performClick();
        return reloaded(nav, bills);
    }

    /** The bills screen that replaced the given one, once loaded. */
    protected static BillsFragment reloaded(Activity activity, BillsFragment old) throws Exception {
        // Compared by identity: the wait ends only once a different BillsFragment instance is
        // present.
        waitFor("bills reloaded", () -> shownBillsFragment(activity) != old);
        return shownBills(activity);
    }

    /**
     * Tags a store sale's bill and verifies it on My bills, waits until the verified bill has been
     * sent for the contests, and goes back Home.
     */
    protected static void earn(NavigationActivity nav, int year, int month, int day, int store, String billNo) throws Exception {
        verify(nav, tagBill(nav, openBills(nav), year, month, day, store, billNo), 0);
        // Waits until the Lazzy tag has logged at least twice, the sign this step uses that the
        // contest request was answered.
        waitFor("contest entry answered", () -> ShadowLog.getLogsForTag("Lazzy").size() >= 2);
        tapInDrawer(nav, R.id.home);
    }

    /** Taps the Home screen's button and returns the activity it starts, built and set up. */
    protected static <T extends Activity> T fromHome(NavigationActivity nav, int button, Class<T> type) {
        nav.findViewById(button).performClick();
        Intent next = shadowOf(nav).getNextStartedActivity();
        // The class is checked before building, so a wrong button fails here rather than with a
        // cast or build error.
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** The value of obj's field of the given type, wherever it is declared. */
    @SuppressWarnings("unchecked")
    protected static <T> T field(Object obj, Class<?> type) throws Exception {
        // Walks up from the runtime class so inherited fields are found too. The first assignable
        // field is returned, in the order getDeclaredFields gives, which Java does not guarantee.
        for (Class<?> c = obj.getClass(); c != null; c = c.getSuperclass()) {
            for (java.lang.reflect.Field f : c.getDeclaredFields()) {
                if (type.isAssignableFrom(f.getType())) {
                    f.setAccessible(true);
                    return (T) f.get(obj);
                }
            }
        }
        // Reached only when no class in the chain declares a matching field.
        throw new AssertionError("no " + type.getSimpleName() + " in " + obj.getClass());
    }

    /** The newest BillsFragment of the activity, once its bills have loaded. */
    protected static BillsFragment shownBills(Activity activity) throws Exception {
        waitFor("bills screen", () -> shownBillsFragment(activity) != null);
        BillsFragment shown = shownBillsFragment(activity);
        // The latest dialog here is taken as the fragment's loading dialog; one must have been
        // shown, or loading.isShowing() throws on null.
        final Dialog loading = ShadowDialog.getLatestDialog();
        waitFor("bills loaded", () -> !loading.isShowing());
        return shown;
    }

    private static BillsFragment shownBillsFragment(Activity activity) {
        BillsFragment shown = null;
        // The last BillsFragment in the manager's list is kept and taken as the newest.
        for (Fragment f : ((android.support.v4.app.FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (f instanceof BillsFragment) shown = (BillsFragment) f;
        }
        return shown;
    }

    /** The rows of the bills list, laid out. */
    protected static ListView billList(BillsFragment bills) {
        ListView list = (ListView) bills.getView().findViewById(R.id.list);
        // Forces a 1080 by 1920 layout so the list's rows exist as children before getChildAt is
        // called on them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /** The text of the snackbar showing once the one before it has gone. */
    protected static String snackbar(Activity activity) {
        // One second of clock time lets the earlier snackbar time out so the next one is showing.
        idleFor(1000);
        return snackbarText(activity);
    }

    /** The shown button of the given text under root, or null. */
    protected static Button button(View root, String label) {
        return withText(root, Button.class, label);
    }

    /** The shown view of the type and text under root, or null. */
    @SuppressWarnings("unchecked")
    protected static <T extends TextView> T withText(View root, Class<T> type, String text) {
        // contentEquals compares characters, so styled text with the same characters still
        // matches.
        if (type.isInstance(root) && root.isShown() && text.contentEquals(((TextView) root).getText())) return (T) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = withText(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Fills BillsAddActivity's steps: date, store (its place in the cached list), bill number; leaves
     * the photo step open. NEXT from there opens the confirmation step, which starts the upload.
     */
    protected static void fillBill(BillsAddActivity add, int year, int month, int day, int store, String billNo) {
        View root = add.findViewById(R.id.vertical_stepper_form);
        add.findViewById(R.id.time).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so the 1-based month is shifted: 3 for March becomes 2.
        date.getDatePicker().updateDate(year, month - 1, day);
        date.getButton(Dialog.BUTTON_POSITIVE).performClick();
        button(root, "NEXT").performClick();
        // Taps the first shown button labelled none of CONTINUE, NEXT or PREVIOUS, which opens the
        // store list that chooseItem answers.
        shown(root, Button.class, "CONTINUE", "NEXT", "PREVIOUS").performClick();
        chooseItem(store);
        // At this step, the first shown EditText is taken as the bill number field.
        shown(root, EditText.class).setText(billNo);
        button(root, "NEXT").performClick();
    }

    /** Picks the item at position in the list dialog shown last. */
    protected static void chooseItem(int position) {
        // The store list is a support-library AlertDialog, unlike the platform dialogs matched
        // elsewhere; a platform dialog here fails the cast.
        ListView items = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // A null view is passed, and the position doubles as the item id.
        items.performItemClick(null, position, position);
    }

    /** The first shown view of the type under root, whose text (if any) is none of the given ones. */
    @SuppressWarnings("unchecked")
    protected static <T extends View> T shown(View root, Class<T> type, String... not) {
        // Views that are not TextViews are never excluded by text, and an empty not list excludes
        // nothing.
        if (type.isInstance(root) && root.isShown() && !(root instanceof TextView
                && java.util.Arrays.asList(not).contains(((TextView) root).getText().toString()))) return (T) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = shown(((ViewGroup) root).getChildAt(i), type, not);
                if (found != null) return found;
            }
        }
        return null;
    }
}
