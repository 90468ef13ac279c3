/*
 * Rebuilds a BarcodeResult.Phone from a Parcel: an int type under id 2 and the number string under
 * id 3, read in any order between the object header and its end offset.
 */
package app.printer.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Reads BarcodeResult.Phone back from a Parcel, field by field under the ids its
 * writeToParcel gives them; unknown ids are skipped.
 */
public class PhoneCreator implements Parcelable.Creator<BarcodeResult.Phone> {
    @Override
    public BarcodeResult.Phone createFromParcel(Parcel in) {
        int end = SafeParcelReader.validateObjectHeader(in);
        // A missing type stays 0 and a missing number stays null. The number is kept as text, with
        // no parsing or formatting.
        int type = 0;
        String number = null;
        while (in.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(in);
            switch (SafeParcelReader.getFieldId(header)) {
                case 2:
                    type = SafeParcelReader.readInt(in, header);
                    break;
                case 3:
                    number = SafeParcelReader.createString(in, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(in, header);
                    break;
            }
        }
        // Fails with a parse error when the position is not exactly end.
        SafeParcelReader.ensureAtEnd(in, end);
        return new BarcodeResult.Phone(type, number);
    }

    @Override
    public BarcodeResult.Phone[] newArray(int size) {
        return new BarcodeResult.Phone[size];
    }
}
