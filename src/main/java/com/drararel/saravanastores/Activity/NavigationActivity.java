/*
 * Runs the main screen: a navigation drawer whose menu swaps fragments into the nav_rel_layout
 * container, with HomeFragment as the start and fallback page. onCreate commits the home fragment
 * first, then sets up the toolbar and drawer toggle. It applies the asset font to the toolbar,
 * header and every menu title, and fills the drawer header from two SharedPreferences files
 * written during login. Each drawer selection replaces the container content and sets
 * isRootFragment, which onBackPressed reads to choose between leaving the activity and going back
 * to home. onDestroy empties the app's cache directory.
 */
package com.drararel.saravanastores.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.drararel.saravanastores.AppConstants;
import com.drararel.saravanastores.NetworkUtils;
import com.drararel.saravanastores.R;
import com.drararel.saravanastores.utils.CustomTypefaceSpan;
import com.drararel.saravanastores.fragments.AboutUsFragment;
import com.drararel.saravanastores.fragments.BillsFragment;
import com.drararel.saravanastores.fragments.FeedbackFragment;
import com.drararel.saravanastores.fragments.HelpFragment;
import com.drararel.saravanastores.fragments.HomeFragment;
import com.drararel.saravanastores.fragments.MyStoresFragment;
import com.drararel.saravanastores.fragments.OthersFragment;
import com.drararel.saravanastores.fragments.ProfileFragment;
import com.drararel.saravanastores.fragments.QrCodeFragment;
import com.drararel.saravanastores.fragments.ServiceCentersFragment;

import java.io.File;

