/*
 * Offers a drawable lookup that never returns null: when ContextCompat finds no drawable for the
 * id, it throws IllegalArgumentException instead.
 */
package com.mellelor.pos.view;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

public abstract class ContextExtensionsKt {
    public static final Drawable getDrawable(Context context, int i) {
        Drawable drawable = ContextCompat.getDrawable(context, i);
        if (drawable == null) {
            throw new IllegalArgumentException("Drawable not found");
        }
        return drawable;
    }
}
