/*
 * Shows a static help and contact screen. onCreateView sets the toolbar title through
 * NavigationActivity, inflates the layout and applies one font loaded from assets to every text
 * view. The options menu offers the same bill and home navigation as the feedback screen,
 * replacing the content container.
 */
package com.drararel.saravanastores.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drararel.saravanastores.Activity.NavigationActivity;
import com.drararel.saravanastores.R;

/**
 * It has no state beyond the view references bound in onCreateView.
 */
public class HelpFragment extends Fragment{

    /**
     * These references are kept only so the font can be applied; nothing else reads them.
     */
    TextView storeNameTextView;
    TextView storeSloganTextView;
    TextView tnagarLocationText;
    TextView tnagarMobileText;
    TextView purasawakkamLocationText;
    TextView purasawakkamMobileText;
    TextView chrompetLocationText;
    TextView chrompetMobileText;
    TextView webLinkText;
    TextView versionText;
    TextView porurLocationText;
    TextView porurMobileText;
    TextView tollFreeText;

    /**
     * Every view must be bound before the font loop below. If an id is missing from the layout,
     * findViewById returns null and setTypeface throws.
     */
    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        ((NavigationActivity)getActivity()).toolbarTitle.setText(getResources().getString(R.string.title_activity_help));

        View rootView = inflater.inflate(R.layout.fragment_help, container, false);

        storeNameTextView = (TextView) rootView.findViewById(R.id.storeNameTextView);
        storeSloganTextView = (TextView) rootView.findViewById(R.id.storeSloganTextView);
        tnagarLocationText = (TextView) rootView.findViewById(R.id.tnagarLocationTextView);
        tnagarMobileText = (TextView) rootView.findViewById(R.id.tnagarMobileTextView);
        purasawakkamLocationText = (TextView) rootView.findViewById(R.id.purasawakkamLocationTextView);
        purasawakkamMobileText = (TextView) rootView.findViewById(R.id.purasawakkamMobileTextView);
        chrompetLocationText = (TextView) rootView.findViewById(R.id.chrompetLocationTextView);
        chrompetMobileText = (TextView) rootView.findViewById(R.id.chrompetMobileTextView);
        webLinkText = (TextView) rootView.findViewById(R.id.weblinkTextView);
        versionText = (TextView) rootView.findViewById(R.id.versionTextView);
        tollFreeText = (TextView) rootView.findViewById(R.id.tollfree);
        porurLocationText = (TextView) rootView.findViewById(R.id.porurLocationTextView);
        porurMobileText = (TextView) rootView.findViewById(R.id.porurMobileTextView);

        // The font path is built from a string resource, as in the feedback screen; the same asset
        // name is used on both screens.
        String fontName = "fonts/" + getString(R.string.SS_fontname) + ".ttf";
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), fontName);

        storeNameTextView.setTypeface(typeface);
        storeSloganTextView.setTypeface(typeface);
        tnagarLocationText.setTypeface(typeface);
        tnagarMobileText.setTypeface(typeface);
        purasawakkamLocationText.setTypeface(typeface);
        purasawakkamMobileText.setTypeface(typeface);
        chrompetLocationText.setTypeface(typeface);

        chrompetMobileText.setTypeface(typeface);
        webLinkText.setTypeface(typeface);
        versionText.setTypeface(typeface);
        tollFreeText.setTypeface(typeface);
        porurLocationText.setTypeface(typeface);
        porurMobileText.setTypeface(typeface);

        // Needed so this fragment's menu callbacks run.
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // Clears any existing items so the bill menu replaces them rather than adding to them.
        menu.clear();
        inflater.inflate(R.menu.fragmentmenu_bill, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Fragment myFragment = null;
        // The transaction is begun even when no item matches; it is committed only in the two
        // handled cases.
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

        switch (item.getItemId()) {
            case R.id.action_billtag:
                myFragment = new BillsFragment();
                // With no back-stack entry, pressing Back after this replacement does not bring
                // the help screen back.
                transaction.replace(R.id.nav_rel_layout, myFragment, myFragment.getTag()).commit();
                return true;
            case R.id.action_home:
                myFragment = new HomeFragment();
                transaction.replace(R.id.nav_rel_layout, myFragment, myFragment.getTag()).commit();
                return true;
            default:
                break;
        }
        // Unmatched items fall through so other handlers can process them.
        return false;
    }

}
