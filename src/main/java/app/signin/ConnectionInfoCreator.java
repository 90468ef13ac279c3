/*
 * Rebuilds a ConnectionInfo from the tagged fields of one safe-parcel object, reading them in
 * whatever order they occur until the object's end position.
 */
package app.signin;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.zat;

/**
 * Reads ConnectionInfo back from a Parcel: field 1 the version, field 2 the request data, as its
 * writeToParcel writes them; unknown ids are skipped.
 */
public final class ConnectionInfoCreator implements Parcelable.Creator<ConnectionInfo> {
    @Override
    public final ConnectionInfo createFromParcel(Parcel in) {
        int size = SafeParcelReader.validateObjectHeader(in);
        // These are the defaults for absent fields: a parcel without field 1 gives version 0, and
        // one without field 2 gives a null request.
        int version = 0;
        zat data = null;
        while (in.dataPosition() < size) {
            int header = SafeParcelReader.readHeader(in);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    version = SafeParcelReader.readInt(in, header);
                    break;
                case 2:
                    // The nested object is read with zat's own creator, so its inner layout is
                    // left to that creator.
                    data = SafeParcelReader.createParcelable(in, header, zat.CREATOR);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(in, header);
            }
        }
        SafeParcelReader.ensureAtEnd(in, size);
        return new ConnectionInfo(version, data);
    }

    @Override
    public final ConnectionInfo[] newArray(int size) {
        return new ConnectionInfo[size];
    }
}
