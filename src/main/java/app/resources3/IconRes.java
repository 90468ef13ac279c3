/*
 * Keeps a single drawable resource id in one public static constant.
 */
package app.resources3;

import com.mellelor.pos.R;

public abstract class IconRes {
    public static final int ICON = R.drawable.toast_i;
}
