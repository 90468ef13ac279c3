/*
 * Rebuilds a BarcodeResult.DateTime from a Parcel: six int components under ids 2 to 7, a UTC flag
 * under id 8 and the raw text under id 9. The loop reads tagged fields between the object header
 * and the end offset it returns. ensureAtEnd rejects a Parcel whose reading stops anywhere else.
 */
package app.printer.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Reads BarcodeResult.DateTime back from a Parcel, field by field under the ids its
 * writeToParcel gives them; unknown ids are skipped.
 */
public class DateTimeCreator implements Parcelable.Creator<BarcodeResult.DateTime> {
    @Override
    public BarcodeResult.DateTime createFromParcel(Parcel in) {
        int end = SafeParcelReader.validateObjectHeader(in);
        // Absent numeric fields stay 0 and isUtc stays false, so a Parcel carrying only rawValue
        // gives a DateTime with every component zero. No range check is made on the month, the day
        // or the time parts.
        int year = 0;
        int month = 0;
        int day = 0;
        int hour = 0;
        int minute = 0;
        int second = 0;
        boolean isUtc = false;
        String rawValue = null;
        while (in.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(in);
            switch (SafeParcelReader.getFieldId(header)) {
                case 2:
                    year = SafeParcelReader.readInt(in, header);
                    break;
                case 3:
                    month = SafeParcelReader.readInt(in, header);
                    break;
                case 4:
                    day = SafeParcelReader.readInt(in, header);
                    break;
                case 5:
                    hour = SafeParcelReader.readInt(in, header);
                    break;
                case 6:
                    minute = SafeParcelReader.readInt(in, header);
                    break;
                case 7:
                    second = SafeParcelReader.readInt(in, header);
                    break;
                case 8:
                    // readBoolean reads the field as an int and treats any nonzero value as true.
                    isUtc = SafeParcelReader.readBoolean(in, header);
                    break;
                case 9:
                    rawValue = SafeParcelReader.createString(in, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(in, header);
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(in, end);
        return new BarcodeResult.DateTime(year, month, day, hour, minute, second, isUtc, rawValue);
    }

    @Override
    public BarcodeResult.DateTime[] newArray(int size) {
        return new BarcodeResult.DateTime[size];
    }
}
