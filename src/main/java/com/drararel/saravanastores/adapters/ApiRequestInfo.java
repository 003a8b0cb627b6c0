/*
 * A progress dialog that uses R.layout.progress as its content and can be cancelled by the user.
 */
package com.drararel.saravanastores.adapters;

import android.app.ProgressDialog;
import android.os.Bundle;

import com.drararel.saravanastores.R;

public class ApiRequestInfo extends ProgressDialog{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.progress);
		setCancelable(true);
	}

	protected ApiRequestInfo() {
		super(null);
	}
}
