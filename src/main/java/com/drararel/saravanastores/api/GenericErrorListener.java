/*
 * Implements Volley's error callback; the constructor keeps neither argument and onErrorResponse
 * has no body, so errors sent here cause no action.
 */
package com.drararel.saravanastores.api;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.drararel.saravanastores.adapters.ApiRequestInfo;

/**
 * Default error listener for api requests; errors are currently ignored.
 */
public class GenericErrorListener implements Response.ErrorListener {
    private static final String TAG = "GenericErrorListener";

    public GenericErrorListener(Context context, ApiRequestInfo info) {
    }

    @Override public void onErrorResponse(VolleyError error) {
    }
}
