/*
 * Handles the second login step: it takes a one-time code for the mobile number passed in the
 * "mobilenumber" extra and verifies it with the server. On success it runs a fixed chain, with
 * each step starting the next from its success callback: fetch and store the profile, register the
 * device token, save the login, then open NavigationActivity. Every request carries an expiresIn
 * value from signingHelper and a hashkey computed by signingHelper.sha256Hex over a JSON string
 * built from the same parameters. A server status of 498 makes a step rebuild that signature and
 * send again. A broadcast receiver can fill the code field, and Again asks the server to resend
 * the code.
 */
package com.drararel.saravanastores.Activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.GsonBuilder;
import com.drararel.saravanastores.AppConstants;
import com.drararel.saravanastores.Model.AbstractResponse;
import com.drararel.saravanastores.Model.LoginResponse;
import com.drararel.saravanastores.Model.NotificationLogRequest;
import com.drararel.saravanastores.Model.OtpRequest;
import com.drararel.saravanastores.Model.UserLoginDetails;
import com.drararel.saravanastores.R;
import com.drararel.saravanastores.api.ApiRequest;
import com.drararel.saravanastores.api.ExpiringJsonBuilder;
import com.drararel.saravanastores.api.HashHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class OtpActivity  extends AppCompatActivity {

    private static String TAG = "OtpActivity";
    /**
     * signingHelper and requestJsonBuilder are created in onCreate and must exist before any
     * request method runs.
     */
    HashHelper signingHelper;
    /**
     * Assigned in loadProfileDetails and written by requestProfile's listener, so requestProfile
     * is only usable after loadProfileDetails has run.
     */
    SharedPreferences preferences;


    TextView welcomeTextView;
    TextView mobileNumberView;
    TextView countryCodeView;
    TextView hintTextView;
    TextView otpNotReceivedView;
    TextView sendAgainView;

    EditText otpEditText;

    Button confirmButton;
    Button backButton;

    private RequestQueue requestQueue;
    /**
     * Used only by sendOtpRequest for the resend path. It dismisses resendDialog, which Again
     * creates, so it assumes a resend is in progress.
     */
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            resendDialog.dismiss();
            Snackbar.make(findViewById(R.id.layout_otp), error.getMessage(), Snackbar.LENGTH_LONG).setDuration(3000).show();
        }
    };

    /**
     * Each dialog is created anew for every verify or resend attempt.
     */
    ProgressDialog verifyDialog;
    ProgressDialog resendDialog;
    /**
     * Taken from the launching intent; it goes into every URL and signed JSON and is finally
     * stored as the login "number".
     */
    String mobileNumber;

    ExpiringJsonBuilder requestJsonBuilder;

    /**
     * Registered in onCreate for the "broadCastName" action and unregistered in onDestroy. It
     * copies the "otp" string extra into the field; verification still waits for the confirm
     * button.
     */
    BroadcastReceiver otpReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Bundle extras = intent.getExtras();
            String otp = extras.getString("otp");
            otpEditText.setText(otp);

        }
    };
    /**
     * finish() removes this screen, so back from the login screen does not return here.
     */
    private void openLoginScreen() {
        Intent openLoginIntent = new Intent(this, LoginActivity.class);
        startActivity(openLoginIntent);
        finish();
    }

    /**
     * Returns false when there is no active network, because getActiveNetworkInfo then returns
     * null.
     */
    private boolean isInternetAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo nInfo = connectivityManager.getActiveNetworkInfo();
        return nInfo != null && nInfo.isConnected();
    }

    /**
     * A runtime request is needed only on API 23 and later, where request code 11 is used. Refusal
     * does not block the flow, because the code can still be typed by hand.
     */
    private void requestSmsPermission() {
        int MY_PERMISSIONS_REQUEST_READ_SMS = 11;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // check permission is given
            if (ContextCompat.checkSelfPermission(this, "android.permission.READ_SMS") != PackageManager.PERMISSION_GRANTED) {
                // request permission
                ActivityCompat.requestPermissions(this,
                        new String[]{"android.permission.READ_SMS"},
                        MY_PERMISSIONS_REQUEST_READ_SMS);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_otp);
        // Each instance of this activity gets its own Volley queue, which all of its requests
        // share.
        requestQueue = Volley.newRequestQueue(this);
        mobileNumber = getIntent().getStringExtra("mobilenumber");

        welcomeTextView = (TextView)findViewById(R.id.welcometwoTextView);
        mobileNumberView = (TextView)findViewById(R.id.mobileNumberTextView);
        countryCodeView = (TextView)findViewById(R.id.countrycodeTextView);
        hintTextView = (TextView)findViewById(R.id.enterOTPhintTextView);
        otpNotReceivedView = (TextView)findViewById(R.id.otpNotReceivedTextView);
        sendAgainView = (TextView)findViewById(R.id.sendAgainTextView);
        otpEditText = (EditText)findViewById(R.id.OTPEditText);
        confirmButton = (Button)findViewById(R.id.OtpConfirmButton);
        backButton = (Button)findViewById(R.id.OtpBackButton);


        //set custom font
        String fontpath = "fonts/"+getString(R.string.SS_fontname)+".ttf";
        Typeface tf= Typeface.createFromAsset(getAssets(),fontpath);

        welcomeTextView.setTypeface(tf);
        mobileNumberView.setTypeface(tf);
        countryCodeView.setTypeface(tf);
        hintTextView.setTypeface(tf);
        otpNotReceivedView.setTypeface(tf);
        sendAgainView.setTypeface(tf);
        otpEditText.setTypeface(tf);
        confirmButton.setTypeface(tf);

        //set mobile number dynamically
        mobileNumberView.setText(mobileNumber);

        // request run time sms permission
        requestSmsPermission();

        // OTP Auto entering code
        registerReceiver(otpReceiver, new IntentFilter("broadCastName"));


        signingHelper = new HashHelper();
        requestJsonBuilder = new ExpiringJsonBuilder();

        //otp confirmation button
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyOtp();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLoginScreen();
            }
        });

    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered before super.onDestroy, matching the registration in
        // onCreate.
        unregisterReceiver(otpReceiver);
        super.onDestroy();
    }

    /**
     * An empty field or a missing connection shows a snackbar and sends nothing. Otherwise it
     * shows a spinner and sends a signed verifyOTP request whose URL repeats the signed values.
     */
    private void verifyOtp() {

        String otpString = otpEditText.getText().toString();
        if(otpString.length()!=0) {
            if (!isInternetAvailable()) {
                Snackbar.make(findViewById(R.id.layout_otp), "Internet Connection Not Available", Snackbar.LENGTH_LONG).setDuration(3000).show();
                return;
            }

            verifyDialog = new ProgressDialog(OtpActivity.this);
            verifyDialog.setMessage("Verifying OTP please wait...");
            verifyDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            verifyDialog.setIndeterminate(true);
            verifyDialog.show();


            // expiresIn is recomputed on each attempt, so a retry after 498 is signed with a new
            // value.
            String expiresIn = Long.toString(signingHelper.currentTimeSeconds());
            // The signed text is the JSON object with "otp", "mobileNo" and "expiresIn" built by
            // buildOtpJson; the URL must carry the same three values for the hashkey to match.
            String requestUrlparameter = buildOtpJson(expiresIn, "otp", otpString);
            String hashKey = signingHelper.sha256Hex(requestUrlparameter);

            String url = AppConstants.BASE_URL + "verifyOTP?otp=" + otpString + "&mobileNo=" + mobileNumber + "&expiresIn=" + expiresIn + "&hashkey=" + hashKey;

            Response.Listener<LoginResponse> listener = new Response.Listener<LoginResponse>() {
                @Override
                public void onResponse(LoginResponse response) {
                    Log.d(TAG, "onResponse:" + response);

                    // 200 continues to the profile download. 498 calls verifyOtp again, which
                    // re-reads the field and builds a new signature. Any other status shows the
                    // server message.
                    if (response.getStatus() == 200) {
                        verifyDialog.hide();
                        loadProfileDetails();
                    } else if (response.getStatus() == 498) {
                        verifyDialog.hide();
                        verifyOtp();
                    } else {
                        verifyDialog.hide();
                        Snackbar.make(OtpActivity.this.findViewById(R.id.layout_otp), response.getMessage(), Snackbar.LENGTH_LONG).setDuration(3000).show();
                    }
                }
            };

            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    verifyDialog.hide();
                    Snackbar.make(OtpActivity.this.findViewById(R.id.activity_login), error.getMessage(), Snackbar.LENGTH_LONG).setDuration(3000).show();
                }
            };

            // loginWithUrl parses the reply as a LoginResponse and is queued on this activity's
            // requestQueue.
            ApiRequest.loginWithUrl(url, listener, errorListener).enqueue(requestQueue);
        }else{

            Snackbar.make(findViewById(R.id.layout_otp), "Please Enter OTP", Snackbar.LENGTH_LONG).setDuration(3000).show();

        }

    }

    /**
     * Loads the customer id through UserLoginDetails. When it is 0, no request is made and the
     * login chain stops here.
     */
    private void loadProfileDetails() {

        preferences = getSharedPreferences("MyPrefsProfile", MODE_PRIVATE);
        int customerId = UserLoginDetails.get(this).getCustomerID();

        if(customerId != 0) {
            String expiresIn = Long.toString(signingHelper.currentTimeSeconds());
            // The signed JSON holds customerID and expiresIn, the same values appended to the
            // profiledetails URL.
            String requestJson = requestJsonBuilder.buildJson(expiresIn, "customerID", String.valueOf(customerId));
            String hashKey = signingHelper.sha256Hex(requestJson);

            String url = AppConstants.BASE_URL + "profiledetails?customerID=" + customerId + "&expiresIn=" + expiresIn + "&hashkey=" + hashKey;

            requestProfile(url);

        }
    }

    private void registerDeviceToken() {

        SharedPreferences sharedPreferences = getSharedPreferences("saravanaslogin", Context.MODE_PRIVATE);
        String devicetoken = sharedPreferences.getString("fcmToken", null);

        String expiresIn = Long.toString(signingHelper.currentTimeSeconds());
        NotificationLogRequest notificationLogRequestTempRequest = new NotificationLogRequest().setMobileNo(mobileNumber).setDeviceToken(devicetoken).setExpiresIn(expiresIn);
        String requestJson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(notificationLogRequestTempRequest);
        Log.i("new json request", requestJson);
        String hashKey = signingHelper.sha256Hex(requestJson);

        NotificationLogRequest notificationLogRequest = new NotificationLogRequest().setMobileNo(mobileNumber).setDeviceToken(devicetoken).setExpiresIn(expiresIn).setHashkey(hashKey);

        // Without a stored fcmToken, registration is skipped and login is saved directly; the
        // hashkey computed above then goes unused.
        if (devicetoken != null) {
            Response.Listener<AbstractResponse> responseListener = new Response.Listener<AbstractResponse>() {
                @Override
                public void onResponse(AbstractResponse response) {

                    if (response.getStatus() == 200) {
                        saveLoginAndNavigate();
                    } else if (response.getStatus() == 498) {
                        // On 498 the whole method reruns, reading the token again and signing with
                        // a new expiresIn.
                        registerDeviceToken();
                    } else {
                        Snackbar.make(findViewById(R.id.layout_otp), response.getMessage(), Snackbar.LENGTH_LONG).setDuration(3000).show();
                    }
                }
            };

            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Snackbar.make(findViewById(R.id.activity_login), error.getMessage(), Snackbar.LENGTH_LONG).setDuration(3000).show();
                }
            };

            ApiRequest
                    .registerDeviceToken(notificationLogRequest, responseListener, errorListener)
                    .enqueue(requestQueue);
        } else {
            saveLoginAndNavigate();
        }
    }

    /**
     * commit() writes synchronously, so "number" is already stored when NavigationActivity's
     * onCreate reads it for the drawer header.
     */
    private void saveLoginAndNavigate() {
        SharedPreferences preferences = getSharedPreferences("saravanaslogin", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("number", mobileNumber);
        editor.commit();
        Intent intent = new Intent(OtpActivity.this, NavigationActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Sends a signed otpgenerator request, built with the same two-pass signing as
     * registerDeviceToken, then shows resendDialog, which otpResponseListener or errorListener
     * dismisses.
     */
    public void Again(View view) {
        if (!isInternetAvailable()) {
            Snackbar.make(findViewById(R.id.layout_otp), "Internet Connection Not Available", Snackbar.LENGTH_LONG).setDuration(3000).show();
            return;
        }
        String url = AppConstants.BASE_URL + "otpgenerator";

        String expiresIn = Long.toString(signingHelper.currentTimeSeconds());
        OtpRequest tempRequest = new OtpRequest().setMobileNo(mobileNumber).setExpiresIn(expiresIn);
        String requestJson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(tempRequest);
        Log.i("new json request", requestJson);
        String hashKey = signingHelper.sha256Hex(requestJson);

        OtpRequest request = new OtpRequest().setMobileNo(mobileNumber).setExpiresIn(expiresIn).setHashkey(hashKey);
        sendOtpRequest(url, request);

        resendDialog = new ProgressDialog(OtpActivity.this);
        resendDialog.setMessage("Sending OTP again please wait...");
        resendDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        resendDialog.setIndeterminate(true);
        resendDialog.show();
    }

    /**
     * Dismisses resendDialog first and checks isError() before the status. On 200 it saves the
     * nested login response through getLoginResponse().save.
     */
    private Response.Listener<LoginResponse> otpResponseListener = new Response.Listener<LoginResponse>() {
        @Override
        public void onResponse(LoginResponse response) {
            Log.d(TAG, "onResponse:" + response);
            resendDialog.dismiss();
            if (response.isError()) {
                Snackbar.make(findViewById(R.id.activity_login), response.getMessage(), Snackbar.LENGTH_LONG).setDuration(3000).show();
                return;
            }

            if (response.getStatus() == 200) {
                Snackbar.make(findViewById(R.id.layout_otp), "OTP sent again Successfully", Snackbar.LENGTH_LONG).setDuration(3000).show();
                response.getLoginResponse().save(getApplicationContext());
            } else {
                Snackbar.make(findViewById(R.id.layout_otp), response.getMessage(), Snackbar.LENGTH_LONG).setDuration(3000).show();
            }
        }
    };

    /**
     * Builds the JSON text that verifyOtp hashes; the code is stored under the key passed as
     * otpKey. It returns "" if a put fails.
     */
    public String buildOtpJson(String expiresin , String otpKey, String otpValue) {
        JSONObject resultJson = new JSONObject();
        try {
            resultJson.put(otpKey, otpValue);
            resultJson.put("mobileNo", mobileNumber);
            resultJson.put("expiresIn", expiresin);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
        return resultJson.toString();
    }

    /**
     * Uses a raw JsonObjectRequest, so the status arrives as text and is compared with "200" and
     * "498".
     */
    public void requestProfile(String url) {

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("Response", response.toString());
                        try {
                            String status = response.getString("status");
                            String message = response.getString("message");
                            if (status.equals("200")) {
                                JSONObject data = response.getJSONObject("response");
                                String nameofprofile  = data.getString("name");
                                String genderofprofile = data.getString("gender");
                                String emailofprofile  = data.getString("email");
                                String addressofprofile = data.getString("address");
                                String fileofprofile = data.getString("filename");
                                String preselectedLocation = data.getString("preferredlocation");

                                SharedPreferences.Editor editor = preferences.edit();

                                // getString returns the text "null" for a JSON null. Such fields
                                // are skipped and keep any earlier stored value, except gender,
                                // which is stored as "".
                                if (!nameofprofile.equals("null"))
                                    editor.putString(AppConstants.profileNameKey, nameofprofile);
                                if (!genderofprofile.equals("null"))
                                    editor.putString(AppConstants.profileGenderKey, genderofprofile);
                                else
                                    editor.putString(AppConstants.profileGenderKey, "");
                                if (!emailofprofile.equals("null"))
                                    editor.putString(AppConstants.profileEmailKey, emailofprofile);
                                if (!addressofprofile.equals("null"))
                                    editor.putString(AppConstants.profileAddressKey, addressofprofile);
                                // Both branches store the received filename; NavigationActivity
                                // treats "localname" as "use the bundled image".
                                if (fileofprofile.equals("localname"))
                                editor.putString(AppConstants.profileFilenameKey, "localname");
                                else
                                editor.putString(AppConstants.profileFilenameKey, fileofprofile);
                                editor.commit();

                                // The preferred location is kept in a separate preferences file
                                // under "selected_store_key".
                                SharedPreferences preferences = getSharedPreferences("selected_store_mystore", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editorNew = preferences.edit();
                                editorNew.putString("selected_store_key", preselectedLocation);
                                editorNew.commit();

                                // Token registration starts only after the profile has been
                                // committed, which keeps the chain order.
                                registerDeviceToken();
                            }
                            // 498 restarts from loadProfileDetails so the request is signed again
                            // with a new expiresIn.
                            if (status.equals("498")) {
                                loadProfileDetails();
                            }
                        } catch (JSONException e) {}
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Error.Response", error.toString());
                Snackbar.make(findViewById(R.id.layout_otp), error.getMessage(), Snackbar.LENGTH_LONG).setDuration(3000).show();
            }
        }
        );
        requestQueue.add(jsonObjReq);
    }

    /**
     * Checks connectivity again because the method is public, then queues the request with the
     * field listeners that manage resendDialog.
     */
    public void sendOtpRequest(String url, OtpRequest otpRequest) {
        if (!isInternetAvailable()) {
            Snackbar.make(findViewById(R.id.activity_login), "Internet Connection Not Available", Snackbar.LENGTH_LONG).setDuration(3000).show();
            return;
        }
        ApiRequest
                .requestOtp(otpRequest, otpResponseListener, errorListener)
                .enqueue(requestQueue);
    }
}
