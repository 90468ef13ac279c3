package app.viewmodel;

import com.mellelor.pos.R;

/**
 * Container for useful common resource IDs
 */
public abstract class ResourceIds {

    /**
     * Id of the content view, exposed for code outside this package.
     */
    public static final int contentViewId = R.id.content_view_id;
}
