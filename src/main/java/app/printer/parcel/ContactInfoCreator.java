/*
 * Rebuilds a BarcodeResult.ContactInfo from a Parcel: five string fields under ids 2 to 6 and two
 * DateTime values under ids 7 and 8, both decoded by BarcodeResult.DateTime.CREATOR. Reading runs
 * from the object header up to the end offset it returns, and ensureAtEnd then checks that the
 * position landed exactly there.
 */
package app.printer.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Reads BarcodeResult.ContactInfo back from a Parcel, field by field under the ids its
 * writeToParcel gives them; unknown ids are skipped.
 */
public class ContactInfoCreator implements Parcelable.Creator<BarcodeResult.ContactInfo> {
    @Override
    public BarcodeResult.ContactInfo createFromParcel(Parcel in) {
        int end = SafeParcelReader.validateObjectHeader(in);
        String name = null;
        String organization = null;
        String title = null;
        String address = null;
        String note = null;
        BarcodeResult.DateTime birthday = null;
        BarcodeResult.DateTime anniversary = null;
        // Each read call consumes its whole field, header included, so the position always moves
        // forward and the loop stops at end.
        while (in.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(in);
            switch (SafeParcelReader.getFieldId(header)) {
                case 2:
                    name = SafeParcelReader.createString(in, header);
                    break;
                case 3:
                    organization = SafeParcelReader.createString(in, header);
                    break;
                case 4:
                    title = SafeParcelReader.createString(in, header);
                    break;
                case 5:
                    address = SafeParcelReader.createString(in, header);
                    break;
                case 6:
                    note = SafeParcelReader.createString(in, header);
                    break;
                case 7:
                    // birthday and anniversary use the same CREATOR, and only the id (7 or 8)
                    // tells them apart, so a Parcel with those ids swapped yields swapped dates
                    // with no error.
                    birthday = SafeParcelReader.createParcelable(in, header, BarcodeResult.DateTime.CREATOR);
                    break;
                case 8:
                    anniversary = SafeParcelReader.createParcelable(in, header, BarcodeResult.DateTime.CREATOR);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(in, header);
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(in, end);
        return new BarcodeResult.ContactInfo(name, organization, title, address, note, birthday, anniversary);
    }

    @Override
    public BarcodeResult.ContactInfo[] newArray(int size) {
        return new BarcodeResult.ContactInfo[size];
    }
}
