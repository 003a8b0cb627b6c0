/*
 * Robolectric tests for the drawer's secondary screens: service centres, help, about us, the share
 * and terms actions, the QR code and the deals menu. Each test signs in, then opens a screen
 * through the drawer or builds the activity directly. It then checks views, loaded URLs or started
 * intents. Network answers are awaited with polling helpers. The QR image is decoded back to text
 * with ZXing so its content can be compared as a string.
 */
package com.drararel.saravanastores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Spinner;

import com.drararel.saravanastores.Activity.DealsActivity;
import com.drararel.saravanastores.Activity.TermsnadConditionsActivity;
import com.drararel.saravanastores.fragments.BillsFragment;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DrawerScreensTest extends SignedInTestBase {

    @Test
    public void serviceCentresListCategoriesAndBrandsWithAddressAndPhone() throws Exception {
        signInToDrawer();
        // The first open is abandoned for Help while the server holds its reply, so the late
        // answer lands on a fragment already left; the screen is then reopened to check it still
        // loads.
        whileServerWaits(() -> {
            openFromDrawer(R.id.serviceCenters);
            return openFromDrawer(R.id.help); // left while loading
        });
        Fragment centres = openFromDrawer(R.id.serviceCenters);
        final Spinner categories = centres.getView().findViewById(R.id.spinner);
        // The spinner's adapter appears only once the categories arrive, so its presence marks the
        // end of loading; the count of 3 includes position 0, which is never selected here.
        waitFor("categories", () -> categories.getAdapter() != null);
        assertEquals(3, categories.getAdapter().getCount());
        assertEquals("Home Appliances", categories.getAdapter().getItem(1));
        categories.setSelection(1);
        // idleFor(100) gives the selection's callback time to rebuild the brand groups before they
        // are read.
        idleFor(100);
        ExpandableListView brands = centres.getView().findViewById(R.id.serviceCenterExpandableListView);
        assertEquals(2, brands.getExpandableListAdapter().getGroupCount());
        assertEquals("CoolAir", text(brands.getChildAt(0), R.id.brandtHeaderTextView));
        // Clicking group 0 expands it, so flat child 1 becomes the first centre listed under
        // CoolAir.
        brands.performItemClick(brands.getChildAt(0), 0, 0);
        idleFor(100);
        assertEquals("88 Market Road", text(brands.getChildAt(1), R.id.addressTextView));
        assertEquals("044-2000-2001", text(brands.getChildAt(1), R.id.phoneTextView));

        categories.setSelection(2); // one brand with two centres
        idleFor(100);
        assertEquals(1, brands.getExpandableListAdapter().getGroupCount());
        brands.performItemClick(brands.getChildAt(0), 0, 0);
        idleFor(100);
        // With the single group expanded, flat positions 1 and 2 are its two centres in order.
        assertEquals("23 Temple Street", text(brands.getChildAt(1), R.id.addressTextView));
        assertEquals("5 Porur High Road", text(brands.getChildAt(2), R.id.addressTextView));
    }

    @Test
    public void helpShowsStoreContacts() throws Exception {
        signInToDrawer();
        Fragment help = openFromDrawer(R.id.help);
        assertEquals("Help", nav.toolbarTitle.getText().toString());
        assertEquals("T. Nagar", text(help.getView(), R.id.tnagarLocationTextView));
        assertEquals("Porur", text(help.getView(), R.id.porurLocationTextView));
    }

    @Test
    public void aboutUsShowsTheBundledPage() throws Exception {
        signInToDrawer();
        Fragment about = openFromDrawer(R.id.aboutus);
        WebView page = about.getView().findViewById(R.id.pageInfo);
        assertEquals("file:///android_asset/aboutus/aboutusnew.html", shadowOf(page).getLastLoadedUrl());
        // Opening and closing the asset fails the test if the bundled page is missing from the
        // assets.
        app.getAssets().open("aboutus/aboutusnew.html").close();
    }

    @Test
    public void othersSharesTheStoreLinkAndOpensTheTerms() throws Exception {
        signInToDrawer();
        Fragment others = openFromDrawer(R.id.other);
        others.getView().findViewById(R.id.shareButton).performClick();
        Intent chooser = shadowOf(nav).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Share goes through a chooser, so the ACTION_SEND intent is unwrapped from the chooser's
        // EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.drararel.saravanastores", share.getStringExtra(Intent.EXTRA_TEXT));

        others.getView().findViewById(R.id.termsandConditionsButton).performClick();
        Intent toTerms = shadowOf(nav).getNextStartedActivity();
        assertEquals(TermsnadConditionsActivity.class.getName(), toTerms.getComponent().getClassName());
        // The terms screen is built from the exact intent the button fired, so whatever that
        // intent carries reaches the activity.
        TermsnadConditionsActivity terms = Robolectric.buildActivity(TermsnadConditionsActivity.class, toTerms).setup().get();
        WebView page = terms.findViewById(R.id.termsandConditionsWebView);
        assertEquals("file:///android_asset/terms/terms-and-conditions.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void qrCodeCarriesTheSavedNumberAndNameWhenThereIsOne() throws Exception {
        signInToDrawer();
        assertEquals("Mobile Number: " + mobile, qrContent(openFromDrawer(R.id.myqrcode)));
        // commit() writes synchronously, so the QR screen opened next already sees the name;
        // without a name, only the mobile number is encoded.
        app.getSharedPreferences("MyPrefsProfile", Context.MODE_PRIVATE).edit().putString("name", "Asha Raman").commit();
        assertEquals("Name: Asha Raman, Mobile Number: " + mobile, qrContent(openFromDrawer(R.id.myqrcode)));
    }

    @Test
    public void dealsMenuShowsBillsAndHomeCloses() throws Exception {
        signIn();
        // Deals is built on its own, not from the drawer; the bill-tag menu item puts
        // BillsFragment into nav_rel_layout, and home finishes the activity.
        DealsActivity deals = Robolectric.buildActivity(DealsActivity.class).setup().get();
        assertTrue(shadowOf(deals).clickMenuItem(R.id.action_billtag));
        idleFor(100);
        assertTrue(deals.getSupportFragmentManager().findFragmentById(R.id.nav_rel_layout) instanceof BillsFragment);
        assertTrue(shadowOf(deals).clickMenuItem(R.id.action_home));
        assertTrue(deals.isFinishing());
    }

    /**
     * Decodes the QR bitmap shown in the fragment. Its ARGB pixels are copied with a stride equal
     * to the width into a luminance source. The result is binarized with HybridBinarizer and read
     * by QRCodeReader, which throws if no code is found.
     */
    private static String qrContent(Fragment qr) throws Exception {
        Bitmap image = ((BitmapDrawable) ((ImageView) qr.getView().findViewById(R.id.myQRCodeImageView)).getDrawable()).getBitmap();
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }
}
