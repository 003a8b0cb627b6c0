package com.drararel.saravanastores.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.drararel.saravanastores.R;
import com.drararel.saravanastores.fragments.BillsFragment;

public class DealsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deals);

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // This adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.fragmentmenu_bill, menu);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_home:
                // Home in the menu closes this activity, while the toolbar's back arrow goes
                // through onBackPressed.
                finish();
                return true;
            case R.id.action_billtag:
                // Each tap creates a new BillsFragment inside nav_rel_layout; earlier ones are not
                // reused.
                BillsFragment bfragment = new BillsFragment();
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.nav_rel_layout, bfragment, bfragment.getTag())
                        .addToBackStack(null)
                        .commit();
                return true;
        }


        return super.onOptionsItemSelected(item);
    }

}
