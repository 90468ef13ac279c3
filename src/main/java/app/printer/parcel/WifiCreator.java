/*
 * Rebuilds a BarcodeResult.Wifi from a Parcel: ssid under id 2 and password under id 3, both
 * strings, plus an int encryption type under id 4, all read between the object header and the end
 * offset it returns.
 */
package app.printer.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Reads BarcodeResult.Wifi back from a Parcel, field by field under the ids its
 * writeToParcel gives them; unknown ids are skipped.
 */
public class WifiCreator implements Parcelable.Creator<BarcodeResult.Wifi> {
    @Override
    public BarcodeResult.Wifi createFromParcel(Parcel in) {
        int end = SafeParcelReader.validateObjectHeader(in);
        // ssid and password stay null when their ids are absent.
        String ssid = null;
        String password = null;
        // encryptionType stays 0 when id 4 is absent, so a missing type cannot be told apart from
        // a written 0.
        int encryptionType = 0;
        while (in.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(in);
            switch (SafeParcelReader.getFieldId(header)) {
                case 2:
                    ssid = SafeParcelReader.createString(in, header);
                    break;
                case 3:
                    password = SafeParcelReader.createString(in, header);
                    break;
                case 4:
                    encryptionType = SafeParcelReader.readInt(in, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(in, header);
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(in, end);
        return new BarcodeResult.Wifi(ssid, password, encryptionType);
    }

    @Override
    public BarcodeResult.Wifi[] newArray(int size) {
        return new BarcodeResult.Wifi[size];
    }
}
