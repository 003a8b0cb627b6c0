/*
 * Set up through CameraSourceBuilder, whose setters write straight into the one instance that
 * build() returns, then driven by start(holder), stop() and release(). start picks the first
 * camera with the wanted facing and fits the preview size, fps range, focus and flash to what the
 * device offers. It then sets the display rotation and queues two callback buffers. Each filled
 * buffer is wrapped in a Frame and run through the detector on a single worker thread, then handed
 * back to the camera. The camera, worker, preview size and frame id are guarded by the instance
 * lock, which the frame callback also takes.
 */
package com.drararel.saravanastores.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the device camera for a vision detector: opens android.hardware.Camera with the builder's
 * settings, shows its preview on the given surface and hands each preview frame (NV21) to the
 * detector on a worker thread. Frames that come while the worker is busy are dropped.
 */
public class CameraSource {
    private final Context context;
    private final Detector<?> detector;
    private int facing = Camera.CameraInfo.CAMERA_FACING_BACK;
    /**
     * These defaults ask for 640x480 at 30 fps. The device's closest supported values are used,
     * not these exact numbers.
     */
    private int requestedWidth = 640;
    private int requestedHeight = 480;
    private float requestedFps = 30.0f;
    private String focusMode;
    private String flashMode;
    private Camera camera;
    private Camera.Size previewSize;
    private int rotation;
    /**
     * Counts frames under the instance lock. stop does not reset it, so ids keep rising across
     * restarts.
     */
    private int frameId;
    private ExecutorService worker;

    private CameraSource(Context context, Detector<?> detector) {
        this.context = context;
        this.detector = detector;
    }

