/*
 * Parcelable wrapper around a mutable list of DisplayProduct, so the whole list can travel in one
 * Parcel. writeList writes each element, and the Parcel constructor rebuilds them into a new
 * ArrayList.
 */
package app.clientdisplay;

import app.model.SaleItem;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public final class ProductList implements Parcelable {
    private List<DisplayProduct> items;

    public ProductList(List<DisplayProduct> items) {
        // The caller's list is stored as is, so later changes to it show up here.
        this.items = items;
    }

    public final List<DisplayProduct> getItems() {
        return items;
    }

    public final void setItems(List<DisplayProduct> values) {
        items = values;
    }

    // PARCELABLE
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(items);
    }

    protected ProductList(Parcel in) {
        // The class loader passed here is the one used to resolve each element's class while
        // reading.
        in.readList(items = new ArrayList<>(), SaleItem.class.getClassLoader());
    }

    public static final Creator<ProductList> CREATOR = new Creator<ProductList>() {
        @Override
        public ProductList createFromParcel(Parcel in) {
            return new ProductList(in);
        }

        @Override
        public ProductList[] newArray(int size) {
            return new ProductList[size];
        }
    };
}
