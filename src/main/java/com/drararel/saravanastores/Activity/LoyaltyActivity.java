package com.drararel.saravanastores.Activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.e;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.drararel.saravanastores.R;
import com.drararel.saravanastores.adapters.LoyaltyPagerAdapter;
import com.drararel.saravanastores.fragments.LoyaltyFragment;

/**
 * Two tabs, BALANCE and REDEEMED, drive a pager. The pager's page count comes from getTabCount, so
 * the tabs must be added before the adapter is built.
 */
public class LoyaltyActivity extends e {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loyalty);

        String font = "fonts/" + getString(R.string.SS_fontname) + ".ttf";
        Typeface typeface = Typeface.createFromAsset(getAssets(), font);

        // Toolbar title actions
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setTypeface(typeface);
        toolbarTitle.setText(R.string.title_activity_loyalty);

        // Actionbar setup
        a(toolbar);
        f().c(false);

        final TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.a(tabLayout.a().a("BALANCE"));
        tabLayout.a(tabLayout.a().a("REDEEMED"));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);


        final ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        final LoyaltyPagerAdapter adapter = new LoyaltyPagerAdapter
                (e(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);

        viewPager.a(new TabLayout.f(tabLayout));

        tabLayout.setOnTabSelectedListener(new TabLayout.b() {
            @Override
            public void a(TabLayout.e tab) {
                viewPager.setCurrentItem(tab.c());
                // When LoyaltyFragment.claimCompleted is 1 and the page being selected is 1, the
                // adapter is replaced with a fresh one so its pages are rebuilt. The same page is
                // then selected again on the new adapter.
                if (LoyaltyFragment.claimCompleted == 1 && tab.c() == 1) {
                    final LoyaltyPagerAdapter adapter = new LoyaltyPagerAdapter
                            (e(), tabLayout.getTabCount());
                    viewPager.setAdapter(adapter);
                    viewPager.setCurrentItem(tab.c());
                }
            }

            @Override
            public void b(TabLayout.e tab) {
            }

            @Override
            public void c(TabLayout.e tab) {
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.fragmentmenu_bill, menu);
        // Setting home actionbar with back arrow
        if (f() != null) {
            f().b(true);
        }
        f().a(true);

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
                // Finishing here means Back from the tag bills screen does not return to this
                // screen.
                finish();
                return true;
        }

        return false;
    }

}
