/*
 * Keeps a single view id resource in one public static constant.
 */
package app.resources3;

import com.mellelor.pos.R;

public abstract class ViewIdRes {
    public static final int VIEW_ID = R.id.card_view;
}
