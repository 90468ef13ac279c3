/*
 * Rebuilds a BarcodeResult.GeoPoint from a Parcel: latitude under id 2 and longitude under id 3,
 * both doubles, read between the object header and its end offset.
 */
package app.printer.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Reads BarcodeResult.GeoPoint back from a Parcel, field by field under the ids its
 * writeToParcel gives them; unknown ids are skipped.
 */
public class GeoPointCreator implements Parcelable.Creator<BarcodeResult.GeoPoint> {
    @Override
    public BarcodeResult.GeoPoint createFromParcel(Parcel in) {
        int end = SafeParcelReader.validateObjectHeader(in);
        // A missing coordinate stays 0.0, which cannot be told apart from a real zero latitude or
        // longitude, and no range check is applied.
        double latitude = 0;
        double longitude = 0;
        while (in.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(in);
            switch (SafeParcelReader.getFieldId(header)) {
                case 2:
                    latitude = SafeParcelReader.readDouble(in, header);
                    break;
                case 3:
                    longitude = SafeParcelReader.readDouble(in, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(in, header);
                    break;
            }
        }
        // Throws if reading stopped short of end or went past it, so a malformed field size fails
        // here rather than corrupting later reads.
        SafeParcelReader.ensureAtEnd(in, end);
        return new BarcodeResult.GeoPoint(latitude, longitude);
    }

    @Override
    public BarcodeResult.GeoPoint[] newArray(int size) {
        return new BarcodeResult.GeoPoint[size];
    }
}
