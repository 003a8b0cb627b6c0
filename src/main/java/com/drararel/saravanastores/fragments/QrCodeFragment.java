package com.drararel.saravanastores.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.b.a_2;
import com.google.b.c.b_2;
import com.google.b.l;
import com.google.b.v;
import com.journeyapps.barcodescanner.b;
import com.drararel.saravanastores.AppConstants;
import com.drararel.saravanastores.Activity.NavigationActivity;
import com.drararel.saravanastores.R;

/**
 * Shows a QR code built from the stored phone number and, when present, the profile name.
 */
public class QrCodeFragment extends android.support.v4.a.i {

    ImageView qrImageView;
    TextView qrCaptionView;
    Typeface typeface;
    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ((NavigationActivity) j()).toolbarTitle.setText(k()
                .getString(R.string.title_activity_myqrcode));

        View view = inflater.inflate(R.layout.fragment_myqrcode, container, false);

        String FONT = "fonts/" + a(R.string.SS_fontname) + ".ttf";
        typeface = Typeface.createFromAsset(j().getAssets(), FONT);

        qrCaptionView = (TextView) view.findViewById(R.id.myQRCodeTextView);
        qrImageView = (ImageView) view.findViewById(R.id.myQRCodeImageView);
        qrCaptionView.setTypeface(typeface);

        SharedPreferences socialPref = j().getSharedPreferences("saravanaslogin", Context.MODE_PRIVATE);
        String phone = socialPref.getString("number", null);

        SharedPreferences profilePrefs = j().getSharedPreferences("MyPrefsProfile", Context.MODE_PRIVATE);
        String profileName = profilePrefs.getString(AppConstants.nameKey, null);
        String emailId = profilePrefs.getString(AppConstants.emailKey, null);
        String mImageUrl = profilePrefs.getString(AppConstants.imageKey, null);
        String gender = profilePrefs.getString(AppConstants.genderKey, null);

        String myQRcode;

        // The name is left out when it is missing or empty. A missing phone number is concatenated
        // as the text "null".
        if (profileName == null || profileName.isEmpty()) {
            myQRcode = "Mobile Number: "+phone;
        } else {
            myQRcode = "Name: "+profileName+", Mobile Number: "+phone;
        }

        // Creating QR code
        l writer = new l();
        b_2 bitMatrix;
        try {
            // Encodes the text into a 200 by 200 matrix. If encoding fails, the image view stays
            // empty and the view is still returned.
            bitMatrix = writer.a(myQRcode, a_2.QR_CODE, 200, 200);
            b barcodeEncoder = new b();
            Bitmap bitmap = barcodeEncoder.a(bitMatrix);
            qrImageView.setImageBitmap(bitmap);
        } catch (v e) {
            e.printStackTrace();
        }
        d(true);
        return view;
    }

    @Override
    public void a(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.fragmentmenu_bill, menu);
        super.a(menu, inflater);
    }

    @Override
    public boolean a(MenuItem item) {
        android.support.v4.a.i fragment = null;
        String fragmentTag = null;
        int id = item.getItemId();
        if (id == R.id.action_billtag) {
            fragment = new BillsFragment();
            fragmentTag = fragment.g();
        } else if (id == R.id.action_home) {
            fragment = new HomeFragment();
            fragmentTag = fragment.g();
        }
        if (fragment == null) {
            return false;
        }
        j().e().a().a(R.id.nav_rel_layout, fragment, fragmentTag).c();
        return true;
    }
}
