/*
 * Callback interface that delivers a list of products in one onResult call.
 */
package app.clientdisplay;

import java.util.List;

public interface ListCallback {
    void onResult(List products);
}
