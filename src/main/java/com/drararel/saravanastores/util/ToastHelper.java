/*
 * Shows a long toast saying a server response was invalid, using the given context.
 */
package com.drararel.saravanastores.util;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {
    private static final String TAG = "ToastHelper";

    public static void showInvalidResponse(Context context) {
        Toast.makeText(context, "Invalid Response", Toast.LENGTH_LONG).show();
    }
}
