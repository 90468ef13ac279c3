/*
 * Draws one detected barcode on a GraphicOverlay as a stroked rectangle with its raw value written
 * at the lower-left corner. setTextBlock stores the latest result and requests a redraw. draw
 * reads it once and maps the box through the overlay's translate methods into view coordinates.
 * Each instance takes its colour from a static index shared by all instances.
 */
package com.mellelor.pos.camera;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import app.printer.parcel.BarcodeResult;

public class BoundingBoxGraphic extends GraphicOverlay.Graphic {
    private static final int[] COLORS = new int[]{-16776961, -16711681, -16711936};
    private static int colorIndex = 0;
    private Paint boxPaint;
    private Paint textPaint;
    private volatile BarcodeResult textBlock;
    private int trackingId;

    BoundingBoxGraphic(GraphicOverlay overlay) {
        super(overlay);
        // The shared index advances before it is read, so successive instances take COLORS[1],
        // COLORS[2], COLORS[0], COLORS[1], and so on.
        colorIndex = (colorIndex + 1) % COLORS.length;
        int color = COLORS[colorIndex];
        this.boxPaint = new Paint();
        this.boxPaint.setColor(color);
        this.boxPaint.setStyle(Paint.Style.STROKE);
        this.boxPaint.setStrokeWidth(4.0F);
        this.textPaint = new Paint();
        this.textPaint.setColor(color);
        this.textPaint.setTextSize(36.0F);
    }

    @Override
    public void draw(Canvas canvas) {
        // Copies the volatile field once, so the null check and the drawing use the same result
        // even if another thread replaces it in between.
        BarcodeResult barcode = this.textBlock;
        if (barcode != null) {
            RectF rect = new RectF(barcode.getBoundingBox());
            // Each edge is mapped separately, so with a mirroring facing the mapped left can end
            // up to the right of the mapped right.
            rect.left = this.translateX(rect.left);
            rect.top = this.translateY(rect.top);
            rect.right = this.translateX(rect.right);
            rect.bottom = this.translateY(rect.bottom);
            canvas.drawRect(rect, this.boxPaint);
            // The text baseline sits on the box's bottom edge, so the value is drawn just inside
            // the lower-left corner.
            canvas.drawText(barcode.rawValue, rect.left, rect.bottom, this.textPaint);

        }
    }

    public void setTrackingId(int trackingId) {
        this.trackingId = trackingId;
    }

    void setTextBlock(BarcodeResult textBlock) {
        this.textBlock = textBlock;
        this.invalidate();
    }
}
