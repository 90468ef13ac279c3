/*
 * Rebuilds a BarcodeResult.Url from a Parcel: the title under id 2 and the URL text under id 3,
 * read between the object header and the end offset it returns.
 */
package app.printer.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Reads BarcodeResult.Url back from a Parcel, field by field under the ids its
 * writeToParcel gives them; unknown ids are skipped.
 */
public class UrlCreator implements Parcelable.Creator<BarcodeResult.Url> {
    @Override
    public BarcodeResult.Url createFromParcel(Parcel in) {
        int end = SafeParcelReader.validateObjectHeader(in);
        // Both stay null when absent, and the URL is passed on as read, with no validation.
        String title = null;
        String url = null;
        while (in.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(in);
            switch (SafeParcelReader.getFieldId(header)) {
                case 2:
                    title = SafeParcelReader.createString(in, header);
                    break;
                case 3:
                    url = SafeParcelReader.createString(in, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(in, header);
                    break;
            }
        }
        // Checks that the loop ended exactly at end and throws otherwise, which catches a field
        // whose declared size ran past the object.
        SafeParcelReader.ensureAtEnd(in, end);
        return new BarcodeResult.Url(title, url);
    }

    @Override
    public BarcodeResult.Url[] newArray(int size) {
        return new BarcodeResult.Url[size];
    }
}
