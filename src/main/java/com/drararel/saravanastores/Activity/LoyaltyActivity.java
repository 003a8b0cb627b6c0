/*
 * Shows a loyalty screen with two tabs, BALANCE and REDEEMED, whose pages come from a
 * TabPagerAdapter in a ViewPager, under a toolbar whose title uses the custom font. Swiping moves
 * the tab strip, and tapping a tab moves the pager. When LoyaltyFragment.claimCompleted is 1 and
 * REDEEMED is picked, a new adapter replaces the old one so the pages are built again. The menu's
 * home item closes the screen, and its bill-tag item opens TagBillsActivity and closes this one.
 */
package com.drararel.saravanastores.Activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.drararel.saravanastores.R;
import com.drararel.saravanastores.adapters.TabPagerAdapter;
import com.drararel.saravanastores.fragments.LoyaltyFragment;

public class LoyaltyActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loyalty);

        String font = "fonts/" + getString(R.string.SS_fontname) + ".ttf";
        Typeface typeface = Typeface.createFromAsset(getAssets(), font);

        // Toolbar title actions
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The title goes into a TextView inside the toolbar so it can use the custom font; the
        // built-in title is turned off below.
        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setTypeface(typeface);
        toolbarTitle.setText(R.string.title_activity_loyalty);

        // Actionbar setup
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        final TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText("BALANCE"));
        tabLayout.addTab(tabLayout.newTab().setText("REDEEMED"));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);


        final ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        // The page count is the tab count, 2 here, so the pages and tabs line up by index.
        final TabPagerAdapter adapter = new TabPagerAdapter
                (getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);

        // This keeps the tab strip in step with swipes; the tab listener below handles the other
        // direction.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                // Example: with claimCompleted at 1, tapping tab 1 installs a new adapter.
                // setCurrentItem is called again because a new adapter would otherwise show page
                // 0. The flag is not reset here, so every later tap on tab 1 rebuilds the pages.
                if (LoyaltyFragment.claimCompleted == 1 && tab.getPosition() == 1) {
                    final TabPagerAdapter adapter = new TabPagerAdapter
                            (getSupportFragmentManager(), tabLayout.getTabCount());
                    viewPager.setAdapter(adapter);
                    viewPager.setCurrentItem(tab.getPosition());
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.fragmentmenu_bill, menu);
        // Setting home actionbar with back arrow
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {

            case R.id.action_home:
                finish();
                return true;

            case R.id.action_billtag:
                Intent intent = new Intent(this, TagBillsActivity.class);
                startActivity(intent);
                finish();
                return true;
        }

        // Items that are not handled return false without being passed to super.
        return false;
    }

}