    public synchronized CameraSource start(SurfaceHolder holder) throws IOException {
        // A second start while running does nothing and keeps the first holder.
        if (camera != null)
            return this;
        int cameraId = -1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        // The loop ends at the first match, so when several cameras face the same way the lowest
        // id is used.
        for (int i = 0; i < Camera.getNumberOfCameras() && cameraId < 0; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing)
                cameraId = i;
        }
        if (cameraId < 0)
            throw new IOException("No camera with facing " + facing);
        try {
            camera = Camera.open(cameraId);
            Camera.Parameters params = camera.getParameters();
            previewSize = closestSize(params);
            params.setPreviewSize(previewSize.width, previewSize.height);
            params.setPreviewFormat(ImageFormat.NV21);
            // This is null when the device lists no ranges, and the camera then keeps its own fps
            // range.
            int[] fpsRange = closestFpsRange(params.getSupportedPreviewFpsRange());
            if (fpsRange != null)
                params.setPreviewFpsRange(fpsRange[0], fpsRange[1]);
            // A requested focus or flash mode that the device does not list is skipped without
            // error.
            if (focusMode != null && supports(params.getSupportedFocusModes(), focusMode))
                params.setFocusMode(focusMode);
            if (flashMode != null && supports(params.getSupportedFlashModes(), flashMode))
                params.setFlashMode(flashMode);
            camera.setParameters(params);
            setRotation(info);
            camera.setPreviewDisplay(holder);
        } catch (IOException | RuntimeException e) {
            if (camera != null)
                camera.release();
            camera = null;
            throw e instanceof IOException ? (IOException) e : new IOException("Could not open camera " + cameraId, e);
        }
        // The single-thread executor keeps frames in order and lets the detector work on only one
        // frame at a time.
        worker = Executors.newSingleThreadExecutor();
        camera.setPreviewCallbackWithBuffer(new FrameCallback());
        // Two buffers: one the camera fills while the worker reads the other.
        int bufferSize = previewSize.width * previewSize.height * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8 + 1;
        camera.addCallbackBuffer(new byte[bufferSize]);
        camera.addCallbackBuffer(new byte[bufferSize]);
        camera.startPreview();
        return this;
    }

    public synchronized void stop() {
        // The preview is stopped and the callback detached before release, so no callback reaches
        // a released camera. A frame still queued on the worker finishes, and its returnBuffer
        // then finds camera changed and drops the buffer.
        if (camera != null) {
            camera.stopPreview();
            camera.setPreviewCallbackWithBuffer(null);
            camera.release();
            camera = null;
        }
        if (worker != null) {
            worker.shutdown();
            worker = null;
        }
    }

    public synchronized void release() {
        stop();
        detector.release();
    }

    /**
     * Null until start has picked a size. CameraSourcePreview reads it to shape the surface.
     */
    public synchronized Camera.Size getPreviewSize() {
        return previewSize;
    }

    /**
     * Starts from the camera's current size and switches only to a strictly closer one. Example:
     * asking for 640x480 when 640x360 and 720x480 are offered scores them 120 and 80, so 720x480
     * is chosen unless the current size scores lower.
     */
    private Camera.Size closestSize(Camera.Parameters params) {
        Camera.Size best = params.getPreviewSize();
        List<Camera.Size> sizes = params.getSupportedPreviewSizes();
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                if (sizeDistance(size) < sizeDistance(best))
                    best = size;
            }
        }
        return best;
    }

    private int sizeDistance(Camera.Size size) {
        return Math.abs(size.width - requestedWidth) + Math.abs(size.height - requestedHeight);
    }

    // Ranges are in frames per 1000 seconds.
    private int[] closestFpsRange(List<int[]> ranges) {
        // Example: 30 fps gives a target of 30000. The range [15000,30000] scores 15000 and
        // [30000,30000] scores 0, so the fixed 30 fps range wins.
        int target = (int) (requestedFps * 1000.0f);
        int[] best = null;
        if (ranges != null) {
            for (int[] range : ranges) {
                if (best == null || Math.abs(target - range[0]) + Math.abs(target - range[1])
                        < Math.abs(target - best[0]) + Math.abs(target - best[1]))
                    best = range;
            }
        }
        return best;
    }

    private static boolean supports(List<String> modes, String mode) {
        return modes != null && modes.contains(mode);
    }

    // Turns the preview upright for the display, and tells the detector how the frames lie.
    private void setRotation(Camera.CameraInfo info) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // getRotation returns 0 to 3 quarter turns, so degrees is 0, 90, 180 or 270.
        int degrees = 90 * windowManager.getDefaultDisplay().getRotation();
        int angle;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // The front camera's picture is mirrored, so its display angle is the complement.
            // Example: sensor 270 with the display turned 90 gives angle 0 and display orientation
            // 0. A back camera with sensor 90 and display 0 gives angle 90.
            angle = (info.orientation + degrees) % 360;
            camera.setDisplayOrientation((360 - angle) % 360);
        } else {
            angle = (info.orientation - degrees + 360) % 360;
            camera.setDisplayOrientation(angle);
        }
        // Stored as quarter turns, 0 to 3, the form that Frame.Builder.setRotation takes.
        rotation = angle / 90;
    }

    /**
     * Returns a buffer only to the camera that filled it. After stop or a restart, an old buffer
     * is dropped instead of being queued on a released or different camera.
     */
    private synchronized void returnBuffer(Camera frameCamera, byte[] data) {
        if (camera == frameCamera)
            camera.addCallbackBuffer(data);
    }

    private class FrameCallback implements Camera.PreviewCallback {
        @Override
        public void onPreviewFrame(final byte[] data, final Camera frameCamera) {
            synchronized (CameraSource.this) {
                // worker is null after stop, so a late frame is ignored and its buffer is not
                // handed back.
                if (worker == null)
                    return;
                // ByteBuffer.wrap shares the camera's array, so the array must not go back to the
                // camera before the detector is done. The finally below returns it even when the
                // detector throws.
                final Frame frame = new Frame.Builder()
                        .setImageData(ByteBuffer.wrap(data), previewSize.width, previewSize.height, ImageFormat.NV21)
                        .setId(frameId++)
                        .setTimestampMillis(SystemClock.elapsedRealtime())
                        .setRotation(rotation)
                        .build();
                worker.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            detector.receiveFrame(frame);
                        } finally {
                            returnBuffer(frameCamera, data);
                        }
                    }
                });
            }
        }
    }

    /**
     * The setters change the same CameraSource that build() returns, so calling build twice gives
     * one object. Settings take effect at the next start.
     */
    public static class CameraSourceBuilder {
        private final CameraSource cameraSource;

        public CameraSourceBuilder(Context context, Detector<?> detector) {
            cameraSource = new CameraSource(context, detector);
        }

        public CameraSourceBuilder setFacing(int facing) {
            cameraSource.facing = facing;
            return this;
        }

        public CameraSourceBuilder setRequestedPreviewSize(int width, int height) {
            cameraSource.requestedWidth = width;
            cameraSource.requestedHeight = height;
            return this;
        }

        public CameraSourceBuilder setRequestedFps(float fps) {
            cameraSource.requestedFps = fps;
            return this;
        }

        public CameraSourceBuilder setFocusMode(String mode) {
            cameraSource.focusMode = mode;
            return this;
        }

        public CameraSourceBuilder setFlashMode(String mode) {
            cameraSource.flashMode = mode;
            return this;
        }

        public CameraSource build() {
            return cameraSource;
        }
    }
}
