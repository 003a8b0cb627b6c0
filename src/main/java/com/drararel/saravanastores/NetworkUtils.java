/*
 * Offers static checks to run before network, camera or storage work. One reports whether a
 * connected network is active. The others report whether a runtime permission is held, and ask for
 * it when it is not.
 */
package com.drararel.saravanastores;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class NetworkUtils {

    /**
     * Request code of the permission requests; the activities' onRequestPermissionsResult expect it.
     */
    public static final int PERMISSION_REQUEST_CODE = 123;

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, so the null test comes
        // first. A network that exists but is still connecting counts as unavailable.
        return info != null && info.isConnected();
    }

    public static boolean checkCameraPermission(Context context) {
        return checkPermission(context, Manifest.permission.CAMERA);
    }

    public static boolean checkStoragePermission(Context context) {
        return checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * True when granted; otherwise an activity asks for it and the answer comes to its
     * onRequestPermissionsResult with PERMISSION_REQUEST_CODE.
     */
    private static boolean checkPermission(Context context, String permission) {
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // Only an Activity can show the system prompt. With any other Context the method just
        // returns false without asking, and nothing reaches onRequestPermissionsResult.
        if (context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context, new String[]{permission}, PERMISSION_REQUEST_CODE);
        }
        return false;
    }
}
