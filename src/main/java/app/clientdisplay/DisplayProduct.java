/*
 * Immutable line-item snapshot of a name, unit price, quantity, unit and total that can cross
 * process boundaries as a Parcelable. Fields go into a Parcel in a fixed order and the Parcel
 * constructor reads them back in that same order, turning null strings into empty ones. Equality
 * and hashing cover all five fields.
 */
package app.clientdisplay;

import kotlin.jvm.internal.DefaultConstructorMarker;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class DisplayProduct implements Parcelable {
    private final String name;
    private final double price;
    private final double quantity;
    private final String unit;
    private final double totalCost;

    public DisplayProduct(String name, double price, double quantity, String unit, double totalCost) {
        this.name = name;
        this.price = price;
        this.quantity = quantity;
        this.unit = unit;
        this.totalCost = totalCost;
    }

    public final String getName() {
        return name;
    }

    public final double getPrice() {
        return price;
    }

    public final double getQuantity() {
        return quantity;
    }

    public final String getUnit() {
        return unit;
    }

    public final double getTotalCost() {
        return totalCost;
    }

    @NonNull
    @Override
    public String toString() {
        return "ClientDisplayProduct(name=" + name + ", price=" + price + ", quantity=" + quantity + ", unit=" + unit
                + ", totalCost=" + totalCost + ")";
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if (this == other) return true;
        if (!(other instanceof DisplayProduct)) return false;
        DisplayProduct that = (DisplayProduct) other;
        // Double.compare treats NaN as equal to itself and 0.0 as different from -0.0, which keeps
        // equals in step with Double.hashCode.
        return this.name.equals(that.name) &&
                Double.compare(this.price, that.price) == 0 &&
                Double.compare(this.quantity, that.quantity) == 0 &&
                this.unit.equals(that.unit) &&
                Double.compare(this.totalCost, that.totalCost) == 0;
    }

    @Override
    public int hashCode() {
        // Folds the five field hashes with multiplier 31 in the same order equals compares them,
        // so equal products hash alike.
        return (((name.hashCode() * 31 + Double.hashCode(price)) * 31 + Double.hashCode(quantity)) * 31
                + unit.hashCode()) * 31 + Double.hashCode(totalCost);
    }

    // PARCELABLE
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // This write order is the read order in the Parcel constructor; changing one without the
        // other shifts every later field.
        dest.writeString(name);
        dest.writeDouble(price);
        dest.writeDouble(quantity);
        dest.writeString(unit);
        dest.writeDouble(totalCost);
    }

    public DisplayProduct(@NonNull Parcel parcel) {
        // A null string from the parcel becomes "", so name and unit are never null after
        // unparceling and equals and hashCode can call methods on them.
        this(emptyIfNull(parcel.readString()), parcel.readDouble(), parcel.readDouble(), emptyIfNull(parcel.readString()),
                parcel.readDouble());
    }

    private static String emptyIfNull(String string) {
        return string == null ? "" : string;
    }

    public static final DisplayProductCreator CREATOR = new DisplayProductCreator(null);

    public static final class DisplayProductCreator implements Parcelable.Creator<DisplayProduct> {
        /**
         * The marker is ignored and the call goes straight to the private constructor.
         */
        public DisplayProductCreator(DefaultConstructorMarker marker) {
            this();
        }

        @NonNull
        @Override
        public DisplayProduct createFromParcel(@NonNull Parcel source) {
            return new DisplayProduct(source);
        }

        @NonNull
        @Override
        public DisplayProduct[] newArray(int size) {
            return new DisplayProduct[size];
        }

        private DisplayProductCreator() {
        }
    }
}
