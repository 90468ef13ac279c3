/*
 * Keeps a single layout resource id in one public static constant.
 */
package app.resources3;

import com.mellelor.pos.R;

public abstract class LayoutRes {
    public static final int LAYOUT = R.layout.item_custom_entry;
}
