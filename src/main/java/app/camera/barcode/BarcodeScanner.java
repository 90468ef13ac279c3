/*
 * Builds a barcode scanner from the back camera's preview and drives it through start, stop and
 * release. The Builder fills the fields, and start opens the camera and fits the preview size and
 * frame rate to those requests. It also turns the preview to the screen and feeds frames to the
 * detector through two callback buffers on a handler thread. cameraLock guards every field that
 * the caller's thread, the preview callback and the frame thread share. stop may be followed by
 * another start, but release also ends the detector, so it comes last.
 */
package app.camera.barcode;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * The camera behind the scan screen: opens the camera that faces the set way, shows its preview on
 * a surface and hands each preview frame to the detector on a thread of its own. Focus and torch
 * modes are the camera's own mode names (Camera.Parameters); a mode the camera lacks is kept but
 * not applied.
 */
public class BarcodeScanner {
    private final Context context;
    private final Detector<?> detector;
    /**
     * Guards camera, previewSize, rotation, the modes and the frame thread fields, which the
     * caller's thread, the preview callback and the frame thread all touch.
     */
    private final Object cameraLock = new Object();
    /**
     * findCamera opens the first camera reported with this facing.
     */
    private int facing = Camera.CameraInfo.CAMERA_FACING_BACK;
    // The preview size asked for, in the camera's own (landscape) orientation.
    private int requestedWidth = 1024;
    private int requestedHeight = 768;
    /**
     * In frames per second; setUpCamera multiplies it by 1000 to match the camera's fps range
     * units.
     */
    private float requestedFps = 30.0f;
    private String focusMode;
    private String torchMode;
    // The kind of codes this scanner is for, as the builder was told.
    private String format;
    private Camera camera;
    /**
     * Set by setUpCamera on each start; it sizes the callback buffers and gives the width and
     * height of every Frame.
     */
    private Camera.Size previewSize;
    /**
     * Quarter turns, 0 to 3, passed to each Frame so the detector sees the image upright.
     */
    private int rotation;
    private StateListener stateListener;
    /**
     * Both exist only between start and stop; onPreviewFrame drops frames while frameHandler is
     * null.
     */
    private HandlerThread frameThread;
    private Handler frameHandler;

    private BarcodeScanner(Context context, Detector<?> detector) {
        this.context = context;
        this.detector = detector;
    }

    public void setStateListener(StateListener stateListener) {
        this.stateListener = stateListener;
    }

    public int getCameraFacing() {
        return facing;
    }

    /**
     * The size of the running preview, or null while the camera is closed.
     */
    public Camera.Size getPreviewSize() {
        synchronized (cameraLock) {
            // previewSize is kept after stop, so the camera check is what makes a closed scanner
            // return null.
            return camera != null ? previewSize : null;
        }
    }

    public ArrayList<String> getSupportedFocusModes() {
        synchronized (cameraLock) {
            ArrayList<String> modes = new ArrayList<>();
            if (camera != null) {
                List<String> supported = camera.getParameters().getSupportedFocusModes();
                if (supported != null) {
                    modes.addAll(supported);
                }
            }
            return modes;
        }
    }

    /**
     * The camera's flash mode while it runs (null for a camera without a flash), else the mode set.
     */
    public String getTorchMode() {
        synchronized (cameraLock) {
            return camera != null ? camera.getParameters().getFlashMode() : torchMode;
        }
    }

    public void setFocusMode(String mode) {
        synchronized (cameraLock) {
            focusMode = mode;
            if (camera != null) {
                applyModes();
            }
        }
    }

    public void setTorchMode(String mode) {
        synchronized (cameraLock) {
            torchMode = mode;
            if (camera != null) {
                applyModes();
            }
        }
    }

