/*
 * Collects a ten-digit mobile number and agreement to the terms, asks the server to send an OTP to
 * that number, and opens the OTP screen when the server accepts. The send button is shown only
 * while the number field holds 10 characters and the agree box is ticked, and any edit to the
 * number unticks the box. Pressing send opens a confirmation dialog, and YES calls requestOtp.
 * requestOtp hashes the JSON of the number and a timestamp with SHA-256, attaches the hash and
 * queues the request through Volley. responseListener saves the reply and moves on when the status
 * is 200, resends when it is 498, and otherwise shows the server's message.
 */
package com.drararel.saravanastores.Activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.google.gson.GsonBuilder;
import com.drararel.saravanastores.AppConstants;
import com.drararel.saravanastores.Model.LoginResponse;
import com.drararel.saravanastores.Model.OtpRequest;
import com.drararel.saravanastores.R;
import com.drararel.saravanastores.adapters.ApiRequestInfo;
import com.drararel.saravanastores.api.ApiRequest;
import com.drararel.saravanastores.api.GenericErrorListener;
import com.drararel.saravanastores.api.HashHelper;

public class LoginActivity extends AppCompatActivity {
    TextView termsView, welcomeView, otpInfoView, contactNoInfoView, countryCodeView;
    EditText mobileEditText ;
    Button sendOtpButton;
    CheckBox agreeCheckBox;
    /**
     * Length of the number field, refreshed on every edit by onTextChanged; the checkbox and
     * send-button handlers compare it with 10.
     */
    int mobileLength = 0;
    /**
     * Copied from the field only when send is pressed with a valid number, so the dialog, the
     * request and the OTP screen all use that one value.
     */
    String mobileNumber = "";
    private static String TAG = "LoginActivity";
    ProgressDialog progressDialog;
    Typeface typeface ;
    private GenericErrorListener otpErrorListener;
    private ApiRequestInfo requestInfo;
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        otpErrorListener = new GenericErrorListener(this, requestInfo);
        // One queue per activity; sendOtp adds the OTP request to it.
        this.requestQueue = Volley.newRequestQueue(this);
        welcomeView = (TextView) findViewById(R.id.welcome);
        otpInfoView = (TextView) findViewById(R.id.txtOtpInfo);
        contactNoInfoView = (TextView) findViewById(R.id.txtProvideContactNo);
        countryCodeView = (TextView) findViewById(R.id.txtCountryCode);
        sendOtpButton = (Button) findViewById(R.id.btnSendOtp);
        mobileEditText = (EditText) findViewById(R.id.edTxtMobile);
        termsView = (TextView) findViewById(R.id.termsandConditions);
        agreeCheckBox = (CheckBox) findViewById(R.id.checkagree);
        // The asset path is fonts/<name>.ttf, where the name comes from the SS_fontname string
        // resource.
        String font = "fonts/" + getString(R.string.SS_fontname) + ".ttf";
        typeface = Typeface.createFromAsset(getAssets(), font);
        welcomeView.setTypeface(typeface);
        otpInfoView.setTypeface(typeface);
        countryCodeView.setTypeface(typeface);
        contactNoInfoView.setTypeface(typeface);
        sendOtpButton.setTypeface(typeface);
        mobileEditText.setTypeface(typeface);
        termsView.setTypeface(typeface);
        agreeCheckBox.setTypeface(typeface);
        // Stays hidden until the checkbox handler sees both a 10-character number and a ticked
        // box.
        sendOtpButton.setVisibility(View.GONE);
        mobileNumber = mobileEditText.getText().toString();
        mobileEditText.addTextChangedListener(new TextWatcher(){
            public void  beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            public void  onTextChanged(CharSequence s, int start, int before, int count) {
                // The field's length is read rather than the length of s; both give the same count
                // here.
                mobileLength = mobileEditText.length();
            }
            // Unticking after every edit makes the user agree again for the new number, and the
            // checkbox handler then hides the button. The click listener is installed here, so it
            // exists only after the first edit, when the button can first become visible.
            public void afterTextChanged(Editable editable) {
                if (mobileLength == 10) {
                    if(agreeCheckBox.isChecked() == true ){

                    }
                }
                // Any change of the number resets the agreement
                agreeCheckBox.setChecked(false) ;
                sendOtpButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // Checked again at click time; if either condition fails, the error is
                            // shown on the number field and no dialog opens.
                            if (mobileLength == 10 && agreeCheckBox.isChecked() == true) {
                                mobileNumber = mobileEditText.getText().toString();
                                showOtpConfirmDialog();
                            } else {
                                mobileEditText.setError("Enter Correct Phone Number");
                            }
                        }
                });
            }

        });


        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Example: ticking the box with 10 characters typed shows the button, but with 9
                // characters it stays hidden.
                if (mobileLength == 10  && agreeCheckBox.isChecked() == true ) {
                    sendOtpButton.setVisibility(View.VISIBLE);
                }
                else {
                    sendOtpButton.setVisibility(View.GONE);
                }
            }

        });


        termsView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Log.d(TAG, "clickinggggg");
                    Intent intent = new Intent(LoginActivity.this, TermsnadConditionsActivity.class);
                    startActivity(intent);
                }
        });

    }

    /**
     * Returns true only when there is an active network and it reports itself connected; no active
     * network gives false.
     */
    private boolean isInternetAvailable() {
        boolean result = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()){
            result = true;
        }
        return result;
    }
    /**
     * Connectivity is checked again here because YES in the dialog can be pressed well after the
     * first check. Responses go to responseListener and errors to otpErrorListener. Returns whether
     * the request was sent.
     */
    public boolean sendOtp(String url, OtpRequest request){
        if(isInternetAvailable()){
            ApiRequest.requestOtp(request, responseListener, otpErrorListener )
                    .enqueue(requestQueue);
            // Returning true tells requestOtp to show the progress dialog; on false only the
            // Snackbar is shown.
            return true;
        }
        else
            Snackbar.make(findViewById(R.id.activity_login), "Internet Connection Not Available", Snackbar.LENGTH_LONG).setDuration(3000).show();
        return false;
    }


    /**
     * Opens the dialog only when connected; otherwise a Snackbar is shown and nothing is sent.
     */
    private void showOtpConfirmDialog(){
        if (isInternetAvailable()){
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // The dialog is created from the builder first, and its title, message and buttons are
            // set on the AlertDialog itself.
            final AlertDialog alert = builder.create();
            alert.setTitle("Send OTP");
            alert.setMessage("Are you sure you want to send an OTP to "+ mobileNumber+" ?");
            alert.setButton(DialogInterface.BUTTON_POSITIVE, "YES", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    requestOtp();
                }
            });
            alert.setButton(DialogInterface.BUTTON_NEGATIVE, "NO", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // NO only closes the dialog, and no request is made.
                    alert.cancel();
                }
            });
            alert.show();
        }
        else
            Snackbar.make(findViewById(R.id.activity_login), "Internet Connection Not Available", Snackbar.LENGTH_LONG).setDuration(3000).show();
    }
    /**
     * The number is passed under the key "mobilenumber". finish() takes this screen off the back
     * stack, so going back from the OTP screen does not return here.
     */
    public void openOtpActivity(){
        final Intent intent = new Intent(this, OtpActivity.class);
        intent.putExtra("mobilenumber",mobileNumber);
        startActivity(intent);
        finish();
    }

    public void requestOtp() {

        String url = AppConstants.BASE_URL;
        url += "otpgenerator";

        HashHelper hashUtils = new HashHelper();
        // Timestamp in seconds from HashHelper, sent as the expiresIn field and included in the
        // hashed JSON.
        String timestamp = Long.toString( hashUtils.currentTimeSeconds() );

        OtpRequest otpRequest = new OtpRequest()
                .setMobileNo( mobileNumber )
                .setExpiresIn( timestamp );

        // Only fields marked @Expose are serialized, so the hashed JSON depends on which
        // OtpRequest fields carry that annotation. The hashkey is not yet set at this point.
        GsonBuilder gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation();

        // Ensure that hash is made for correct request string
        String rawRequest = gson.create().toJson(otpRequest );
        Log.i("new json request",rawRequest);
        String hash = hashUtils.sha256Hex(rawRequest);
        // A new request with the same number and timestamp, plus the hash. The hash covers the
        // first object, which had no hashkey.
        otpRequest = new OtpRequest()
                .setMobileNo( mobileNumber )
                .setExpiresIn( timestamp )
                .setHashkey( hash );

        // The progress dialog is shown only after the request is queued; responseListener
        // dismisses it in every branch.
        if (!sendOtp(url, otpRequest)) return;

        // A new dialog is created on each call, including the retry after status 498.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Sending OTP please wait...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }



    /**
     * Example: a 498 reply dismisses the dialog, and requestOtp then builds a new timestamp and
     * hash and sends again. An error flag or any status other than 200 or 498 dismisses the dialog
     * and shows response.getMessage().
     */
    private Response.Listener<LoginResponse>  responseListener  = new Response.Listener<LoginResponse>(){
        @Override
        public void onResponse(LoginResponse response) {

            Log.d(TAG, "onResponse:" + response);
            if (!response.isError()) {
                // Success
                if (response.getStatus() == 200) {
                    // The login data is saved to the application context before the OTP screen
                    // opens.
                    response.getLoginResponse().save(getApplicationContext());
                    progressDialog.dismiss();
                    openOtpActivity();
                    return;
                }
                // Too old request
                else if(response.getStatus() == 498){

                    // The old dialog goes before requestOtp puts up a new one in its place.
                    progressDialog.dismiss();
                    requestOtp();
                    return;
                }
            }
            progressDialog.dismiss();
            Snackbar
                    .make(findViewById( R.id.activity_login ),
                            response.getMessage(),
                            Snackbar.LENGTH_LONG)
                    .setDuration(3000)
                    .show();
        }
    };
    @Override
    public void onBackPressed(){
        super.onBackPressed();
        finish();
    }
}
