/*
 * Rebuilds a BarcodeResult.Email from a Parcel: seven strings under ids 2 to 8, read in whatever
 * order the fields appear between the object header and the end offset it returns. ensureAtEnd
 * then checks that the position is exactly that offset.
 */
package app.printer.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Reads BarcodeResult.Email back from a Parcel, field by field under the ids its
 * writeToParcel gives them; unknown ids are skipped.
 */
public class EmailCreator implements Parcelable.Creator<BarcodeResult.Email> {
    @Override
    public BarcodeResult.Email createFromParcel(Parcel in) {
        int end = SafeParcelReader.validateObjectHeader(in);
        // Each string stays null when its id is absent from the Parcel. A repeated id keeps the
        // later value, since each case simply assigns.
        String address = null;
        String subject = null;
        String body = null;
        String type = null;
        String title = null;
        String description = null;
        String domain = null;
        while (in.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(in);
            switch (SafeParcelReader.getFieldId(header)) {
                case 2:
                    address = SafeParcelReader.createString(in, header);
                    break;
                case 3:
                    subject = SafeParcelReader.createString(in, header);
                    break;
                case 4:
                    body = SafeParcelReader.createString(in, header);
                    break;
                case 5:
                    type = SafeParcelReader.createString(in, header);
                    break;
                case 6:
                    title = SafeParcelReader.createString(in, header);
                    break;
                case 7:
                    description = SafeParcelReader.createString(in, header);
                    break;
                case 8:
                    domain = SafeParcelReader.createString(in, header);
                    break;
                default:
                    // Skipping uses the size in the field header, so an unrecognised id needs no
                    // decoding and leaves the position at the next header.
                    SafeParcelReader.skipUnknownField(in, header);
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(in, end);
        return new BarcodeResult.Email(address, subject, body, type, title, description, domain);
    }

    @Override
    public BarcodeResult.Email[] newArray(int size) {
        return new BarcodeResult.Email[size];
    }
}
