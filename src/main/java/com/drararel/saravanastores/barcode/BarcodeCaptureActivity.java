/*
 * Opens the back camera, runs a barcode detector over its preview, and returns the first barcode
 * found to the caller as the activity result. If camera permission is already held, onCreate
 * builds the camera source at once. Otherwise it asks for permission, and
 * onRequestPermissionsResult builds the source once permission is granted. onResume starts the
 * preview with that source, onPause stops it and onDestroy releases it. Detections flow from the
 * detector's MultiProcessor through BarcodeTrackerFactory and BarcodeProcessor back into
 * onBarcodeDetected, which finishes the activity.
 */
package com.drararel.saravanastores.barcode;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.drararel.saravanastores.R;
import com.drararel.saravanastores.camera.CameraSource;
import com.drararel.saravanastores.camera.CameraSourcePreview;

import java.io.IOException;

public final class BarcodeCaptureActivity extends AppCompatActivity implements BarcodeProcessor.BarcodeDetectedListener {

    /**
     * Stays null until permission is granted and createCameraSource runs, and is set back to null
     * if starting it fails; resumeCameraSource skips the start while it is null.
     */
    private CameraSource cameraSource;
    private CameraSourcePreview preview;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.barcode_capture);
        preview = (CameraSourcePreview) findViewById(R.id.preview);
        int rc = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        // Flash stays off and autofocus stays on: useFlash is 0, so createCameraSource gets false
        // for flash, and onRequestPermissionsResult repeats the same settings.
        int useFlash = 0;
        boolean autoFocus = true;
        if (rc == PackageManager.PERMISSION_GRANTED) {
            createCameraSource(autoFocus, useFlash == 1);
        } else {
            // Without permission cameraSource stays null, so the first onResume starts nothing.
            requestCameraPermission();
        }
    }

    @SuppressLint("InlinedApi")
    private void createCameraSource(boolean autoFocus, boolean useFlash) {
        Context context = getApplicationContext();
        // The detector accepts every barcode format; its results go to a MultiProcessor that asks
        // BarcodeTrackerFactory for a new tracker per barcode, and each tracker calls back into
        // this activity.
        BarcodeDetector barcodeDetector =
                new BarcodeDetector.Builder(context)
                        .setBarcodeFormats(Barcode.ALL_FORMATS)
                        .build();
        BarcodeTrackerFactory barcodeFactory = new BarcodeTrackerFactory(this);
        barcodeDetector.setProcessor(new MultiProcessor.Builder(barcodeFactory).build());

        // A detector that is not operational is still used to build the camera source; the only
        // reaction is a log line and, when storage is low, a toast.
        if (!barcodeDetector.isOperational()) {
            Log.w("Barcode-reader", "Detector dependencies are not yet available.");
            IntentFilter lowStorageFilter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
            // Calling registerReceiver with a null receiver only returns the current sticky
            // storage-low broadcast, so a non-null result means storage is low right now.
            boolean hasLowStorage = registerReceiver(null, lowStorageFilter) != null;
            if (hasLowStorage) {
                Toast.makeText(this, R.string.low_storage_error, Toast.LENGTH_LONG).show();
                Log.w("Barcode-reader", getString(R.string.low_storage_error));
            }
        }
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // The requested preview size is the screen size in pixels, e.g. 1080 by 1920, at 24 frames
        // per second from the back camera.
        CameraSource.CameraSourceBuilder builder = new CameraSource.CameraSourceBuilder(getApplicationContext(), barcodeDetector)
                .setFacing(Camera.CameraInfo.CAMERA_FACING_BACK)
                .setRequestedPreviewSize(displaymetrics.widthPixels, displaymetrics.heightPixels)
                .setRequestedFps(24.0f);
        // Continuous-picture focus is only requested on API 14 or later.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            builder = builder.setFocusMode(autoFocus ? Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE : null);
        // With useFlash false the flash mode is null, so torch mode is never requested from either
        // onCreate or onRequestPermissionsResult.
        builder = builder.setFlashMode(useFlash ? Camera.Parameters.FLASH_MODE_TORCH : null);
        cameraSource = builder.build();
    }

    private void requestCameraPermission() {
        Log.w("Barcode-reader", "Camera permission is not granted. Requesting permission");
        String[] permissions = new String[]{Manifest.permission.CAMERA};
        // True after an earlier refusal that did not tick "don't ask again", which selects the
        // explanation dialog before the request.
        boolean shouldShowRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA);
        if (!shouldShowRequestPermissionRationale) {
            // 2 is the camera permission request code
            ActivityCompat.requestPermissions(this, permissions, 2);
        } else {
            // Refused once before: say why the camera is needed, then ask again.
            new AlertDialog.Builder(this)
                    .setMessage(R.string.no_camera_permission)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Uses the same request code 2, so the answer reaches the handled
                            // branch of onRequestPermissionsResult.
                            ActivityCompat.requestPermissions(BarcodeCaptureActivity.this, permissions, 2);
                        }
                    })
                    .show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeCameraSource();
    }

    private void resumeCameraSource() {
        // Play Services availability is checked on every resume; a failure shows the platform's
        // error dialog with request code 9001 but does not stop the camera from starting below.
        int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getApplicationContext());
        if (code != ConnectionResult.SUCCESS) {
            Dialog dlg =
                    GoogleApiAvailability.getInstance().getErrorDialog(this, code, 9001);
            dlg.show();
        }
        // Null when permission is still missing or an earlier start failed.
        if (cameraSource != null) {
            try {
                preview.start(cameraSource);
            } catch (IOException e) {
                Log.e("Barcode-reader", "Unable to start camera source.", e);
                // Releasing and clearing the source makes later resumes skip the start instead of
                // retrying a camera that failed.
                cameraSource.release();
                cameraSource = null;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (preview != null) {
            preview.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (preview != null) {
            // Release happens only on destroy; onPause merely stops the preview, so a later
            // onResume can restart the same source.
            preview.release();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 2 belongs to this activity; any other result is passed to the
        // superclass.
        if (requestCode != 2) {
            Log.d("Barcode-reader", "Got unexpected permission result: " + requestCode);
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        boolean autoFocus = true;
        int useFlash = 0;
        // An empty grantResults array, which arrives when the request is interrupted, counts as a
        // denial.
        if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.d("Barcode-reader", "Camera permission granted - initialize the camera source");
            // Only builds the source; starting it is left to resumeCameraSource.
            createCameraSource(autoFocus, useFlash == 1);
            return;
        }
        Log.e("Barcode-reader", "Permission not granted: results len = " + grantResults.length +
                " Result code = " + (grantResults.length > 0 ? grantResults[0] : "(empty)"));
        // A denial ends the screen: the dialog's OK button finishes the activity without setting a
        // result.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Multitracker sample")
                .setMessage(R.string.no_camera_permission)
                .setPositiveButton(R.string.ok, listener)
                .show();
    }

    @Override
    public void onBarcodeDetected(Barcode barcode) {
        // A null barcode is ignored; otherwise the barcode is returned in the result intent under
        // key Barcode with code CommonStatusCodes.SUCCESS, and the activity closes.
        if (barcode != null) {
            Intent data = new Intent();
            data.putExtra("Barcode", barcode);
            setResult(CommonStatusCodes.SUCCESS, data);
            finish();
        }
    }
}
