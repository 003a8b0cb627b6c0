/*
 * Lists service centers grouped by product category and brand, fetched as JSON from the
 * serviceCenter endpoint. onCreateView shows an empty expandable list and calls
 * loadServiceCenters, which runs ServiceCenterFetchTask when a network is connected or shows a
 * snackbar otherwise. The task parses the response on a background thread into three shared fields
 * keyed by category name, categoryNames, brandNamesByCategory and centersByCategory, and then
 * fills the category spinner on the UI thread. Picking a category makes showBrandsFor rebuild the
 * list adapter, with that category's brands as groups and their centers as children. Server errors
 * and empty results are reported through snackbars.
 */
package com.drararel.saravanastores.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.drararel.saravanastores.ApiClient;
import com.drararel.saravanastores.AppConstants;
import com.drararel.saravanastores.R;
import com.drararel.saravanastores.Activity.NavigationActivity;
import com.drararel.saravanastores.adapter.ServiceCenterListAdapter;
import com.drararel.saravanastores.api.ExpiringJsonBuilder;
import com.drararel.saravanastores.api.HashHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceCentersFragment extends android.support.v4.app.Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((NavigationActivity) getActivity()).toolbarTitle.setText(getResources().getString(R.string.title_activity_servicecenters));
        View rootView =  inflater.inflate(R.layout.fragment_servicecenters,container,false);
        // Enables the options menu callbacks further down.
        setHasOptionsMenu(true);
        String fontName = getString(R.string.SS_fontname);
        hashHelper = new HashHelper();
        paramBuilder = new ExpiringJsonBuilder();
        // The font is read from assets as fonts/<SS_fontname>.ttf; the list adapters and the
        // spinner's selected item reuse this Typeface field.
        typeface = Typeface.createFromAsset(getActivity().getAssets(),"fonts/"+ fontName+ ".ttf");
        categorySpinner = (Spinner) rootView.findViewById(R.id.spinner);
        categoryTextView = (TextView) rootView.findViewById(R.id.selectCategoryTextView);
        brandTextView = (TextView) rootView.findViewById(R.id.selectBrandTextView);
        categoryTextView.setTypeface(typeface);
        brandTextView.setTypeface(typeface);

        // The list first gets an adapter with no data so that it exists before the fetch finishes;
        // any exception while setting it up is printed, and the view is still returned.
        try {
            ArrayList<String> categoryList = new ArrayList<String>();
            HashMap<String,ArrayList<HashMap<String, String>>> servicecentersList = new HashMap<String, ArrayList<HashMap<String, String>>>();
            serviceCenterAdapter = new ServiceCenterListAdapter(getActivity(), getActivity(), categoryList, servicecentersList,typeface);
            serviceCentersList = (ExpandableListView) rootView.findViewById(R.id.serviceCenterExpandableListView);
            serviceCentersList.setAdapter(serviceCenterAdapter);
            serviceCentersList.expandGroup(0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A fetch starts on every view creation, and its results are added to the shared fields,
        // which are not emptied first.
        loadServiceCenters();
        return rootView;
    }

    /**
     * Shows message with a white try-again action. Callers in the fetch task post it to the UI
     * thread, because it touches views.
     */
    private void showSnackbar(String message) {
        // The snackbar's retry action runs loadServiceCenters again. It is anchored to the
        // fragment_servicecenters view looked up from getActivity().
        Snackbar.make(getActivity().findViewById(R.id.fragment_servicecenters), message, Snackbar.LENGTH_LONG)
                .setAction(R.string.snackbar_tryagain, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadServiceCenters();
                    }
                }).setActionTextColor(getResources().getColor(R.color.white)).show();

    }

    /**
     * Load Service Centers
     **/
    private void loadServiceCenters() {
        if (isNetworkAvailable()) {
            ServiceCenterFetchTask serviceCenterTask = new ServiceCenterFetchTask();
            serviceCenterTask.execute();
        } else {
            // When offline nothing is fetched; the message is anchored to the activity's content
            // view, and setDuration(3000) replaces LENGTH_LONG with three seconds.
            Snackbar.make(getActivity().findViewById(android.R.id.content), "Internet Connection Not Available", Snackbar.LENGTH_LONG)
                    .setDuration(3000)
                    .show();
        }
    }

    /**
     * Check Network Connection
     **/
    private boolean isNetworkAvailable() {
        // Returns true only when an active network exists and is connected; a null network info
        // leaves it false.
        ConnectivityManager manager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        boolean isAvailable = false;
        if (networkInfo != null && networkInfo.isConnected()) {
            isAvailable = true;
        }
        return isAvailable;
    }

    private void setupCategorySpinner() {
        // The spinner entries are the category names in the order the response listed them, shown
        // with the platform's simple item and dropdown layouts.
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, categoryNames);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        categorySpinner.setAdapter(spinnerAdapter);
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Also fires for the spinner's initial selection after setAdapter. It then restyles
            // the displayed item view, child 0 of the spinner, to white text at size 17 in the app
            // font.
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The selected name is the key into both maps; the spinner list and the map keys
                // all come from the same categoryName values, so they stay in step.
                ServiceCentersFragment.this.showBrandsFor(categorySpinner.getSelectedItem().toString());
                ((TextView)parent.getChildAt(0)).setTextColor(Color.WHITE);
                ((TextView)parent.getChildAt(0)).setTextSize(17);
                ((TextView)parent.getChildAt(0)).setTypeface(typeface);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void showBrandsFor(String category) {
        List<String> brandNames = new ArrayList<>();
        // The looked-up list replaces the empty one created just above; the fetch task fills both
        // maps together, so a category from the spinner has an entry in each.
        brandNames = brandNamesByCategory.get(category);
        HashMap<String, ArrayList<HashMap<String, String>>> centersList = centersByCategory.get(category);
        try {
            // A new adapter is built for each selection instead of updating the old one; brand
            // names become the groups and each brand's center list becomes its children.
            serviceCenterAdapter = new ServiceCenterListAdapter(getActivity(), getActivity(), brandNames, centersList,typeface);
            serviceCentersList.setAdapter(serviceCenterAdapter);
            serviceCenterAdapter.notifyDataSetChanged();
            // Keep only one group expanded at a time
            serviceCentersList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                // Belongs to this listener only; a new listener starting at -1 is installed with
                // each adapter. Example: expanding group 1 and then group 3 collapses 1 and
                // records 3, and expanding 3 again collapses nothing.
                int lastExpandedGroup = -1;
                @Override
                public void onGroupExpand(int groupPosition) {
                    if(groupPosition != lastExpandedGroup){
                        serviceCentersList.collapseGroup(lastExpandedGroup);
                    }
                    lastExpandedGroup = groupPosition;
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // MENU OPTIONS

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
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
                return false;
        }
    }

    /**
     * Runs the network call off the UI thread behind a modal progress dialog, then builds the
     * spinner on the UI thread; loadServiceCenters creates a new instance for each load.
     */
    class ServiceCenterFetchTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(getActivity());
            pDialog.setTitle("Please Wait...");
            pDialog.setMessage("Service centers retrieving...");
            // Touches outside the dialog do not dismiss it while loading.
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // A null or empty JSON object skips all handling, leaving only the dialog
                // dismissal in onPostExecute.
                final JSONObject jsonObject = ApiClient.fetchJson(AppConstants.BASE_URL + "serviceCenter");
                if (jsonObject != null) {
                    if (jsonObject.length() > 0) {
                        try {
                            int statusCode = jsonObject.getInt("status");

                            // Status 200 carries the data; 498 and 201 show the server's message
                            // field, and any other status shows Server Busy.
                            if (statusCode == 200) {
                                JSONArray responseArray = jsonObject.getJSONArray("response");
                                if (responseArray.length() > 0) {
                                    // Example: a category whose centers come in the order brand A,
                                    // brand B, brand A yields brandNames [A, B] and serviceCenters
                                    // {A: [first, third], B: [second]}.
                                    for (int i = 0; i < responseArray.length(); i++) {

                                        // Built once per category. brandNames lists brand names in
                                        // response order, and serviceCenters maps each brand to a
                                        // list of its centers' fields.
                                        List<String> brandNames = new ArrayList<>();
                                        HashMap<String, ArrayList<HashMap<String, String>>> serviceCenters = new HashMap<>();
                                        JSONObject responseObject = responseArray.getJSONObject(i);
                                        JSONArray centersArray = responseObject.getJSONArray("serviceCenters");

                                        if (centersArray.length() > 0) {
                                            for (int j = 0; j < centersArray.length(); j++) {
                                                // A fresh one-element list is made for each center,
                                                // but it is stored only when the brand is new.
                                                ArrayList<HashMap<String, String>> brandCenters = new ArrayList<>();
                                                HashMap<String, String> center = new HashMap<>();

                                                JSONObject centerObject = centersArray.getJSONObject(j);
                                                String brandName = centerObject.getString("brandName");
                                                String address = centerObject.getString("address");
                                                String phoneNumber = centerObject.getString("phoneNumber");

                                                center.put("brandName", brandName);
                                                center.put("address", address);
                                                center.put("phoneNumber", phoneNumber);
                                                brandCenters.add(center);

                                                // A brand's further centers join its list, so
                                                // the brand is listed once with all its centers.
                                                if (serviceCenters.containsKey(brandName)) {
                                                    serviceCenters.get(brandName).add(center);
                                                    continue;
                                                }
                                                // The first sighting of a brand fixes its place in
                                                // brandNames and so its group position.
                                                brandNames.add(centerObject.getString("brandName"));
                                                serviceCenters.put(centerObject.getString("brandName"), brandCenters);
                                            }
                                        }
                                        // A repeated category name appears twice in categoryNames,
                                        // while its map entries are overwritten by the later
                                        // object. A category with no centers still gets entries,
                                        // with an empty brand list and an empty map.
                                        categoryNames.add(responseObject.getString("categoryName"));
                                        centersByCategory.put(responseObject.getString("categoryName"), serviceCenters);
                                        brandNamesByCategory.put(responseObject.getString("categoryName"), brandNames);
                                    }
                                } else {
                                    // Snackbars touch views, so they are posted to the UI thread
                                    // from this background method.
                                    getActivity().runOnUiThread(new Runnable() {
                                        public void run() {
                                            showSnackbar("No Service Centres found");
                                        }
                                    });
                                }
                            } else if (statusCode == 498) {
                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {
                                        try {
                                            showSnackbar(jsonObject.getString("message"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            } else if (statusCode == 201) {
                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {
                                        try {
                                            showSnackbar(jsonObject.getString("message"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            } else {
                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {
                                        showSnackbar("Server Busy");
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            // A missing or mistyped field stops parsing of the remaining entries;
                            // categories added before it stay in the shared fields.
                            Log.e("Invalid Code", e.toString());
                        }
                    }
                }
            } catch (Exception e) {
                // Any other exception, such as one thrown while fetching, is only logged; the
                // dialog is still dismissed in onPostExecute.
                Log.e("Invalid Code", e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Left or recreated meanwhile: the activity and the dialog's window are gone.
            if (getActivity() == null) return;
            pDialog.dismiss();
            // The spinner is set up only when at least one category has been parsed; with none,
            // the initial empty list stays as it is.
            if(categoryNames.size() != 0) {
                setupCategorySpinner();
                serviceCenterAdapter.notifyDataSetChanged();
            }
        }
    }

    boolean dataLoaded = false;

    boolean dataPending = false;

    ExpandableListView serviceCentersList;

    ServiceCenterListAdapter serviceCenterAdapter;

    /**
     * Every successful fetch appends to it, in response order, without clearing it first; the two
     * maps below use the same category names as keys.
     */
    List<String> categoryNames = new ArrayList<>();

    /**
     * Maps a category name to its brand names in first-seen order.
     */
    HashMap<String, List<String>> brandNamesByCategory = new HashMap<>();

    /**
     * Maps a category name to a map from brand name to that brand's centers; each center is a map
     * with the keys brandName, address and phoneNumber.
     */
    HashMap<String, HashMap<String, ArrayList<HashMap<String, String>>>> centersByCategory = new HashMap<>();

    TextView categoryTextView,brandTextView;

    Typeface typeface;

    HashHelper hashHelper;

    ExpiringJsonBuilder paramBuilder;

    Spinner categorySpinner;

}
