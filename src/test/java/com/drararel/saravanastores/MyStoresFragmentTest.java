/*
 * Tests the My Stores screen for a signed-in user. Tapping a store row has the app set that store
 * as preferred, show a confirmation dialog, save the store's key in preferences and swap row
 * images so only that row shows its selected picture. The offline test cuts the network and
 * expects only a snackbar. Helpers read rows straight from the RecyclerView, read the saved key
 * from preferences, and compare each drawn row image with the app's cached store list.
 */
package com.drararel.saravanastores;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.drararel.saravanastores.fragments.MyStoresFragment;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MyStoresFragmentTest extends SignedInTestBase {

    @Test
    public void tapSetsPreferredStoreConfirmsSavesAndMovesTheMark() throws Exception {
        signInToDrawer();
        MyStoresFragment stores = openFromDrawer(R.id.our_stores);
        // -1 matches no row index, so before any tap every row must show its unselected image.
        assertMarked(stores, -1);

        row(stores, 1).performClick();
        AlertDialog done = confirmation();
        assertEquals("Lake View has been set as your preferred store", shadowOf(done).getMessage().toString());
        // The key is already saved while the dialog is still up, so it is checked before the
        // dialog is dismissed.
        assertEquals("LKV02", selectedKey());
        done.getButton(Dialog.BUTTON_POSITIVE).performClick();
        assertMarked(stores, 1);

        // This time the dialog is left open, and the mark must still move to row 2.
        row(stores, 2).performClick();
        assertEquals("Market Road has been set as your preferred store", shadowOf(confirmation()).getMessage().toString());
        assertMarked(stores, 2);

        // The lambda taps row 0 and at once opens Help. Nothing is asserted afterwards, so this
        // step only checks that leaving the screen mid-request runs through without throwing.
        whileServerWaits(() -> {
            row(stores, 0).performClick();
            return openFromDrawer(R.id.help); // left before the answer
        });
    }

    @Test
    public void offlineTapShowsMessageAndKeepsTheStore() throws Exception {
        signInToDrawer();
        MyStoresFragment stores = openFromDrawer(R.id.our_stores);
        Dialog before = ShadowDialog.getLatestDialog();
        // A null active network makes the app's connectivity check see no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        row(stores, 0).performClick();
        // Advances the clock 100 ms so the snackbar is posted before it is read.
        idleFor(100);
        assertEquals("Internet Connection Not Available", snackbarText(nav));
        // The same latest dialog means no progress or confirmation dialog was opened by the tap.
        assertEquals(before, ShadowDialog.getLatestDialog());
        // The saved key is compared with the text "null", not with a missing entry, and must still
        // hold that text after the offline tap.
        assertEquals("null", selectedKey());
    }

    private AlertDialog confirmation() throws Exception {
        // ProgressDialog extends AlertDialog, so it is ruled out explicitly; otherwise the loading
        // dialog shown during the request would be taken for the confirmation.
        waitFor("confirmation", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private String selectedKey() {
        // Gives null when no key has been written.
        return app.getSharedPreferences("selected_store_mystore", Context.MODE_PRIVATE).getString("selected_store_key", null);
    }

    /**
     * The index is a child index of the RecyclerView, so it reaches only rows currently laid out,
     * and each child is itself the ImageView.
     */
    private static ImageView row(MyStoresFragment stores, int i) {
        RecyclerView list = stores.getView().findViewById(R.id.myStoresRecyclerView);
        return (ImageView) list.getChildAt(i);
    }

    /** Each row shows its store's selected image when it is the marked one, else its unselected image. */
    private void assertMarked(MyStoresFragment stores, int marked) throws Exception {
        // The cached JSON list gives each row the two images it may show, in row order; the
        // constructor throws if nothing has been cached.
        JSONArray cached = new JSONArray(app.getSharedPreferences("selected_store_list", Context.MODE_PRIVATE).getString("store_lists", null));
        for (int i = 0; i < cached.length(); i++) {
            final int row = i;
            // Each row's image loads asynchronously, so the row is compared only once its drawable
            // is a bitmap.
            waitForImage("store image " + i, () -> row(stores, row) != null && row(stores, row).getDrawable() instanceof BitmapDrawable);
            String image = cached.getJSONObject(i).getString(i == marked ? "SelectedImage" : "UnselectedImage");
            // Images are compared through pixel() rather than by identity, since the row holds its
            // own decoded copy of the downloaded image.
            assertEquals("row " + i, pixel(image), pixel(row(stores, i).getDrawable()));
        }
    }
}