public class NavigationActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Set true only by the profile menu branch and false by every other branch; nothing in this
     * class reads it.
     */
    public boolean isProfileSelected;
    /**
     * Public so other code can change the custom toolbar title; it is null until onCreate assigns
     * it.
     */
    public TextView toolbarTitle;
    public NavigationView navigationView;
    /**
     * True while HomeFragment is the shown page; onBackPressed uses it to decide whether back
     * finishes the activity or returns to home.
     */
    public boolean isRootFragment = true;
    public static final String TAG = "NavigationActivity";

    TextView mobileNoView;
    TextView nameView;
    ImageView profileImageView;

    /**
     * Deletes the cache directory itself along with its contents through deleteRecursive; any
     * exception is swallowed, so the caller never learns whether deletion succeeded.
     */
    public static void clearAppCache(Context context) {

        try {
            File cacheDir = context.getCacheDir();
            if (cacheDir != null && cacheDir.isDirectory()) {
                deleteRecursive(cacheDir);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Depth-first delete: children go first because File.delete cannot remove a non-empty
     * directory. For cache/a/b.txt the order is b.txt, then a, then cache. It returns false at the
     * first child that fails, leaving the remaining siblings and the parent in place.
     */
    public static boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory != null && fileOrDirectory.isDirectory())
            for (String child : fileOrDirectory.list())
                if (!deleteRecursive(new File(fileOrDirectory, child)))
                    return false;

        return fileOrDirectory.delete();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation);

        // The font path comes from a string resource; applyFont builds the same path again for
        // every menu item.
        String fontpath = "fonts/"+getString(R.string.SS_fontname)+".ttf";
        Typeface tf = Typeface.createFromAsset(getAssets(), fontpath);

        Fragment fragment;
        FragmentTransaction fragmentTransaction;
        // Home is committed before anything else and isRootFragment is set true, so a back press
        // on the first screen exits instead of reloading home.
        fragment = new HomeFragment();
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // getTag() on a fragment that was just constructed is null, so every fragment in this
        // class is added without a tag and cannot be found by tag later.
        fragmentTransaction.replace(R.id.nav_rel_layout, fragment, fragment.getTag());
        fragmentTransaction.commit();
        isRootFragment = true;


        Toolbar toolback = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) toolback.findViewById(R.id.toolbar_title);
        toolbarTitle.setTypeface(tf);
        // The title goes into the custom TextView; the built-in action bar title is turned off
        // below so only this text shows.
        toolbarTitle.setText("EXAMPLE MART");
        setSupportActionBar(toolback);

        getSupportActionBar().setDisplayShowTitleEnabled(false);

        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The anonymous toggle hides the soft keyboard both on open and on every slide step, so a
        // keyboard left open by a fragment's text field closes as soon as the drawer starts
        // moving, not only when it is fully open.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolback, R.string.navigation_drawer_open, R.string.navigation_drawer_close){
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

                // Close the keyboard
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(
                        drawerView.getWindowToken(), 0);

            }
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);

            }
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);

                // Close the keyboard
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(
                        drawerView.getWindowToken(), 0);
            }
        };
        drawer.addDrawerListener(toggle);
        // syncState makes the toolbar's drawer icon match whether the drawer is currently open.
        toggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);


        // Index 0 is the first header view declared for the NavigationView; the three header
        // widgets are looked up inside it rather than in the activity layout.
        View headerLayout = navigationView.getHeaderView(0);
        mobileNoView = (TextView) headerLayout.findViewById(R.id.mobile_no_nav);
        profileImageView = (ImageView) headerLayout.findViewById(R.id.profile_image);
        nameView = (TextView) headerLayout.findViewById(R.id.name_nav);

        mobileNoView.setTypeface(tf);
        nameView.setTypeface(tf);

        // The font is applied to top-level items and to one level of submenu items; items nested
        // deeper are not reached by this loop.
        Menu m = navigationView.getMenu();
        for (int i = 0; i < m.size(); i++) {
            MenuItem mi = m.getItem(i);

            //for submenu item
            SubMenu subMenu = mi.getSubMenu();
            if (subMenu != null && subMenu.size() > 0) {
                for (int j = 0; j < subMenu.size(); j++) {
                    MenuItem subMenuItem = subMenu.getItem(j);
                    applyFont(subMenuItem);
                }
            }

            //the method we have create in activity
            applyFont(mi);
        }

        // Login data comes from "saravanaslogin" (the "number" key written by
        // OtpActivity.saveLoginAndNavigate) and the profile filename from "MyPrefsProfile"
        // (written by OtpActivity.requestProfile).
        SharedPreferences logindetails = getSharedPreferences("saravanaslogin", Context.MODE_PRIVATE);
        String loginnumber = logindetails.getString("number", null);
        SharedPreferences prefrencesProfile = getApplication().getSharedPreferences("MyPrefsProfile", MODE_PRIVATE);
        String profilenameString = prefrencesProfile.getString(AppConstants.profileFilenameKey, null);


        // A remote image is loaded through Picasso only when a filename is stored, the network is
        // up and the value is not "localname"; every other case shows the bundled profile_white
        // drawable.
        if (profilenameString != null && NetworkUtils.isNetworkAvailable(NavigationActivity.this)) {
            if (!profilenameString.equals("localname")) {
                Picasso.with(NavigationActivity.this).load(profilenameString).into(profileImageView);
            }else {
                profileImageView.setImageResource(R.drawable.profile_white);
            }
        } else {
            profileImageView.setImageResource(R.drawable.profile_white);
        }

        // The number is read a second time with a default, but this branch runs only when it was
        // already non-null. For a stored 9876543210 the header shows "+91-9876543210". nameView is
        // only cleared here and is not otherwise filled in this method.
        if (loginnumber != null) {
            String mobilenumber = logindetails.getString("number", "No name defined");
            mobileNoView.setText("+91-" + mobilenumber);
        } else {
            mobileNoView.setText("");
            nameView.setText("");
        }

    }

    /**
     * Wraps the whole title in a SpannableString with a CustomTypefaceSpan from index 0 to its
     * length. The typeface is loaded from assets again on each call, so once per menu item.
     */
    private void applyFont(MenuItem menuItem) {

        String fontpath = "fonts/"+getString(R.string.SS_fontname)+".ttf";
        Typeface tf=Typeface.createFromAsset(getAssets(),fontpath);

        SpannableString spannableString = new SpannableString(menuItem.getTitle());
        spannableString.setSpan(new CustomTypefaceSpan("" , tf), 0 , spannableString.length() , Spannable.SPAN_INCLUSIVE_INCLUSIVE );
        menuItem.setTitle(spannableString);

    }


    /**
     * The cache is emptied every time this activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            //this delete's app's internal cache data
            clearAppCache(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Re-reads the stored profile filename and refreshes the header image. Unlike onCreate, it
     * leaves the current image untouched when no filename is stored or the network is down.
     */
    public void loadProfileImage() {
        SharedPreferences prefrencesProfile = getApplication().getSharedPreferences("MyPrefsProfile", MODE_PRIVATE);
        String profilenameString = prefrencesProfile.getString(AppConstants.profileFilenameKey, null);

        if (profilenameString != null && NetworkUtils.isNetworkAvailable(NavigationActivity.this)) {
            if (!profilenameString.equals("localname")) {

                Picasso.with(NavigationActivity.this).load(profilenameString).into(profileImageView);

            } else {
                    profileImageView.setImageResource(R.drawable.profile_white);

            }
        }
    }

    /**
     * Back first closes an open drawer. On the home page it falls through to the default
     * behaviour. Otherwise it commits a new HomeFragment, because no transaction in this class is
     * added to the back stack, so there is nothing to pop.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
        }
        else if(isRootFragment) {
            super.onBackPressed();
        }else {
            Fragment fragment = new HomeFragment();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.nav_rel_layout, fragment, fragment.getTag());
            fragmentTransaction.commit();
            isRootFragment = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Each matched branch sets both flags and replaces the container with a newly constructed
     * fragment; an existing instance is never reused.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        Fragment fragment = null;
        FragmentTransaction fragmentTransaction;
        // True is the default left in place when the id matches none of the branches below, in
        // which case the current fragment stays.
        isRootFragment = true;

        if (id == R.id.home) {
            isProfileSelected = false;
            isRootFragment = true;
            fragment = new HomeFragment();
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.nav_rel_layout, fragment, fragment.getTag());
            fragmentTransaction.commit();
        }
        else if (id == R.id.profile) {
            isProfileSelected = true;
            isRootFragment = false;
            fragment = new ProfileFragment();
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.nav_rel_layout, fragment, fragment.getTag());
            fragmentTransaction.commit();

        }  else if (id == R.id.our_stores) {
            isProfileSelected = false;
            isRootFragment = false;
            fragment = new MyStoresFragment();
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.nav_rel_layout, fragment, fragment.getTag());
            fragmentTransaction.commit();
        }
        else if (id == R.id.help) {
            isProfileSelected = false;
            isRootFragment = false;
            fragment = new HelpFragment();
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.nav_rel_layout, fragment, fragment.getTag());
            fragmentTransaction.commit();
        }
        else if (id == R.id.mybill) {
            isProfileSelected = false;
            isRootFragment = false;
            fragment = new BillsFragment();
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.nav_rel_layout, fragment, fragment.getTag());
            fragmentTransaction.commit();
        }
        else if (id == R.id.aboutus) {
            isProfileSelected = false;
            isRootFragment = false;
            fragment = new AboutUsFragment();
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.nav_rel_layout, fragment, fragment.getTag());
            fragmentTransaction.commit();
        }
        else if (id == R.id.feedback) {
            isProfileSelected = false;
            isRootFragment = false;
            fragment = new FeedbackFragment();
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.nav_rel_layout, fragment, fragment.getTag());
            fragmentTransaction.commit();
        }
        else if (id == R.id.serviceCenters) {

            isProfileSelected = false;
            isRootFragment = false;
            fragment = new ServiceCentersFragment();
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.nav_rel_layout, fragment, fragment.getTag());
            fragmentTransaction.commit();

        }
        else if (id == R.id.other) {
            isProfileSelected = false;
            isRootFragment = false;
            fragment = new OthersFragment();
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.nav_rel_layout, fragment, fragment.getTag());
            fragmentTransaction.commit();
        } else if(id == R.id.myqrcode) {
            isProfileSelected = false;
            isRootFragment = false;
            fragment = new QrCodeFragment();
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.nav_rel_layout, fragment, fragment.getTag());
            fragmentTransaction.commit();
        }


        // The drawer closes after any selection; returning true tells NavigationView to show the
        // item as selected.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
}
