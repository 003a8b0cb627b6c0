/*
 * Shows the terms and conditions page bundled in the app's assets inside a WebView, with the title
 * taken from a string resource.
 */
package com.drararel.saravanastores.Activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import com.drararel.saravanastores.R;

@SuppressLint("SetJavaScriptEnabled")
public class TermsnadConditionsActivity extends AppCompatActivity {

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_termsandconditions);
		setTitle(R.string.title_label_termsandconditions);
		WebView termsConditionsWebView = (WebView) findViewById(R.id.termsandConditionsWebView);
		// JavaScript is enabled for the local HTML page; the class-level SuppressLint annotation
		// silences the lint warning for this.
		termsConditionsWebView.getSettings().setJavaScriptEnabled(true);
		termsConditionsWebView.loadUrl("file:///android_asset/terms/terms-and-conditions.html");
		
	}
}
