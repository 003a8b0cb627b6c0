/*
 * Shows a screen with two actions, sharing the app's store link and opening the terms screen, and
 * swaps in the bills or home fragment from its options menu. onCreateView sets the host's toolbar
 * title, wires both buttons, applies one asset font and enables the menu. Each menu item replaces
 * the content of nav_rel_layout with a new fragment.
 */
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
 * Screen with share and terms buttons. getActivity() is cast to NavigationActivity, so this fragment must be
 * hosted by one.
 */
public class OthersFragment extends android.support.v4.app.Fragment {

    /**
     * Share App
     **/
    private void shareApp() {

        // Builds an implicit ACTION_SEND intent of plain-text type carrying the store link as
        // EXTRA_TEXT; the chooser titled "Share Via" lets the user pick any app that accepts it.
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.drararel.saravanastores");
        startActivity(Intent.createChooser(sendIntent, "Share Via"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((NavigationActivity) getActivity()).toolbarTitle.setText(getResources().getString(R.string.title_activity_other));
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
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
                Intent termsnandConditionsIntent = new Intent(getActivity(),TermsnadConditionsActivity.class);
                startActivity(termsnandConditionsIntent);
            }
        });

        TextView sharingTextView = (TextView)rootView.findViewById(R.id.sharingTextView) ;

        String fontname = getString(R.string.SS_fontname);
        // The font file is read from assets as fonts/<SS_fontname>.ttf, and this one Typeface is
        // shared by both buttons and the sharing text.
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(),"fonts/"+ fontname+ ".ttf");
        shareButton.setTypeface(typeface);
        termsAndConditionsButton.setTypeface(typeface);
        sharingTextView.setTypeface(typeface);

        // Without this call the options menu callbacks below are never invoked for this fragment.
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops the items already in the menu, so only the fragmentmenu_bill items
        // show while this fragment is active.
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
                // Replaces whatever fragment sits in nav_rel_layout with a new BillsFragment; the
                // transaction is not added to the back stack.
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
                // Returning false leaves any other item to other handlers.
                return false;
        }
    }
}
