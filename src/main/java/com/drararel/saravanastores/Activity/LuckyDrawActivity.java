/*
 * Lists the contests open to the logged-in customer and reports the result of joining one.
 * onCreate checks the network first. When connected, it loads the contest layout, reads the
 * customer ID from UserLoginDetails and calls loadContests. Otherwise it shows a no-internet
 * layout with a toolbar built in code. ContestFetchTask builds a timestamped, hashed query on a
 * background thread, adds each contest to the list on the UI thread, or shows a no-contest message
 * with a retry Snackbar that calls loadContests again. The static participateListener reaches the
 * screen through activeActivity, shows the outcome and restarts the screen so the list is fetched
 * again.
 */
package com.drararel.saravanastores.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.drararel.saravanastores.ApiClient;
import com.drararel.saravanastores.AppConstants;
import com.drararel.saravanastores.Model.ParticipateResponse;
import com.drararel.saravanastores.Model.UserLoginDetails;
import com.drararel.saravanastores.NetworkUtils;
import com.drararel.saravanastores.R;
import com.drararel.saravanastores.adapters.ContestListAdapter;
import com.drararel.saravanastores.api.ExpiringJsonBuilder;
import com.drararel.saravanastores.api.HashHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LuckyDrawActivity extends AppCompatActivity {

    /**
     * Read from UserLoginDetails; sent both in the query string and inside the hashed JSON.
     */
    int customerId;
    String accessToken;
    Typeface typeface;
    /**
     * Builds the JSON string that is hashed to produce the hashkey query parameter.
     */
    ExpiringJsonBuilder contestRequestHelper;
    HashHelper hashUtils;
    ListView contestListView;
    /**
     * Each entry is a map keyed by the server's field names. The adapter shows this same list, and
     * it is changed only on the UI thread.
     */
    ArrayList<HashMap<String, String>> contestList = new ArrayList<>();
    ContestListAdapter contestAdapter;
    RelativeLayout noContestLayout;
    TextView noContestTextView;

    /**
     * Tapping the action calls loadContests, which starts a new fetch task if the network is still
     * up.
     */
    private void showRetrySnackbar(String message) {
        Snackbar.make(findViewById(R.id.activity_lucky_draw), message, Snackbar.LENGTH_LONG)
                .setAction(R.string.snackbar_tryagain, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadContests();
                    }
                })
                .setActionTextColor(getResources().getColor(R.color.white))
                .show();
    }

    /**
     * Finishes the stored screen and starts a new instance from it, whose onCreate fetches the
     * contests again. activeActivity is set only in the connected branch of onCreate.
     */
    public static void restartActivity(){
        activeActivity.finish();
        activeActivity.startActivity(new Intent(activeActivity, LuckyDrawActivity.class));

    }

    // Listener for participating response
    public static Response.Listener<ParticipateResponse> participateListener = new Response.Listener<ParticipateResponse>() {
        @Override
        public void onResponse(ParticipateResponse response) {
            Log.d("Lazzy", "onResponse:" + response);
            Snackbar snackbar;

            // Success needs both a clear error flag and status 200; any other reply shows the
            // server's message instead.
            if (!response.isError() && response.getStatus() == 200) {
                snackbar = Snackbar.make(activeActivity.findViewById(R.id.activity_lucky_draw),
                        "Successfully you are participated in the Contest", Snackbar.LENGTH_LONG);
            }
            else {
                snackbar = Snackbar.make(activeActivity.findViewById(R.id.activity_lucky_draw),
                        response.getMessage(), Snackbar.LENGTH_LONG);
            }

            snackbar.setDuration(3000).show();
            // The restart rebuilds the screen, so the list is loaded again with the entry just
            // made.
            restartActivity();
        }
    };
    /**
     * Static so the static listener and restartActivity can reach the current screen; it is
     * assigned only when the contest layout is loaded.
     */
    static Activity activeActivity;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String font = "fonts/" + getString(R.string.SS_fontname) + ".ttf";
        typeface = Typeface.createFromAsset(getAssets(), font);
        hashUtils = new HashHelper();
        contestRequestHelper = new ExpiringJsonBuilder();

        // The network is checked once here to choose the layout. The views used by the fetch task
        // and showNoContests exist only in the contest layout.
        if (NetworkUtils.isNetworkAvailable(this)){
            setContentView(R.layout.activity_lucky_draw);
            // The adapter is given contestList itself; later adds followed by notifyDataSetChanged
            // update the view.
            contestAdapter = new ContestListAdapter(LuckyDrawActivity.this, contestList, typeface);
            customerId = UserLoginDetails.get(this).getCustomerID();
            accessToken = UserLoginDetails.get(this).getAccessToken();
            contestListView = (ListView)findViewById(R.id.contestList);
            noContestLayout = (RelativeLayout)findViewById(R.id.noContestFoundRelativeLayout);
            noContestTextView = (TextView)findViewById(R.id.noContestTextView) ;
            noContestTextView.setTypeface(typeface);
            contestListView.setAdapter(contestAdapter);
            // Kept so the static participate listener can reach this screen
            activeActivity = this;

            // Setup ActionBar
            Toolbar toolbar = (Toolbar) findViewById(R.id.contestToolbar);
            TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.contest_toolbar_title);
            toolbarTitle.setTypeface(typeface);
            toolbarTitle.setText(R.string.title_lucky_draw);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            loadContests();
        }
        else {

            setContentView(R.layout.layout_nointernetconnection);
            TextView noInternetMessageTxtView = (TextView)findViewById(R.id.noInternetConnectionTextView);
            noInternetMessageTxtView.setTypeface(typeface);

            // A toolbar built in code, 100 pixels high and inserted at index 0 so it comes first
            // in the no-internet layout. Its title "CONTEST" is shown because the built-in title
            // is not turned off here.
            final Toolbar toolbar = new Toolbar(this);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    100);
            toolbar.setLayoutParams(params);

            toolbar.setPopupTheme(R.style.AppTheme);

            toolbar.setBackgroundColor(getResources().getColor(R.color.white));
            toolbar.setTitle("CONTEST");
            toolbar.setVisibility(View.VISIBLE);
            RelativeLayout layout = (RelativeLayout)findViewById(R.id.layout_nointernetconnection);

            layout.addView(toolbar, 0);
            setSupportActionBar(toolbar);

        }


    }

    /**
     * Shows a progress dialog on the UI thread, does the network call and parsing in the
     * background, then dismisses the dialog in onPostExecute.
     */
    class ContestFetchTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(LuckyDrawActivity.this);
            progressDialog.setTitle("Please Wait...");
            progressDialog.setMessage("Loading...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {

            // The same timestamp goes into the hashed JSON and into the expiresIn query parameter.
            // The hash is the SHA-256 hex of the JSON built from it and the customerID.
            String timestamp = Long.toString( hashUtils.currentTimeSeconds() );
            final JSONObject response;
            String hash = contestRequestHelper.buildJson(timestamp,
                    "customerID",
                    String.valueOf(customerId));
            hash = hashUtils.sha256Hex( hash );


            String url = AppConstants.BASE_URL;


            // Example: for customer 42 the query is
            // customerID=42&expiresIn=<timestamp>&hashkey=<hash>.
            url += "customer/showAllContest?customerID="+customerId+"&expiresIn="+timestamp+"&hashkey="+hash;
            // A null result is handled in the "Server Busy" branch below.
            response = ApiClient.fetchJson(url);

            try {
                if(response != null) {
                    // An empty object adds nothing and shows no message; only the progress dialog
                    // is dismissed.
                    if (response.length() > 0) {
                        int status = response.getInt("status");
                        if (status == 200) {
                            JSONArray contests = response.optJSONArray("response");
                            int length = contests.length();
                            // An empty array adds nothing and shows no message.
                            if(length > 0)
                            {
                            for (int i = 0; i < length; i++) {
                                final HashMap<String, String> contestItem = new HashMap<>();
                                JSONObject jsonObject = contests.getJSONObject(i);
                                // getString throws if a field is missing, which ends the loop at
                                // the catch below; items already posted stay in the list.
                                String id = jsonObject.getString("ContestEntryID");
                                String entryStatus = jsonObject.getString("EntryStatus");
                                String name = jsonObject.getString("ContestName");
                                String description = jsonObject.getString("ContestDescription");
                                String validTo  =jsonObject.getString("ContestValidTo");
                                String validFrom  =jsonObject.getString("ContestValidFrom");
                                String billValue = jsonObject.getString("ContestMinBillValue");
                                String entryCount = jsonObject.getString("ContestCount");


                                contestItem.put("ContestEntryID", id);
                                contestItem.put("EntryStatus", entryStatus);
                                contestItem.put("ContestName", name);
                                contestItem.put("ContestDescription", description);
                                contestItem.put("ContestMinBillValue", billValue);
                                // The dates keep only the part before the first "T", so
                                // "YYYY-MM-DDThh:mm:ss" becomes "YYYY-MM-DD".
                                contestItem.put("ContestValidFrom",validFrom.split("T")[0]);
                                contestItem.put("ContestValidTo",validTo.split("T")[0]);
                                contestItem.put("ContestCount", entryCount);

                                // The adapter's list changes on the UI thread only, and the
                                // list view is told at once.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        contestList.add(contestItem);
                                        contestAdapter.notifyDataSetChanged();
                                    }
                                });
                            }
                        }

                        }
                        else {

                            // Status 498 is reported as a timed-out request, with the server's
                            // "message" text in the retry Snackbar.
                            if(status == 498){
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        noContestTextView.setText("Sorry your request time out");
                                                showNoContests();
                                        try {
                                            // response is final so this runnable can read it. If
                                            // there is no "message" field, the error is printed
                                            // and no Snackbar is shown.
                                            showRetrySnackbar(response.getString("message"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });

                            }
                            else  if(status == 201)
                            {
                                    // Status 201 and every other status show the same not-eligible
                                    // text and "No Contest found".
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            noContestTextView.setText("You’re not eligible for any contests right now. \n Please tag your bills to unlock the contests \n which are eligible for your bill value.");
                                            showNoContests();
                                            showRetrySnackbar("No Contest found");
                                        }
                                    });

                            }
                            else
                            {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        noContestTextView.setText("You’re not eligible for any contests right now. \n Please tag your bills to unlock the contests \n which are eligible for your bill value.");
                                        showNoContests();
                                        showRetrySnackbar("No Contest found");
                                    }
                                });
                            }
                    }
                    }
                }
                else {
                    // A null fetch result is reported as the server being busy.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            noContestTextView.setText("Server Busy Try after some Time.");
                            showNoContests();
                            showRetrySnackbar("Server Busy");
                        }
                    });
                }


            } catch (JSONException e) {
                // A parse error only logs; doInBackground still returns normally, so onPostExecute
                // still dismisses the dialog.
                Log.e("log_tag", "Error parsing data " + e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.dismiss();

            // An extra refresh; each add has already notified the adapter on the UI thread.
            if (contestList.size() > 0)
                contestAdapter.notifyDataSetChanged();
        }

    }

    /**
     * If the connection has dropped, the whole screen switches to the no-internet layout and no
     * task is started.
     */
    private void loadContests() {
        if(NetworkUtils.isNetworkAvailable(this))
            new ContestFetchTask().execute();
        else{
            setContentView(R.layout.layout_nointernetconnection);
            TextView noInternetMessageTxtView = (TextView)findViewById(R.id.noInternetConnectionTextView);
            noInternetMessageTxtView.setTypeface(typeface);

        }
    }

    /**
     * Shows the no-contest layout and registers it as the list's empty view, so it stays visible
     * while contestList is empty.
     */
    private void showNoContests() {
        noContestLayout.setVisibility(View.VISIBLE);
        contestListView.setEmptyView(this.findViewById(R.id.noContestFoundRelativeLayout));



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
        // End actionbar setting


        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.action_home:
                finish();
                return true;

            case R.id.action_billtag:
                Intent intent = new Intent(this, TagBillsActivity.class);
                startActivity(intent);
                finish();
                return true;
            // The up arrow, enabled in onCreateOptionsMenu, is handled like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        // Items not handled here are passed on to the superclass.
        return super.onOptionsItemSelected(item);
    }

}
