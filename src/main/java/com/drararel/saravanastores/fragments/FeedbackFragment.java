/*
 * Lets a signed-in customer send feedback, either about a store (type "1") or about the app (type
 * "2"), with the radio group choosing the type. onCreateView binds the views, applies the asset
 * font, starts in type "1" and wires up the selector text, the submit button and the character
 * counter. onCheckedChanged switches feedbackType and resets the selector prompt.
 * showOptionsDialog writes the chosen store or query into that same selector text, and
 * submitFeedback reads it back as the query type. submitFeedback checks the network and the
 * fields, signs the request with HashHelper, sends it on the Volley queue shared through
 * ImageLoaderManager, and reports the outcome in dialogs and snackbars.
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
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.GsonBuilder;
import com.drararel.saravanastores.image.ImageLoaderManager;
import com.drararel.saravanastores.Activity.NavigationActivity;
import com.drararel.saravanastores.Model.AbstractResponse;
import com.drararel.saravanastores.Model.FeedbackRequest;
import com.drararel.saravanastores.Model.UserLoginDetails;
import com.drararel.saravanastores.R;
import com.drararel.saravanastores.api.ApiRequest;
import com.drararel.saravanastores.api.HashHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is the radio group's change listener, so onCheckedChanged keeps feedbackType in
 * step with the checked button.
 */
public class FeedbackFragment extends Fragment implements RadioGroup.OnCheckedChangeListener {

    TextView messageLengthTextView;
    EditText messageEditText;
    TextView feedbackHintTextView;
    /**
     * Holds both the prompt and the picked value; submitFeedback sends whatever text it shows as
     * the query type.
     */
    TextView selectedStoreTextView;
    TextView descriptionTextView;
    TextView mandatoryHintTextView;
    RadioGroup feedbackRadioGroup;
    RadioButton storeFeedbackRadioButton;
    RadioButton appFeedbackRadioButton;
    /**
     * "1" means store feedback and "2" means app feedback; with any other value showOptionsDialog
     * shows nothing.
     */
    String feedbackType;
    Button submitButton;
    /**
     * Taken from ImageLoaderManager in onCreateView and null before that; submitFeedback enqueues
     * on it.
     */
    private RequestQueue requestQueue;
    /**
     * Replaced on every submit; the response callbacks dismiss whichever dialog was created last.
     */
    ProgressDialog progressDialog;
    Typeface typeface;

    /**
     * Created in onCreateView; it supplies both the timestamp and the SHA-256 hex used to sign
     * each feedback request.
     */
    HashHelper signer;

