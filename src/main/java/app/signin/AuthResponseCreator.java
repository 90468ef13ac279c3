/*
 * Rebuilds an AuthResponse from a safe-parcel stream by reading field headers up to the object's
 * end and matching field ids 1 to 3 to version code, account and details.
 */
package app.signin;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.zav;

/**
 * Creator for AuthResponse objects.
 */
public final class AuthResponseCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel in) {
        int size = SafeParcelReader.validateObjectHeader(in);
        // Fields that never arrive keep these defaults: version 0, null account and null details;
        // a repeated id overwrites the earlier value.
        int current = 0;
        ConnectionResult account = null;
        zav details = null;
        // Reads until the end position from validateObjectHeader, so fields may arrive in any order.
        while (in.dataPosition() < size) {
            int header = SafeParcelReader.readHeader(in);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    current = SafeParcelReader.readInt(in, header);
                    break;
                case 2:
                    account = (ConnectionResult) SafeParcelReader.createParcelable(in, header, ConnectionResult.CREATOR);
                    break;
                case 3:
                    details = (zav) SafeParcelReader.createParcelable(in, header, zav.CREATOR);
                    break;
                default:
                    // Any other field id is skipped over, so extra fields don't stop reading.
                    SafeParcelReader.skipUnknownField(in, header);
            }
        }
        // Throws if reading stopped anywhere other than exactly the recorded end.
        SafeParcelReader.ensureAtEnd(in, size);
        return new AuthResponse(current, account, details);
    }

    @Override
    public final Object[] newArray(int size) {
        return new AuthResponse[size];
    }
}
