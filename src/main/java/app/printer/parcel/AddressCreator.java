/*
 * Rebuilds an address from a SafeParcel-encoded Parcel: validateObjectHeader reads the object
 * header and gives the position where the object ends, the loop reads one field header at a time
 * and dispatches on its id, and ensureAtEnd then fails unless reading stopped exactly at that end.
 */
package app.printer.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Reads BarcodeResult.Address back from a Parcel, field by field under the ids its
 * writeToParcel gives them; unknown ids are skipped.
 */
public class AddressCreator implements Parcelable.Creator<BarcodeResult.Address> {
    @Override
    public BarcodeResult.Address createFromParcel(Parcel in) {
        int end = SafeParcelReader.validateObjectHeader(in);
        // Defaults for fields the parcel does not carry; an id seen twice keeps its last value.
        int type = 0;
        String addressLine1 = null;
        String addressLine2 = null;
        String city = null;
        while (in.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(in);
            switch (SafeParcelReader.getFieldId(header)) {
                case 2:
                    type = SafeParcelReader.readInt(in, header);
                    break;
                case 3:
                    addressLine1 = SafeParcelReader.createString(in, header);
                    break;
                case 4:
                    addressLine2 = SafeParcelReader.createString(in, header);
                    break;
                case 5:
                    city = SafeParcelReader.createString(in, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(in, header);
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(in, end);
        return new BarcodeResult.Address(type, addressLine1, addressLine2, city);
    }

    @Override
    public BarcodeResult.Address[] newArray(int size) {
        // Array of nulls for Parcelable arrays of this type.
        return new BarcodeResult.Address[size];
    }
}
