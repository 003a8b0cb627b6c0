/*
 * Shows a customer's point-redemption claims in a list and refreshes the loyalty balance. When a
 * connection exists, onCreateView wires the list to the shared claims rows and starts
 * ClaimsLoadTask through loadClaims; otherwise it shows a no-connection layout. The task signs a
 * request with the current time and the customer ID, then fetches JSON. On status 200 it stores
 * the available points, copies them into LoyaltyFragment and adds one row per claim; other
 * outcomes switch to an empty state with a snackbar. LoyaltyFragment statics are written here, and
 * LoyaltyFragment.showBalance is called when the task ends.
 */
package com.drararel.saravanastores.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.drararel.saravanastores.AppConstants;
import com.drararel.saravanastores.ApiClient;
import com.drararel.saravanastores.R;
import com.drararel.saravanastores.Model.AbstractResponse;
import com.drararel.saravanastores.Model.UserLoginDetails;
import com.drararel.saravanastores.adapters.ApiRequestInfo;
import com.drararel.saravanastores.adapters.ClaimedListAdapter;
import com.drararel.saravanastores.api.ExpiringJsonBuilder;
import com.drararel.saravanastores.api.GenericErrorListener;
import com.drararel.saravanastores.api.HashHelper;
import com.drararel.saravanastores.image.ImageLoaderManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClaimedFragment extends android.support.v4.app.Fragment {

    /**
     * Rows shown by claimsAdapter, each with keys redeemValue, redeemStatus and redeemRequestDate;
     * the list is cleared in onPreExecute and filled through runOnUiThread, so it is only changed
     * on the UI thread.
     */
    ArrayList<HashMap<String, String>> claims = new ArrayList<>();
    ClaimedListAdapter claimsAdapter;
    /**
     * Last AvailablePoints value from a status-200 response, kept static so it outlives this
     * fragment; LoyaltyFragment.pointsBalance receives a copy clamped at zero.
     */
    public static double availablePoints;
    String phoneNumber;
    TextView printVoucherHint, noRedeemText;
    RelativeLayout noRedeemLayout;
    /**
     * Read from UserLoginDetails in onCreateView and used for both the request URL and the hashed
     * parameters, so the two always name the same customer.
     */
    int customerId;
    String customerIdText;
    private RequestQueue requestQueue;
    private ApiRequestInfo requestInfo;
    private GenericErrorListener errorListener;
    ListView claimsList;
    HashHelper signatureGenerator;
    ExpiringJsonBuilder paramBuilder;

    /**
     * Entry point for both the first load and the retry snackbar action; every run clears the list
     * before fetching.
     */
    private void loadClaims() {
        if (isNetworkAvailable()) {
            new ClaimsLoadTask().execute();
        } else {
            // setDuration(3000) replaces the LENGTH_LONG duration, so the snackbar shows for three
            // seconds.
            Snackbar snackbar = Snackbar.make(getActivity().findViewById(R.id.fragment_claimed), "Internet Connection Not Available", Snackbar.LENGTH_LONG)
                    .setDuration(3000);
            snackbar.show();
        }
    }

    private Response.Listener<AbstractResponse> claimedListener = new Response.Listener<AbstractResponse>() {

        @Override
        public void onResponse(AbstractResponse response) {
            Log.d("Claims", "onResponse:" + response);
            if (response.isError() || response.getStatus() == 200 || response.getStatus() == 400)
                Toast.makeText(getActivity(), response.getMessage(), Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String fontname = "fonts/" + getString(R.string.SS_fontname) + ".ttf";
        Typeface ssFont = Typeface.createFromAsset(getActivity().getAssets(), fontname);
        View rootView;
        // Connectivity is checked only when the view is created; without it the fragment shows the
        // no-connection layout, none of the list fields are set up, and no load starts.
        if (isNetworkAvailable()) {
            rootView = inflater.inflate(R.layout.fragment_claimed, container, false);
            errorListener = new GenericErrorListener(getActivity(), requestInfo);
            requestQueue = ImageLoaderManager.getInstance(getActivity().getApplicationContext()).getRequestQueue();
            customerId = UserLoginDetails.get(getActivity()).getCustomerID();
            final SharedPreferences sp = getActivity().getSharedPreferences("saravanaslogin", Context.MODE_PRIVATE);
            String key = "number";
            String savedNumber = sp.getString(key, null);
            // Resets the shared LoyaltyFragment.claimCompleted flag each time the view is built
            // with a connection.
            LoyaltyFragment.claimCompleted = 0;
            // phoneNumber stays null when no number is saved under key number in the
            // saravanaslogin preferences.
            if (savedNumber != null)
                phoneNumber = sp.getString(key, "No name defined");
            claimsAdapter = new ClaimedListAdapter(getActivity(), claims, ssFont);
            claimsList = (ListView) rootView.findViewById(R.id.claimedList);
            printVoucherHint = (TextView) rootView.findViewById(R.id.printVoucherHintTextView);
            noRedeemLayout = (RelativeLayout) rootView.findViewById(R.id.noRedeemFoundRelativeLayout);
            noRedeemText = (TextView) rootView.findViewById(R.id.noRedeemFoundTextView);
            printVoucherHint.setTypeface(ssFont);
            noRedeemText.setTypeface(ssFont);
            signatureGenerator = new HashHelper();
            paramBuilder = new ExpiringJsonBuilder();
            claimsList.setAdapter(claimsAdapter);
            // claims can already hold rows from an earlier view of this fragment instance;
            // refreshing here shows them before loadClaims clears and refetches.
            if (claims.size() > 0)
                claimsAdapter.notifyDataSetChanged();
            loadClaims();
        } else {
            rootView = inflater.inflate(R.layout.layout_nointernetconnection, container, false);
            TextView noInternetConnectionTextView = (TextView) rootView.findViewById(R.id.noInternetConnectionTextView);
            noInternetConnectionTextView.setTypeface(ssFont);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The size guard keeps this from touching claimsAdapter when nothing was loaded, including
        // the no-connection case where the adapter was never created.
        if (claims.size() > 0)
            claimsAdapter.notifyDataSetChanged();
    }

    /**
     * Fetches the logged-in customer's claims off the UI thread: onPreExecute shows progress and
     * empties the list, doInBackground requests and parses the JSON and posts every UI change with
     * runOnUiThread, and onPostExecute closes the dialog and refreshes the balance.
     */
    class ClaimsLoadTask extends AsyncTask<Void, Integer, Void> {

        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setTitle("Please Wait...");
            progressDialog.setMessage("Loyalty Points Retrieving...");
            progressDialog.show();
            // Clearing here, on the UI thread, stops a retry from appending duplicates of rows
            // already shown.
            claims.clear();
            claimsAdapter.notifyDataSetChanged();
        }

        @Override
        protected Void doInBackground(Void... params) {
            final android.app.Activity activity = getActivity();
            // getActivity returns null once the fragment is detached; the task then makes no
            // request.
            if (activity == null)
                return null;
            customerIdText = String.valueOf(UserLoginDetails.get(activity).getCustomerID());
            // The same seconds string is sent as expiresIn and hashed into hashkey, so the two
            // always agree within one request.
            long expiresIn = signatureGenerator.currentTimeSeconds();
            String expiresInText = Long.toString(expiresIn);
            String customerIdParamName = "customerID";
            // the hashkey is derived from the expiry time and the customer ID
            String jsonString = paramBuilder.buildJson(
                    expiresInText,
                    customerIdParamName, String.valueOf(customerId)
            );
            // For customerId 42 the request becomes BASE_URL +
            // customer/claims?customerID=42&expiresIn=<seconds>&hashkey=<sha256Hex of the built
            // JSON>.
            String hashkey = signatureGenerator.sha256Hex(jsonString);
            JSONObject claimsResponse = ApiClient.fetchJson(AppConstants.BASE_URL + "customer/claims?customerID=" + customerId + "&expiresIn=" + expiresInText + "&hashkey=" + hashkey);
            try {
                // A null response takes the server-busy branch; a non-null but empty object takes
                // no branch, leaving the list empty with no message.
                if (claimsResponse != null) {
                    if (claimsResponse.length() > 0) {
                        // A missing status, or any other missing field below, throws a
                        // JSONException that is swallowed at the end, so the screen stays as far
                        // as it got.
                        int status = claimsResponse.getInt("status");
                        if (status == 200) {
                            availablePoints = claimsResponse.getDouble("AvailablePoints");
                            // Negative balances are shown as zero: an AvailablePoints of -5.0
                            // stores -5.0 in availablePoints but 0 in
                            // LoyaltyFragment.pointsBalance.
                            LoyaltyFragment.pointsBalance = availablePoints > 0 ? availablePoints : 0;
                            JSONArray claimRequests = claimsResponse.getJSONArray("ClaimRequests");
                            int claimRequestsLength = claimRequests.length();
                            JSONObject json;
                            String redeemValue;
                            String redeemStatus;
                            String redeemRequestDate;
                            // Status 200 with an empty ClaimRequests array is shown the same way
                            // as status 201 and any unknown status.
                            if (claimRequestsLength > 0) {
                                for (int i = 0; i < claimRequestsLength; i++) {
                                    HashMap<String, String> claim = new HashMap<>();
                                    json = claimRequests.getJSONObject(i);
                                    // RedeemValue and RedeemStatus are read as integers and stored
                                    // as text, because the adapter rows are string maps.
                                    int redeemValue_ = json.getInt("RedeemValue");
                                    int redeemStatus_ = json.getInt("RedeemStatus");
                                    redeemRequestDate = json.getString("RedeemRequestDate");
                                    // Keeps the part before the first T, so a value shaped
                                    // <date>T<time> becomes just <date>; a value without a T is
                                    // kept whole.
                                    redeemRequestDate = redeemRequestDate.split("T")[0];
                                    redeemValue = String.valueOf(redeemValue_);
                                    redeemStatus = String.valueOf(redeemStatus_);
                                    claim.put("redeemValue", redeemValue);
                                    claim.put("redeemStatus", redeemStatus);
                                    claim.put("redeemRequestDate", redeemRequestDate);
                                    // Each row is posted separately and the UI thread runs the
                                    // posts in loop order, so rows appear in server order; a parse
                                    // failure midway leaves the earlier rows on screen.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            claims.add(claim);
                                            claimsAdapter.notifyDataSetChanged();
                                        }
                                    });
                                }
                            } else {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        noRedeemText.setText("You’ve not reedemed any points yet.");
                                        showNoRedeemState();
                                        showNoRedeemSnackbar();
                                    }
                                });
                            }
                        } else if (status == 498) {
                            // Status 498 shows the server's own message in both the empty-state
                            // text and a retry snackbar; the copy into a final local lets the
                            // Runnable use it.
                            final JSONObject finalClaimsResponse = claimsResponse;
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // If message is absent, the exception skips all three
                                        // calls, so neither the text nor the snackbar is shown.
                                        noRedeemText.setText(finalClaimsResponse.getString("message"));
                                        showRetrySnackbar(finalClaimsResponse.getString("message"));
                                        showNoRedeemState();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else if (status == 201) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    noRedeemText.setText("You’ve not reedemed any points yet.");
                                    showNoRedeemState();
                                    showNoRedeemSnackbar();
                                }
                            });
                        } else {
                            // Any status other than 200, 498 and 201 lands here and is treated as
                            // having no claims.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    noRedeemText.setText("You’ve not reedemed any points yet.");
                                    showNoRedeemState();
                                    showNoRedeemSnackbar();
                                }
                            });
                        }
                    }
                } else {
                    // No response at all is reported as a busy server, with a retry action.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            noRedeemText.setText("Sorry Server Busy Try after some time");
                            showNoRedeemState();
                            showRetrySnackbar("Server Busy");
                        }
                    });
                }
            } catch (JSONException ignored) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // When detached, the task returns before touching the dialog or the balance views.
            if (getActivity() == null)
                return;
            progressDialog.dismiss();
            // On a 200 response doInBackground has already updated LoyaltyFragment.pointsBalance,
            // so the fetched balance is shown; on other outcomes it shows whatever value was there
            // before.
            LoyaltyFragment.showBalance();
            if (claims.size() > 0)
                claimsAdapter.notifyDataSetChanged();

        }
    }

    /**
     * Switches to the empty state: the no-redeem layout becomes visible, the voucher hint is
     * hidden but keeps its space, and the same layout becomes the list's empty view, so it shows
     * whenever the adapter is empty.
     */
    private void showNoRedeemState() {
        if (getActivity() == null)
            return;
        noRedeemLayout.setVisibility(View.VISIBLE);
        printVoucherHint.setVisibility(View.INVISIBLE);
        claimsList.setEmptyView(getActivity().findViewById(R.id.noRedeemFoundRelativeLayout));
    }

    private void showNoRedeemSnackbar() {
        // Lookups go through the activity's view tree, so each of these helpers returns early once
        // the fragment is detached.
        if (getActivity() == null)
            return;
        Snackbar snackbar = Snackbar
                .make(getActivity().findViewById(R.id.fragment_claimed), "No Redeem Points Found" , Snackbar.LENGTH_LONG).setDuration(3000);
        snackbar.show();
    }

    /**
     * Shows msg with an action, labelled by R.string.snackbar_tryagain, that reruns loadClaims,
     * which rechecks connectivity before starting a new ClaimsLoadTask.
     */
    private void showRetrySnackbar(String msg) {
        if (getActivity() == null)
            return;
        Snackbar snackbar = Snackbar
                .make(getActivity().findViewById(R.id.fragment_claimed), msg , Snackbar.LENGTH_LONG)
                .setDuration(3000)
                .setAction(R.string.snackbar_tryagain,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                loadClaims();
                            }
                        })
                .setActionTextColor(getResources().getColor(R.color.white));
        snackbar.show();
    }

    /**
     * Needs an attached activity; reports true only when there is an active network that is
     * connected, not merely connecting.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
