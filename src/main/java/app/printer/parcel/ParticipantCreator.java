/*
 * Rebuilds a BarcodeResult.Participant from a Parcel: an int type under id 2 and a string array of
 * names under id 3, read between the object header and the end offset it returns.
 */
package app.printer.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Reads BarcodeResult.Participant back from a Parcel, field by field under the ids its
 * writeToParcel gives them; unknown ids are skipped.
 */
public class ParticipantCreator implements Parcelable.Creator<BarcodeResult.Participant> {
    @Override
    public BarcodeResult.Participant createFromParcel(Parcel in) {
        int end = SafeParcelReader.validateObjectHeader(in);
        // type defaults to 0 and names to null when their ids are absent, and both values are
        // passed on unchecked.
        int type = 0;
        String[] names = null;
        while (in.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(in);
            // Every other id, including id 1, falls to the default branch and is skipped.
            switch (SafeParcelReader.getFieldId(header)) {
                case 2:
                    type = SafeParcelReader.readInt(in, header);
                    break;
                case 3:
                    names = SafeParcelReader.createStringArray(in, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(in, header);
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(in, end);
        return new BarcodeResult.Participant(type, names);
    }

    @Override
    public BarcodeResult.Participant[] newArray(int size) {
        return new BarcodeResult.Participant[size];
    }
}
