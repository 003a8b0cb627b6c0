/*
 * Holds one SurfaceView child and starts the camera only once the caller has asked for it and the
 * surface exists. It centres the surface at the preview's aspect ratio. start() records the
 * request and surfaceCreated marks the surface usable; whichever happens second runs startIfReady.
 * That starts the source and asks for a new layout, so onLayout can use the preview size that was
 * just chosen.
 */
package com.drararel.saravanastores.camera;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.IOException;

/**
 * Shows a CameraSource's preview on a SurfaceView. The camera starts once both start() has been
 * called and the surface exists, and the surface keeps the preview's proportions.
 */
public class CameraSourcePreview extends ViewGroup {
    private final SurfaceView surfaceView;
    private CameraSource cameraSource;
    private boolean startRequested;
    private boolean surfaceAvailable;

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceAvailable = true;
                try {
                    startIfReady();
                } catch (IOException e) {
                    Log.e("CameraSourcePreview", "Could not start camera source.", e);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Only the flag changes here. The camera keeps running until stop is called.
                surfaceAvailable = false;
            }
        });
        addView(surfaceView);
    }

    public void start(CameraSource cameraSource) throws IOException {
        this.cameraSource = cameraSource;
        startRequested = true;
        startIfReady();
    }

    public void stop() {
        // Clearing the request keeps a surface created later from starting a stopped source.
        startRequested = false;
        if (cameraSource != null)
            cameraSource.stop();
    }

    public void release() {
        if (cameraSource != null) {
            cameraSource.release();
            cameraSource = null;
        }
    }

    private void startIfReady() throws IOException {
        if (startRequested && surfaceAvailable && cameraSource != null) {
            cameraSource.start(surfaceView.getHolder());
            // Cleared after starting, so later surface recreations do not start the source again
            // without a new start call.
            startRequested = false;
            // The preview size is known only after start, so layout runs again to fit it.
            requestLayout();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        int childWidth = width;
        int childHeight = height;
        // Until a source has a size, the surface fills the whole view.
        Camera.Size size = cameraSource != null ? cameraSource.getPreviewSize() : null;
        if (size != null && width > 0 && height > 0) {
            // Camera sizes are given lying down; in portrait the picture stands the other way.
            boolean portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
            int previewWidth = portrait ? size.height : size.width;
            int previewHeight = portrait ? size.width : size.height;
            // Example: in portrait a 640x480 preview stands as 480 wide by 640 high. A 1080x1920
            // view then gets a child height of 1080*640/480 = 1440, which fits, so the surface is
            // 1080x1440 with y = 240.
            childHeight = width * previewHeight / previewWidth;
            // If fitting the width makes the surface too tall, the height is fitted instead and
            // the width narrowed.
            if (childHeight > height) {
                childHeight = height;
                childWidth = height * previewWidth / previewHeight;
            }
        }
        int x = (width - childWidth) / 2;
        int y = (height - childHeight) / 2;
        surfaceView.layout(x, y, x + childWidth, y + childHeight);
    }
}
