/*
 * Binds each claim row map to a claimed_row view, showing the request date, the redeemed value and
 * a coloured status label. The adapter only displays data and handles no clicks.
 */
package com.drararel.saravanastores.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drararel.saravanastores.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ClaimedListAdapter extends BaseAdapter {
	private Activity activity;
	private ArrayList<HashMap<String, String>> claims;
	Typeface typeface;
	/**
	 * Static, so a new adapter instance replaces the inflater shared by all instances.
	 */
	private static LayoutInflater inflater = null;
	TextView dateText, amountText, statusText;

	public ClaimedListAdapter(Activity a, ArrayList<HashMap<String, String>> claims, Typeface typeface) {
		activity = a;
		this.claims = claims;
		this.typeface = typeface;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return claims.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (convertView == null)
			v = inflater.inflate(R.layout.claimed_row, null);

		dateText = (TextView) v.findViewById(R.id.date);
		amountText = (TextView) v.findViewById(R.id.amountClaimed);
		statusText = (TextView) v.findViewById(R.id.redeemStatusTextView);

		dateText.setTypeface(typeface);
		amountText.setTypeface(typeface);
		statusText.setTypeface(typeface);

		HashMap<String, String> row = claims.get(position);

		dateText.setText(row.get("redeemRequestDate"));
		amountText.setText(row.get("redeemValue"));

		// "1" gives a green AVAILABLE label and "2" a red REDEEMED label. Any other value leaves
		// the text and colour a recycled view had before; a missing "redeemStatus" entry throws a
		// NullPointerException.
		if (row.get("redeemStatus").equals("1")) {
			statusText.setText("AVAILABLE");
			statusText.setTextColor(Color.parseColor("#006738"));

		}

		else if (row.get("redeemStatus").equals("2")) {
			statusText.setText("REDEEMED");
			statusText.setTextColor(Color.parseColor("#be1e2d"));
		}

		return v;
	}
}
