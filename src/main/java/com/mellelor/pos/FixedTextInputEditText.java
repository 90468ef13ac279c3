/*
 * EditText that, on Meizu devices below API 28, returns the hint held in TextView's private mHint
 * field, read by reflection, in place of TextInputEditText's getHint. If the field can't be read
 * it falls back to that normal getHint.
 */
package com.mellelor.pos;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;

import java.lang.reflect.Field;

public class FixedTextInputEditText extends TextInputEditText {

    /**
     * Only the two-argument constructor exists, so the view can be inflated from layouts but not
     * built from a Context alone.
     */
    public FixedTextInputEditText(Context context, AttributeSet attr) {
        super(context, attr);
    }

    /**
     * Throws when TextView has no mHint field or access is refused; getHint catches both and falls
     * back.
     */
    private CharSequence getSuperHintHack() throws NoSuchFieldException, IllegalAccessException {
        Field mHintField = TextView.class.getDeclaredField("mHint");
        mHintField.setAccessible(true);
        return (CharSequence) mHintField.get(this);
    }

    @Override
    public CharSequence getHint() {
        // On older Meizu devices read TextView's own hint field directly
        if (Build.MANUFACTURER.toUpperCase().contains("MEIZU") && Build.VERSION.SDK_INT < 28) {
            try {
                return getSuperHintHack();
            } catch (Exception e) {
                return super.getHint();
            }
        }
        return super.getHint();
    }
}
