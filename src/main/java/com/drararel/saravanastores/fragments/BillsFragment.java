/*
 * Lists the signed-in customer's tagged bills and handles replies to bill verification. On
 * creation it inflates either the bill list or a no-connection layout, wires two buttons that open
 * the add-bill and barcode-scan screens, and starts FetchBillsTask. That task signs a request with
 * an expiry time and a hash, fetches the list, and adds each bill to the adapter's list on the UI
 * thread. The static verifyBillListener shows the outcome, files a contest entry on success and
 * reloads by swapping in a new instance; it depends on the static activity and fragmentManager
 * fields, which only onCreateView sets.
 */
package com.drararel.saravanastores.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.drararel.saravanastores.ApiClient;
import com.drararel.saravanastores.AppConstants;
import com.drararel.saravanastores.R;
import com.drararel.saravanastores.barcode.BarcodeCaptureActivity;
import com.drararel.saravanastores.Activity.BillsAddActivity;
import com.drararel.saravanastores.Activity.NavigationActivity;
import com.drararel.saravanastores.Model.AbstractResponse;
import com.drararel.saravanastores.Model.AddContest;
import com.drararel.saravanastores.Model.UserLoginDetails;
import com.drararel.saravanastores.Model.VerifyBillResponse;
import com.drararel.saravanastores.adapters.ApiRequestInfo;
import com.drararel.saravanastores.adapters.BillListAdapter;
import com.drararel.saravanastores.api.ApiRequest;
import com.drararel.saravanastores.api.ExpiringJsonBuilder;
import com.drararel.saravanastores.api.GenericErrorListener;
import com.drararel.saravanastores.api.HashHelper;
import com.drararel.saravanastores.image.ImageLoaderManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillsFragment extends Fragment {


    /**
     * Set on each onCreateView so the static listeners can reach the screen; it holds whichever
     * activity most recently built this fragment's view.
     */
    static Activity activity;

    static FragmentManager fragmentManager;
    private static ApiRequestInfo requestInfo;
    public static Response.Listener<AbstractResponse> abstractResponseListener = new Response.Listener<AbstractResponse>() {
        @Override
        public void onResponse(AbstractResponse abstractResponse) {
            // The reply to addContest is only logged.
            Log.d("Lazzy", "onResponse:" + abstractResponse);
        }
    };
    /**
     * Handles the verify-bill reply: it closes the dialog that BillListAdapter keeps open, reports
     * the outcome and, on success, sends a signed contest entry before reloading the list.
     */
    public static Response.Listener<VerifyBillResponse> verifyBillListener = new Response.Listener<VerifyBillResponse>() {
        @Override
        public void onResponse(VerifyBillResponse response) {
            Log.d("Lazzy", "onResponse:" + response);
            // The dialog is dismissed for every reply, success or not, before the outcome is
            // shown.
            BillListAdapter.verifyDialog.dismiss();
            // Success needs both conditions; for example, status 200 with error true, or status
            // 201 with error false, takes the else branch and shows the server's message.
            if (!response.isError() && response.getStatus() == 200) {
                Snackbar.make(activity.findViewById(R.id.activity_tag_bills), "Successfully verified your bill.", Snackbar.LENGTH_LONG)
                        .setDuration(3000)
                        .show();
                // The customer ID comes from the stored login, not from the verify reply.
                int customerId = UserLoginDetails.get(activity).getCustomerID();
                String customerBillID = response.getCustomerBillID();
                String billAmount = response.getTotalAmount();
                String billDate = response.getBillDate();
                Log.i("getCustomerBillID", customerBillID + "  " + billAmount + "  " + billDate);
                HashHelper hashHelper = new HashHelper();
                // The current time in seconds goes into the payload as expiresIn and is covered by
                // the hash below.
                String expiresIn = Long.toString(hashHelper.currentTimeSeconds());
                AddContest jsonData = new AddContest()
                        .setCustomerBillID(customerBillID)
                        .setBillAmount(billAmount)
                        .setCustomerID(String.valueOf(customerId))
                        .setBillDate(billDate)
                        .setExpiresIn(expiresIn);
                GsonBuilder gsonBuilder = new GsonBuilder();
                // Only fields marked @Expose are serialised, so the hash covers exactly the fields
                // AddContest exposes.
                Gson gson = gsonBuilder.excludeFieldsWithoutExposeAnnotation().create();
                String json = gson.toJson(jsonData);
                // The hash is computed over JSON built without a hashkey; jsonD repeats the same
                // five values and adds the hash, so the two objects must keep identical values for
                // the hash to describe what is sent.
                String hashKey = hashHelper.sha256Hex(json);

                AddContest jsonD = new AddContest()
                        .setCustomerBillID(customerBillID)
                        .setBillAmount(billAmount)
                        .setCustomerID(String.valueOf(customerId))
                        .setBillDate(billDate)
                        .setExpiresIn(expiresIn)
                        .setHashkey(hashKey);

                // The app's shared request queue sends the entry.
                RequestQueue requestQueue = ImageLoaderManager.getInstance(activity.getApplicationContext()).getRequestQueue();
                GenericErrorListener errorListener = new GenericErrorListener(activity, requestInfo);
                // Failures of this request go to GenericErrorListener; a success reaches only the
                // logging listener above.
                ApiRequest.addContest(jsonD, abstractResponseListener, errorListener).enqueue(requestQueue);
            } else {
                Snackbar.make(activity.findViewById(R.id.activity_tag_bills), response.getMessage(), Snackbar.LENGTH_LONG)
                        .setDuration(3000)
                        .show();
            }
            // Runs on both branches, right after enqueueing, so the list reloads without waiting
            // for the contest reply.
            showBills();
        }
    };
    BillListAdapter billAdapter;
    int customerId;
    ExpiringJsonBuilder paramSigner;
    HashHelper hashHelper;
    String accessToken;
    Typeface typeface;
    ListView billsList;
    TextView verifyHint;
    TextView noBillsMessage;
    RelativeLayout noBillsLayout;
    /**
     * Backing list shared with billAdapter; FetchBillsTask appends row maps to it, keyed by
     * billno, location, amount, savedAmount, transactionkey, billcopys, status, customerBillID,
     * billDate and points.
     */
    ArrayList<HashMap<String, String>> bills = new ArrayList<HashMap<String, String>>();
    List<String> groupNames = new ArrayList<String>();
    HashMap<String, ArrayList<HashMap<String, String>>> billGroups = new HashMap<String, ArrayList<HashMap<String, String>>>();
    private View rootView;

    /**
     * Reloads by committing a fresh BillsFragment into activity_tag_bills, which runs onCreateView
     * and a new fetch; it relies on the fragmentManager saved by an earlier onCreateView.
     */
    public static void showBills() {
        BillsFragment billsFragment = new BillsFragment();
        fragmentManager.beginTransaction().replace(R.id.activity_tag_bills, billsFragment).commit();


    }

    private void loadBills() {
        // Without a connection no task starts and only a snackbar appears, leaving the current
        // list as it is.
        if (isNetworkAvailable()) {
            new FetchBillsTask().execute();
        } else {
            Snackbar.make(getActivity().findViewById(android.R.id.content), "Internet Connection Not Available", Snackbar.LENGTH_LONG)
                    .setDuration(3000)
                    .show();
        }
    }

    /**
     * Uses getActivity, so it must be called only while the fragment is attached.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A null NetworkInfo means there is no active network and counts as offline.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    private void showEmptyState() {
        noBillsLayout.setVisibility(View.VISIBLE);
        verifyHint.setVisibility(View.INVISIBLE);
        // The empty view is found through the activity's view tree, which contains this fragment's
        // layout once it has been attached.
        billsList.setEmptyView(getActivity().findViewById(R.id.noBillsFoundRelativeLayout));
    }

    private void showNoBillsSnackbar() {
        Snackbar.make(getActivity().findViewById(R.id.activity_tag_bills), "No Bills Found", Snackbar.LENGTH_LONG)
                .show();
    }

    private void showRetrySnackbar(String message) {
        Snackbar.make(getActivity().findViewById(R.id.activity_tag_bills), message, Snackbar.LENGTH_LONG)
                .setAction(R.string.snackbar_tryagain, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadBills();
                    }
                })
                .setActionTextColor(getResources().getColor(R.color.white))
                .show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Refreshes the static activity that verifyBillListener uses, every time the view is
        // built.
        activity = getActivity();
        String activityName = getActivity().getClass().getSimpleName();
        if (activityName.equals("TagBillsActivity")) {
        }

        // The title and the third navigation item are set only when NavigationActivity is the
        // host.
        if (activityName.equals("NavigationActivity")) {
            ((NavigationActivity) getActivity()).toolbarTitle.setText(getResources().getString(R.string.title_label_mybills));
            ((NavigationActivity) getActivity()).navigationView.getMenu().getItem(2).setChecked(true);
        }


        // The font file name comes from a string resource; a resource value of Foo, for example,
        // loads assets/fonts/Foo.ttf.
        String fontPath = "fonts/" + getString(R.string.SS_fontname) + ".ttf";
        hashHelper = new HashHelper();
        paramSigner = new ExpiringJsonBuilder();
        typeface = Typeface.createFromAsset(getActivity().getAssets(), fontPath);
        // layoutId starts as the offline layout and becomes the bill list when online; only the
        // online branch below uses it.
        int layoutId = R.layout.layout_nointernetconnection;
        if (isNetworkAvailable())
            layoutId = R.layout.activity_tag_bills;
        // Kept in the static field so showBills can swap in a new instance from the static
        // listener.
        fragmentManager = getFragmentManager();
        if (isNetworkAvailable()) {
            rootView = inflater.inflate(layoutId, container, false);
            customerId = UserLoginDetails.get(getActivity()).getCustomerID();
            accessToken = UserLoginDetails.get(getActivity()).getAccessToken();
            // Any failure while finding views or building the adapter is printed and swallowed, so
            // the button wiring and fetch below still run.
            try {

                billAdapter = new BillListAdapter(getActivity(), bills, typeface);
                billsList = (ListView) rootView.findViewById(R.id.list);
                verifyHint = (TextView) rootView.findViewById(R.id.verifBillHintTextView);
                noBillsLayout = (RelativeLayout) rootView.findViewById(R.id.noBillsFoundRelativeLayout);
                noBillsMessage = (TextView) rootView.findViewById(R.id.messageforNoBillsTextView);
                //Typeface
                noBillsMessage.setTypeface(typeface);

                billsList.setAdapter(billAdapter);

                //Typeface
                verifyHint.setTypeface(typeface);

            } catch (Exception e) {
                e.printStackTrace();
            }

            FloatingActionButton addBill = (FloatingActionButton) rootView.findViewById(R.id.fab);

            addBill.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    openAddBill();

                }
            });


            FloatingActionButton tagbill = (FloatingActionButton) rootView.findViewById(R.id.fab2);

            tagbill.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    openBarcodeScanner();

                }
            });
            // The fetch starts only after the adapter and views exist, because the task's UI
            // callbacks use billAdapter, noBillsMessage and the layout views.
            loadBills();
        } else {
            // The offline branch wires no buttons and starts no fetch; the fragment has to be
            // created again before it retries.
            rootView = inflater.inflate(R.layout.layout_nointernetconnection, container, false);
            TextView noInternetText = (TextView) rootView.findViewById(R.id.noInternetConnectionTextView);
            noInternetText.setTypeface(typeface);
            Snackbar.make(getActivity().findViewById(android.R.id.content), "Internet Connection Not Available", Snackbar.LENGTH_LONG)
                    .setDuration(3000)
                    .show();
        }
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is shared by the add-bill and scan screens, and RESULT_OK from either one
        // reloads the list with a new fragment.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            BillsFragment billsFragment = new BillsFragment();
            getFragmentManager().beginTransaction().replace(R.id.activity_tag_bills, billsFragment).commit();
        } else if (requestCode == 1) {
            // CommonStatusCodes.SUCCESS equals 0, the same value as Activity.RESULT_CANCELED, so
            // this branch runs when the called screen returns a cancelled result.
            if (resultCode == CommonStatusCodes.SUCCESS) {
                if (data != null) {
                    // The extra key "Barcode" must match the key the scanner puts in its result
                    // intent.
                    Barcode barcode = data.getParcelableExtra("Barcode");
                    Toast.makeText(getActivity(), "Scanned: " + barcode.displayValue, Toast.LENGTH_LONG).show();
                }
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }

    }

    @Override

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes items added by the host or by earlier fragments before this screen's menu is
        // added.
        menu.clear();
        inflater.inflate(R.menu.fragmentmenu_home, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }



    @Override

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_billhome:
                Fragment homeFragment = new HomeFragment();
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                // Replaces the content of nav_rel_layout, not the activity_tag_bills container
                // used for reloads.
                ft.replace(R.id.nav_rel_layout, homeFragment, homeFragment.getTag()).commit();
                return true;
            default:

                return false;
        }
    }

    public void openAddBill() {
        Intent intent = new Intent(getActivity(), BillsAddActivity.class);
        // Request code 1 routes the result back to onActivityResult, where RESULT_OK triggers a
        // reload.
        startActivityForResult(intent, 1);
    }

    public void openBarcodeScanner() {
        Intent intent = new Intent(getActivity(), BarcodeCaptureActivity.class);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }



    /**
     * Runs the fetch off the UI thread. Each row is appended and shown on the UI thread as it is
     * read. All view changes are posted with runOnUiThread.
     */
    class FetchBillsTask extends AsyncTask<Void, Void, Void> {

        /**
         * Created in onPreExecute and dismissed in onPostExecute, so it stays visible for the
         * whole fetch, failures included.
         */
        ProgressDialog progressDialog;

        @Override
        protected Void doInBackground(Void... objects) {

            try {
                // The expiry value is the current time in seconds; it is sent in the query string
                // and signed together with the customer ID.
                String expiresIn = Long.toString(hashHelper.currentTimeSeconds());
                String json = paramSigner.buildJson(expiresIn, "customerID", String.valueOf(customerId));
                // The hash is computed over the JSON from paramSigner, not over the URL, so the
                // query values must match the signed ones.
                String hashkey = hashHelper.sha256Hex(json);
                // The query values are appended as plain text, without URL encoding.
                String tagBillListUrl = AppConstants.BASE_URL + "customer/billtaggedlist?customerID=" + customerId + "&expiresIn=" + expiresIn + "&hashkey=" + hashkey;

                // A null result is treated as a busy server; an empty JSON object matches none of
                // the branches and shows nothing.
                JSONObject response = ApiClient.fetchJson(tagBillListUrl);

                try {
                    if (response == null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                noBillsMessage.setText("Sorry Server Busy Try after some time");
                                showEmptyState();
                                showRetrySnackbar("Server Busy");

                            }
                        });
                    } else if (response.length() > 0) {
                        // getInt throws JSONException if status is missing, and the inner catch
                        // only logs it, leaving the list empty with no message.
                        int status = response.getInt("status");
                        if (status == 200) {
                            JSONArray results = response.getJSONArray("response");
                            int length = results.length();

                            // A 200 reply with an empty array adds nothing and shows no
                            // empty-state message.
                            if (length > 0) {

                                for (int i = 0; i < length; i++) {
                                    HashMap<String, String> bill = new HashMap<String, String>();
                                    JSONObject rawBill = results.getJSONObject(i);
                                    // Every field is read with getString, so a single missing key
                                    // throws and ends the loop, while rows already posted stay on
                                    // screen.
                                    String billNumber = rawBill.getString("billNo");
                                    String transactionKey = rawBill.getString("transactionKey");
                                    String amount = rawBill.getString("amount");
                                    String savedAmount = rawBill.getString("savedAmount");
                                    String store = rawBill.getString("storeLocation");
                                    String date = rawBill.getString("billDate");
                                    String billCopy = rawBill.getString("billCopy");
                                    String billStatus = rawBill.getString("billStatus");
                                    String customerBillID = rawBill.getString("customerBillID");
                                    String points = rawBill.getString("points");
                                    bill.put("billno", billNumber);
                                    bill.put("location", store);
                                    bill.put("amount", amount);
                                    bill.put("savedAmount", savedAmount);
                                    bill.put("transactionkey", transactionKey);
                                    bill.put("billcopys", billCopy);
                                    bill.put("status", billStatus);
                                    bill.put("customerBillID", customerBillID);
                                    // Keeps the text before the first T; for example,
                                    // YYYY-MM-DDThh:mm:ss becomes YYYY-MM-DD, and a value without
                                    // a T is kept whole.
                                    bill.put("billDate", date.split("T")[0]);
                                    bill.put("points", points);
                                    // bill is a new map on each pass and effectively final, so
                                    // each posted Runnable captures its own row.
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            bills.add(bill);
                                            billAdapter.notifyDataSetChanged();
                                        }
                                    });
                                }
                            }

                        } else if (status == 498) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    noBillsMessage.setText("Sorry your request time out");
                                    showEmptyState();
                                    try {
                                        showRetrySnackbar(response.getString("message"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else if (status == 201) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    noBillsMessage.setText("No bills added yet. \nPlease click on any of the given options below to add your bills");
                                    showEmptyState();
                                    showNoBillsSnackbar();

                                }
                            });


                        } else {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    noBillsMessage.setText("No bills added yet. \nPlease click on any of the given options below to add your bills");
                                    showEmptyState();
                                    showNoBillsSnackbar();

                                }
                            });


                        }
                    }

                } catch (JSONException e) {
                    // Parse errors are only logged, so the user sees no message, and the progress
                    // dialog still closes in onPostExecute.
                    Log.i("TAG", "" + e.getLocalizedMessage());
                }
            } catch (Exception ee) {
                // Also catches failures outside JSON parsing, such as getActivity returning null
                // after the fragment detaches during the fetch.
                Log.e("Invalid Code", ee.toString());
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground and needs an attached activity.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setTitle("Please Wait...");
            progressDialog.setMessage("Bill Retrieving...");
            // Touches outside the dialog do not close it, but the back key can still cancel it.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            // Each row already triggered a refresh as it was added; this runs once more after the
            // fetch, and only when at least one bill is present.
            if (bills.size() > 0)
                billAdapter.notifyDataSetChanged();


        }
    }


}
