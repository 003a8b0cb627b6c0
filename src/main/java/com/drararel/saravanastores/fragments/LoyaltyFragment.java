/*
 * Lets a signed-in customer pick a number of loyalty points to redeem, in steps of 100, and send
 * the claim to the server. onCreateView shows either a no-connection layout or the claim screen,
 * and wires the plus, minus and claim buttons to this fragment's click, long-click and touch
 * handlers. The chosen amount lives in redeemAmount, while the balance lives in the static
 * pointsBalance and balanceView, which showBalance lets other code refresh. A claim goes from
 * onClick to submitClaim, which signs the request with a SHA-256 hash of a JSON copy of its
 * parameters. On status 200 it lowers the local balance and moves the pager to its second page.
 */
package com.drararel.saravanastores.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.android.volley.VolleyError;
import com.drararel.saravanastores.AppConstants;
import com.drararel.saravanastores.Model.UserLoginDetails;
import com.drararel.saravanastores.R;
import com.drararel.saravanastores.api.HashHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoyaltyFragment extends android.support.v4.app.Fragment implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {

    /**
     * Created only in the online branch of onCreateView; submitClaim uses it for the timestamp and
     * the hash, so a claim needs that branch to have run.
     */
    HashHelper requestSigner;

    Button reduceButton,increaseButton,claimButton;
    /**
     * Static so showBalance can reach it without an instance; it points at the view of the last
     * loyalty screen built online and stays null until one has been.
     */
    static TextView balanceView;
    TextView pointsToClaimView;
    /**
     * Points chosen for the next claim; the step handlers keep it a multiple of 100 and never
     * negative, and a successful claim resets it to 0.
     */
    int redeemAmount = 0;
    /**
     * Copied from the login details in submitClaim so the anonymous request's getParams can read
     * it when Volley builds the body.
     */
    String customerId;
    /**
     * Shared by every instance; other code can set it and then call showBalance, and a successful
     * claim subtracts the redeemed amount from it.
     */
    public static double pointsBalance;
    /**
     * Set to 1 after a successful claim; nothing in this class resets it or reads it.
     */
    public static  int claimCompleted;

    /**
     * Writes the static balance into the static view, so it needs an online onCreateView to have
     * assigned balanceView first.
     */
    public static void showBalance(){
        balanceView.setText(String.valueOf(pointsBalance));
    }
    private boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, so a missing network
        // counts as offline, and so does one that is not yet connected.
        return (netInfo != null && netInfo.isConnected());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = null;
        // Connectivity is checked only once, when the view is built; offline, the buttons, the
        // text views and requestSigner are not set up.
        if (!isOnline()) {
            view = inflater.inflate(R.layout.layout_nointernetconnection, container, false);
            String FONT = "fonts/"+getString(R.string.SS_fontname)+".ttf";
            Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(),FONT);
            TextView textView = (TextView) view.findViewById(R.id.noInternetConnectionTextView);
            textView.setTypeface(typeface);
            Snackbar.make(getActivity().findViewById(android.R.id.content),
                    "No Internet Connection", Snackbar.LENGTH_LONG).setDuration(3000).show();

        }
        else {
            view = inflater.inflate(R.layout.fragment_loyalty, container, false);

            requestSigner = new HashHelper();

            reduceButton = (Button) view.findViewById(R.id.reduceRedeemAmount);
            reduceButton.setOnClickListener(this);
            // The same three listeners serve both step buttons, and each handler tells them apart
            // by view id.
            reduceButton.setOnLongClickListener(this);
            reduceButton.setOnTouchListener(this);

            increaseButton = (Button) view.findViewById(R.id.increaseRedeemAmount);
            increaseButton.setOnClickListener(this);
            increaseButton.setOnLongClickListener(this);
            increaseButton.setOnTouchListener(this);

            claimButton = (Button) view.findViewById(R.id.claim);
            claimButton.setOnClickListener(this);

            pointsToClaimView = (TextView) view.findViewById(R.id.points_to_claim);
            balanceView = (TextView) view.findViewById(R.id.availableBalance);
            // Shows whatever balance the static field already holds; after this, only a claim or
            // showBalance changes the text.
            balanceView.setText(String.valueOf(pointsBalance));

            TextView loyaltyPointsTxt = (TextView)view.findViewById(R.id.loyaltyPointstextView);
            TextView redeemTxt = (TextView)view.findViewById(R.id.RedeemTextView);
            TextView redeemAmountTxt = (TextView)view.findViewById(R.id.redeemInstructions);

            String FONT = "fonts/"+getString(R.string.SS_fontname)+".ttf";
            Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(),FONT);

            reduceButton.setTypeface(typeface);
            increaseButton.setTypeface(typeface);
            claimButton.setTypeface(typeface);
            pointsToClaimView.setTypeface(typeface);
            balanceView.setTypeface(typeface);
            loyaltyPointsTxt.setTypeface(typeface);
            redeemTxt.setTypeface(typeface);
            redeemAmountTxt.setTypeface(typeface);

        }
        // Called in both branches so the bills and home menu shows even on the offline layout.
        setHasOptionsMenu(true);
        return view;
    }

    /**
     * Produces the text that submitClaim hashes, holding the same three values that are sent as
     * POST fields. If a put throws, the stack trace is printed and an empty string is returned.
     */
    public String buildClaimJson(String expiresIn,String customerID, String points){
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("expiresIn",expiresIn);
            jsonObject.put("customerID",customerID);
            jsonObject.put("points",points);
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops any items already in the menu, so only the bills and home entries
        // show.
        menu.clear();
        inflater.inflate(R.menu.fragmentmenu_bill, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the bills and home items are handled; any other id returns false so the activity or
        // other fragments can take it.
        android.support.v4.app.Fragment fragment = null;
        String fragmentTag = null;
        int id = item.getItemId();
        if (id == R.id.action_billtag) {
            fragment = new BillsFragment();
            // A fragment that has not been added yet has no tag, so getTag returns null here and
            // the replace below runs with a null tag.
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

    // Submit Claim Request
    public void submitClaim(){

        // The spinner is dismissed by the status branches in onResponse and by the error listener.
        final ProgressDialog progress = new ProgressDialog(getActivity());
        progress.setMessage("Generating you claim..");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        RequestQueue queue = Volley.newRequestQueue(getActivity());

        UserLoginDetails details=UserLoginDetails.get(getActivity());
        String customerID=String.valueOf(details.getCustomerID());
        customerId = customerID;
        // expiresIn and hashKey are final so the anonymous request sends the exact timestamp that
        // was hashed together with its hash.
        final String expiresIn=Long.toString(requestSigner.currentTimeSeconds());
        String requestJson= buildClaimJson(expiresIn,customerID,String.valueOf(redeemAmount));
        // Worked case: customer 42 claiming 300 points at time t hashes the JSON text with
        // expiresIn t, customerID 42 and points 300, and the same three values go out as form
        // fields beside hashkey.
        final String hashKey=requestSigner.sha256Hex(requestJson);
        String url = AppConstants.BASE_URL+"customer/claims/point";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Response", response);
                // The fragment may have been detached while the request was in flight; with no
                // activity there is no view to update, so the response is only logged.
                if (getActivity() == null)
                    return;
                try {
                    // Parsing json object response
                    // response will be a json object
                    JSONObject jObj = new JSONObject(response);
                    int status = jObj.getInt("status");

                    // Worked case: a balance of 750 and an amount of 300 leave 450 on screen, and
                    // the amount field then resets to 0.
                    if (status == 200) {
                        progress.dismiss();
                        claimCompleted = 1;

                        // The local balance is reduced before the REDEEMED tab reloads it from the
                        // server, so the reload's balance is never reduced again.
                        pointsBalance = pointsBalance - redeemAmount;
                        balanceView.setText(String.valueOf(pointsBalance));
                        ViewPager vp = (ViewPager) getActivity().findViewById(R.id.pager);
                        vp.setCurrentItem(1);

                        redeemAmount = 0;
                        pointsToClaimView.setText(String.valueOf(redeemAmount));

                    } else if (status == 498){
                        progress.dismiss();
                        Snackbar.make(getActivity().findViewById(R.id.fragment_loyalty_page),
                                "Please select the amount to claim", Snackbar.LENGTH_LONG)
                                .setDuration(3000)
                                .setAction(R.string.snackbar_tryagain, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        submitClaim();
                                    }
                                })
                                .setActionTextColor(getResources().getColor(R.color.white)).show();
                    }
                    else {
                        progress.dismiss();
                        // Any other status shows the server's message field; a response without
                        // that field throws JSONException, which is only printed.
                        Snackbar.make(getActivity().findViewById(R.id.fragment_loyalty_page),
                                jObj.getString("message"), Snackbar.LENGTH_LONG)
                                .setDuration(3000).show();

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Error.Response", error.toString());
                if (getActivity() == null)
                    return;
                progress.dismiss();
                Snackbar.make(getActivity().findViewById(R.id.fragment_loyalty_page),
                        "Sorry Server Busy", Snackbar.LENGTH_LONG)
                        .setDuration(3000).show();
            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String>  params = new HashMap<String, String>();
                // the POST parameters:
                params.put("customerID", customerId);
                params.put("points", String.valueOf(redeemAmount));
                params.put("expiresIn", expiresIn);
                params.put("hashkey", hashKey);

                return params;
            }
        };
        queue.add(stringRequest);

    }

    @Override
    public void onClick(View view) {

        // Minus steps down by 100 and never goes below 0: 250 becomes 150, and 80 becomes 0.
        if(view.getId() == R.id.reduceRedeemAmount ){
            if(redeemAmount > 100) {
                redeemAmount = redeemAmount - 100;
            }
            else {
                redeemAmount = 0;
            }
            pointsToClaimView.setText(String.valueOf(redeemAmount));
        }
        else if(view.getId() == R.id.increaseRedeemAmount){

            // The add goes through only while at least 100 points of balance remain above the
            // current amount. With a balance of 350, 200 becomes 300; from 300 only 50 are left,
            // so the over-balance snackbar shows.
            if(redeemAmount < (((pointsBalance /100))*100)){
                if ((pointsBalance - redeemAmount) >= 100){
                    redeemAmount = redeemAmount + 100;
                    pointsToClaimView.setText(String.valueOf(redeemAmount));
                }
                else {
                    Snackbar.make(getActivity().findViewById(R.id.fragment_loyalty_page), "You can't redeem greater than your balance", Snackbar.LENGTH_LONG).setDuration(3000).show();
                }
            }
            else {
                Snackbar.make(getActivity().findViewById(R.id.fragment_loyalty_page), "You can't redeem greater than your balance", Snackbar.LENGTH_LONG).setDuration(3000).show();
            }
        }
        else if (view.getId() == R.id.claim){
            // An amount of 0 is refused before the network check, so only positive multiples of
            // 100 are ever submitted.
            if (redeemAmount > 0) {
                if(isOnline()){
                    submitClaim();
                }
                else {
                    Snackbar.make(getActivity().findViewById(R.id.fragment_loyalty_page),
                            "No Internet Connection", Snackbar.LENGTH_LONG).setDuration(3000).show();
                }
            }
            else
                Snackbar.make(getActivity().findViewById(R.id.fragment_loyalty_page),
                        "Please select the amount to claim", Snackbar.LENGTH_LONG).setDuration(3000).show();
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if(view.getId() == R.id.reduceRedeemAmount ){
            // A long press on minus runs all the steps at once and stops at 100, not 0: 700 ends
            // at 100, and an amount of 100 or less stays as it is.
            while(redeemAmount > 100) {
                redeemAmount = redeemAmount - 100;
                pointsToClaimView.setText(String.valueOf(redeemAmount));
            }
        }
        else if(view.getId() == R.id.increaseRedeemAmount){

            // A long press on plus jumps to the highest amount the single-step rule allows, so a
            // balance of 350 taken from 0 ends at 300. The loop runs on the UI thread, so only the
            // last setText is seen.
            while(redeemAmount < (((pointsBalance /100))*100) && (pointsBalance - redeemAmount) >= 100){
                redeemAmount = redeemAmount + 100;
                pointsToClaimView.setText(String.valueOf(redeemAmount));
            }
        }
        // Returning true consumes the long press, so onClick does not add one more step when the
        // finger is lifted.
        return true;
    }


    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        // Only the step buttons carry this listener; they turn red or green while pressed and go
        // back to the normal background on ACTION_UP.
        switch (motionEvent.getAction()){
            case MotionEvent.ACTION_DOWN:
                if (view.getId() == R.id.reduceRedeemAmount)
                    view.setBackgroundColor(getResources().getColor(R.color.red));
                if(view.getId() == R.id.increaseRedeemAmount)
                    view.setBackgroundColor(getResources().getColor(R.color.green));

                break;

            case MotionEvent.ACTION_UP:
                if (view.getId() == R.id.reduceRedeemAmount || view.getId() == R.id.increaseRedeemAmount)
                    view.setBackgroundColor(getResources().getColor(R.color.points_to_redeem_bg));
                break;
        }
        // Returning false lets the button still handle the touch itself, so its click and
        // long-click listeners still fire.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
