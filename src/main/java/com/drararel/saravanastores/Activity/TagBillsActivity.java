/*
 * Screen that hosts BillsFragment under an action bar title drawn in a custom font. onCreate
 * checks connectivity once. With a connection it places a BillsFragment in the activity_tag_bills
 * container; without one it shows a Snackbar and swaps to the no-internet layout. onActivityResult
 * reacts to request code 1 by replacing the fragment with a fresh BillsFragment or showing a
 * scanned barcode, and the menu handlers close the screen or go back.
 */
package com.drararel.saravanastores.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;
import com.drararel.saravanastores.R;
import com.drararel.saravanastores.fragments.BillsFragment;
import com.drararel.saravanastores.utils.CustomTypefaceSpan;

public class TagBillsActivity extends AppCompatActivity {

    public static final String TAG = "TagBillsActivity";

    /**
     * Returns true only when an active network exists and is connected; a null active network
     * counts as offline.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        boolean isAvailable = false;
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            isAvailable = true;
        }
        return isAvailable;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 is handled. RESULT_OK adds a fresh BillsFragment; the scanner's
        // SUCCESS (0) shows the scanned barcode.
        if(requestCode == 1) {
            if(resultCode == Activity.RESULT_OK) {
                BillsFragment fragment = new BillsFragment();
                FragmentManager fragmentManager = this.getSupportFragmentManager();
                // replace discards whatever fragment the container holds, so the bill list is
                // rebuilt from a new fragment instance when the returning activity reports
                // success.
                fragmentManager.beginTransaction().replace(R.id.activity_tag_bills, fragment, fragment.getTag()).commit();
            } else {
                if (requestCode == 1) {
                    // Because RESULT_OK is -1, this branch sees all other codes. A code of 0 with
                    // non-null data shows the barcode's displayValue in a long toast; any other
                    // code is passed to super a second time.
                    if (resultCode == CommonStatusCodes.SUCCESS) {
                        if (data != null) {
                            Barcode barcode = data.getParcelableExtra("Barcode");
                            Toast.makeText(this, "Scanned: " + barcode.displayValue, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        super.onActivityResult(requestCode, resultCode, data);
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag_bills);
        final String SS_fontname = getString(R.string.SS_fontname);
        // Font asset path built from a string resource, e.g. a name of abc gives fonts/abc.ttf;
        // the same file is loaded twice, once for the title and once for the no-internet text.
        String SS_font = "fonts/" + SS_fontname + ".ttf";
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));
        Spannable title1 = null;
        Typeface tf_title = Typeface.createFromAsset(getAssets(), SS_font);
        title1 = new SpannableStringBuilder(getResources().getString(R.string.title_label_mybills));
        // The span covers the whole title, from index 0 to its length.
        title1.setSpan(new CustomTypefaceSpan("", tf_title), 0, title1.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        actionBar.setTitle(title1);
        Typeface tf = Typeface.createFromAsset(getAssets(), SS_font);

        // Connectivity is checked only here; onResume does not recheck, so the screen stays on the
        // no-internet layout until the activity is recreated.
        if (!isNetworkAvailable()) {
            Snackbar.make(findViewById(R.id.activity_tag_bills), "Internet Connection Not Available", Snackbar.LENGTH_LONG).setDuration(3000).show();
            // Replacing the content view removes the activity_tag_bills container, so no fragment
            // is added on this path.
            setContentView(R.layout.layout_nointernetconnection);
            TextView view = (TextView) findViewById(R.id.noInternetConnectionTextView);
            view.setTypeface(tf);
        } else {
            BillsFragment fragment = new BillsFragment();
            FragmentManager fragmentManager = this.getSupportFragmentManager();
            fragmentManager.beginTransaction().replace(R.id.activity_tag_bills, fragment, fragment.getTag()).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.fragmentmenu_home, menu);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Unhandled item IDs return false without calling super.
        switch (id) {
            case R.id.action_billhome:
                finish();
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;

        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