    /**
     * Opens the camera and starts its preview on the surface. On a running camera it only applies
     * the modes set since.
     */
    public BarcodeScanner start(SurfaceHolder holder) throws IOException {
        // The lock is held through open and setup, so two concurrent starts cannot open the camera
        // twice.
        synchronized (cameraLock) {
            if (camera != null) {
                applyModes();
                return this;
            }
            int cameraId = findCamera(facing);
            if (cameraId == -1) {
                throw new IOException("No camera facing " + facing);
            }
            Camera opened;
            try {
                opened = Camera.open(cameraId);
            } catch (RuntimeException e) {
                throw new IOException("Unable to open camera " + cameraId, e);
            }
            // On a failed setup the camera is released and the field stays null, so a later start
            // can try again.
            try {
                setUpCamera(opened, cameraId);
                opened.setPreviewDisplay(holder);
            } catch (IOException | RuntimeException e) {
                opened.release();
                throw e;
            }
            // Assigned before applyModes, which reads the camera field.
            camera = opened;
            applyModes();

            frameThread = new HandlerThread("BarcodeScanner");
            frameThread.start();
            frameHandler = new Handler(frameThread.getLooper());
            // NV21 takes 12 bits a pixel: a 1024x768 preview gives 1024*768*12/8 + 1 = 1,179,649
            // bytes. With two buffers one can be filled while the other is with the detector; with
            // none queued the camera skips frames until a buffer comes back.
            int bufferSize = previewSize.width * previewSize.height * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8 + 1;
            opened.addCallbackBuffer(new byte[bufferSize]);
            opened.addCallbackBuffer(new byte[bufferSize]);
            opened.setPreviewCallbackWithBuffer(this::onPreviewFrame);
            opened.startPreview();
        }
        // Called outside the lock; an early return for a running camera does not call it again.
        if (stateListener != null) {
            stateListener.onStarted();
        }
        return this;
    }

    /**
     * Stops the preview and closes the camera; the detector stays for a later start.
     */
    public void stop() {
        boolean stopped;
        synchronized (cameraLock) {
            // Records whether a camera was open, so onStopped fires only for a scanner that was
            // running.
            stopped = camera != null;
            if (camera != null) {
                camera.stopPreview();
                // The callback is removed before release so no frame reaches a released camera.
                camera.setPreviewCallbackWithBuffer(null);
                try {
                    camera.setPreviewDisplay(null);
                } catch (IOException ignored) {
                }
                camera.release();
                camera = null;
            }
            if (frameThread != null) {
                // quitSafely lets frame tasks already posted run; their buffer hand-back sees
                // camera as null and drops the buffer.
                frameThread.quitSafely();
                frameThread = null;
                frameHandler = null;
            }
        }
        if (stopped && stateListener != null) {
            stateListener.onStopped();
        }
    }

