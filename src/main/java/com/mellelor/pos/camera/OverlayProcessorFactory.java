package com.mellelor.pos.camera;

import U3.d_2;
import U3.e_2;

import scanner.BarcodeListener;

public class OverlayProcessorFactory implements d_2.b_2 {
    private GraphicOverlay overlay;
    protected BarcodeListener listener;

    public OverlayProcessorFactory(GraphicOverlay gOverlay, BarcodeListener listener) {
        this.overlay = gOverlay;
        this.listener = listener;
    }

    @Override
    public e_2 a(Object item) {
        return this.createTargetProcessor((V3.a_2) item);
    }

    /**
     * Each call makes a new graphic, so every tracked item gets its own box and color.
     */
    public e_2 createTargetProcessor(V3.a_2 barcode) {
        BoundingBoxGraphic graphic = new BoundingBoxGraphic(this.overlay);
        return new OverlayResultListener(this.overlay, graphic, this.listener);
    }

}
