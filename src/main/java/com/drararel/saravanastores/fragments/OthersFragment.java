package com.drararel.saravanastores.fragments;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drararel.saravanastores.R;
import com.drararel.saravanastores.Activity.NavigationActivity;
import com.drararel.saravanastores.Activity.TermsnadConditionsActivity;

/**
 * Screen with share and terms buttons. j() is cast to NavigationActivity, so this fragment must be
 * hosted by one.
 */
public class OthersFragment extends android.support.v4.a.i {

    /**
     * Share App
     **/
    private void shareApp() {

        // Sends the store link as plain text. The chooser makes the user pick the target app every
        // time, titled "Share Via".
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.drararel.saravanastores");
        a(Intent.createChooser(sendIntent, "Share Via"));
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((NavigationActivity) j()).toolbarTitle.setText(k().getString(R.string.title_activity_other));
        RelativeLayout rootView =(RelativeLayout) inflater.inflate(R.layout.activity_others,container,false);
        Button shareButton = (Button) rootView.findViewById(R.id.shareButton);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareApp();
            }
        });
        final Button termsAndConditionsButton = (Button)rootView.findViewById(R.id.termsandConditionsButton);
        termsAndConditionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent termsnandConditionsIntent = new Intent(j(),TermsnadConditionsActivity.class);
                a(termsnandConditionsIntent);
            }
        });

        TextView sharingTextView = (TextView)rootView.findViewById(R.id.sharingTextView) ;

        String fontname = a(R.string.SS_fontname);
        // The font is read from assets/fonts/<name>.ttf, where name is the SS_fontname string. If
        // that asset is missing, createFromAsset throws and the exception leaves this method.
        Typeface typeface = Typeface.createFromAsset(j().getAssets(),"fonts/"+ fontname+ ".ttf");
        shareButton.setTypeface(typeface);
        termsAndConditionsButton.setTypeface(typeface);
        sharingTextView.setTypeface(typeface);

        d(true);
        return rootView;
    }

    @Override
    public void a(Menu menu, MenuInflater inflater) {
        // Clearing first stops items added earlier by the activity or another fragment from
        // staying beside this menu.
        menu.clear();
        inflater.inflate(R.menu.fragmentmenu_bill, menu);
        super.a(menu, inflater);
    }

    @Override
    public boolean a(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Both items replace whatever fragment is in nav_rel_layout. Returning true marks the
            // selection handled; false leaves it to other handlers.
            case R.id.action_billtag:
                android.support.v4.a.i billsFragment = new BillsFragment();
                j().e().a()
                        .a(R.id.nav_rel_layout, billsFragment, billsFragment.g())
                        .c();
                return true;
            case R.id.action_home:
                android.support.v4.a.i homefragment = new HomeFragment();
                j().e().a()
                        .a(R.id.nav_rel_layout, homefragment, homefragment.g())
                        .c();
                return true;
            default:
                return false;
        }
    }
}
