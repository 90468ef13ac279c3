/*
 * Notified of a selected index and of a changed from–to range.
 */
package app.products.panel;

public interface IndexListener {

    void onIndexSelected(int index);

    void onRangeChanged(int from, int to );

}
