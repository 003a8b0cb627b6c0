/*
 * Binds each bill row map to a list_bill row and sends a verification request when that row's
 * verify button is tapped. getView shows a bill number or a transaction key and picks a layout
 * from the row's status string. It also tags the button with its position and registers the
 * adapter itself as the click listener. onClick reads the tag back to find the same row, builds a
 * VerifyBill payload and hashes its @Expose JSON with SHA-256. It then enqueues the request with
 * BillsFragment's listener, while a static progress dialog covers the wait and closes after 30
 * seconds if still open.
 */
package com.drararel.saravanastores.adapters;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.gson.GsonBuilder;
import com.drararel.saravanastores.Model.UserLoginDetails;
import com.drararel.saravanastores.Model.VerifyBill;
import com.drararel.saravanastores.NetworkUtils;
import com.drararel.saravanastores.R;
import com.drararel.saravanastores.api.ApiRequest;
import com.drararel.saravanastores.api.GenericErrorListener;
import com.drararel.saravanastores.api.HashHelper;
import com.drararel.saravanastores.fragments.BillsFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class BillListAdapter extends BaseAdapter implements OnClickListener {

	private Activity activity;
	/**
	 * Row maps are keyed by "billno", "transactionkey", "status", "amount", "billDate", "points",
	 * "location" and "customerBillID". The list is held by reference, so the owner's changes show
	 * after notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String, String>> bills;
	Typeface typeface;
	/**
	 * Static, so each constructor call replaces the inflater shared by every instance of this
	 * adapter.
	 */
	private static LayoutInflater inflater = null;
	HashHelper helper;
	int customerId;
	String accessToken;
	Context context;
	/**
	 * parentContext and helper are assigned only in getView, so onClick relies on at least one row
	 * having been drawn first.
	 */
	Context parentContext;
	/**
	 * These view fields are overwritten on every getView call and point at the last row drawn;
	 * per-row identity is kept in the button tag instead.
	 */
	TextView amountText, savedText, savedTitleText, billLabelText, billValueText, billdateText,
			tagedBillDateText;
	ImageView statusImage;
	Button verifyButton;
	RelativeLayout transactionDetailsLayout, pointsLayout, baseLayout;
	int clickedPosition;
	View separatorView;
	private ApiRequestInfo progressDialog;
	/**
	 * Public and static so code outside the adapter can reach the dialog opened by the latest
	 * verify tap; each tap replaces the reference.
	 */
	public static ProgressDialog verifyDialog;

	public BillListAdapter(Activity a, ArrayList<HashMap<String, String>> bills, Typeface typeface) {
		activity = a;
		this.bills = bills;
		this.typeface = typeface;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return bills.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the row map.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A recycled row keeps whatever visibility and layout rules an earlier row set, so each
		// status branch below sets them all again.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.list_bill, null);

		context = convertView.getContext();
		helper = new HashHelper();

		parentContext = parent.getContext();
		verifyButton = (Button) convertView.findViewById(R.id.verifyButton);
		statusImage = (ImageView) convertView.findViewById(R.id.statusimg);
		amountText = (TextView) convertView.findViewById(R.id.amountView);
		savedTitleText = (TextView) convertView.findViewById(R.id.savedTitle);
		savedText = (TextView) convertView.findViewById(R.id.savedView);
		billLabelText = (TextView) convertView.findViewById(R.id.billText);
		billValueText = (TextView) convertView.findViewById(R.id.billValue);
		tagedBillDateText = (TextView) convertView.findViewById(R.id.tagedBillDateTextView);
		billdateText = (TextView) convertView.findViewById(R.id.billdateTextView);

		amountText.setTypeface(typeface);
		savedTitleText.setTypeface(typeface);
		savedText.setTypeface(typeface);
		billLabelText.setTypeface(typeface);
		billValueText.setTypeface(typeface);
		tagedBillDateText.setTypeface(typeface);
		billdateText.setTypeface(typeface);
		verifyButton.setTypeface(typeface);

		transactionDetailsLayout = (RelativeLayout) convertView.findViewById(R.id.transactionDetailsLinearLayout);
		pointsLayout = (RelativeLayout) convertView.findViewById(R.id.pointsDetailsRelativeLayout);
		baseLayout = (RelativeLayout) convertView.findViewById(R.id.baseRelativeLayoutforBills);
		separatorView = convertView.findViewById(R.id.mybillsSeparatorView);

		HashMap<String, String> row = bills.get(position);

		// A bill number of "" or "0" means the row is identified by its transaction key instead. A
		// row without a "billno" entry throws a NullPointerException here.
		if (row.get("billno").equals("") || row.get("billno").equals("0")) {
			billLabelText.setText("Transaction Key:");
			billValueText.setText(row.get("transactionkey"));
		}
		else {
			billLabelText.setText("Bill No:");
			billValueText.setText(row.get("billno"));
		}

		// The tag is how the one shared listener knows which row was tapped.
		verifyButton.setTag(position);
		verifyButton.setOnClickListener(this);

		// Status "1" shows only the verify button, hides points, separator and amount, and centres
		// the details block. For example, a base height of 120 px and a details height of 60 px
		// give top and bottom margins of (120 - 60) / 2 = 30. A row not yet laid out reports 0 for
		// both heights, so its margins come out 0.
		if (row.get("status").equals("1")) {
			statusImage.setVisibility(View.INVISIBLE);
			verifyButton.setVisibility(View.VISIBLE);
			pointsLayout.setVisibility(View.GONE);
			separatorView.setVisibility(View.GONE);
			amountText.setVisibility(View.GONE);
			int baseLayoutHeight = baseLayout.getHeight();
			int amountDetailsHeight = transactionDetailsLayout.getHeight();
			RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) transactionDetailsLayout.getLayoutParams();
			linearParams.addRule(RelativeLayout.CENTER_VERTICAL);
			linearParams.topMargin = (baseLayoutHeight - amountDetailsHeight) / 2;
			linearParams.bottomMargin = (baseLayoutHeight - amountDetailsHeight) / 2;
			transactionDetailsLayout.setLayoutParams(linearParams);
		}

		else if (row.get("status").equals("2")) {
			statusImage.setVisibility(View.VISIBLE);
			statusImage.setBackgroundResource(R.drawable.billstatus2);
			verifyButton.setVisibility(View.GONE);
			pointsLayout.setVisibility(View.VISIBLE);
			separatorView.setVisibility(View.VISIBLE);
			amountText.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) transactionDetailsLayout.getLayoutParams();
			linearParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			linearParams.topMargin = 0;
			linearParams.bottomMargin = 0;
			transactionDetailsLayout.setLayoutParams(linearParams);
		}

		else if (row.get("status").equals("3")) {
			statusImage.setVisibility(View.VISIBLE);
			statusImage.setBackgroundResource(R.drawable.billstatus3);
			verifyButton.setVisibility(View.GONE);
			pointsLayout.setVisibility(View.GONE);
			separatorView.setVisibility(View.GONE);
			amountText.setVisibility(View.GONE);
			int baseLayoutHeight = baseLayout.getHeight();
			int amountDetailsHeight = transactionDetailsLayout.getHeight();
			RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) transactionDetailsLayout.getLayoutParams();
			linearParams.addRule(RelativeLayout.CENTER_VERTICAL);
			linearParams.topMargin = (baseLayoutHeight - amountDetailsHeight) / 2;
			linearParams.bottomMargin = (baseLayoutHeight - amountDetailsHeight) / 2;
			transactionDetailsLayout.setLayoutParams(linearParams);
		}

		amountText.setText(row.get("amount"));
		// Prefixes the rupee sign and a space, so "250" is shown as "₹ 250".
		amountText.setText("\u20B9" + " " + row.get("amount"));
		tagedBillDateText.setText(row.get("billDate"));
		savedTitleText.setVisibility(View.VISIBLE);
		savedText.setText(row.get("points"));

		return convertView;
	}

	@Override
	public void onClick(View v) {
		// Without a connection, only a snackbar appears; no dialog is opened and no request is
		// sent.
		boolean isInternet = NetworkUtils.isNetworkAvailable(parentContext.getApplicationContext());

		if (isInternet) {
			// The position was stored as the tag in getView.
			clickedPosition = (Integer) v.getTag();

			HashMap<String, String> row = bills.get(clickedPosition);
			// Hiding the tapped button at once blocks repeat taps for this row until getView
			// redraws it.
			v.setVisibility(View.GONE);
			customerId = UserLoginDetails.get(v.getContext()).getCustomerID();
			accessToken = UserLoginDetails.get(v.getContext()).getAccessToken();

			// Each tap creates its own Volley request queue.
			RequestQueue que = Volley.newRequestQueue(v.getContext());
			GenericErrorListener errListener = new GenericErrorListener(v.getContext(), progressDialog);
			String json, hashkey, transactionkey = "";

			// Indeterminate, and the user cannot cancel it (the last argument is false).
			verifyDialog = ProgressDialog.show(activity, "Verifying", "Please Wait...", true, false);
			// Fallback: after 30000 ms, if nothing else has dismissed the dialog, it is closed and
			// the bill list is reloaded through BillsFragment.showBills().
			new Handler().postDelayed(new Runnable() {
				public void run() {
					if (verifyDialog.isShowing()) {
						verifyDialog.dismiss();
						BillsFragment.showBills();
					}
				}
			}, 30000);// 30 seconds

			ApiRequest callVerifyService;

			// This is the same "" or "0" test as in getView; it selects the transaction-key
			// request.
			if (row.get("billno").equals("") || row.get("billno").equals("0")) {
				// One expiresIn string is used in both the hashed copy and the sent copy, so the
				// hash and the payload carry the same timestamp.
				String expiresIn = Long.toString(helper.currentTimeSeconds());
				// The hashed copy sets bill number, date and location to empty strings. The copy
				// actually sent leaves those unset and adds the hashkey.
				VerifyBill verifyBillKey = new VerifyBill().setTxnkey(row.get("transactionkey")).setCustomerID(String.valueOf(customerId)).setCustomerBillID(row.get("customerBillID")).setExpiresIn(expiresIn).setBillNo("").setBillDate("").setStoreLocation("");

				// Only @Expose fields are serialized, and the hex SHA-256 of that JSON string
				// becomes the hashkey.
				json = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(verifyBillKey);
				hashkey = helper.sha256Hex(json);

				callVerifyService = ApiRequest.verifyBillByTrx(
						new VerifyBill().setTxnkey(row.get("transactionkey")).setCustomerID(String.valueOf(customerId)).setCustomerBillID(row.get("customerBillID")).setExpiresIn(expiresIn).setHashkey(hashkey), BillsFragment.verifyBillListener, errListener);
				callVerifyService.enqueue(que);

			}

			else {
				String expiresIn = Long.toString(helper.currentTimeSeconds());
				// Here the hashed copy carries transactionkey, which is still "", while the sent
				// copy omits the transaction key and adds the hashkey.
				VerifyBill verifyBillInfo = new VerifyBill().setBillNo(row.get("billno")).setCustomerID(String.valueOf(customerId)).setBillDate(row.get("billDate")).setStoreLocation(row.get("location")).setCustomerBillID(row.get("customerBillID")).setExpiresIn(expiresIn).setTxnkey(transactionkey);

				json = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(verifyBillInfo);
				hashkey = helper.sha256Hex(json);

				callVerifyService = ApiRequest.verifyBillByBillNo(
						new VerifyBill().setBillNo(row.get("billno")).setCustomerID(String.valueOf(customerId)).setBillDate(row.get("billDate")).setStoreLocation(row.get("location")).setCustomerBillID(row.get("customerBillID")).setExpiresIn(expiresIn).setHashkey(hashkey), BillsFragment.verifyBillListener, errListener);

				callVerifyService.enqueue(que);

			}

		} else {
			// setDuration(3000) overrides the LENGTH_LONG passed to make.
			Snackbar.make(v, "Internet Connection Not Available", Snackbar.LENGTH_LONG)
					.setDuration(3000)
					.show();

		}
	}
}
