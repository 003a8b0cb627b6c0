/*
 * Shows the signed-in user's profile, read from shared preferences, and lets the user edit it in
 * UpdateDetailsActivity. onCreateView binds the views, applies an asset font, reads the access
 * token and calls populateProfile. populateProfile fills the texts from the MyPrefsProfile and
 * saravanaslogin preference files and loads the profile image. When the edit screen returns with
 * request code 2, onActivityResult repopulates the views and asks the host NavigationActivity,
 * stored in onAttach, to reload its own profile image. The options menu switches to the bills or
 * home fragment.
 */
package com.drararel.saravanastores.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.drararel.saravanastores.AppConstants;
import com.drararel.saravanastores.R;
import com.drararel.saravanastores.Activity.NavigationActivity;
import com.drararel.saravanastores.Activity.UpdateDetailsActivity;
import com.drararel.saravanastores.Model.UserLoginDetails;

public class ProfileFragment extends android.support.v4.app.Fragment {

    /**
     * Open Update Details
     **/
    private void openUpdateDetails() {
        // Request code 2 must match the check in onActivityResult, which refreshes the profile
        // for that code.
        Intent updateDetailIntent = new Intent(getActivity(), UpdateDetailsActivity.class);
        startActivityForResult(updateDetailIntent, 2);
    }

    /**
     * Check Network Availability
     **/
    private boolean isNetworkAvailable() {
        // Returns true only when an active network exists and reports itself connected; with no
        // active network the info is null and the result stays false.
        ConnectivityManager manager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        boolean isAvailable = false;
        if (networkInfo != null && networkInfo.isConnected()) {
            isAvailable = true;
        }
        return isAvailable;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_profile, container, false);

        userImageView = (ImageView) rootView.findViewById(R.id.userImageView);
        nameView = (TextView) rootView.findViewById(R.id.name_view);
        genderView = (TextView) rootView.findViewById(R.id.gender_view);
        addressView = (TextView) rootView.findViewById(R.id.address_view);
        emailView = (TextView) rootView.findViewById(R.id.profile_email_view);
        mobileView = (TextView) rootView.findViewById(R.id.profile_mobile_view);
        editButton = (Button) rootView.findViewById(R.id.btnEdit);
        userImageView2 = (ImageView) rootView.findViewById(R.id.userImageView2);
        scrollView = (ScrollView) rootView.findViewById(R.id.profile_scrollview);

        // Setting Typeface
        String fontname = getString(R.string.SS_fontname);
        // One Typeface, loaded from assets as fonts/<SS_fontname>.ttf, is kept in a field and set
        // on the five text views and the edit button.
        typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/"+ fontname+ ".ttf");
        nameView.setTypeface(typeface);
        genderView.setTypeface(typeface);
        addressView.setTypeface(typeface);
        emailView.setTypeface(typeface);
        mobileView.setTypeface(typeface);
        editButton.setTypeface(typeface);
        // This is the same preference file that populateProfile opens again into profilePrefs.
        profilePrefsView = getActivity().getSharedPreferences("MyPrefsProfile", Context.MODE_PRIVATE);

