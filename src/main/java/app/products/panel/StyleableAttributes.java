package app.products.panel;

import com.mellelor.pos.R;

/**
 * The attribute sets the app's own views read from their layout XML.
 */
public final class StyleableAttributes {
    public static final int[] labeledEditText = R.styleable.LabeledEditText;

    private StyleableAttributes() {
    }
}
