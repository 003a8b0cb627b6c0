/*
 * Tests scanning a barcode from the bills screen. One test presses the scan button, grants the
 * camera permission and runs CameraSource against Robolectric's shadow camera. It then checks that
 * the scanned value comes back to NavigationActivity and is shown in a toast. The other test
 * checks that after an earlier refusal, the activity explains the camera permission before asking
 * for it again.
 */
package com.drararel.saravanastores;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.drararel.saravanastores.Activity.NavigationActivity;
import com.drararel.saravanastores.barcode.BarcodeCaptureActivity;
import com.drararel.saravanastores.camera.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.ByteBuffer;

public class BarcodeScanTest extends ShopperTestBase {

    /**
     * Camera permission, CameraSource with the barcode detector, preview on the surface; Play
     * services' detector can't read frames here, so its processor is handed the detected barcode.
     */
    @Test
    public void scannedBarcodeGoesBackToTheBillsScreen() throws Exception {
        NavigationActivity nav = signInToDrawer();
        openBills(nav).getView().findViewById(R.id.fab2).performClick();
        Intent toScan = shadowOf(nav).getNextStartedActivity();
        assertEquals(BarcodeCaptureActivity.class.getName(), toScan.getComponent().getClassName());

        // Registers one back-facing camera as id 0 so that CameraSource.start finds a camera.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        ActivityController<BarcodeCaptureActivity> controller = Robolectric.buildActivity(BarcodeCaptureActivity.class, toScan).setup();
        BarcodeCaptureActivity scan = controller.get();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadowOf(scan).getLastRequestedPermission().requestedPermissions);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Delivers the grant as the system would after the user allows it.
        scan.onRequestPermissionsResult(2, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        controller.pause().resume(); // the permission dialog closes
        SurfaceView surface = (SurfaceView) ((ViewGroup) scan.findViewById(R.id.preview)).getChildAt(0);
        // The fake surface holder does not create a surface by itself, so each registered callback
        // is told that it was. This lets the preview start the source.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        // field reaches the activity's private CameraSource and then that source's Camera, each by
        // its type.
        CameraSource source = field(scan, CameraSource.class);
        Camera camera = field(source, Camera.class);
        // isPreviewing shows that start got as far as startPreview.
        assertTrue(shadowOf(camera).isPreviewing());

        Barcode barcode = new Barcode();
        barcode.rawValue = barcode.displayValue = "8901030865278";
        SparseArray<Barcode> found = new SparseArray<>();
        found.put(0, barcode);
        // A tiny NV21 frame that supplies metadata for the Detections.
        Frame frame = new Frame.Builder().setImageData(ByteBuffer.allocate(16), 4, 4, ImageFormat.NV21).build();
        Detector.Processor<Barcode> processor = field(field(source, Detector.class), Detector.Processor.class);
        // The detections are handed straight to the detector's processor, which makes the activity
        // finish with the barcode as its result.
        processor.receiveDetections(new Detector.Detections<>(found, frame.getMetadata(), true));
        assertTrue(scan.isFinishing());

        // The result is passed back by hand, with the intent that started the scan, as the system
        // would do when the scanning screen closes.
        shadowOf(nav).receiveResult(toScan, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        assertEquals("Scanned: 8901030865278", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void explainsTheCameraPermissionOnceRefusedAndAsksAgain() {
        // Setting the rationale flag makes the activity act as if the permission had been refused
        // before.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        BarcodeCaptureActivity scan = Robolectric.buildActivity(BarcodeCaptureActivity.class).setup().get();
        // Finds the dialog whose message is the no_camera_permission text and presses its positive
        // button.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof AlertDialog && app.getString(R.string.no_camera_permission).contentEquals(shadowOf((AlertDialog) shown).getMessage()))
                ((AlertDialog) shown).getButton(Dialog.BUTTON_POSITIVE).performClick();
        }
        // Runs posted work so that the request made by the click is recorded.
        idleFor(0);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadowOf(scan).getLastRequestedPermission().requestedPermissions);
    }
}
