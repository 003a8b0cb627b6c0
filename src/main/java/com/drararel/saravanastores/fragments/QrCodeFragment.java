/*
 * Shows the customer's details as a QR code. onCreateView sets the toolbar title through
 * NavigationActivity and reads the mobile number and profile name from two preference files. It
 * then encodes a text built from them as a 200 by 200 QR image in the image view. The options menu
 * offers the same bills and home entries as the other screens.
 */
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

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.drararel.saravanastores.AppConstants;
import com.drararel.saravanastores.Activity.NavigationActivity;
import com.drararel.saravanastores.R;

public class QrCodeFragment extends android.support.v4.app.Fragment {

    ImageView qrImageView;
    TextView qrCaptionView;
    Typeface typeface;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ((NavigationActivity) getActivity()).toolbarTitle.setText(getResources()
                .getString(R.string.title_activity_myqrcode));

        View view = inflater.inflate(R.layout.fragment_myqrcode, container, false);

        String FONT = "fonts/" + getString(R.string.SS_fontname) + ".ttf";
        typeface = Typeface.createFromAsset(getActivity().getAssets(), FONT);

        qrCaptionView = (TextView) view.findViewById(R.id.myQRCodeTextView);
        qrImageView = (ImageView) view.findViewById(R.id.myQRCodeImageView);
        qrCaptionView.setTypeface(typeface);

        SharedPreferences socialPref = getActivity().getSharedPreferences("saravanaslogin", Context.MODE_PRIVATE);
        // A missing number is added to the text as the word null by string concatenation.
        String phone = socialPref.getString("number", null);

        SharedPreferences profilePrefs = getActivity().getSharedPreferences("MyPrefsProfile", Context.MODE_PRIVATE);
        // Of the profile values read here, only the name is used in the QR text.
        String profileName = profilePrefs.getString(AppConstants.profileNameKey, null);
        String emailId = profilePrefs.getString(AppConstants.profileEmailKey, null);
        String mImageUrl = profilePrefs.getString(AppConstants.profileFilenameKey, null);
        String gender = profilePrefs.getString(AppConstants.profileGenderKey, null);

        String myQRcode;

        // Worked case: name X with number N gives "Name: X, Mobile Number: N", while a null or
        // empty name gives just "Mobile Number: N".
        if (profileName == null || profileName.isEmpty()) {
            myQRcode = "Mobile Number: "+phone;
        } else {
            myQRcode = "Name: "+profileName+", Mobile Number: "+phone;
        }

        // Creating QR code
        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix bitMatrix;
        try {
            // 200 by 200 is the requested size in pixels; if encoding fails, the image view stays
            // empty and only the stack trace is printed.
            bitMatrix = writer.encode(myQRcode, BarcodeFormat.QR_CODE, 200, 200);
            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
            Bitmap bitmap = barcodeEncoder.createBitmap(bitMatrix);
            qrImageView.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears any items already in the menu so only the bills and home entries show.
        menu.clear();
        inflater.inflate(R.menu.fragmentmenu_bill, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        android.support.v4.app.Fragment fragment = null;
        String fragmentTag = null;
        int id = item.getItemId();
        if (id == R.id.action_billtag) {
            fragment = new BillsFragment();
            // A fragment not yet added has no tag, so the replace below runs with a null tag.
            fragmentTag = fragment.getTag();
        } else if (id == R.id.action_home) {
            fragment = new HomeFragment();
            fragmentTag = fragment.getTag();
        }
        if (fragment == null) {
            return false;
        }
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.nav_rel_layout, fragment, fragmentTag).commit();
        return true;
    }
}
