/*
 * Creates one tracker for each newly detected barcode for a Mobile Vision MultiProcessor. Each
 * tracker gets its own BoundingBoxGraphic on the shared overlay and the shared listener.
 */
package com.mellelor.pos.camera;

import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;

import scanner.BarcodeListener;
import app.printer.parcel.BarcodeResult;

public class OverlayProcessorFactory implements MultiProcessor.Factory {
    private GraphicOverlay overlay;
    protected BarcodeListener listener;

    public OverlayProcessorFactory(GraphicOverlay gOverlay, BarcodeListener listener) {
        this.overlay = gOverlay;
        this.listener = listener;
    }

    @Override
    public Tracker create(Object item) {
        // Assumes the detector's items are BarcodeResult; any other type throws ClassCastException
        // here.
        return this.createTargetProcessor((BarcodeResult) item);
    }

    public Tracker createTargetProcessor(BarcodeResult barcode) {
        BoundingBoxGraphic graphic = new BoundingBoxGraphic(this.overlay);
        return new OverlayResultListener(this.overlay, graphic, this.listener);
    }

}
