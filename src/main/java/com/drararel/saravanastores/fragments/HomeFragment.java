/*
 * Builds the home screen: a banner slider of bundled drawables, a horizontal list of deal images
 * loaded from the server, and buttons that open the loyalty, tag-bills and lucky-draw screens.
 * onCreateView reads the customer ID and access token from UserLoginDetails and creates the signer
 * and parameter builder that loadDealImages uses to sign its GET request. A successful response
 * refills deals and installs a new DealImageAdapter. Slider auto-cycling follows onStart and
 * onStop, and dealsRetried allows one reload per created view.
 */
package com.drararel.saravanastores.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.drararel.saravanastores.AppConstants;
import com.drararel.saravanastores.R;
import com.drararel.saravanastores.Activity.LoyaltyActivity;
import com.drararel.saravanastores.Activity.LuckyDrawActivity;
import com.drararel.saravanastores.Activity.NavigationActivity;
import com.drararel.saravanastores.Model.DealImage;
import com.drararel.saravanastores.Model.UserLoginDetails;
import com.drararel.saravanastores.adapter.DealImageAdapter;
import com.drararel.saravanastores.api.ExpiringJsonBuilder;
import com.drararel.saravanastores.api.GenericErrorListener;
import com.drararel.saravanastores.api.HashHelper;
import com.drararel.saravanastores.adapters.ApiRequestInfo;
import com.drararel.saravanastores.image.ImageLoaderManager;
import com.drararel.saravanastores.util.ToastHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * It listens both to slider clicks and to page changes, though only the page-selected callback
 * does any work.
 */
public class HomeFragment extends Fragment implements BaseSliderView.OnSliderClickListener, ViewPagerEx.OnPageChangeListener {

    SharedPreferences preferences;
    private RecyclerView dealsRecyclerView;
    private RecyclerView.Adapter dealsAdapter;
    private RecyclerView.LayoutManager layoutManager;
    private Context context;
    int customerID;
    String accessToken;
    private ApiRequestInfo requestInfo;
    ExpiringJsonBuilder paramsBuilder;
    HashHelper signer;
    private RequestQueue requestQueue;
    private GenericErrorListener errorListener;
    /**
     * One list shared across responses; it is cleared at the start of every response, before the
     * status is checked.
     */
    List<DealImage> deals = new ArrayList<DealImage>();
    private SliderLayout bannerSlider;
    /**
     * Reset in onCreateView, so each newly created view may retry the deal request once.
     */
    private boolean dealsRetried;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        preferences = getActivity().getSharedPreferences("MyPrefsProfile", Context.MODE_PRIVATE);
        context = getActivity();
        errorListener = new GenericErrorListener(getActivity(), requestInfo);
        // Uses the shared Volley queue from ImageLoaderManager; loadDealImages adds its request to
        // it.
        requestQueue = ImageLoaderManager.getInstance(getActivity()).getRequestQueue();
        accessToken = UserLoginDetails.get(getActivity()).getAccessToken();
        customerID = UserLoginDetails.get(getActivity()).getCustomerID();
        signer = new HashHelper();
        paramsBuilder = new ExpiringJsonBuilder();

        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        ((NavigationActivity) getActivity()).toolbarTitle.setText(getResources().getString(R.string.title_appnames));
        ((NavigationActivity) getActivity()).navigationView.getMenu().getItem(0).setChecked(true);

        bannerSlider = (SliderLayout) rootView.findViewById(R.id.slider);
        dealsRecyclerView = (RecyclerView) rootView.findViewById(R.id.horizontalRecyclerView);

        // Horizontal and not reversed, so the deals scroll sideways in response order.
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        dealsRecyclerView.setLayoutManager(layoutManager);
        // Reset before the first load so a status 498 can trigger a single retry.
        dealsRetried = false;
        loadDealImages();


        // HashMap keeps no insertion order, so the slides need not appear in the order Banner1 to
        // Banner5.
        HashMap<String, Integer> file_maps = new HashMap<>();
        file_maps.put("Banner1", R.drawable.banner1);
        file_maps.put("Banner2", R.drawable.banner2);
        file_maps.put("Banner3", R.drawable.banner3);
        file_maps.put("Banner4", R.drawable.banner4);
        file_maps.put("Banner5", R.drawable.banner5);

        for (String name : file_maps.keySet()) {
            DefaultSliderView textSliderView = new DefaultSliderView(getActivity());
            textSliderView
                    .image(file_maps.get(name))
                    .setScaleType(BaseSliderView.ScaleType.Fit)
                    .setOnSliderClickListener(this);
            // Each slide carries its map key under "extra" in its bundle.
            textSliderView.bundle(new Bundle());
            textSliderView.getBundle().putString("extra", name);

            bannerSlider.addSlider(textSliderView);
        }
        bannerSlider.setPresetTransformer(SliderLayout.Transformer.Stack);
        bannerSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        bannerSlider.setCustomAnimation(new DescriptionAnimation());
        // Sets the auto-cycle interval to 4000 ms; cycling itself starts in onStart.
        bannerSlider.setDuration(4000);
        bannerSlider.addOnPageChangeListener(this);

