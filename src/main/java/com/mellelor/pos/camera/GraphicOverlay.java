/*
 * Draws a set of graphics over a camera preview and scales preview-frame coordinates to the view's
 * size. Each mutator changes the set or the camera info under one lock and then calls
 * postInvalidate, so redraws run on the UI thread whichever thread made the change. onDraw
 * recomputes the scale factors under the same lock and draws every graphic. Graphic subclasses
 * read those factors and the facing value through scaleX/Y and translateX/Y.
 */
package com.mellelor.pos.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

public class GraphicOverlay<T extends GraphicOverlay.Graphic> extends View {
    private final Object lock = new Object();
    private int previewWidth;
    private float widthScaleFactor = 1.0F;
    private int previewHeight;
    private float heightScaleFactor = 1.0F;
    private int facing = 0;
    /**
     * Graphic does not override equals, so this set holds each graphic instance at most once and
     * repeated addGraphic calls do not duplicate it.
     */
    private Set<Graphic> graphics = new HashSet();

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addGraphic(Graphic graphic) {
        synchronized(this.lock) {
            this.graphics.add(graphic);
        }

        // postInvalidate runs outside the lock and may be called from any thread.
        this.postInvalidate();
    }

    public void clear() {
        synchronized(this.lock) {
            this.graphics.clear();
        }

        this.postInvalidate();
    }

    public void removeGraphic(Graphic graphic) {
        synchronized(this.lock) {
            this.graphics.remove(graphic);
        }

        this.postInvalidate();
    }

    /**
     * Preview sizes are in the preview frame's own pixels; facing is read only by translateX.
     */
    public void setCameraInfo(int previewWidth, int previewHeight, int facing) {
        synchronized(this.lock) {
            this.previewWidth = previewWidth;
            this.previewHeight = previewHeight;
            this.facing = facing;
        }

        this.postInvalidate();
    }

    public List<T> getGraphics() {
        synchronized(this.lock) {
            // Returns a copy, so callers can iterate it without holding the lock while graphics
            // are added or removed.
            return new Vector(this.graphics);
        }
    }

    public float getHeightScaleFactor() {
        return this.heightScaleFactor;
    }

    public float getWidthScaleFactor() {
        return this.widthScaleFactor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        synchronized(this.lock) {
            // A zero size would divide by zero, so the factors keep their previous values,
            // starting at 1.0, until camera info is set.
            if (this.previewWidth != 0 && this.previewHeight != 0) {
                // For example, a canvas 1080 wide over a 640-wide preview gives 1080 / 640 =
                // 1.6875.
                this.widthScaleFactor = (float)canvas.getWidth() / (float)this.previewWidth;
                this.heightScaleFactor = (float)canvas.getHeight() / (float)this.previewHeight;
            }

            Iterator iterator = this.graphics.iterator();

            while(iterator.hasNext()) {
                Graphic graphic = (Graphic)iterator.next();
                graphic.draw(canvas);
            }

        }
    }

    public abstract static class Graphic {
        private GraphicOverlay overlay;

        public Graphic(GraphicOverlay overlay) {
            this.overlay = overlay;
        }

        public abstract void draw(Canvas canvas);

        public void invalidate() {
            this.overlay.postInvalidate();
        }

        /**
         * With a width factor of 1.6875, a preview x of 100 becomes 168.75.
         */
        public float scaleX(float horizontal) {
            return horizontal * this.overlay.widthScaleFactor;
        }

        public float scaleY(float vertical) {
            return vertical * this.overlay.heightScaleFactor;
        }

        // Mirrors the x coordinate when facing is 1.
        public float translateX(float x) {
            // For example, with a view width of 1080, a scaled x of 168.75 becomes 1080 − 168.75 =
            // 911.25.
            return this.overlay.facing == 1 ? (float)this.overlay.getWidth() - this.scaleX(x) : this.scaleX(x);
        }

        /**
         * Only the horizontal axis is mirrored; y is only scaled.
         */
        public float translateY(float y) {
            return this.scaleY(y);
        }
    }
}
