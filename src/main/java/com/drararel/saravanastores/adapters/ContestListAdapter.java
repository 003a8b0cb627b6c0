/*
 * Binds each contest row map to a contest_row view and sends a participation request when a row's
 * participate button is tapped. getView fills the name, dates, description and entry count, and
 * shows either the participate button or the thanks text depending on "EntryStatus". It stores the
 * position in the button tag and registers the adapter as the listener. onClick uses that tag to
 * find the row's "ContestEntryID" and enqueues the request, with results going to
 * LuckyDrawActivity.participateListener.
 */
package com.drararel.saravanastores.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.drararel.saravanastores.Activity.LuckyDrawActivity;
import com.drararel.saravanastores.Model.UserLoginDetails;
import com.drararel.saravanastores.NetworkUtils;
import com.drararel.saravanastores.R;
import com.drararel.saravanastores.api.ApiRequest;
import com.drararel.saravanastores.api.GenericErrorListener;

import java.util.ArrayList;
import java.util.HashMap;

public class ContestListAdapter extends BaseAdapter implements OnClickListener {
	private Activity activity;
	private ArrayList<HashMap<String, String>> contests;
	Typeface typeface;
	private LayoutInflater inflater = null;
	int customerId;
	/**
	 * Set in getView and read in onClick for the connectivity check, so a row must have been drawn
	 * before a tap is handled.
	 */
	Context context;
	/**
	 * Overwritten on every getView call and left pointing at the last row drawn.
	 */
	TextView contestNameText, startDateText, endDateText, endsOnText, startsFromText, descriptionText,
			eligibleText, thanksText;
	Button participateButton;
	int clickedPosition;
	private ApiRequestInfo progressDialog;

	public ContestListAdapter(Activity a, ArrayList<HashMap<String, String>> contests, Typeface typeface) {
		activity = a;
		this.contests = contests;
		this.typeface = typeface;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return contests.size();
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

		context = parent.getContext();
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.contest_row, null);
		}
		contestNameText = (TextView) convertView.findViewById(R.id.contestNameTextView);
		startDateText = (TextView) convertView.findViewById(R.id.contestStartDateTextView);
		endDateText = (TextView) convertView.findViewById(R.id.contestEndDateTextView);
		endsOnText = (TextView) convertView.findViewById(R.id.dateEndsonTextView);
		startsFromText = (TextView) convertView.findViewById(R.id.startsfromTextView);
		descriptionText = (TextView) convertView.findViewById(R.id.contestDescriptionTextView);
		eligibleText = (TextView) convertView.findViewById(R.id.contestEligibleTextView);
		thanksText = (TextView) convertView.findViewById(R.id.contestThanksTextView);
		participateButton = (Button) convertView.findViewById(R.id.contestParticipateButton);

		contestNameText.setTypeface(typeface);
		startDateText.setTypeface(typeface);
		endDateText.setTypeface(typeface);
		endsOnText.setTypeface(typeface);
		startsFromText.setTypeface(typeface);
		descriptionText.setTypeface(typeface);
		eligibleText.setTypeface(typeface);
		thanksText.setTypeface(typeface);
		participateButton.setTypeface(typeface);

		// The tag is how onClick finds this row, since one listener serves every button.
		participateButton.setTag(position);

		HashMap<String, String> row = contests.get(position);

		contestNameText.setText(row.get("ContestName"));
		startDateText.setText(row.get("ContestValidFrom"));
		endDateText.setText(row.get("ContestValidTo"));
		descriptionText.setText(row.get("ContestDescription"));
		// Chooses singular or plural, e.g. "1" gives "1 Entry" while "3" gives "3 Entries" and "0"
		// gives "0 Entries".
		if (row.get("ContestCount").equals("1")) {
			thanksText.setText(row.get("ContestCount") + " Entry");
		} else {
			thanksText.setText(row.get("ContestCount") + " Entries");
		}
		participateButton.setOnClickListener(this);

		// "EntryStatus" of "1" shows the participate button and eligibility text and hides the
		// thanks text. Any other value does the reverse, and both branches set all three views, so
		// recycled rows show correct state.
		if (row.get("EntryStatus").equals("1")) {
			participateButton.setVisibility((View.VISIBLE));
			eligibleText.setVisibility((View.VISIBLE));
			thanksText.setVisibility(View.GONE);
		}

		else {
			participateButton.setVisibility(View.GONE);
			eligibleText.setVisibility(View.GONE);
			thanksText.setVisibility(View.VISIBLE);
		}
		return convertView;

	}

	@Override
	public void onClick(View v) {
		// Without a connection, only a snackbar appears and no request is built.
		boolean isInternet = NetworkUtils.isNetworkAvailable(context.getApplicationContext());

		if (isInternet) {
			clickedPosition = (Integer) v.getTag();

			HashMap<String, String> row = contests.get(clickedPosition);
			customerId = UserLoginDetails.get(v.getContext()).getCustomerID();
			String accessToken = UserLoginDetails.get(v.getContext()).getAccessToken();
			String entryId;
			// Each tap creates its own Volley request queue.
			RequestQueue que = Volley.newRequestQueue(v.getContext());
			GenericErrorListener errListener = new GenericErrorListener(v.getContext(), progressDialog);
			entryId = row.get("ContestEntryID");
			ApiRequest callContestService;
			// Any exception from building or enqueueing the request is only printed; the user gets
			// no message.
			try {
				callContestService = ApiRequest.participateContest(customerId, entryId, accessToken, LuckyDrawActivity.participateListener, errListener);
				callContestService.enqueue(que);

			} catch (Exception e1) {
				e1.printStackTrace();
			}

		} else {
			Snackbar.make(v, "Internet Connection Not Available", Snackbar.LENGTH_LONG)
					.setDuration(3000)
					.show();

		}
	}

}