        ImageButton loyaltyButton = (ImageButton) rootView.findViewById(R.id.loyalty_button);
        loyaltyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openLoyalty();
            }
        });
        ImageButton tagBillButton = (ImageButton) rootView.findViewById(R.id.tag_bills_button);
        tagBillButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openTagBills();
            }
        });
        ImageButton luckyDrawButton = (ImageButton) rootView.findViewById(R.id.lucky_button);
        luckyDrawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openLuckyDraw();
            }
        });
        setHasOptionsMenu(true);
        return rootView;
    }

    /**
     * Unlike the menu handlers in the other fragments, this replacement is added to the back
     * stack, so Back returns to home.
     */
    private void openTagBills() {
        BillsFragment fragment = new BillsFragment();
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.nav_rel_layout, fragment, fragment.getTag())
                .addToBackStack(null)
                .commit();
    }

    /**
     * Opens a separate activity; this fragment stays in place underneath.
     */
    private void openLoyalty() {
        Intent intent = new Intent(getActivity(), LoyaltyActivity.class);
        startActivity(intent);
    }

    private void openLuckyDraw() {
        Intent intent = new Intent(getActivity(), LuckyDrawActivity.class);
        startActivity(intent);
    }

    /**
     * Signs the request by hashing the JSON that paramsBuilder builds from expiresIn and the
     * customer ID, then sends the ID, the time and the hash as query parameters. For customer 42
     * the URL reads "customer/dealimages?customerID=42&expiresIn=<seconds>&hashkey=<hex>" after
     * BASE_URL.
     */
    private void loadDealImages() {
        final String expiresIn = Long.toString(signer.currentTimeSeconds());
        String jsonToBeEncoded = paramsBuilder.buildJson(expiresIn, "customerID", String.valueOf(customerID));
        String hashKey = signer.sha256Hex(jsonToBeEncoded);
        // The customer ID and the expiresIn string must be the same ones that were hashed, or the
        // hash will not match.
        final String url = AppConstants.BASE_URL + "customer/dealimages?customerID=" + customerID + "&expiresIn=" + expiresIn + "&hashkey=" + hashKey;

        JsonObjectRequest jsonRequest = new JsonObjectRequest
                (Request.Method.GET, url, null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                Log.d("Response", response.toString());
                                try {
                                    // Clearing on every response stops a retry from appending
                                    // duplicates.
                                    if (deals != null) {
                                        deals.clear();
                                    }
                                    // getInt throws when "status" is missing, which lands in the
                                    // catch and shows the invalid-response toast.
                                    int status = response.getInt("status");
                                    if (status == 200) {
                                        JSONArray arr = response.optJSONArray("response");
                                        for (int i = 0; i < arr.length(); i++) {
                                            JSONObject obj = arr.getJSONObject(i);
                                            // Each element needs all three keys; getString throws
                                            // on a missing one, leaving deals partly filled and
                                            // the adapter unchanged.
                                            String dealImageId = obj.getString(AppConstants.dealImageIdKey);
                                            String dealImageOrder = obj.getString(AppConstants.dealImageOrderKey);
                                            String dealImageName = obj.getString(AppConstants.dealImageNameKey);
                                            deals.add(new DealImage(dealImageId, dealImageOrder, dealImageName));
                                        }
                                        // A new adapter is set on every success instead of
                                        // notifying the old one.
                                        dealsAdapter = new DealImageAdapter(context, deals);
                                        dealsRecyclerView.setAdapter(dealsAdapter);
                                    }
                                    // Asked again once, signed afresh; a second 498 is left there.
                                    if (status == 498 && !dealsRetried) {
                                        dealsRetried = true;
                                        loadDealImages();
                                    }
                                } catch (JSONException e) {
                                    ToastHelper.showInvalidResponse(getActivity());
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Transport failures show a toast through the stored context; no retry is
                        // made.
                        error.printStackTrace();
                        Toast.makeText(context, "Server Busy Try after some Time.", Toast.LENGTH_LONG).show();
                    }
                });
        requestQueue.add(jsonRequest);
    }

    @Override
    public void onPageSelected(int position) {
        // Only logs the new page index; it has no other effect.
        Log.d("Slider Demo", "Page Changed: " + position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Auto-cycling starts only once the fragment is visible.
     */
    @Override
    public void onStart() {
        super.onStart();
        bannerSlider.startAutoCycle();
    }

    @Override
    public void onStop() {
        // Stopped before super.onStop so the slider doesn't keep advancing while the fragment is
        // hidden.
        bannerSlider.stopAutoCycle();
        super.onStop();
    }

    @Override
    public void onSliderClick(BaseSliderView slider) {

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates the tag-bill menu in place of any existing items.
        menu.clear();
        inflater.inflate(R.menu.fragmentmenu_tagbill, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * The bill item is added to the back stack here, as openTagBills is; unmatched items return
     * false for other handlers.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_billtag:
                BillsFragment fragment = new BillsFragment();
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.nav_rel_layout, fragment, fragment.getTag())
                        .addToBackStack(null)
                        .commit();
                return true;
            default:
                break;
        }
        return false;
    }

}
