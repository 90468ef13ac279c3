/*
 * Callback that fills a RecyclerView view holder when called.
 */
package app.products.panel;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public interface HolderBinder {
    void bind(@NonNull RecyclerView.ViewHolder holder);
}
