package com.mellelor.pos.camera;

import com.google.android.gms.vision.Tracker;

import scanner.BarcodeListener;
import com.google.android.gms.vision.Detector;
import app.printer.parcel.BarcodeResult;

/**
 * Each tracked item has one listener and one graphic: the graphic is shown when the item first
 * appears and removed by onDone() or onMissing().
 */
class OverlayResultListener extends Tracker {
    private GraphicOverlay overlay;
    private BoundingBoxGraphic graphic;
    protected BarcodeListener listener;

    OverlayResultListener(GraphicOverlay gOverlay, BoundingBoxGraphic gGraphic, BarcodeListener listener) {
        this.overlay = gOverlay;
        this.graphic = gGraphic;
        this.listener = listener;
    }

    @Override
    public void onDone() {
        // Removing an absent graphic does nothing, so onDone() and onMissing() can both run safely.
        this.overlay.removeGraphic(graphic);
    }

    @Override
    public void onMissing(Detector.Detections detections) {
        this.overlay.removeGraphic(graphic);
    }

    @Override
    public void onNewItem(int trackID, Object item) {
        this.updateTarget(trackID, (BarcodeResult) item);
    }

    @Override
    public void onUpdate(Detector.Detections detections, Object item) {
        this.addTarget(detections, (BarcodeResult) item);
    }

    public void updateTarget(int trackID, BarcodeResult barcode) {
        this.graphic.setTrackingId(trackID);
        // With no listener, tracking still updates the graphic but reports nothing.
        if(listener != null) {
            this.listener.onBarcodeScanned(barcode);
        }
    }

    public void addTarget(Detector.Detections detections, BarcodeResult barcode) {
        // Added before the text is set, so the redraw from setTextBlock includes this graphic.
        this.overlay.addGraphic(this.graphic);
        this.graphic.setTextBlock(barcode);
        if(listener!= null) {
            this.listener.onBarcodesUpdated(barcode);
        }
    }
}
