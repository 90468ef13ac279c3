/*
 * Two flags gate the scanner start. start() sets startRequested and the surface callbacks set
 * surfaceAvailable. start(), onLayout() and surfaceCreated() all call startIfReady(), so whichever
 * comes last actually starts the scanner. After a successful start the request is cleared, so
 * later layouts do nothing until start() is called again. Start failures raised from the callbacks
 * are logged, not thrown.
 */
package com.mellelor.pos.camera;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.IOException;

import app.camera.barcode.BarcodeScanner;

/**
 * Holds the camera preview surface under its other children (the graphic overlay). The scanner
 * starts once both start() was called and the surface exists; the overlay then learns the
 * preview size, in screen orientation, and the facing.
 */
public class CameraSourcePreview extends ViewGroup {
    private final SurfaceView surfaceView;
    private boolean startRequested;
    private boolean surfaceAvailable;
    private BarcodeScanner scanner;
    private GraphicOverlay overlay;

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(new SurfaceCallback());
        addView(surfaceView);
    }

    public void start(BarcodeScanner scanner, GraphicOverlay overlay) throws IOException {
        this.scanner = scanner;
        this.overlay = overlay;
        // With a null scanner nothing is requested, but both fields are still replaced, so stop()
        // then does nothing.
        if (scanner != null) {
            startRequested = true;
            startIfReady();
        }
    }

    public void stop() {
        if (scanner != null) {
            scanner.stop();
        }
    }

    private void startIfReady() throws IOException {
        if (!startRequested || !surfaceAvailable) {
            return;
        }
        scanner.start(surfaceView.getHolder());
        // This is cleared only after scanner.start returns; if that throws, the request stays and
        // the next layout or surface creation retries.
        startRequested = false;
        if (overlay != null) {
            Camera.Size size = scanner.getPreviewSize();
            if (size != null) {
                // Example: a 1280x720 preview gives min 720 and max 1280, so portrait reports 720
                // wide by 1280 high and landscape 1280 by 720.
                int min = Math.min(size.width, size.height);
                int max = Math.max(size.width, size.height);
                if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    overlay.setCameraInfo(min, max, scanner.getCameraFacing());
                } else {
                    overlay.setCameraInfo(max, min, scanner.getCameraFacing());
                }
            }
            overlay.clear();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0; i < getChildCount(); i++) {
            // Every child fills the whole view, so the overlay covers the surface at the same
            // size.
            getChildAt(i).layout(0, 0, right - left, bottom - top);
        }
        try {
            startIfReady();
        } catch (IOException e) {
            Log.e("CameraSourcePreview", "Could not start camera source.", e);
        }
    }

    private class SurfaceCallback implements SurfaceHolder.Callback {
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
            // Only the flag is cleared and the scanner is not stopped here; a later start waits
            // for a new surface.
            surfaceAvailable = false;
        }
    }
}