        ((NavigationActivity) getActivity()).toolbarTitle.setText(getResources().getString(R.string.title_activity_profile));

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUpdateDetails();
            }
        });

        // The access token is read from the stored login details once per view creation.
        UserLoginDetails userLoginDetails = UserLoginDetails.get(getActivity());
        accessToken = userLoginDetails.getAccessToken();

        // The profile views are filled from preferences here, and again after each return from the
        // edit screen.
        populateProfile();
        setHasOptionsMenu(true);
        return rootView;
    }
    public void populateProfile() {
        String savedMobile;
        // The mobile number comes from a separate login preference file under the key number;
        // every other field comes from MyPrefsProfile.
        savedMobile = getActivity().getSharedPreferences("saravanaslogin", Context.MODE_PRIVATE).getString("number", null);
        profilePrefs = getActivity().getSharedPreferences("MyPrefsProfile", Context.MODE_PRIVATE);
        String savedName = profilePrefs.getString(AppConstants.profileNameKey, null);
        String savedGender = profilePrefs.getString(AppConstants.profileGenderKey, null);
        String savedEmail = profilePrefs.getString(AppConstants.profileEmailKey, null);
        String savedAddress = profilePrefs.getString(AppConstants.profileAddressKey, null);
        String savedImage = profilePrefs.getString(AppConstants.profileFilenameKey, null);

        // Only a stored empty string shows the placeholder. A missing key gives null, fails the
        // first test and falls to the else branch. The mobile, email and address checks below
        // follow the same pattern.
        if (savedName != null && savedName.isEmpty()) {
            nameView.setText("Name");
        } else {
            nameView.setText(savedName);
        }

        // Gender shows its placeholder for a missing key too.
        if (savedGender == null || savedGender.isEmpty()) {
            genderView.setText("Gender");
        } else {
            assert savedGender != null;
            // Gender is stored as a code: "1" shows Male, and any other non-empty value, for
            // example "2" or "0", shows Female.
            if (savedGender.equals("1")) {
                genderView.setText("Male");
            } else {
                genderView.setText("Female");
            }
        }
        if (savedMobile != null && savedMobile.isEmpty()) {
            mobileView.setText("Mobile Number");
        } else {
            // The stored number is shown after a +91- prefix, so 12345 displays as +91-12345.
            mobileView.setText("+91-" + savedMobile);
        }
        if (savedEmail != null && savedEmail.isEmpty()) {
            emailView.setText("Email ID");
        } else {
            emailView.setText(savedEmail);
        }

        if (savedAddress != null && savedAddress.isEmpty()) {
            addressView.setText("Address");
        } else {
            addressView.setText(savedAddress);
        }

        // Because && binds tighter than ||, the placeholder drawable is used when the stored image
        // is exactly "localname" or when there is no connection. For example, when offline with a
        // URL saved, the placeholder still shows.
        if (savedImage != null && savedImage.equals("localname") || !isNetworkAvailable()) {
            userImageView.setImageResource(R.drawable.profile_white);
        } else {
            // Otherwise savedImage is passed to the Picasso.with(...) chain with the application context
            // and shown in userImageView.
            Picasso.with(getActivity().getApplicationContext()).load(savedImage).into(userImageView);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // check if the request code is same as what is passed  here it is 2
        if (requestCode == 2) {
            profileUpdated = 2;
            populateProfile();
            if (profileUpdated == 2) {
                // navActivity is assigned in onAttach(Context). Besides this fragment's views, the
                // activity's profile image is reloaded too.
                navActivity.loadProfileImage();
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host is not a NavigationActivity;
        // onActivityResult later uses this reference.
        navActivity = (NavigationActivity) context;
    }

    // MENU OPTIONS

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first replaces the activity's menu items with the fragmentmenu_bill items while
        // this fragment shows.
        menu.clear();
        inflater.inflate(R.menu.fragmentmenu_bill, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_billtag:
                android.support.v4.app.Fragment billsFragment = new BillsFragment();
                // Replaces the fragment in nav_rel_layout with a new BillsFragment without adding
                // the change to the back stack; the home item below does the same with
                // HomeFragment.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.nav_rel_layout, billsFragment, billsFragment.getTag())
                        .commit();
                return true;
            case R.id.action_home:
                android.support.v4.app.Fragment homefragment = new HomeFragment();
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.nav_rel_layout, homefragment, homefragment.getTag())
                        .commit();
                return true;
            default:
                // Returning false leaves any other item unhandled here.
                return false;
        }
    }

    ScrollView scrollView;
    TextView nameView;
    Typeface typeface;
    SharedPreferences profilePrefsView;
    ImageView userImageView;
    TextView emailView;
    TextView mobileView;
    TextView addressView;
    Button editButton;
    TextView genderView;
    ImageView userImageView2;
    /**
     * Set to 2 in onActivityResult just before the check that triggers the activity's image
     * reload.
     */
    int profileUpdated;
    NavigationActivity navActivity;
    String accessToken;
    /**
     * Opened in populateProfile on the same MyPrefsProfile file as profilePrefsView.
     */
    SharedPreferences profilePrefs;
}
