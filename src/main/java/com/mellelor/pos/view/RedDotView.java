/*
 * Image view that can paint a small filled dot near its lower right corner over its normal image;
 * setShowRedDot toggles the dot and asks for a redraw.
 */
package com.mellelor.pos.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.core.internal.view.SupportMenu;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class RedDotView extends androidx.appcompat.widget.AppCompatImageView {
    private final Paint paint;
    private boolean showRedDot;

    public RedDotView(Context context, AttributeSet attributeSet, int i, int i2, DefaultConstructorMarker defaultConstructorMarker) {
        // Bits of i2 select defaults: bit 2 replaces attributeSet with null and bit 4 replaces i
        // with 0, so i2 = 6 uses both defaults.
        this(context, (i2 & 2) != 0 ? null : attributeSet, (i2 & 4) != 0 ? 0 : i);
    }

    public final boolean getShowRedDot() {
        return this.showRedDot;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.showRedDot) {
            // The circle has radius 7 and is centred 7 from the right edge and 10 from the bottom,
            // so it touches the right edge; in a 48 by 48 view the centre is at (41, 38).
            canvas.drawCircle(getWidth() - 7.0f, getHeight() - 10.0f, 7.0f, this.paint);
        }
    }

    public final void setShowRedDot(boolean z) {
        this.showRedDot = z;
        invalidate();
    }

    public RedDotView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        Paint paint = new Paint();
        paint.setColor(SupportMenu.CATEGORY_MASK);
        paint.setAntiAlias(true);
        this.paint = paint;
    }
}
