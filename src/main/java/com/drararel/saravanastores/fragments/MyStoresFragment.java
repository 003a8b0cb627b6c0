/*
 * Lists the stores saved in shared preferences and lets the customer set one as the preferred
 * store on the server. onCreateView sets the toolbar title through NavigationActivity, prepares
 * the queue, the signer and the recycler, then calls loadStoresFromPrefs. That method builds the
 * list from a JSON array and marks the entry whose key matches the saved selection. Tapping an
 * entry stores its key and location name in fields and calls updatePreferredStore, which checks
 * connectivity, shows a progress dialog and sends a signed request through
 * sendPreferredStoreRequest. On success the key is saved and the list is rebuilt, so the mark
 * follows the new choice.
 */
package com.drararel.saravanastores.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.android.volley.VolleyError;
import com.google.gson.GsonBuilder;
import com.drararel.saravanastores.AppConstants;
import com.drararel.saravanastores.Activity.NavigationActivity;
import com.drararel.saravanastores.Model.AbstractResponse;
import com.drararel.saravanastores.Model.MyStoresImages;
import com.drararel.saravanastores.Model.PreferedStoreRequest;
import com.drararel.saravanastores.Model.UserLoginDetails;
import com.drararel.saravanastores.R;
import com.drararel.saravanastores.adapter.MyStoresImageAdapter;
import com.drararel.saravanastores.api.ApiRequest;
import com.drararel.saravanastores.api.HashHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyStoresFragment extends android.support.v4.app.Fragment {

    /**
     * Filled by loadStoresFromPrefs and handed to the adapter; it is cleared and refilled on each
     * reload that finds a non-empty array.
     */
    List<MyStoresImages> storesList = new ArrayList<MyStoresImages>();
    TextView hintView;

    private RecyclerView storesRecyclerView;
    private RecyclerView.Adapter storesAdapter;
    private RecyclerView.LayoutManager layoutManager;
    private Context context;
    private RequestQueue requestQueue;
    /**
     * Set by the item click listener and read later by sendPreferredStoreRequest and its success
     * callback, so they always describe the last store tapped.
     */
    String storeKey,locationName;
    HashHelper requestSigner;
    /**
     * Kept as a field so the response and error callbacks can dismiss it.
     */
    ProgressDialog progressDialog;


    /* Load stores from shared pref */
    private void loadStoresFromPrefs(){

        SharedPreferences prefs;
        // The saved selection and the store list come from two separate preference files; the key
        // is null when no store has been chosen yet.
        prefs = getActivity().getSharedPreferences("selected_store_mystore", Context.MODE_PRIVATE);
        String previouslySelectedStoreKey = prefs.getString("selected_store_key", null);

        prefs = getActivity().getSharedPreferences("selected_store_list", Context.MODE_PRIVATE);
        String storeLists = prefs.getString("store_lists", null);
        // A missing or empty stored string leaves storesList and the adapter as they were.
        if (storeLists != null && !storeLists.equals("")){
            try {
                JSONArray jsonArray = new JSONArray(storeLists);
                int size = jsonArray.length();
                // An empty array also leaves the previous list and adapter untouched, because
                // clearing happens only inside this branch.
                if (size > 0) {
                    if (storesList != null)
                    storesList.clear();
                    String storeId, locationName, storeKey, selectedImage, unselectedImage, selected;
                    for (int i = 0; i < size; i++) {
                        JSONObject storeObject = jsonArray.getJSONObject(i);
                        storeId = storeObject.getString(AppConstants.storeIdKey);
                        locationName = storeObject.getString(AppConstants.locationNameKey);
                        storeKey = storeObject.getString(AppConstants.storeKeyJsonKey);
                        selectedImage = storeObject.getString(AppConstants.selectedImageKey);
                        unselectedImage = storeObject.getString(AppConstants.unselectedImageKey);
                        // Entries whose key equals the saved one are marked yes; with no saved
                        // key, every entry is marked no.
                        if (previouslySelectedStoreKey != null && previouslySelectedStoreKey.equals(storeKey)){
                            selected = "yes";
                        } else {
                            selected = "no";
                        }
                        MyStoresImages item = new MyStoresImages(storeId, locationName, storeKey, selectedImage, unselectedImage, selected);
                        storesList.add(item);
                    }
                    // A new adapter is built on each load; its click listener copies the tapped
                    // store into the fields above before starting the update.
                    storesAdapter = new MyStoresImageAdapter(context, storesList, new MyStoresImageAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(MyStoresImages item) {
                            MyStoresFragment.this.locationName = item.locationName;
                            MyStoresFragment.this.storeKey = item.storeKey;
                            updatePreferredStore();
                        }
                    });
                    storesRecyclerView.setAdapter(storesAdapter);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /* update preferred store */
    private void updatePreferredStore(){

        // The offline check comes before the dialog is created, so no spinner is shown when
        // nothing will be sent.
        if (!isOnline()) {
            Snackbar.make(getActivity().findViewById(R.id.fragment_stores),
                    "Internet Connection Not Available", Snackbar.LENGTH_LONG).setDuration(3000).show();
        } else {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setTitle("Please Wait...");
            progressDialog.setMessage("Your preferred store is updating");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
            sendPreferredStoreRequest();
        }
    }

    /* volley trigger send preferred store*/
    private void sendPreferredStoreRequest() {
        String customerID = String.valueOf(UserLoginDetails.get(getContext().getApplicationContext()).getCustomerID());
        // One timestamp is used both for the hashed JSON and for the request that is sent, so the
        // two agree.
        final String expiresIn = Long.toString(requestSigner.currentTimeSeconds());
        PreferedStoreRequest preferedStoreRequest = new PreferedStoreRequest().
                setCustomerID(customerID).
                setStoreLocation(storeKey).
                setExpiresIn(expiresIn);
        // Gson writes only fields marked with @Expose and, by default, leaves out null ones; the
        // hashed text therefore holds the customer, store and expiry but no hash key, which is
        // unset on this object.
        String jsonString = (new GsonBuilder()).excludeFieldsWithoutExposeAnnotation().create().toJson(preferedStoreRequest);
        String hashKey = requestSigner.sha256Hex(jsonString);
        // A second request object carries the same three values plus the hash, so what is sent is
        // exactly the hashed values alongside their hash.
        ApiRequest.setPreferredStore(new PreferedStoreRequest().
                        setCustomerID(customerID).
                        setStoreLocation(storeKey).
                        setExpiresIn(expiresIn).
                        setHashkey(hashKey),
                new Response.Listener<AbstractResponse>() {
                    @Override
                    public void onResponse(final AbstractResponse response) {
                        // Left before the answer came: nothing of this screen is there to show it.
                        if (getActivity() == null) return;
                        progressDialog.dismiss();

                        // Worked case: on a 200 reply after tapping the second store, its key is
                        // saved, and the reload marks that store yes and the former choice no.
                        if (response.getStatus() == 200) {
                            SharedPreferences.Editor editor = getActivity().getSharedPreferences
                                    ("selected_store_mystore", Context.MODE_PRIVATE).edit();
                            editor.putString("selected_store_key", storeKey);
                            editor.commit();
                            // Reloading rebuilds storesList and the adapter from preferences, so
                            // the marked entry moves to the newly saved key.
                            loadStoresFromPrefs();
                            progressDialog.dismiss();
                            final AlertDialog alert = new AlertDialog.Builder(getActivity()).create();
                            alert.setTitle("My Stores");
                            alert.setMessage(locationName+" has been set as your preferred store");
                            alert.setButton("OK", new AlertDialog.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    alert.cancel();
                                }
                            });
                            alert.show();
                        }
                        else if (response.getStatus() == 498) {
                            progressDialog.dismiss();
                            Snackbar.make(getActivity().findViewById(R.id.fragment_stores),
                                    response.getMessage(), Snackbar.LENGTH_LONG)
                                    .setDuration(3000)
                                    .setAction(R.string.snackbar_tryagain, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            updatePreferredStore();
                                        }
                                    })
                                    .setActionTextColor(getResources().getColor(R.color.white))
                                    .show();
                        }
                        else {
                            progressDialog.dismiss();
                            final AlertDialog alert = new AlertDialog.Builder(getActivity()).create();
                            alert.setTitle("My Stores");
                            alert.setMessage("Sorry Your preferred store is not updated");
                            alert.setButton("OK", new AlertDialog.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    alert.cancel();
                                }
                            });
                            alert.show();
                        }
                    }
                }
                ,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // If the fragment has left its activity in the meantime, there is nowhere
                        // to show the snackbar, so the failure is dropped.
                        if (getActivity() == null) return;
                        progressDialog.dismiss();
                        Snackbar.make(getActivity().findViewById(R.id.fragment_stores),
                                "Sorry could not able to update your preferred store in this time", Snackbar.LENGTH_LONG).setDuration(3000).show();
                    }
                }
        ).enqueue(requestQueue);
    }

    /* Check Network Availability */
    private boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network info counts as offline, as does a network that is not connected.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return (netInfo != null && netInfo.isConnected());
    }

    /* Oncreate View */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((NavigationActivity) getActivity()).toolbarTitle.setText(getResources().getString(R.string.title_activity_stores));

        View view = inflater.inflate(R.layout.fragment_mystores, container, false);

        setHasOptionsMenu(true);

        String FONT = "fonts/"+getString(R.string.SS_fontname)+".ttf";
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(),FONT);

        // context, requestQueue and requestSigner are set before loadStoresFromPrefs runs, because
        // the adapter takes context, and a tap on a store needs the queue and the signer.
        context = getActivity();
        requestQueue = Volley.newRequestQueue(getActivity());

        requestSigner = new HashHelper();

        hintView = (TextView) view.findViewById(R.id.myStoresHintTextView);
        storesRecyclerView = (RecyclerView) view.findViewById(R.id.myStoresRecyclerView);

        hintView.setTypeface(typeface);


        layoutManager = new LinearLayoutManager(context,
                LinearLayoutManager.VERTICAL,
                false);
        // The layout manager is attached before loadStoresFromPrefs sets the adapter.
        storesRecyclerView.setLayoutManager(layoutManager);
        loadStoresFromPrefs();


        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears any items already in the menu so only the bills and home entries show.
        menu.clear();
        inflater.inflate(R.menu.fragmentmenu_bill, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the bills and home items are handled; other ids return false so the activity can
        // handle them.
        android.support.v4.app.Fragment fragment = null;
        String fragmentTag = null;
        int id = item.getItemId();
        if (id == R.id.action_billtag) {
            fragment = new BillsFragment();
            // A fragment not yet added has no tag, so the replace below runs with a null tag.
            fragmentTag = fragment.getTag();
        } else if (id == R.id.action_home) {
            fragment = new HomeFragment();
            fragmentTag = fragment.getTag();
        }
        if (fragment == null) {
            return false;
        }
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.nav_rel_layout, fragment, fragmentTag).commit();
        return true;
    }
}