    /**
     * Builds a chooser whose pick is written into selectedStoreTextView. The two branches never
     * both run, because feedbackType holds one value at a time.
     */
    private void showOptionsDialog() {
        if (feedbackType.equals("1")) {
            // The store list is read from the private preferences file "selected_store_list", key
            // "store_lists", as a JSON array of objects that each carry "LocationName". For
            // example, [{"LocationName":"A"},{"LocationName":"B"}] gives items A and B, and
            // tapping item 1 sets the text to B.
            SharedPreferences prferences = getActivity().getSharedPreferences("selected_store_list", Context.MODE_PRIVATE);
            String selectedStoreListString = prferences.getString("store_lists", null);
            final ArrayList<String> storeNames = new ArrayList<String>();
            try {
                // A null or empty value leaves storeNames empty, so the dialog shows only its
                // title and CANCEL. A malformed element stops parsing there, and the names added
                // before it stay in the list.
                if (selectedStoreListString != null && !selectedStoreListString.equals(""))
                    try {
                        JSONArray dataArray = new JSONArray(selectedStoreListString);
                        int dataLength = dataArray.length();
                        if (dataLength > 0) {
                            for (int i = 0; i < dataLength; i++) {
                                JSONObject jsonObject = dataArray.getJSONObject(i);
                                storeNames.add(jsonObject.getString("LocationName"));
                            }
                        }
                    } catch (JSONException je) {
                        je.printStackTrace();
                    }
            } catch (Exception e) {
                e.printStackTrace();
            }
            String[] storelist = getResources().getStringArray(R.array.location_title);
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
            builder.setTitle("Select Your Store: ");
            // The click index `which` is the item's position in the array built from storeNames,
            // so it indexes storeNames directly.
            builder.setItems(storeNames.toArray(new String[storeNames.size()]), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    selectedStoreTextView.setText(storeNames.get(which));
                }
            });
            // With cancelling disabled, only a pick or CANCEL closes the dialog. CANCEL leaves the
            // selector text as it was.
            builder.setCancelable(false).setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
        if (feedbackType.equals("2")) {
            // The dialog items come straight from this resource array, so `which` indexes it
            // one-to-one.
            final String[] feedbacksQueryArray = getResources().getStringArray(R.array.feedback_queries);
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
            builder.setTitle("Select Your Query: ");
            builder.setItems(feedbacksQueryArray, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    selectedStoreTextView.setText(feedbacksQueryArray[which]);
                }
            });
            builder.setCancelable(false).setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }

    /**
     * Validates, signs and sends the feedback. The snackbar retry also calls it, so it rereads the
     * fields and takes a fresh timestamp every time.
     */
    private void submitFeedback() {
        // When the network check fails, no request is built and the form keeps its contents.
        if (!isNetworkAvailable()) {
            Snackbar.make(getActivity().findViewById(R.id.fragment_feedback), "Internet Connection Not Available", Snackbar.LENGTH_LONG).setDuration(3000).show();
        } else {
            // Captured as final so the values sent match the values hashed, even if the fields
            // change while the request is in flight.
            final String queryType = selectedStoreTextView.getText().toString();
            final String fType = feedbackType;
            // A field counts as unfilled only when the selector text equals one of these two
            // literals or the message is exactly empty. A message of only spaces passes.
            if (queryType.equals("Select your store *") || queryType.equals("Select your query *") || messageEditText.getText().toString().equals("")) {
                Snackbar.make(getActivity().findViewById(R.id.fragment_feedback), "All fields are mandatory", Snackbar.LENGTH_LONG).setDuration(3000).show();
            } else {
                // Touches outside the dialog don't close it; every branch of both callbacks below
                // dismisses it once the activity is present.
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setTitle("Please Wait...");
                progressDialog.setMessage("Sending your feedback");
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
                // The customer ID comes from UserLoginDetails through the application context and
                // is sent as a string.
                final String customerID = String.valueOf(UserLoginDetails.get(getContext().getApplicationContext()).getCustomerID());
                final String description = messageEditText.getText().toString();
                // The current time in seconds goes into the expiresIn field, so it is part of both
                // the hashed JSON and the request that is sent.
                final String currentTimeSeconds = Long.toString(signer.currentTimeSeconds());
                // The hash of the request without a hashkey is sent as its hashkey
                FeedbackRequest request = new FeedbackRequest().setCustomerID(customerID).setQueryType(queryType).setDescription(description).setFeedbackType(fType).setExpiresIn(currentTimeSeconds);
                // Only fields marked with @Expose are serialized. The hash covers exactly this
                // string, so the request sent below must carry the same five values.
                String json = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(request);
                String hashKey = signer.sha256Hex(json);

                // A second request is built from the same final values, with the computed hashkey
                // added.
                ApiRequest.submitFeedback(new FeedbackRequest()
                        .setCustomerID(customerID)
                        .setQueryType(queryType)
                        .setDescription(description)
                        .setFeedbackType(fType)
                        .setExpiresIn(currentTimeSeconds)
                        .setHashkey(hashKey),
                        new Response.Listener<AbstractResponse>() {
                            @Override
                            public void onResponse(final AbstractResponse response) {
                                // Logs every response at error level under the tag "myresponse".
                                Log.e("myresponse", "onResponse:" + response);
                                // Left before the answer came: nothing of this screen is there to show it.
                                if (getActivity() == null) return;
                                // Status 200 shows a confirmation dialog; its OK button clears the
                                // form.
                                if (response.getStatus() == 200) {
                                    final String feedbackSentMessage = "Your feedback sent successfully";
                                    progressDialog.dismiss();
                                    final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                                    alertDialog.setTitle("Feedback");
                                    alertDialog.setMessage(feedbackSentMessage);
                                    alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            messageEditText.setText("");
                                            // feedbackType is read when OK is tapped, so the
                                            // prompt put back matches the radio button checked at
                                            // that moment.
                                            if (feedbackType.equals("1")) {
                                                selectedStoreTextView.setText(R.string.select_store);
                                            } else {
                                                selectedStoreTextView.setText(R.string.select_query);
                                            }
                                            alertDialog.cancel();
                                        }
                                    });
                                    alertDialog.show();
                                } else if (response.getStatus() == 498) {
                                    progressDialog.dismiss();
                                    Snackbar.make(getActivity().findViewById(R.id.fragment_feedback), response.getMessage(), Snackbar.LENGTH_LONG).setDuration(3000).setAction(R.string.snackbar_tryagain, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            submitFeedback();
                                        }
                                    }).setActionTextColor(getResources().getColor(R.color.white)).show();
                                } else {
                                    // Any other status just shows the server's message, with no
                                    // retry action.
                                    progressDialog.dismiss();
                                    Snackbar.make(getActivity().findViewById(R.id.fragment_feedback), response.getMessage(), Snackbar.LENGTH_LONG).setDuration(3000).setActionTextColor(getResources().getColor(R.color.white)).show();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Volley calls this on transport or parse failures; the user sees a fixed
                        // message and the form keeps its contents.
                        error.printStackTrace();
                        if (getActivity() == null) return;
                        progressDialog.dismiss();
                        Snackbar.make(getActivity().findViewById(R.id.fragment_feedback), "Sorry could not able to send your feedback in this time", Snackbar.LENGTH_LONG).setDuration(3000).show();
                    }
                }).enqueue(requestQueue);
            }
        }
    }

    /**
     * Returns true only when an active network exists and reports itself connected.
     * getActiveNetworkInfo returns null when there is no active network.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * The cast means this fragment works only inside NavigationActivity, whose toolbar title it
     * sets.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((NavigationActivity) getActivity()).toolbarTitle.setText(getResources().getString(R.string.title_activity_feedback));

        View rootView = inflater.inflate(R.layout.fragment_feedback, container, false);
        // Shares the Volley queue that ImageLoaderManager holds instead of creating a new one.
        requestQueue = ImageLoaderManager.getInstance(getActivity()).getRequestQueue();
        signer = new HashHelper();
        // The font path is built as "fonts/<name>.ttf" from a string resource; a name X gives
        // "fonts/X.ttf". Typeface.createFromAsset throws if that asset is missing.
        String fontName = "fonts/" + getString(R.string.SS_fontname) + ".ttf";
        typeface = Typeface.createFromAsset(getActivity().getAssets(), fontName);
        feedbackHintTextView = (TextView) rootView.findViewById(R.id.feedbackHintTextView);
        selectedStoreTextView = (TextView) rootView.findViewById(R.id.selectedStoreTextView);
        descriptionTextView = (TextView) rootView.findViewById(R.id.feedbackDescriptionTextView);
        messageEditText = (EditText) rootView.findViewById(R.id.storeFeedbackMessageEditText);
        mandatoryHintTextView = (TextView) rootView.findViewById(R.id.mandatoryHintTextView);
        feedbackRadioGroup = (RadioGroup) rootView.findViewById(R.id.feedbackRadioGroup);
        storeFeedbackRadioButton = (RadioButton) rootView.findViewById(R.id.storeFeedbackRadioButton);
        appFeedbackRadioButton = (RadioButton) rootView.findViewById(R.id.appFeedbackRadioButton);
        submitButton = (Button) rootView.findViewById(R.id.feedbcakSubmitButton);
        messageLengthTextView = (TextView) rootView.findViewById(R.id.messageLenghtTextView);

        feedbackHintTextView.setTypeface(typeface);
        selectedStoreTextView.setTypeface(typeface);
        descriptionTextView.setTypeface(typeface);
        messageEditText.setTypeface(typeface);
        mandatoryHintTextView.setTypeface(typeface);
        storeFeedbackRadioButton.setTypeface(typeface);
        appFeedbackRadioButton.setTypeface(typeface);
        messageLengthTextView.setTypeface(typeface);

        messageEditText.clearFocus();
        // Starts in the same state that onCheckedChanged sets for the store button.
        feedbackType = "1";
        selectedStoreTextView.setText(R.string.select_store);
        feedbackRadioGroup.setOnCheckedChangeListener(this);
        selectedStoreTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showOptionsDialog();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitFeedback();
            }
        });
        messageEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Shows the current length against 200, for example 37 characters shows "37/200".
                // The counter itself doesn't limit input.
                int len = messageEditText.length();
                messageLengthTextView.setText(len + "/200");
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are never invoked for
        // this fragment.
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops any items already in the menu, so only this fragment's menu is
        // shown.
        menu.clear();
        inflater.inflate(R.menu.fragmentmenu_bill, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Fragment myFragment = null;
        // Both items replace the content of nav_rel_layout without adding to the back stack, so
        // Back does not return to this screen.
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

        switch (item.getItemId()) {
            case R.id.action_billtag:
                myFragment = new BillsFragment();
                // A newly created fragment has no tag yet, so getTag() passes null and the
                // fragment is added untagged.
                transaction.replace(R.id.nav_rel_layout, myFragment, myFragment.getTag()).commit();
                return true;
            case R.id.action_home:
                myFragment = new HomeFragment();
                transaction.replace(R.id.nav_rel_layout, myFragment, myFragment.getTag()).commit();
                return true;
            default:
                break;
        }
        // Returning false lets the activity or other fragments handle items not matched here.
        return false;
    }

    /**
     * Switching the type resets the selector to its prompt and drops the earlier pick, so a store
     * name is never sent as an app query.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.storeFeedbackRadioButton:
                feedbackType = "1";
                selectedStoreTextView.setText(R.string.select_store);
                break;
            case R.id.appFeedbackRadioButton:
                feedbackType = "2";
                selectedStoreTextView.setText(R.string.select_query);
                break;
            default:
                break;
        }
    }

}
