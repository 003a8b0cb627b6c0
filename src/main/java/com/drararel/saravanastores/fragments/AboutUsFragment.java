/*
 * Shows a static about page from the app's assets in a WebView and sets the host's toolbar title.
 * It swaps in its own options menu, and on the home or bill-tag action it replaces the content of
 * nav_rel_layout with a new HomeFragment or BillsFragment. The host must be NavigationActivity,
 * because onCreateView casts its activity to that type.
 */
package com.drararel.saravanastores.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.drararel.saravanastores.Activity.NavigationActivity;
import com.drararel.saravanastores.R;

public class AboutUsFragment extends Fragment {

    public AboutUsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ((NavigationActivity) getActivity()).toolbarTitle.setText(getResources().getString(R.string.title_activity_about));
        // Inflate the layout for this fragment
        View aboutLayout = inflater.inflate(R.layout.fragment_aboutus, container, false);

        WebView webView = (WebView) aboutLayout.findViewById(R.id.pageInfo);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("file:///android_asset/aboutus/aboutusnew.html");
        setHasOptionsMenu(true);
        return aboutLayout;


    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first removes items added by the host or by earlier fragments before this
        // screen's menu is inflated.
        menu.clear();
        inflater.inflate(R.menu.fragmentmenu_bill, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays null only on the default path, which returns before commit is reached.
        FragmentTransaction ft = null;
        switch (item.getItemId()) {
            case R.id.action_home:
                Fragment homeFragment = new HomeFragment();
                ft = getActivity().getSupportFragmentManager().beginTransaction();
                // getTag() is null for a fragment that has not been added yet, so the replacement
                // carries no tag.
                ft.replace(R.id.nav_rel_layout, homeFragment, homeFragment.getTag());
                break;
            case R.id.action_billtag:
                Fragment billsFragment = new BillsFragment();
                ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.nav_rel_layout, billsFragment, billsFragment.getTag());
                break;
            default:
                return false;
        }
        // No back-stack entry is added, so Back does not return to this page.
        ft.commit();
        return true;
    }


}