    /**
     * Stops the camera and releases the detector with its processor.
     */
    public void release() {
        HandlerThread thread;
        synchronized (cameraLock) {
            // The thread is taken before stop clears the field, so release can still wait for it.
            thread = frameThread;
        }
        stop();
        if (thread != null) {
            try {
                // Frames already queued are handed to the detector before it goes.
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // Released only after the join, so no queued task calls receiveFrame on a released
        // detector.
        detector.release();
    }

    private void onPreviewFrame(byte[] data, Camera source) {
        synchronized (cameraLock) {
            // Drops frames from a camera that has since been stopped, and frames that arrive after
            // stop.
            if (source != camera || frameHandler == null) {
                return;
            }
            // Copied under the lock, so the task uses the size and turn of the camera that
            // produced the frame even if the scanner restarts meanwhile.
            final Camera.Size size = previewSize;
            final int frameRotation = rotation;
            frameHandler.post(() -> {
                detector.receiveFrame(new Frame.Builder()
                        .setImageData(ByteBuffer.wrap(data), size.width, size.height, ImageFormat.NV21)
                        .setRotation(frameRotation)
                        .build());
                synchronized (cameraLock) {
                    // The buffer goes back only to the camera that filled it, if it still runs.
                    if (source == camera) {
                        source.addCallbackBuffer(data);
                    }
                }
            });
        }
    }

    private static int findCamera(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // The first match wins; -1 when no camera has this facing.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return -1;
    }

    private void setUpCamera(Camera opened, int cameraId) {
        Camera.Parameters parameters = opened.getParameters();

        Camera.Size best = null;
        // Picks the size nearest the request. For 1024x768, a 1280x720 size scores 256+48=304 and
        // 800x600 scores 224+168=392, so 1280x720 wins; on a tie the earlier size stays.
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            if (best == null || distance(size) < distance(best)) {
                best = size;
            }
        }
        if (best != null) {
            parameters.setPreviewSize(best.width, best.height);
        }
        // Without any reported sizes, the camera's current preview size is used.
        previewSize = best != null ? best : parameters.getPreviewSize();
        parameters.setPreviewFormat(ImageFormat.NV21);

        // For 30 fps, fps is 30000: a range [15000,30000] scores 15000, and [30000,30000] scores 0
        // and is chosen.
        int fps = (int) (requestedFps * 1000.0f);
        int[] bestRange = null;
        List<int[]> ranges = parameters.getSupportedPreviewFpsRange();
        if (ranges != null) {
            for (int[] range : ranges) {
                int diff = Math.abs(fps - range[Camera.Parameters.PREVIEW_FPS_MIN_INDEX])
                        + Math.abs(fps - range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
                if (bestRange == null || diff < Math.abs(fps - bestRange[Camera.Parameters.PREVIEW_FPS_MIN_INDEX])
                        + Math.abs(fps - bestRange[Camera.Parameters.PREVIEW_FPS_MAX_INDEX])) {
                    bestRange = range;
                }
            }
        }
        if (bestRange != null) {
            parameters.setPreviewFpsRange(bestRange[Camera.Parameters.PREVIEW_FPS_MIN_INDEX],
                    bestRange[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
        }
        opened.setParameters(parameters);

        // The preview is turned to the screen; frames carry the same turn (in quarter turns).
        int degrees = 0;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // ROTATION_0 keeps degrees at 0.
        switch (windowManager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int angle;
        int displayAngle;
        // A back camera with orientation 90 on an unturned screen gives angle 90, so rotation 1
        // and display 90. A front camera with orientation 270 gives angle 270 and display
        // (360-270)%360 = 90, because its preview is mirrored.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            angle = (info.orientation + degrees) % 360;
            displayAngle = (360 - angle) % 360;
        } else {
            angle = (info.orientation - degrees + 360) % 360;
            displayAngle = angle;
        }
        rotation = angle / 90;
        opened.setDisplayOrientation(displayAngle);
    }

    /**
     * The sum of the width and height gaps to the requested size.
     */
    private int distance(Camera.Size size) {
        return Math.abs(size.width - requestedWidth) + Math.abs(size.height - requestedHeight);
    }

    /**
     * Needs an open camera and the lock held. A mode the camera does not list leaves the camera's
     * current mode in place, while the field keeps the requested value.
     */
    private void applyModes() {
        Camera.Parameters parameters = camera.getParameters();
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusMode != null && focusModes != null && focusModes.contains(focusMode)) {
            parameters.setFocusMode(focusMode);
        }
        List<String> flashModes = parameters.getSupportedFlashModes();
        if (torchMode != null && flashModes != null && flashModes.contains(torchMode)) {
            parameters.setFlashMode(torchMode);
        }
        camera.setParameters(parameters);
    }

    public interface StateListener {
        void onStarted();

        void onStopped();
    }

    /**
     * Each setter writes straight into one scanner, and build returns that same instance every
     * time. Sizes, fps and facing set after build are picked up at the next start.
     */
    public static class Builder {
        private final BarcodeScanner scanner;

        public Builder(Context context, Detector<?> detector) {
            scanner = new BarcodeScanner(context, detector);
        }

        public Builder setScanFacing(int facing) {
            scanner.facing = facing;
            return this;
        }

        /**
         * The preview size wanted, in the camera's landscape orientation: a portrait screen passes
         * its height first.
         */
        public Builder setSize(int width, int height) {
            scanner.requestedWidth = width;
            scanner.requestedHeight = height;
            return this;
        }

        public Builder setFocusMode(String focusMode) {
            scanner.focusMode = focusMode;
            return this;
        }

        public Builder setTorchMode(String torchMode) {
            scanner.torchMode = torchMode;
            return this;
        }

        public Builder setFormat(String format) {
            scanner.format = format;
            return this;
        }

        public Builder setFps(float fps) {
            scanner.requestedFps = fps;
            return this;
        }

        public BarcodeScanner build() {
            return scanner;
        }
    }
}
