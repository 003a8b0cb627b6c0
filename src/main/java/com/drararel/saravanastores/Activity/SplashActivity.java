/*
 * Splash screen that refreshes locally cached data from the backend while it waits a fixed delay,
 * then routes the user. onCreate starts StoreLocationTask to cache the store list, but only when a
 * network is available. It always sends a signed profile request through fetchProfile, whose
 * response fills the profile and preferred-store preferences. Neither request is waited for: after
 * splashDelay a Handler opens the home or welcome screen, chosen by the saved login number, and
 * finishes this activity.
 */
package com.drararel.saravanastores.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.drararel.saravanastores.AppConstants;
import com.drararel.saravanastores.ApiClient;
import com.drararel.saravanastores.Model.UserLoginDetails;
import com.drararel.saravanastores.NetworkUtils;
import com.drararel.saravanastores.R;
import com.drararel.saravanastores.api.ExpiringJsonBuilder;
import com.drararel.saravanastores.api.HashHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {
    /**
     * Delay in milliseconds before navigating away; 3000 gives a three-second splash whether or
     * not the network calls have finished.
     */
    private static int splashDelay = 3000;
    ExpiringJsonBuilder paramBuilder;
    HashHelper requestHasher;
    /**
     * Profile preferences file opened in onCreate; fetchProfile's callback writes into it, so it
     * must be assigned before fetchProfile is called.
     */
    SharedPreferences profilePrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        this.requestHasher = new HashHelper();
        this.paramBuilder = new ExpiringJsonBuilder();
        profilePrefs = getSharedPreferences("MyPrefsProfile", MODE_PRIVATE);
        int customerId = UserLoginDetails.get(SplashActivity.this).getCustomerID();
        // The store list is refreshed only when a network is present; the profile request below is
        // sent either way, and a failure just reaches the error listener's log.
        if (NetworkUtils.isNetworkAvailable(this)){
            new StoreLocationTask().execute();
        }
        // Sign the profile request with an expiry timestamp and a hash of the parameters
        String expiresIn = Long.toString(requestHasher.currentTimeSeconds());
        // The same expiresIn string goes into both the hashed params and the URL query, so the hash
        // and the expiresIn value always match.
        String params = paramBuilder.buildJson(expiresIn, "customerID", String.valueOf(customerId));
        String hash = requestHasher.sha256Hex(params);
        // The query carries customerID, expiresIn and hashkey; e.g. customer 42 gives
        // profiledetails?customerID=42&expiresIn=<seconds>&hashkey=<hash of params>.
        final String profileRequestURL = AppConstants.BASE_URL + "profiledetails" + "?customerID=" + customerId + "&expiresIn="
                + expiresIn + "&hashkey=" + hash;
        fetchProfile(profileRequestURL);
        // Navigation is time-based and not tied to either request, so the profile callback can
        // still run after this activity has finished.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent mainIntent = null;
                SharedPreferences pref = getSharedPreferences("saravanaslogin", MODE_PRIVATE);
                String userName = pref.getString("number", null);
                // Any stored login number counts as logged in, even an empty string; only a
                // missing key sends the user to WelcomeActivity.
                if (userName != null) {
                    mainIntent = new Intent(SplashActivity.this,
                            NavigationActivity.class);
                    SplashActivity.this.startActivity(mainIntent);
                    SplashActivity.this.finish();
                } else {
                    mainIntent = new Intent(SplashActivity.this,
                            WelcomeActivity.class);
                    SplashActivity.this.startActivity(mainIntent);
                    SplashActivity.this.finish();
                }

            }
        }, splashDelay);
    }

    /**
     * Sends one GET request for the profile on a newly created Volley queue and caches the parsed
     * fields; results go only to preferences, and nothing is returned to the caller.
     */
    public void fetchProfile(String profileRequestURL) {
        final String url = profileRequestURL;
        RequestQueue queue = Volley.newRequestQueue(this);
        Log.d("PRofirl", url);
        JsonObjectRequest profileRequest = new JsonObjectRequest(
                Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Log.d("Response", response.toString());
                String status = null;
                JSONObject profile = null;
                String name = "", gender = "", emailId = "", address = "", filename = "", message = "", preferredlocation = "";

                try {
                    status = response.getString("status");
                    message = response.getString("message");
                    // Status is compared as the string "200". Every field is read with getString
                    // before any preference is edited, so one missing key throws JSONException and
                    // leaves all stored values unchanged.
                    if (status.equals("200")) {
                        profile = response.getJSONObject("response");
                        name = profile.getString("name");
                        gender = profile.getString("gender");
                        emailId = profile.getString("email");
                        address = profile.getString("address");
                        filename = profile.getString("filename");
                        preferredlocation = profile.getString("preferredlocation");
                        Log.d("NameProfileOut", message);
                        Log.d("NameProfileIN", message);
                        SharedPreferences.Editor editor = profilePrefs.edit();

                        // The literal text "null" means no value: name, email and address then
                        // keep their previously stored values, while gender is overwritten with an
                        // empty string.
                        if (!(name.equals("null"))) {
                            editor.putString(AppConstants.profileNameKey, name);
                        }
                        editor.putString(AppConstants.profileGenderKey, !(gender.equals("null")) ? gender : "");
                        if (!(emailId.equals("null"))) {
                            editor.putString(AppConstants.profileEmailKey, emailId);
                        }

                        if (!(address.equals("null"))) {
                            editor.putString(AppConstants.profileAddressKey, address);
                        }
                        if (filename.equals("localname")) {
                            editor.putString(AppConstants.profileFilenameKey, "localname");
                        } else {
                            editor.putString(AppConstants.profileFilenameKey, filename);
                        }
                        editor.commit();

                        // The preferred store goes to its own preferences file, committed after
                        // the profile file, and is stored even when its value is the text "null".
                        final String STORES_NAME_MYSTORE = "selected_store_mystore";
                        final String SELECTED_KEY = "selected_store_key";
                        SharedPreferences prefreces = getSharedPreferences(STORES_NAME_MYSTORE, MODE_PRIVATE);
                        SharedPreferences.Editor editorStore = prefreces.edit();
                        editorStore.putString(SELECTED_KEY, preferredlocation);
                        editorStore.commit();

                    }

                } catch (JSONException e) {
                    // Parse failures are only logged; there is no retry and no user message.
                    Log.e("Profile Errror", e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Error.Response", error.toString());
            }
        });
        queue.add(profileRequest);
    }

    /**
     * Downloads the store list in the background and caches it as a JSON string; as an inner class
     * it uses the enclosing activity's getSharedPreferences.
     */
    class StoreLocationTask extends AsyncTask<Void, Void, Void> {

        /**
         * Runs on the worker thread via doInBackground. The cache is overwritten only when the
         * response is non-null and non-empty, has integer status 200 and holds a non-empty
         * response array. In any other case, including a JSONException, the previously stored list
         * stays.
         */
        protected Void loadStores(Void... voids) {
            JSONArray storelist = null;
            String storeRequestURL = AppConstants.BASE_URL + "storeLocation";
            JSONObject responeObject = ApiClient.fetchJson(storeRequestURL);
            if (responeObject != null){
                try {
                    if (responeObject.length() > 0) {
                        int status = responeObject.getInt("status");
                        if (status == 200) {
                            storelist = responeObject.getJSONArray("response");
                            if (storelist.length() > 0) {
                                final String STORES_NAME = "selected_store_list";
                                SharedPreferences prefreces = getSharedPreferences(STORES_NAME, MODE_PRIVATE);
                                SharedPreferences.Editor editor = prefreces.edit();
                                editor.putString("store_lists", storelist.toString());
                                editor.commit();
                            }
                        }
                    }
                } catch (JSONException e) {}
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Delegates to AsyncTask's default onPostExecute, so nothing runs on the UI thread after
         * the download.
         */
        protected void notifyResult(Void result) {
            super.onPostExecute(result);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return loadStores(voids);
        }

        @Override
        protected void onPostExecute(Void result) {
            notifyResult(result);
        }
    }

}
