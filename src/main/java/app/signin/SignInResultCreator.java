/*
 * Rebuilds a SignInResult from one safe-parcel object, dispatching on each field's id until the
 * parcel reaches the object's end. Absent fields leave version and status at 0 and the intent
 * null.
 */
package app.signin;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Reads SignInResult back from a Parcel: field 1 the version, field 2 the status code, field 3
 * the resolution intent, as its writeToParcel writes them; unknown ids are skipped.
 */
public final class SignInResultCreator implements Parcelable.Creator<SignInResult> {
    @Override
    public final SignInResult createFromParcel(Parcel in) {
        int size = SafeParcelReader.validateObjectHeader(in);
        int versionCode = 0;
        int statusCode = 0;
        Intent resolution = null;
        while (in.dataPosition() < size) {
            int header = SafeParcelReader.readHeader(in);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    versionCode = SafeParcelReader.readInt(in, header);
                    break;
                case 2:
                    statusCode = SafeParcelReader.readInt(in, header);
                    break;
                case 3:
                    resolution = SafeParcelReader.createParcelable(in, header, Intent.CREATOR);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(in, header);
            }
        }
        // Reading can stop past the object's end as well as exactly on it, so this check fails on
        // an overread instead of returning a result.
        SafeParcelReader.ensureAtEnd(in, size);
        return new SignInResult(versionCode, statusCode, resolution);
    }

    @Override
    public final SignInResult[] newArray(int size) {
        // Only allocates the array; every slot starts null.
        return new SignInResult[size];
    }
}
