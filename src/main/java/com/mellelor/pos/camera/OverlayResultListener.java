package com.mellelor.pos.camera;

import U3.e_2;

import scanner.BarcodeListener;

/**
 * Each tracked item has one listener and one graphic: the graphic is shown when the item first
 * appears and removed by a() or b().
 */
class OverlayResultListener extends e_2 {
    private GraphicOverlay overlay;
    private BoundingBoxGraphic graphic;
    protected BarcodeListener listener;

    OverlayResultListener(GraphicOverlay gOverlay, BoundingBoxGraphic gGraphic, BarcodeListener listener) {
        this.overlay = gOverlay;
        this.graphic = gGraphic;
        this.listener = listener;
    }

    @Override
    public void a() {
        // Removing an absent graphic does nothing, so a() and b() can both run safely.
        this.overlay.removeGraphic(graphic);
    }

    @Override
    public void b(U3.a_2.a_3 detections) {
        this.overlay.removeGraphic(graphic);
    }

    @Override
    public void c(int trackID, Object item) {
        this.updateTarget(trackID, (V3.a_2) item);
    }

    @Override
    public void d(U3.a_2.a_3 detections, Object item) {
        this.addTarget(detections, (V3.a_2) item);
    }

    public void updateTarget(int trackID, V3.a_2 barcode) {
        this.graphic.setTrackingId(trackID);
        // With no listener, tracking still updates the graphic but reports nothing.
        if(listener != null) {
            this.listener.onBarcodeTracked(barcode);
        }
    }

    public void addTarget(U3.a_2.a_3 detections, V3.a_2 barcode) {
        // Added before the text is set, so the redraw from setTextBlock includes this graphic.
        this.overlay.addGraphic(this.graphic);
        this.graphic.setTextBlock(barcode);
        if(listener!= null) {
            this.listener.onBarcodeShown(barcode);
        }
    }
}
